/*
 * A title-bar search button whose icon follows the titlebar style and which opens search with an
 * ordered list of targets, led by the primary target. setPrimaryTarget must be called before the
 * first click; otherwise the click fails an assertion and passes null targets. Each click also
 * reports "search_" plus the target through the usage-tracking API before opening search.
 */
package com.yunos.tvhelper.ui.app.uielem.titleelem;

import android.os.Bundle;
import android.view.View;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarFragment;

public class TitleElem_search extends TitleElem_imgbtn
{
    private String tag() {
        return LogEx.tag(this);
    }

    // private

    private IUiApi_trunk.SearchTarget mPrimaryTarget;

    // impl in frag
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // titlebar() may return null, and styles other than DEFAULT and DARK match neither branch;
        // in both cases no image is set here.
        TitlebarFragment f = titlebar();

        if (null != f) {
            if (UiAppDef.TitlebarStyle.DEFAULT == f.style()) {
                setImg(R.mipmap.ic_search);
            } else if (UiAppDef.TitlebarStyle.DARK == f.style()) {
                setImg(R.mipmap.ic_search_dark);
            }
        }

        setClickListener(mClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // listener
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!stat().haveView()) {
                return;
            }

            final IUiApi_trunk.SearchTarget[] targets;

            // The primary target goes first and the other two follow; for example, GAME gives
            // GAME, VIDEO, APP.
            if (IUiApi_trunk.SearchTarget.VIDEO == mPrimaryTarget) {
                targets = new IUiApi_trunk.SearchTarget[] { IUiApi_trunk.SearchTarget.VIDEO, IUiApi_trunk.SearchTarget.GAME, IUiApi_trunk.SearchTarget.APP };
            } else if (IUiApi_trunk.SearchTarget.GAME == mPrimaryTarget) {
                targets = new IUiApi_trunk.SearchTarget[] { IUiApi_trunk.SearchTarget.GAME, IUiApi_trunk.SearchTarget.VIDEO, IUiApi_trunk.SearchTarget.APP };
            } else if (IUiApi_trunk.SearchTarget.APP == mPrimaryTarget) {
                targets = new IUiApi_trunk.SearchTarget[] { IUiApi_trunk.SearchTarget.APP, IUiApi_trunk.SearchTarget.VIDEO, IUiApi_trunk.SearchTarget.GAME };
            } else {
                // This branch is reached only when setPrimaryTarget was never called; openSearch
                // then receives null.
                AssertEx.logic("no primary target", false);
                targets = null;
            }

            // The label is built from the target's string form, for example "search_" followed by
            // VIDEO.
            SupportApiBu.api().ut().ctrlClicked("search_" + mPrimaryTarget);

            UiApiBu.trunk().openSearch(activity(), targets);
        }
    };

    public void setPrimaryTarget(IUiApi_trunk.SearchTarget primaryTarget) {
        // A null target is rejected by assertion, so the click handler's else branch stays
        // unreachable after a valid call.
        AssertEx.logic(null != primaryTarget);

        mPrimaryTarget = primaryTarget;
    }
}
