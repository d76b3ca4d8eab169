/*
 * Manages a title bar whose rooms are child fragment containers, mapped from TitlebarRoomId by
 * roomViewId. setElemAt and removeElemAt commit child transactions immediately. updateVisibility
 * then recomputes the bar's visibility: visible only while mEntered is true and at least one child
 * fragment exists. enter and leave toggle mEntered and can animate the view's vertical
 * translation. The typed getters center and r1 assert that the room holds the expected class.
 */
package com.yunos.tvhelper.ui.app.uielem.titlebar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

/**
 * Title bar of a page (page_titlebar of page_layout). Each room holds at most one element, a
 * fragment. The bar shows only while it holds an element and has not been taken away by leave().
 */
public class TitlebarFragment extends BaseFragment {

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Starts entered, so the bar shows as soon as it holds an element.
     */
    private boolean mEntered = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.titlebar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Before the view existed, updateVisibility had nothing to act on, so visibility is first
        // applied here.
        updateVisibility();
    }

    /**
     * Puts the element into the room, replacing the one there.
     */
    public TitlebarFragment setElemAt(Fragment elem, TitlebarDef.TitlebarRoomId roomId) {
        AssertEx.logic(null != elem);
        AssertEx.logic(null != roomId);

        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        // The old element is removed in the same transaction, so the room never ends up with two
        // fragments.
        Fragment old = elemAt(roomId);
        if (null != old) {
            t.remove(old);
        }
        // Committed now, with state loss allowed, so that elemAt and updateVisibility right after
        // already see the new element, even after state is saved.
        t.add(roomViewId(roomId), elem).commitNowAllowingStateLoss();
        updateVisibility();
        return this;
    }

    public TitlebarFragment removeElemAt(TitlebarDef.TitlebarRoomId roomId) {
        Fragment old = elemAt(roomId);
        if (null != old) {
            getChildFragmentManager().beginTransaction().remove(old).commitNowAllowingStateLoss();
            updateVisibility();
        }
        return this;
    }

    public boolean haveElemAt(TitlebarDef.TitlebarRoomId roomId) {
        return null != elemAt(roomId);
    }

    public <T> T center(Class<T> clz) {
        return elemAt(TitlebarDef.TitlebarRoomId.CENTER, clz);
    }

    public <T> T r1(Class<T> clz) {
        return elemAt(TitlebarDef.TitlebarRoomId.RIGHT_1, clz);
    }

    public UiAppDef.TitlebarStyle style() {
        return UiAppDef.TitlebarStyle.DEFAULT;
    }

    /**
     * Brings the bar in (sliding down from the top with animation).
     */
    public void enter(boolean animation) {
        mEntered = true;
        updateVisibility();
        View v = view();
        if (null != v && animation) {
            // Starts one bar-height above its place, for example a 96-pixel bar begins at -96 and
            // slides to 0; a view not yet laid out has height 0 and does not move.
            v.setTranslationY(-v.getHeight());
            v.animate().translationY(0).start();
        }
    }

    /**
     * Takes the bar away (sliding up first with animation).
     */
    public void leave(boolean animation) {
        mEntered = false;
        final View v = view();
        // Animates only while visible. Visibility changes in the end action, so the bar stays
        // shown while sliding out, and the translation reset lets a later enter start from place.
        if (null != v && animation && View.VISIBLE == v.getVisibility()) {
            v.animate().translationY(-v.getHeight()).withEndAction(new Runnable() {
                @Override
                public void run() {
                    v.setTranslationY(0);
                    updateVisibility();
                }
            }).start();
        } else {
            updateVisibility();
        }
    }

    private <T> T elemAt(TitlebarDef.TitlebarRoomId roomId, Class<T> clz) {
        Fragment f = elemAt(roomId);
        // Fails for an empty room as well, since isInstance(null) is false.
        AssertEx.logic("no " + clz.getSimpleName() + " at " + roomId, clz.isInstance(f));
        return clz.cast(f);
    }

    private Fragment elemAt(TitlebarDef.TitlebarRoomId roomId) {
        AssertEx.logic(null != roomId);
        return getChildFragmentManager().findFragmentById(roomViewId(roomId));
    }

    private static int roomViewId(TitlebarDef.TitlebarRoomId roomId) {
        switch (roomId) {
            case LEFT_1:
                return R.id.titlebar_left_1;
            case LEFT_2:
                return R.id.titlebar_left_2;
            case CENTER:
                return R.id.titlebar_center;
            // The default branch is RIGHT_1's container.
            default:
                return R.id.titlebar_right_1;
        }
    }

    private void updateVisibility() {
        View v = view();
        if (null != v) {
            // Counts child fragments of all rooms, so one element anywhere keeps the bar shown.
            boolean haveElem = !getChildFragmentManager().getFragments().isEmpty();
            v.setVisibility(mEntered && haveElem ? View.VISIBLE : View.GONE);
        }
    }
}
