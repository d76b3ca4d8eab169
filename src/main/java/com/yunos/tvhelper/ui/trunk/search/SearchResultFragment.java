/*
 * Runs a keyword search over a set of targets and builds one category section for each target that
 * has results, switching a layered view between content, empty and waiting layers. A caller sets
 * the targets once the view exists, then calls doSearch. The request itself is sent from a
 * connectivity listener whenever it reports a connection. A NONE report cancels the pending
 * request and goes through the failure path, which clears results and shows the empty layer. The
 * success callback walks the targets in the caller's order, builds each section's cells from the
 * response lists and commits a search analytics event.
 */
package com.yunos.tvhelper.ui.trunk.search;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.op.OpDef;
import com.yunos.tvhelper.ui.app.op.OpUtils;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaSearchAllReq;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaSearchAllResp;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaSearch_app;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaSearch_game;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaSearch_program;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class SearchResultFragment extends BaseFragment {

    /**
     * Layer indices passed to showOneLayer. LAYER_EMTPY is shown both on failure and on a success
     * where no target had results.
     */
    private static final int LAYER_CONTENT = 0;
    private static final int LAYER_EMTPY = 1;
    private static final int LAYER_WAITING = 2;

    private LayerLayout mLayers;
    /**
     * Targets in display order. Set by setSearchTargets and read in onMtopSucc, so it must be set
     * before any response arrives.
     */
    private List<IUiApi_trunk.SearchTarget> mTargets;
    /**
     * Keyword of the current search, null between searches. Each request and the analytics
     * properties read it at the moment they are built.
     */
    private String mKeyword;
    private ViewGroup mCategoriesContainer;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_result, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.mLayers = view(LayerLayout.class);
        this.mLayers.setGoldenGravityLayers(LAYER_EMTPY, LAYER_WAITING);

        this.mCategoriesContainer = (ViewGroup) view().findViewById(R.id.search_result_categories);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // This runs before the fields are nulled because the cancel path calls onMtopFailed, which
        // uses mCategoriesContainer and mLayers.
        cancelSearchIf();

        this.mCategoriesContainer = null;
        this.mLayers = null;
    }

    /**
     * Requires a non-empty array and an existing view. Arrays.asList wraps the given array rather
     * than copying it, and the wrapper is made read-only.
     */
    public void setSearchTargets(IUiApi_trunk.SearchTarget... targets) {
        AssertEx.logic(null != targets && targets.length > 0);
        AssertEx.logic(stat().haveView());

        this.mTargets = Collections.unmodifiableList(Arrays.asList(targets));
    }

    public void doSearch(String keyword) {
        AssertEx.logic(StrUtil.isValidStr(keyword));

        // The previous request is cancelled before the keyword is replaced.
        cancelSearchIf();

        this.mKeyword = keyword;
        // No request is sent here. The listener sends it when it reports a connection type other
        // than NONE.
        ConnectivityMgr.getInst().registerConnectivityListener(this.mConnListener);
    }

    /**
     * Forces the offline path, which cancels the pending request and shows the empty layer, then
     * stops listening. The keyword is nulled last, so the failure callback still runs with the old
     * one.
     */
    public void cancelSearchIf() {
        this.mConnListener.onConnectivityChanged(ConnectivityMgr.ConnectivityType.NONE);
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(this.mConnListener);
        this.mKeyword = null;
    }

    private ConnectivityMgr.IConnectivityListener mConnListener;
    {
        this.mConnListener = new ConnectivityMgr.IConnectivityListener() {

            @Override
            public void onConnectivityChanged(ConnectivityMgr.ConnectivityType type) {
                // A new request is built on every connectivity change, so regaining a connection
                // sends the search again with the current keyword.
                MtopTaSearchAllReq req = new MtopTaSearchAllReq();
                req.keyword = mKeyword;

                // Any connected type shows the waiting layer and sends. NONE cancels and reports a
                // failure locally, so the view leaves the waiting layer.
                if (ConnectivityMgr.ConnectivityType.NONE != type) {
                    mLayers.showOneLayer(LAYER_WAITING);
                    SupportApiBu.api().mtop().sendReq(req, MtopTaSearchAllResp.class, mMtopListener);
                } else {
                    SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
                    mMtopListener.onMtopFailed(req, MtopPublic.MtopErr.ERR_TVH_UNDEFINE);
                }
            }
        };
    }

    private MtopPublic.IMtopListener<MtopTaSearchAllResp> mMtopListener;
    {
        this.mMtopListener = new MtopPublic.IMtopListener<MtopTaSearchAllResp>() {

            @Override
            public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopTaSearchAllResp resp,
                                   MtopPublic.MtopDataSource dataSrc) {
                // Collects target=count entries, each followed by a comma. For example, 3 programs
                // and 2 apps give two entries with counts 3 and 2 and a trailing comma.
                String resultClass = "";

                // Cleared first so that a repeated success replaces the sections instead of
                // appending to them.
                mCategoriesContainer.removeAllViews();

                // Each target reads one response list. A null or empty list adds no section and no
                // result_class entry.
                for (IUiApi_trunk.SearchTarget target : mTargets) {
                    if (IUiApi_trunk.SearchTarget.VIDEO == target) {
                        if (null != resp.programList && resp.programList.size() > 0) {
                            installCategory(IUiApi_trunk.SearchTarget.VIDEO, resp.programList);

                            resultClass += (target + "=" + resp.programList.size() + ",");
                        }
                        continue;
                    }

                    if (IUiApi_trunk.SearchTarget.GAME == target) {
                        if (null != resp.gameList && resp.gameList.size() > 0) {
                            installCategory(IUiApi_trunk.SearchTarget.GAME, resp.gameList);

                            resultClass += (target + "=" + resp.gameList.size() + ",");
                        }
                        continue;
                    }

                    if (IUiApi_trunk.SearchTarget.APP == target) {
                        if (null != resp.appList && resp.appList.size() > 0) {
                            installCategory(IUiApi_trunk.SearchTarget.APP, resp.appList);

                            resultClass += (target + "=" + resp.appList.size() + ",");
                        }
                        continue;
                    }
                }

                // Falls back to the empty layer when no target produced a section, even though the
                // request succeeded.
                mLayers.showOneLayer(mCategoriesContainer.getChildCount() > 0 ? LAYER_CONTENT : LAYER_EMTPY);

                Properties prop = new Properties();
                prop.setProperty("keyword", mKeyword);
                prop.setProperty("result_class", resultClass);
                SupportApiBu.api().ut().commitEvt(UtPublic.UtEvt.SUCC_SEARCH, prop);
            }

            @Override
            public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
                // Any failure, including the offline path from cancelSearchIf, drops the previous
                // results.
                mCategoriesContainer.removeAllViews();
                mLayers.showOneLayer(LAYER_EMTPY);
            }
        };
    }

    /**
     * Appends one SearchCategoryView titled for the target and fills it with one cell per result.
     * Inflating with a root attaches the view and returns the root, so the new view is read back
     * as the container's last child.
     */
    private void installCategory(IUiApi_trunk.SearchTarget target, List<? extends MtopPublic.IMtopDo> resultList) {
        LogEx.i(tag(), "hit, target: " + target);

        ArrayList<UiAppDef.OpCellParam> opParamList = new ArrayList<UiAppDef.OpCellParam>();

        View.inflate(activity(), R.layout.search_category_view, this.mCategoriesContainer);
        final SearchCategoryView categoryView = (SearchCategoryView)
                this.mCategoriesContainer.getChildAt(this.mCategoriesContainer.getChildCount() - 1);
        categoryView.setTitle(getNameForSearchTarget(target));
        // Only the first section gets its top margin set equal to its bottom margin.
        if (1 == this.mCategoriesContainer.getChildCount()) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)
                    categoryView.getLayoutParams();
            mlp.topMargin = mlp.bottomMargin;
        }

        for (MtopPublic.IMtopDo result : resultList) {
            // The analytics position is the index of the first element equal to result.
            opParamList.add(getOpParam(result, resultList.indexOf(result)));
        }

        categoryView.setContent(opParamList);
    }

    /**
     * Builds a cell from the concrete result type. Programs open a video detail page by id, and
     * games and apps open their detail pages by package name; each type uses its own image field
     * and ratio. Each non-null cell carries analytics properties: keyword, category as the biz
     * type name, position and title.
     */
    private UiAppDef.OpCellParam getOpParam(MtopPublic.IMtopDo result, int pos) {
        UiAppDef.OpCellParam opParam = new UiAppDef.OpCellParam();
        if (result instanceof MtopTaSearch_program) {
            MtopTaSearch_program mtopResult = (MtopTaSearch_program) result;
            opParam.ratio = 66;
            opParam.img = mtopResult.picUrl;
            opParam.title = mtopResult.name;
            opParam.bizType = UiAppDef.OpBizType.VIDEO_DETAIL;
            opParam.extra = OpUtils.createOpExtra_videoDetail(mtopResult.id);
        } else if (result instanceof MtopTaSearch_game) {
            MtopTaSearch_game mtopResult = (MtopTaSearch_game) result;
            opParam.ratio = 100;
            opParam.img = mtopResult.icon;
            opParam.title = mtopResult.name;
            opParam.bizType = UiAppDef.OpBizType.GAME_DETAIL;
            opParam.extra = OpUtils.createOpExtra_gameDetail(mtopResult.packageName);
        } else if (result instanceof MtopTaSearch_app) {
            MtopTaSearch_app mtopResult = (MtopTaSearch_app) result;
            opParam.ratio = 100;
            opParam.img = mtopResult.icon;
            opParam.title = mtopResult.name;
            opParam.bizType = UiAppDef.OpBizType.APP_DETAIL;
            opParam.extra = OpUtils.createOpExtra_appDetail(mtopResult.packageName);
        } else {
            AssertEx.logic(false);
            opParam = null;
        }

        OpDef.OpUtParam_ctrl ut = new OpDef.OpUtParam_ctrl();

        ut.mCtrl = "search_result";
        ut.mProp.setProperty("text", this.mKeyword);
        ut.mProp.setProperty("search_result_category", null != opParam ? opParam.bizType.name() : "");
        ut.mProp.setProperty("search_result_pos", String.valueOf(pos));
        ut.mProp.setProperty("search_result_title", null != opParam ? opParam.title : "");

        if (null != opParam) {
            opParam.ut = ut;
        }

        return opParam;
    }

    /**
     * Turns VIDEO, GAME and APP into the string resources used as section titles.
     */
    private String getNameForSearchTarget(IUiApi_trunk.SearchTarget target) {
        final int strResId;

        if (IUiApi_trunk.SearchTarget.VIDEO == target) {
            strResId = R.string.search_target_video;
        } else if (IUiApi_trunk.SearchTarget.GAME == target) {
            strResId = R.string.search_target_game;
        } else if (IUiApi_trunk.SearchTarget.APP == target) {
            strResId = R.string.search_target_app;
        } else {
            strResId = -1;
            AssertEx.logic(false);
        }

        return getResources().getString(strResId);
    }
}
