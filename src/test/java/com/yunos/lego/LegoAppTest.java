/*
 * Tests of LegoApp's bundle loading order and teardown, using two bundle classes that record each
 * lifecycle call in a shared static list. loadBundles takes a JSON array of class names. The tests
 * expect each bundle to be registered before its create runs and all creates to happen before any
 * start. They also expect a repeated load to be ignored, and freeIf to stop and then destroy in
 * reverse order and unregister. tearDown frees the bundles and clears the list, so each test
 * starts empty.
 */
package com.yunos.lego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LegoAppTest {
    /**
     * Static because the bundles are created by LegoApp rather than by the test.
     */
    static final List<String> sEvents = new ArrayList<>();

    /**
     * Records its events; on create it looks itself up, as api bundles do mid-create.
     */
    private abstract static class RecBundle extends LegoApiBundle {
        private String name() {
            return getClass().getSimpleName();
        }

        @Override
        protected void onBundleCreate() {
            // Appends " registered" only when looking up this class name already returns this
            // instance, meaning registration happened before onBundleCreate.
            sEvents.add("create " + name() + (getLegoBundle(getClass().getName()) == this ? " registered" : ""));
        }

        @Override
        protected void onBundleStart() {
            sEvents.add("start " + name());
        }

        @Override
        protected void onBundleStop() {
            sEvents.add("stop " + name());
        }

        @Override
        protected void onBundleDestroy() {
            sEvents.add("destroy " + name());
        }
    }

    /**
     * Empty subclasses give distinct class names for the event strings and the lookups.
     */
    private static class BundleA extends RecBundle {
        private BundleA() {
        }
    }

    private static class BundleB extends RecBundle {
        private BundleB() {
        }
    }

    @After
    public void tearDown() {
        // Resets LegoApp's static bundle state before the next test.
        LegoApp.freeIf();
        sEvents.clear();
    }

    private static JSONArray names() {
        // This order is the load order the first test checks.
        return new JSONArray(Arrays.asList(BundleA.class.getName(), BundleB.class.getName()));
    }

    @Test
    public void loadsInFileOrderRegisteringBeforeCreateAndStartingAfterAllCreates() {
        LegoApp.loadBundles(names());

        assertEquals(Arrays.asList("create BundleA registered", "create BundleB registered",
                "start BundleA", "start BundleB"), sEvents);
        assertSame(BundleB.class, LegoApiBundle.getLegoBundle(BundleB.class.getName()).getClass());
    }

    @Test
    public void secondLoadDoesNothingAndFreeStopsThenDestroysInReverse() {
        LegoApp.loadBundles(names());
        LegoBundle a = LegoApiBundle.getLegoBundle(BundleA.class.getName());
        // Events from the first load are dropped so that only the second load's events are
        // counted.
        sEvents.clear();

        LegoApp.loadBundles(names());
        assertEquals(0, sEvents.size());
        assertSame(a, LegoApiBundle.getLegoBundle(BundleA.class.getName()));

        LegoApp.freeIf();
        // Reverse of load order: B before A for both stop and destroy, with every stop before any
        // destroy.
        assertEquals(Arrays.asList("stop BundleB", "stop BundleA", "destroy BundleB", "destroy BundleA"), sEvents);
        assertNull(LegoApiBundle.getLegoBundle(BundleA.class.getName()));
    }
}
