/*
 * Covers the round trip of a collected page: adding it on the edit screen, renaming it, then
 * deleting it from the collection list in edit mode. edit() builds the edit activity from intent
 * extras, save() clicks the title bar's right-hand text element, and row() looks for a title among
 * the list's attached rows. The CollectionManager singleton is checked after each step. The list
 * is polled, since its rows appear and disappear only after later main-looper work.
 */
package com.yunos.tvhelper.ui.h5;

import static com.yunos.tvhelper.ui.h5.H5TestEnv.idle;
import static com.yunos.tvhelper.ui.h5.H5TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_text;
import com.yunos.tvhelper.ui.h5.activity.BrowserPageDataActivity;
import com.yunos.tvhelper.ui.h5.activity.H5CollectionItemEditActivity;
import com.yunos.tvhelper.ui.h5.collection.CollectionManager;
import com.yunos.tvhelper.ui.h5.fragment.BrowserPageDataFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    private static final String URL = "http://collect.example.test/page";

    @Before
    public void setUp() throws Exception {
        H5TestEnv.start();
    }

    @After
    public void tearDown() throws Exception {
        H5TestEnv.stop();
    }

    /**
     * The "add" extra picks between adding (true, the title extra is shown) and editing a stored
     * item (false, the stored title wins, as the test asserts).
     */
    private static H5CollectionItemEditActivity edit(String title, boolean add) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), H5CollectionItemEditActivity.class)
                .putExtra("url", URL).putExtra("title", title).putExtra("add", add);
        H5CollectionItemEditActivity a = Robolectric.buildActivity(H5CollectionItemEditActivity.class, in).setup().get();
        idle();
        return a;
    }

    private static void save(H5CollectionItemEditActivity a) {
        ((PageFragment) H5TestEnv.page(a)).titlebar().r1(TitleElem_text.class).getView().performClick();
        // Runs the save click's queued work before the caller checks finishing and the stored
        // title.
        idle();
    }

    /** The row of the list showing text, or null (also while the list is hidden). */
    private static View row(RecyclerView rv, String text) {
        if (rv.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only attached children are searched, so a row scrolled out of view counts as missing;
        // with a single item this does not matter.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            if (text.equals(((TextView) r.findViewById(R.id.title)).getText().toString())) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void pageIsCollectedRenamedAndRemoved() throws Exception {
        H5CollectionItemEditActivity add = edit("Collected page", true);
        EditText title = (EditText) add.findViewById(R.id.title);
        assertEquals("Collected page", title.getText().toString());
        assertEquals(URL, ((TextView) add.findViewById(R.id.summary)).getText().toString());
        title.setText("My page");
        save(add);
        // Saving a new item closes the edit screen.
        assertTrue(add.isFinishing());
        assertEquals("My page", CollectionManager.getInstance().getCollectItem(URL).getTitle());

        // editing shows the stored title, not the one passed in
        H5CollectionItemEditActivity change = edit("Other title", false);
        title = (EditText) change.findViewById(R.id.title);
        assertEquals("My page", title.getText().toString());
        title.setText("Renamed page");
        save(change);
        assertEquals("Renamed page", CollectionManager.getInstance().getCollectItem(URL).getTitle());

        // INDEX_COLLECTION opens the page-data screen on its collection tab.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), BrowserPageDataActivity.class)
                .putExtra("index", BrowserPageDataActivity.INDEX_COLLECTION);
        BrowserPageDataActivity list = Robolectric.buildActivity(BrowserPageDataActivity.class, in).setup().get();
        BrowserPageDataFragment data = (BrowserPageDataFragment) H5TestEnv.page(list);
        // The list lives in the current child fragment's view, not in the activity's root.
        final View page = data.getCurrentFragment().getView();
        final RecyclerView rv = (RecyclerView) page.findViewById(R.id.collection_content);
        // row returns null while the list is hidden, so this waits both for the list to show and
        // for the renamed item to be drawn.
        waitFor(() -> null != row(rv, "Renamed page"));

        // Edit mode shows the per-row checkboxes that the delete bar acts on.
        list.findViewById(R.id.edit).performClick();
        idle();
        ((CheckBox) row(rv, "Renamed page").findViewById(R.id.checkbox)).setChecked(true);
        page.findViewById(R.id.edit_bar_delete).performClick();
        // confirmIfAsked presses the positive button only if a dialog is showing, then idles
        // either way.
        H5TestEnv.confirmIfAsked();
        // The store drops the item right after confirmation, while the list updates later, hence
        // the wait below.
        assertNull(CollectionManager.getInstance().getCollectItem(URL));
        waitFor(() -> null == row(rv, "Renamed page"));
        // Checked again because waitFor stops silently after its tries.
        assertNull(row(rv, "Renamed page"));
    }
}
