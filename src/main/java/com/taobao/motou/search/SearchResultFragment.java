/*
 * Shows paged search results for a keyword in a RecyclerView inside a LayerLayout that switches
 * among content, empty and waiting layers. A search starts through redoSearch, which shows the
 * waiting layer, clears the list and hands the keyword to a SearchResultPresenter. The presenter
 * reports back through onSearchSuccess or onSearchFail. Scrolling to the last row while idle asks
 * the presenter for the next page, using mPageNo, mIsLoading and the size of the last result to
 * decide. cancelSearchIf resets paging and the keyword.
 */
package com.taobao.motou.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.motou.common.result.SearchException;
import com.taobao.motou.common.result.SearchResult;
import com.taobao.motou.common.widget.EmptyResultView;
import com.taobao.motou.search.presenter.SearchResultPresenter;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.view.LayerLayout;

import java.util.List;

public class SearchResultFragment extends BaseFragment implements ISearchResult {

    /**
     * A page counts as full, so another page is requested, when it holds at least this many items.
     */
    public static final int PAGE_SIZE = 10;
    private final String TAG = "SearchResultFragment";
    private LayerLayout mLayers;
    /**
     * Child indexes of the LayerLayout root, passed to showOneLayer.
     */
    private final static int LAYER_CONTENT = 0;
    private final static int LAYER_EMTPY = 1;
    private final static int LAYER_WAITING = 2;
    private EmptyResultView mEmptyResultView;
    private RecyclerView mResultListView;
    private String mKeyword;
    private SearchResultPresenter mPresenter;
    private SearchResultAdapter mAdapter;
    /**
     * Latest result from the presenter, read by hasMorePage; it is nulled whenever a search is
     * cancelled or restarted, so no further page is requested until a new result arrives.
     */
    private SearchResult mCurrentResult;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Updated on every scroll by onScrolled and compared with the adapter's item count when
     * scrolling stops.
     */
    private int mLastVisibleItemPosition;
    /**
     * Set when the empty layer is shown, either for a result with no items or for a failure with
     * nothing listed; reported by isEmptyContent.
     */
    private boolean mNoReuslt;
    /**
     * Stops another page request from starting while one is pending; either presenter callback
     * clears it.
     */
    private boolean mIsLoading;
    /**
     * Next page number to request; starts at 1 and goes up by one after each full page.
     */
    private int mPageNo = 1;
    private List<IUiApi_trunk.SearchTarget> mTargets;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // inflate the view
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);
        // The inflated root itself is the LayerLayout, and initView relies on mLayers being set
        // first.
        mLayers = (LayerLayout) view;
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment is passed as the ISearchResult that receives onSearchSuccess and
        // onSearchFail.
        mPresenter = new SearchResultPresenter(this);
        mAdapter = new SearchResultAdapter(getActivity());
        mLinearLayoutManager = new LinearLayoutManager(getContext());
        mResultListView.setLayoutManager(mLinearLayoutManager);
        mResultListView.setAdapter(mAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs before mAdapter is nulled below, since cancelSearchIf clears the adapter's data.
        cancelSearchIf();

        mNoReuslt = false;
        mAdapter = null;
        mLayers = null;
        mEmptyResultView = null;
        mResultListView = null;
    }

    private void initView(View pView) {
        mLayers.setGoldenGravityLayers(LAYER_EMTPY, LAYER_WAITING);
        mEmptyResultView = (EmptyResultView) pView.findViewById(R.id.empty_or_no_network);
        mResultListView = (RecyclerView) pView.findViewById(R.id.search_result_list);
        mEmptyResultView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the keyword last passed to doSearch.
                redoSearch(mKeyword);
            }
        });
        mResultListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Scroll events can arrive after onDestroyView has nulled the adapter.
                if (mAdapter == null) {
                    return;
                }
                // Acts only when the list comes to rest with its last row visible, for example
                // position 9 in a list of 10 items.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && mLastVisibleItemPosition + 1 == mAdapter.getItemCount()) {
                    if (!mIsLoading ) {
                        if (hasMorePage()) {
                            mIsLoading = true;
                            // The page number reaches the presenter before doSearch starts the
                            // request.
                            mPresenter.setPageNo(mPageNo);
                            mAdapter.setState(0);
                            doSearch(mKeyword);
                        } else {
                            // The last page was not full, so the adapter gets state 1 and no
                            // request is made.
                            mAdapter.setState(1);
                        }
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mLastVisibleItemPosition = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    public void redoSearch(String pKeyWord){
        // Shows the waiting layer and empties the list before searching; the page number is left
        // as it is.
        mLayers.showOneLayer(LAYER_WAITING);
        mAdapter.setData(null);
        doSearch(pKeyWord);
    }

    private void doSearch(String pKeyWord) {
        AssertEx.logic(StrUtil.isValidStr(pKeyWord));
        // Any pending search is cancelled first, which also drops mCurrentResult.
        cancelSearchInternal();
        mNoReuslt = false;
        mKeyword = pKeyWord;
        mAdapter.setKeyWord(mKeyword);
        mPresenter.setKeyWord(mKeyword);
        mPresenter.startSearch();

    }


    /**
     * Cancels any search and returns paging to page 1 with an empty list and no keyword, so the
     * next search starts over.
     */
    public void cancelSearchIf() {
        cancelSearchInternal();
        mPageNo = 1;
        mPresenter.setPageNo(mPageNo);
        mAdapter.setData(null);
        mKeyword = null;
    }

    public void setSupportFullNetSearch(boolean isSupport) {
        mPresenter.setSupportFullNetSearch(isSupport);
    }

    public boolean isEmptyContent() {
        return mNoReuslt;
    }

    private void cancelSearchInternal() {
        mCurrentResult = null;
        mPresenter.cancelSearch();
    }

    private boolean hasMorePage() {
        // True only when the last result held at least PAGE_SIZE items; for example 10 items means
        // another page may exist, while 7 items or a null model means none.
        return mCurrentResult != null && mCurrentResult.model != null
                && mCurrentResult.model.programmeList != null
                && mCurrentResult.model.programmeList.size() >= PAGE_SIZE;
    }

    @Override
    public void onSearchSuccess(SearchResult pResult) {
        // The result and loading flag are stored before the guard, so they stay current even when
        // the view is gone.
        mCurrentResult = pResult;
        mIsLoading = false;
        if (mAdapter == null || mLayers == null) {
            return;
        }
        // An empty page keeps earlier rows on screen if any exist; only a list with no items
        // switches to the empty layer.
        if (mCurrentResult == null || mCurrentResult.model == null
                || mCurrentResult.model.programmeList == null || mCurrentResult.model.programmeList.size() <= 0) {
            if (mAdapter.getItemCount() > 0) {
                mLayers.showOneLayer(LAYER_CONTENT);
            } else {
                showEmpty();
            }
        } else {
            mAdapter.setData(mCurrentResult.model.programmeList);
            mLayers.showOneLayer(LAYER_CONTENT);
        }

        // After a full page the counter advances, so the next request started by scrolling asks
        // for the following page; for example page 1 with 10 items moves mPageNo to 2.
        if (!hasMorePage()) {
            mAdapter.setState(1);
        } else {
            mAdapter.setState(0);
            mPageNo++;
        }
    }

    @Override
    public void onSearchFail(SearchException exp) {
        mIsLoading = false;
        if(mAdapter == null || mEmptyResultView == null) {
            return;
        }
        // With nothing listed, the failure shows the empty layer, with content type 2 when the
        // device has connectivity and 1 when it does not; with rows already shown, only the
        // adapter state changes, to 2.
        if (mAdapter.getItemCount() == 0) {
            mLayers.showOneLayer(LAYER_EMTPY);
            if (ConnectivityMgr.getInst().haveConnectivty()) {
                mEmptyResultView.setContentType(2);
            } else {
                mEmptyResultView.setContentType(1);
            }
            mNoReuslt = true;
        } else {
            mAdapter.setState(2);
        }
        LogEx.i(TAG, "error=" + exp.getMessage());
    }

    private void showEmpty() {
        // The flag is set before the null check, so isEmptyContent reports true even after the
        // view is gone.
        mNoReuslt = true;
        if(mLayers == null || mEmptyResultView == null) {
            return;
        }
        mLayers.showOneLayer(LAYER_EMTPY);
        // Type 0 is used for an empty result, unlike the 1 and 2 set on failure.
        mEmptyResultView.setContentType(0);
    }
}
