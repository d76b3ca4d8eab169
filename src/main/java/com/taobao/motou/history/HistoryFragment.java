/*
 * Shows the history list page, with layers for content, empty and waiting states, pull-to-refresh,
 * and an edit mode for selecting and deleting entries. The first load only queries the local
 * store. A swipe refresh first syncs with the cloud through HistoryManager.syncHistory, and both
 * paths end in the same query callback, which fills the adapter and picks the layer. Edit mode
 * switches the adapter to selection, shows the action bar and disables refresh. Delete shows the
 * waiting layer, leaves edit mode and re-queries on the UI thread once the delete reports back.
 * onDestroyView nulls the views, and the asynchronous callbacks check those fields before touching
 * the UI.
 */
package com.taobao.motou.history;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.motou.common.widget.EmptyResultView;
import com.taobao.motou.history.listener.SyncHistoryListener;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.search.R;
import com.taobao.motou.share.util.ListUtil;
import com.taobao.motou.share.util.ResUtils;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.view.LayerLayout;

import java.util.List;

/**
 * 历史记录页面
 */
public class HistoryFragment extends PageFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Indices passed to mLayers.showOneLayer to switch between the list, the empty view and the
     * waiting view.
     */
    private static final int LAYER_CONTENT = 0;
    private static final int LAYER_EMTPY = 1;
    private static final int LAYER_WAITING = 2;

    /**
     * 编辑
     */
    private static final int EDIT_MODE_START = 1;

    /**
     * 非编辑
     */
    private static final int EDIT_MODE_NORMAL = 0;

    private RecyclerView mHistoryList;
    private LayerLayout mLayers;
    private ImageView mBack;
    private TextView mEdit;
    private TextView mSelect;
    private TextView mDelete;
    private LinearLayout mEditActionContainer;
    private EmptyResultView mEmptyView;

    private HistoryListAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * The same int is handed to the adapter through setEditMode, so the two stay in step.
     */
    private int mEditMode = EDIT_MODE_NORMAL;

    /**
     * 历史管理
     */
    private HistoryManager mHistoryMgr = HistoryManager.getInstance();

    /**
     * 是否已全选
     */
    private boolean mIsSelectAll;
    /**
     * 如果正在刷新，不能再刷新
     */
    private boolean mIsRefresh;


    public static HistoryFragment create() {
        return new HistoryFragment();
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        // Inflating with a non-null container attaches the layout to it, so initViews finds the
        // child views inside the container.
        final View view = inflater.inflate(R.layout.fragment_history_list, container);
        initViews(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // show the waiting layer until the query returns
        mLayers.showOneLayer(LAYER_WAITING);

        // setData
        queryHistory(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops a pending cloud delete when the view goes away. The fields are nulled so that late
        // query callbacks see null and return.
        mHistoryMgr.cancelDelete();
        mAdapter = null;
        mLayers = null;
        mBack = null;
        mDelete = null;
        mEdit = null;
        mSelect = null;
        mHistoryList = null;
        mEditActionContainer = null;
        mEmptyView = null;
        mRefreshLayout = null;
    }

    /*
     * 查询历史
     */
    private void queryHistory(boolean needSync) {
        // Stays true until the query result arrives; onRefresh ignores swipes meanwhile, including
        // during the first load.
        mIsRefresh = true;
        SyncHistoryListener listener = new SyncHistoryListener() {
            @Override
            public void onComplete(boolean result) {
                // The query runs whatever the sync result was; the boolean is ignored, so a failed
                // sync still shows local history.
                HistoryFragment.this.mHistoryMgr.query(50, new DBOperatorListener() {
                    @Override
                    public void onResult(DBOperatorResult result) {
                        // Cleared before the null check, so a result arriving after onDestroyView
                        // does not block later refreshes.
                        HistoryFragment.this.mIsRefresh = false;
                        // Any of these being null means the view has been destroyed, so the result
                        // is dropped.
                        if (HistoryFragment.this.mAdapter == null || HistoryFragment.this.mLayers == null
                                || HistoryFragment.this.mEdit == null || HistoryFragment.this.mRefreshLayout == null
                                || HistoryFragment.this.mEmptyView == null) {
                            return;
                        }

                        HistoryFragment.this.mRefreshLayout.setRefreshing(false);
                        HistoryFragment.this.mAdapter.setData(result.getHistoryItems());

                        // A null or empty result disables Edit and shows the empty layer; a
                        // non-empty one enables Edit and shows the list.
                        if (ListUtil.isEmpty(result.getHistoryItems())) {
                            HistoryFragment.this.mEdit.setEnabled(false);
                            HistoryFragment.this.mLayers.showOneLayer(LAYER_EMTPY);
                            HistoryFragment.this.mEmptyView.setContentType(0);
                        } else {
                            HistoryFragment.this.mEdit.setEnabled(true);
                            HistoryFragment.this.mLayers.showOneLayer(LAYER_CONTENT);
                        }
                    }
                });
            }
        };

        // Without sync, the listener is called directly, so only the local store is read. This is
        // the path for the first load and after a delete.
        if (needSync) {
            mHistoryMgr.syncHistory(listener);
        } else {
            listener.onComplete(true);
        }
    }

    private void initViews(View view) {
        mLayers = (LayerLayout)view.findViewById(R.id.root);
        mLayers.setGoldenGravityLayers(LAYER_EMTPY, LAYER_WAITING);

        mBack = (ImageView)view.findViewById(R.id.back);
        mEdit = (TextView)view.findViewById(R.id.edit_or_cancel);
        mSelect = (TextView)view.findViewById(R.id.select_unselect);
        mDelete = (TextView)view.findViewById(R.id.delete);
        mHistoryList = (RecyclerView)view.findViewById(R.id.history_list);
        mEditActionContainer = (LinearLayout)view.findViewById(R.id.edit_actions);
        mEmptyView = (EmptyResultView)view.findViewById(R.id.empty_or_no_network);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);

        // Edit stays disabled until a query returns a non-empty list.
        mEdit.setEnabled(false);
        mEmptyView.setEmptyTip(ResUtils.getString(R.string.no_history));

        mAdapter = new HistoryListAdapter(getActivity());
        mHistoryList.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        mHistoryList.setAdapter(mAdapter);
        // The hasSelect flag is not used; changeDelete reads the adapter's current selection
        // itself.
        mAdapter.setOnSelectChangeListener(new OnHistorySelectChangeListener() {
            @Override
            public void onChanged(boolean hasSelect) {
                changeDelete();
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistoryFragment.this.activity().finish();
            }
        });

        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HistoryFragment.this.isEditMode()) {
                    HistoryFragment.this.cancelEdit();
                } else {
                    HistoryFragment.this.enterEdit();
                }
            }
        });

        mSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select all has no effect outside edit mode.
                if (!HistoryFragment.this.isEditMode() || HistoryFragment.this.mSelect == null) {
                    return;
                }

                // mIsSelectAll records what the button last did. For example, when it is false, a
                // click selects everything, relabels the button "unselect all", and then flips the
                // flag to true.
                if (HistoryFragment.this.mIsSelectAll) {
                    HistoryFragment.this.mSelect.setText(ResUtils.getString(R.string.select_all));
                    HistoryFragment.this.mAdapter.selectAll(false);
                } else {
                    HistoryFragment.this.mSelect.setText(ResUtils.getString(R.string.unselect_all));
                    HistoryFragment.this.mAdapter.selectAll(true);
                }

                HistoryFragment.this.changeDelete();
                HistoryFragment.this.mIsSelectAll = !HistoryFragment.this.mIsSelectAll;
            }
        });


        mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HistoryFragment.this.mAdapter == null || HistoryFragment.this.mLayers == null
                        || HistoryFragment.this.mEdit == null || HistoryFragment.this.mRefreshLayout == null) {
                    return;
                }

                // Nothing selected means there is nothing to delete, so the click does nothing.
                if (ListUtil.isEmpty(HistoryFragment.this.mAdapter.getSelectedItem())) {
                    return;
                }

                // Edit stays disabled and the waiting layer shows until the re-query after the
                // delete fills the list again.
                HistoryFragment.this.mEdit.setEnabled(false);
                HistoryFragment.this.mLayers.showOneLayer(LAYER_WAITING);

                // delete items
                HistoryFragment.this.mHistoryMgr.delete(HistoryFragment.this.mAdapter.getSelectedItem(), new DBOperatorListener() {
                    @Override
                    public void onResult(DBOperatorResult result) {
                        // runOnUi
                        HistoryFragment.this.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reloads from the local store whether or not the delete
                                // succeeded; runOnUIThread drops the reload if the fragment has no
                                // activity.
                                HistoryFragment.this.queryHistory(false);
                            }
                        });
                    }
                });
                // Edit mode ends right after the delete is issued, not in its callback; the
                // selection was already read for the delete call above.
                HistoryFragment.this.cancelEdit();
            }
        });

        mRefreshLayout.setColorSchemeColors(ResUtils.getColor(R.color.blue));
        mRefreshLayout.setProgressViewOffset(true, 0, ResUtils.getDimensionPixelSize(R.dimen.sketch_154));
        mRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * 更新选择
     */
    private void changeDelete() {
        // After onDestroyView the button is gone, so there is nothing to update.
        if (mDelete == null) {
            return;
        }

        List<HistoryItem> items = mAdapter.getSelectedItem();
        if (ListUtil.isEmpty(items)) {
            mDelete.setTextColor(ResUtils.getColor(R.color.delete_unselect));
            mDelete.setText(ResUtils.getString(R.string.delete));
        } else {
            mDelete.setTextColor(ResUtils.getColor(R.color.delete_select));
            // The label is formatted with the selected count, for example 3 for three ticked
            // entries.
            mDelete.setText(ResUtils.getString(R.string.delete_selected, items.size()));
        }
    }

    /**
     * 退出编辑
     */
    private void cancelEdit() {
        // Mode and flag reset before the null guard, so state stays consistent even when the views
        // are already gone.
        mEditMode = EDIT_MODE_NORMAL;
        mIsSelectAll = false;

        if (mEdit == null || mAdapter == null || mSelect == null
                || mEditActionContainer == null || mRefreshLayout == null) {
            return;
        }

        mEdit.setText(ResUtils.getString(R.string.history_edit));
        mAdapter.setEditMode(mEditMode);
        mSelect.setText(ResUtils.getString(R.string.select_all));

        changeDelete();

        mEditActionContainer.setVisibility(View.GONE);
        mRefreshLayout.setEnabled(true);
    }

    /**
     * 进入编辑模式
     */
    private void enterEdit() {
        // The mode is set before the null guard, so isEditMode() reports true even when the views
        // are gone.
        mEditMode = EDIT_MODE_START;
        if (mEdit == null || mAdapter == null || mEditActionContainer == null || mRefreshLayout == null) {
            return;
        }

        if (mEdit != null) {
            mEdit.setText(ResUtils.getString(R.string.cancel));
        }

        mAdapter.setEditMode(mEditMode);
        mEditActionContainer.setVisibility(View.VISIBLE);
        // Pull-to-refresh is off while editing; cancelEdit turns it back on.
        mRefreshLayout.setEnabled(false);
    }

    private boolean isEditMode() {
        return mEditMode == EDIT_MODE_START;
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }

    @Override
    public void onRefresh() {
        // Ignores a swipe while a query is still running; otherwise it syncs with the cloud and
        // then reloads.
        if (!mIsRefresh) {
            queryHistory(true);
        }
    }

    /**
     * Silently drops the runnable when the fragment is no longer attached to an activity.
     */
    private void runOnUIThread(Runnable runnable) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }
}
