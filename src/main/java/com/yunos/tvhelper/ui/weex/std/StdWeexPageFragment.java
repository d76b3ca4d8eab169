/*
 * Page fragment that hosts an embedded WeexFragment and lets the Weex page drive its title bar.
 * onCreatePageContentView inflates the layout holding the child WeexFragment. onViewCreated adds
 * title and back elements, hides the title bar and the nowbar, and has the child render the params
 * that create() stored in the arguments. While the fragment is resumed, its nav-bar setter is
 * registered with the Weex engine, so the page's navigator calls can change the title and the
 * right button; onPause unregisters it.
 */
package com.yunos.tvhelper.ui.weex.std;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.MetricsUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_imgbtn;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.weex.data.WeexNavRightDo;
import com.yunos.tvhelper.ui.weex.data.WeexNavTitleDo;
import com.yunos.tvhelper.ui.weex.fragment.WeexFragment;
import com.yunos.tvhelper.ui.weex.fragment.WeexParams;
import com.yunos.tvhelper.ui.weex.utils.WeexUtils;

public class StdWeexPageFragment extends PageFragment {
    private String tag() {
        return LogEx.tag(this);
    }

    private static final String EXTRA_WEEX_PAGE_PARAMS = "weex_page_params";

    /**
     * Params are kept in the fragment's arguments so they survive re-creation by the fragment
     * manager; onViewCreated reads them back under the same key.
     */
    public static StdWeexPageFragment create(WeexParams params) {
        StdWeexPageFragment ret = new StdWeexPageFragment();
        Bundle args = ret.getArgumentsEx(true);
        args.putSerializable(EXTRA_WEEX_PAGE_PARAMS, params);
        return ret;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The container must be found before setNeedTitlebar, which dereferences it.
        mTitlebarContainer = (ViewGroup) view().findViewById(R.id.page_titlebar_container);

        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        // The title bar stays hidden after setup, but calling setNeedTitlebar(true) would show it
        // with the title and back elements already in place.
        setNeedTitlebar(false);
        setNeedNowbar(false);

        mParams = (WeexParams) getArgumentsEx(false).getSerializable(EXTRA_WEEX_PAGE_PARAMS);

        // The child WeexFragment comes from the layout inflated in onCreatePageContentView, so it
        // already exists here; render runs on every view creation with the stored params.
        WeexFragment fragment = (WeexFragment) getChildFragmentManager().findFragmentById(
                R.id.weex_page_content);
        fragment.render(mParams);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // References to the old view are dropped, and getUtPage returns null until the view is
        // created again.
        mParams = null;
        mTitlebarContainer = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // keep mNavBarSetter coherent with current fragment
        WXSDKEngine.setActivityNavBarSetter(mNavBarSetter);
    }

    @Override
    public void onPause() {
        super.onPause();

        // trigger set null before next fragment's set
        WXSDKEngine.setActivityNavBarSetter(null);
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, @Nullable ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);
        inflater.inflate(R.layout.weex_page_fragment, parent);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        // Yields null before onViewCreated has read the params and after onDestroyView has cleared
        // them.
        return (mParams != null) ? mParams.mUtPage : null;
    }

    public void setNeedTitlebar(boolean bNeed) {
        mTitlebarContainer.setVisibility(bNeed ? View.VISIBLE : View.GONE);
    }

    public void setNeedNowbar(boolean need) {
        nowbarContainer().setVisibility(need ? View.VISIBLE : View.GONE);
    }

    // NavBar

    private IActivityNavBarSetter mNavBarSetter = new IActivityNavBarSetter() {
        // Push, pop, the left item and the more item are not handled by this page; each of these
        // returns false.
        @Override
        public boolean push(String param) {
            return false;
        }

        @Override
        public boolean pop(String param) {
            return false;
        }

        @Override
        public boolean setNavBarLeftItem(String param) {
            return false;
        }

        @Override
        public boolean clearNavBarLeftItem(String param) {
            return false;
        }

        @Override
        public boolean setNavBarRightItem(String param) {
            // If the JSON does not parse or fails validation, the right slot is left unchanged,
            // yet the call still reports true.
            WeexNavRightDo rightDo = WeexUtils.safeParseWeexDo(param, WeexNavRightDo.class);
            if (rightDo != null) {
                // The old element is removed first so the slot receives a fresh image button; the
                // icon is sized 32 by 32 dp in pixels, for example 64 by 64 px at a density of
                // 2.0.
                titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1);
                titlebar().setElemAt(new TitleElem_imgbtn(), TitlebarDef.TitlebarRoomId.RIGHT_1);
                titlebar().r1(TitleElem_imgbtn.class)
                        .setImg(rightDo.icon, MetricsUtil.dpToPixel_int(LegoApp.ctx(), 32),
                                MetricsUtil.dpToPixel_int(LegoApp.ctx(), 32));
            }
            return true;
        }

        @Override
        public boolean clearNavBarRightItem(String param) {
            // The right slot is cleared whatever the param holds.
            titlebar().removeElemAt(TitlebarDef.TitlebarRoomId.RIGHT_1);
            return true;
        }

        @Override
        public boolean setNavBarMoreItem(String param) {
            return false;
        }

        @Override
        public boolean clearNavBarMoreItem(String param) {
            return false;
        }

        @Override
        public boolean setNavBarTitle(String param) {
            // As with the right item, an invalid title leaves the current title unchanged and
            // still reports true.
            WeexNavTitleDo titleDo = WeexUtils.safeParseWeexDo(param, WeexNavTitleDo.class);
            if (titleDo != null) {
                titlebar().center(TitleElem_title.class).setTitle(titleDo.title);
            }
            return true;
        }
    };

    /**
     * Set in onViewCreated and cleared in onDestroyView; it supplies the UT page.
     */
    private WeexParams mParams;
    /**
     * Valid only between onViewCreated and onDestroyView.
     */
    private ViewGroup mTitlebarContainer;
}
