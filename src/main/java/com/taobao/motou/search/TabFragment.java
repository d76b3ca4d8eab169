/*
 * Lists hot search words in a vertical RecyclerView through a HotSearchAdapter. setHotWords and
 * setOnSearchListener store the words and the search listener first, and both are handed to the
 * adapter once, when initViews runs after the view is created.
 */
package com.taobao.motou.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.motou.search.history.HotWord;
import com.taobao.motou.search.listener.OnSearchListener;
import com.taobao.motou.share.util.ListUtil;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class TabFragment extends BaseFragment {

    private View mRoot;
    private RecyclerView mListView;
    private HotSearchAdapter mAdapter;
    private OnSearchListener mListener;
    /**
     * The same list instance is handed to the adapter in initViews; setHotWords clears and refills
     * it rather than replacing it.
     */
    private List<HotWord> mHotWords = new ArrayList<>();

    public static TabFragment newInstance() {
        TabFragment fragment = new TabFragment();
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_hot_search_content, container, false);

        return mRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    protected void initViews() {
        mListView = (RecyclerView) mRoot.findViewById(R.id.hot_content);
        mAdapter = new HotSearchAdapter(getActivity());
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListView.setAdapter(mAdapter);
        mListView.setHasFixedSize(true);
        // With nested scrolling off, the list does not pass scroll events to a nested-scrolling
        // parent.
        mListView.setNestedScrollingEnabled(false);

        mAdapter.setData(mHotWords);
        // The listener is read only here, so setting it after the view exists does not reach this
        // adapter.
        mAdapter.setOnSearchListener(mListener);
    }

    public void setHotWords(List<HotWord> pResult) {
        mHotWords.clear();
        // An input that ListUtil counts as empty leaves the list cleared.
        if (!ListUtil.isEmpty(pResult)) {
            mHotWords.addAll(pResult);
        }
    }

    public void setOnSearchListener(OnSearchListener pListener) {
        mListener = pListener;
    }
}
