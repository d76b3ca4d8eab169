/*
 * Shows collection items merged with recommended H5 entries in a vertical list: a tap opens the
 * item in the browser, and edit mode lets the user drag rows by a handle, select deletable rows
 * and delete them, or open an editor for one. RecommendPresenter reports results through the
 * IRecommendH5TabView callbacks, and each one goes through showData, which asks CollectionManager
 * for the composed list and hands it to CollectionAdapter as ViewDataItem rows. The adapter owns
 * the row list and the selection flags. The fragment's checked-change listener reads the adapter's
 * count to relabel the delete button, and the data observer switches between the empty layout and
 * the list. Leaving edit mode saves the adapter's current order through
 * CollectionManager.updateList and requests fresh data.
 */
package com.yunos.tvhelper.ui.h5.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.Transformation;
import com.taobao.motou.DevicesUtils;
import com.taobao.motou.TextDrawableUtils;
import com.taobao.motou.ThreadPool;
import com.taobao.motou.common.recommend.IRecommendH5TabView;
import com.taobao.motou.common.recommend.RecommendPresenter;
import com.taobao.motou.common.recommend.mtop.model.RecommendH5Model;
import com.taobao.motou.share.util.ImageUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.dialog.AppDlg;
import com.yunos.tvhelper.ui.app.dialog.DlgBtnsView;
import com.yunos.tvhelper.ui.app.dialog.DlgDef;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.h5.R;
import com.yunos.tvhelper.ui.h5.activity.H5CollectionItemEditActivity;
import com.yunos.tvhelper.ui.h5.collection.CollectionItem;
import com.yunos.tvhelper.ui.h5.collection.CollectionManager;
import com.yunos.tvhelper.ui.h5.util.FaviconDownloader;
import com.yunos.tvhelper.ui.h5.util.H5DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class H5CollectionFragment extends BaseEditFragment implements IRecommendH5TabView {

    private static final String TAG = "H5CollectionFragment";

    private ViewGroup mEditBarLayout;
    private ViewGroup mEmptyLayout;
    private TextView mDeleteTV;
    private RecyclerView mContentView;
    private CollectionAdapter mCollectionAdapter;
    /**
     * Only onChanged is overridden, so it fires after notifyDataSetChanged (setData, setEditMode,
     * selectAll, deleteSelectedItems) but not after the notifyItemMoved calls made while dragging.
     */
    private RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            LogEx.i("H5CollectionFragment", "AdapterDataObserver onChanged");
            if (mCollectionAdapter.getItemCount() == 0) {
                mEmptyLayout.setVisibility(View.VISIBLE);
                mContentView.setVisibility(View.GONE);
            } else {
                mEmptyLayout.setVisibility(View.GONE);
                mContentView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Takes no arguments, so no Bundle is set.
     */
    public static H5CollectionFragment create() {
        H5CollectionFragment f = new H5CollectionFragment();

        return f;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup pageContentView) {
        inflater.inflate(R.layout.fragment_h5_collection, pageContentView);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEmptyLayout = (ViewGroup)view.findViewById(R.id.empty_layout);
        mEditBarLayout = (ViewGroup)view.findViewById(R.id.edit_bar_layout);
        mDeleteTV = (TextView)view.findViewById(R.id.edit_bar_delete);
        // Select-all and delete share one listener, which tells them apart by view id.
        mDeleteTV.setOnClickListener(mOnClickListener);
        view.findViewById(R.id.edit_bar_select_all).setOnClickListener(mOnClickListener);

        mContentView = (RecyclerView)view.findViewById(R.id.collection_content);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mContentView.setLayoutManager(manager);
        // The helper is built before the adapter because each view holder calls startDrag on it
        // when its drag handle is touched.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mContentView);
        mCollectionAdapter = new CollectionAdapter(getContext(), itemTouchHelper);
        mCollectionAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the ViewDataItem stored on the row's content layout in
                // onBindViewHolder.
                if (v.getTag() == null) {
                    return;
                }

                final ViewDataItem item = (ViewDataItem)v.getTag();
                // In edit mode only deletable rows open the edit screen, and taps on the others do
                // nothing. Outside edit mode the URL opens in the browser and the host activity is
                // finished.
                if (mCollectionAdapter.isEditMode()) {
                    if (item.isDeletable()) {
                        H5CollectionItemEditActivity.open(getActivity(), item.getUrl(), item.getTitle(), false);
                    }
                } else {
                    UiApiBu.h5().openBrowser(v.getContext(), new UiH5Public.UiH5Opt(item.getUrl()));

                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });
        // Registered before setAdapter and the first notify, so the empty layout shows at once
        // while the adapter's list is still null and getItemCount returns 0.
        mCollectionAdapter.registerAdapterDataObserver(mAdapterDataObserver);
        mCollectionAdapter.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mContentView.setAdapter(mCollectionAdapter);
        mCollectionAdapter.notifyDataSetChanged();

        // Registration comes last because presenter callbacks reach showData, which uses
        // mCollectionAdapter.
        RecommendPresenter.getInstance().registerRecommendH5View(this);
    }

    @Override
    public void showEmptyTip() {
        LogEx.i(TAG, "RecommendPresenter showEmptyTip");
        showData(null);
    }

    @Override
    public void showNetworkDisconnect() {
        LogEx.i(TAG, "RecommendPresenter showNetworkDisconnect");
        showData(null);
    }

    @Override
    public void showServerException() {
        LogEx.i(TAG, "RecommendPresenter showServerException");
        showData(null);
    }

    @Override
    public void showRecommend(RecommendH5Model model) {
        LogEx.i(TAG, "RecommendPresenter showRecommend");
        showData(model);
    }

    private void showData(RecommendH5Model model) {
        // Null when either the model or its h5Apps list is null; otherwise the apps are converted
        // to CollectionItems first.
        List<CollectionItem> bodyData = (model == null || model.h5Apps == null)
                ? null : H5DataUtils.convertToCollectionItem(model.h5Apps);
        List<CollectionItem> list = CollectionManager.getInstance().getComposedCollectionList(bodyData);
        List<ViewDataItem> viewDataList = new ArrayList<>();
        // Every composed item becomes a new ViewDataItem whose selected flag starts false, so a
        // refresh drops any selection made before it.
        for (CollectionItem li : list) {
            viewDataList.add(new ViewDataItem(li.getUrl(), li.getTitle(), li.getFaviconUrl(), li.isDeletable()));
        }

        // setData swaps in the new list and notifies, which also updates the empty or list
        // visibility through the observer.
        mCollectionAdapter.setData(viewDataList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requested on every resume, so the list is rebuilt each time the fragment comes back into
        // view.
        RecommendPresenter.getInstance().requestH5();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in onViewCreated.
        RecommendPresenter.getInstance().unregisterRecommendH5View(this);
    }

    @Override
    public boolean onBackPressed() {
        // In edit mode, back only leaves edit mode, and returning true consumes the event.
        if (mCollectionAdapter.isEditMode()) {
            enterEditMode(false);
            return true;
        }

        return false;
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }

    /**
     * The order matters: deleteSelectedItems must run before enterEditMode(false), because leaving
     * edit mode clears every selected flag and the adapter would then find nothing to remove.
     * Leaving edit mode also saves the remaining rows and requests new data.
     */
    private void deleteItems(List<String> urls) {
        CollectionManager.getInstance().delete(urls);
        mCollectionAdapter.deleteSelectedItems();
        enterEditMode(false);
        parentEnterEditMode(true);
        Toast.makeText(getActivity(), R.string.collection_delete_succeed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isEditMode() {
        // False until onViewCreated has built the adapter.
        return mCollectionAdapter == null ? false : mCollectionAdapter.isEditMode();
    }

    @Override
    public void enterEditMode(boolean editMode) {
        // Does nothing if the adapter is missing or the mode is unchanged, so a repeated call
        // neither saves the list nor requests data again.
        if (mCollectionAdapter == null || editMode == isEditMode()) {
            return;
        }

        if (editMode) {
            // Clearing the selection also calls the outer listener with a count of 0, which resets
            // the delete button.
            mCollectionAdapter.setEditMode(true, true);
            mEditBarLayout.setVisibility(View.VISIBLE);
        } else {
            mCollectionAdapter.setEditMode(false, true);

            // Every remaining row, deletable or not, is rebuilt in its current dragged order and
            // handed to updateList.
            List<ViewDataItem> dataItems = mCollectionAdapter.list;
            List<CollectionItem> items = new ArrayList<>();
            for(ViewDataItem li : dataItems) {
                items.add(new CollectionItem(li.getUrl(), li.getTitle(), li.getFavicon()));
            }
            CollectionManager.getInstance().updateList(items);

            mEditBarLayout.setVisibility(View.GONE);

            // refresh the page after do some edit op.
            RecommendPresenter.getInstance().requestH5();

        }
    }

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // buttonView can be null here, because the adapter calls this after bulk changes, so
            // only the adapter's count is used. With 3 selected the label is
            // collection_delete_param formatted with 3. With 0 it is the plain label and the
            // button is disabled.
            final int selectedCount = mCollectionAdapter.getSelectedCount();
            if (selectedCount == 0) {
                mDeleteTV.setText(R.string.collection_delete);
                mDeleteTV.setEnabled(false);
            } else {
                String deleteFormat = LegoApp.ctx().getResources().getString(R.string.collection_delete_param);
                mDeleteTV.setText(String.format(deleteFormat, selectedCount));
                mDeleteTV.setEnabled(true);
            }
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.edit_bar_select_all) {
                mCollectionAdapter.selectAll();
            } else if (v.getId() == R.id.edit_bar_delete) {
                // Collects the URLs of the selected rows, which are the keys passed to
                // CollectionManager.delete.
                final List<String> urls = new ArrayList<>();
                for (ViewDataItem item : mCollectionAdapter.getSelectedItems()) {
                    urls.add(item.getUrl());
                }
                // The comparison is with every row, including non-deletable ones, and selectAll
                // never selects those. With 5 rows that are all deletable, selecting all gives 5
                // == 5 and the dialog appears. With one non-deletable row it gives 4 != 5, and the
                // rows are deleted at once.
                if (urls.size() == mCollectionAdapter.getItemCount()) { //如果删除全部，弹窗让用户二次确认
                    AppDlg dlg = new AppDlg();
                    dlg.setCaller(activity());
                    dlg.prepare(new PopupDef.PopupOpt().setCloseOnTouchOutside(false));
                    // urls is final, so the dialog deletes the selection captured at click time.
                    // Only POSITIVE deletes, and both a button press and a cancel dismiss the
                    // dialog.
                    DlgBtnsView btnsView = dlg.setDlgListener(new DlgDef.IAppDlgListener() {
                        @Override
                        public void onBtnClicked(AppDlg dlg, DlgDef.DlgBtnId btnId, Object tag) {
                            if (btnId == DlgDef.DlgBtnId.POSITIVE) {
                                deleteItems(urls);
                            }
                            dlg.dismissIf();
                        }

                        @Override
                        public void onCancelled(AppDlg dlg) {
                            dlg.dismissIf();
                        }
                    }).dlgView().hideTitle().setMsg(R.string.collection_delete_dlg_msg).btns().reset();
                    // The positive button is also the highlighted one.
                    btnsView.setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.vc_positive, null);
                    btnsView.setHighlightedBtn(DlgDef.DlgBtnId.POSITIVE);
                    btnsView.setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.vc_negative, null);
                    dlg.showAsPopup();

                } else {
                    deleteItems(urls);
                }
            }
        }
    };

    /**
     * Allows vertical drags only and no swipes (swipe flags 0). Long-press dragging is off, so a
     * drag starts only from the touch listener on a row's drag handle.
     */
    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

            //list数据重新排序
            mCollectionAdapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
            // Both positions are read before any layout pass, so the notify and the swap use the
            // same pair of indices. setHasEdit then flags the manager that the collection was
            // changed.
            Collections.swap(mCollectionAdapter.list, source.getAdapterPosition(), target.getAdapterPosition());
            CollectionManager.getInstance().setHasEdit();
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
            // Any row, including non-deletable ones, can be a drop target.
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Disabled so that drags come only from ItemTouchHelper.startDrag in MyViewHolder.
            return false;
        }
    };

    static class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.MyViewHolder> {

        private Context context;
        private List<ViewDataItem> list;
        /**
         * A main-looper handler that brings favicon results back from the thread pool to the UI
         * thread.
         */
        private Handler uiH = new Handler(Looper.getMainLooper());

        private boolean editMode;
        private View.OnClickListener mOnClickListener;
        private CompoundButton.OnCheckedChangeListener mOuterCheckedChangeListener;
        private ItemTouchHelper itemTouchHelper;
        /**
         * Reads the row position back from the checkbox tag, an Integer set in onBindViewHolder,
         * and stores the new state on that item. A parse failure or an out-of-range position is
         * swallowed, and the fragment's listener is still called.
         */
        private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                final Object tag = buttonView.getTag();
                if (tag != null) {
                    try {
                        int position = Integer.parseInt(tag.toString());
                        list.get(position).setSelected(isChecked);
                    } catch (Exception e) {

                    }

                    if (mOuterCheckedChangeListener != null) {
                        mOuterCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
                    }
                }
            }
        };

        public CollectionAdapter(Context context, ItemTouchHelper itemTouchHelper) {
            this.context = context;
            this.itemTouchHelper = itemTouchHelper;
        }

        public void setOnClickListener(View.OnClickListener listener) {
            mOnClickListener = listener;
        }

        /**
         * Keeps the caller's list rather than a copy, so later removals and swaps change that same
         * list. showData builds a new one on each call.
         */
        public void setData(List<ViewDataItem> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * With clearSelection every row is unselected, and the outer listener gets a null button
         * so the delete label falls back to its zero-count state.
         */
        public void setEditMode(boolean editMode, boolean clearSelection) {
            this.editMode = editMode;

            if (clearSelection) {
                for (ViewDataItem item : list) {
                    item.setSelected(false);
                }

                if (mOuterCheckedChangeListener != null) {
                    mOuterCheckedChangeListener.onCheckedChanged(null, false);
                }
            }

            notifyDataSetChanged();
        }

        public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
            mOuterCheckedChangeListener = listener;
        }

        public boolean isEditMode() {
            return editMode;
        }

        public int getSelectedCount() {
            int selectedCount = 0;
            for (ViewDataItem item : list) {
                if (item.isSelected()) {
                    selectedCount++;
                }
            }

            return selectedCount;
        }

        public List<ViewDataItem> getSelectedItems() {
            List<ViewDataItem> selectedItems = new ArrayList<>();

            for (ViewDataItem item : list) {
                if (item.isSelected()) {
                    selectedItems.add(item);
                }
            }

            return selectedItems;
        }

        /**
         * Only deletable rows are selected, and the others keep their current flag.
         */
        public void selectAll() {
            for (ViewDataItem item : list) {
                if (item.isDeletable()) {
                    item.setSelected(true);
                }
            }

            notifyDataSetChanged();

            if (mOuterCheckedChangeListener != null) {
                mOuterCheckedChangeListener.onCheckedChanged(null, true);
            }
        }

        /**
         * Removing through the iterator avoids the ConcurrentModificationException that removing
         * inside a for-each loop would throw.
         */
        public void deleteSelectedItems() {
            for (Iterator<ViewDataItem> it = list.iterator(); it.hasNext(); ) {
                ViewDataItem item = it.next();
                if (item.isSelected()) {
                    it.remove();
                }
            }

            notifyDataSetChanged();

            if (mOuterCheckedChangeListener != null) {
                mOuterCheckedChangeListener.onCheckedChanged(null, false);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collection_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Returns 0 before the first setData, while list is still null.
            return list == null ? 0 : list.size();
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final ViewDataItem viewDataItem = list.get(position);
            holder.titleTV.setText(viewDataItem.getTitle());
            holder.summaryTV.setText(viewDataItem.getUrl());

            // The drag handle shows on every row in edit mode. The checkbox and arrow are
            // INVISIBLE rather than GONE on non-deletable rows, so those rows keep the same layout
            // as the others.
            holder.dragView.setVisibility(editMode ? View.VISIBLE : View.GONE);
            if (editMode) {
                holder.selectedCB.setVisibility(viewDataItem.isDeletable() ? View.VISIBLE : View.INVISIBLE);
                holder.arrowIV.setVisibility(viewDataItem.isDeletable() ? View.VISIBLE : View.INVISIBLE);
            } else {
                holder.selectedCB.setVisibility(View.GONE);
                holder.arrowIV.setVisibility(View.GONE);
            }

            // a recycled holder still carries the previous position's tag and listener
            holder.selectedCB.setOnCheckedChangeListener(null);
            // With the listener detached, setChecked only restores the stored flag, without
            // writing back to an item or relabelling the delete button.
            holder.selectedCB.setChecked(viewDataItem.selected);
            holder.selectedCB.setTag(position);
            holder.selectedCB.setOnCheckedChangeListener(mOnCheckedChangeListener);
            holder.contentLayout.setTag(viewDataItem);
            holder.contentLayout.setOnClickListener(mOnClickListener);
            final Drawable faviconPlaceHolder = TextDrawableUtils.getFaviconPlaceHolder(viewDataItem.getTitle(), viewDataItem.getUrl());
            // With no favicon yet, the placeholder is shown and the icon URL is looked up on the
            // thread pool, then stored both on the item and in CollectionManager.
            if (TextUtils.isEmpty(viewDataItem.favicon)) {
                holder.faviconIV.setImageDrawable(faviconPlaceHolder);
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            viewDataItem.favicon = FaviconDownloader.getIconUrlString(viewDataItem.url);
                            CollectionManager.getInstance().updateCollectFavicon(viewDataItem.url, viewDataItem.favicon);
                        } catch (Exception e) {
                            // On failure the result is only logged, and the post below still runs.
                            // loadImage then returns early if favicon is still empty, which leaves
                            // the placeholder in place.
                            LogEx.w(TAG, e);
                        }
                        uiH.post(new Runnable() {
                            @Override
                            public void run() {
                                // The holder may have been recycled for another row while the
                                // lookup ran, so the icon is applied only if the holder still sits
                                // at the position it was bound for.
                                if (holder.getAdapterPosition() == position) {
                                    loadImage(viewDataItem.favicon, holder.faviconIV, faviconPlaceHolder);
                                }
                            }
                        });

                    }
                });
            } else {
                loadImage(viewDataItem.favicon, holder.faviconIV, faviconPlaceHolder);
            }

        }

        /**
         * An empty URL leaves whatever image is already set. Otherwise the load is posted to the
         * main thread even when the caller is already on it, and it uses a 2dp corner radius with
         * zero margin.
         */
        private void loadImage(String url, ImageView iv, Drawable placeHolder) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            uiH.post(new Runnable() {
                @Override
                public void run() {
                    RoundedCornersTransformation cornersTransformation = new RoundedCornersTransformation(context, DevicesUtils.dip2px(2), 0);
                    ImageUtils.loadImage(ImageUtils.with(context), iv, url, -1, placeHolder, false, true, false, null, null, new Transformation[]{cornersTransformation});
                }
            });
        }

        /**
         * Caches the row's child views once, so binding does not look them up again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            View contentLayout;
            TextView titleTV;
            TextView summaryTV;
            CheckBox selectedCB;
            View dragView;
            ImageView faviconIV;
            ImageView arrowIV;

            public MyViewHolder(View itemView) {
                super(itemView);

                contentLayout = itemView.findViewById(R.id.item_content);
                titleTV = (TextView) itemView.findViewById(R.id.title);
                summaryTV = (TextView) itemView.findViewById(R.id.summary);
                selectedCB = (CheckBox) itemView.findViewById(R.id.checkbox);
                dragView = itemView.findViewById(R.id.drag);
                faviconIV = (ImageView) itemView.findViewById(R.id.favicon_iv);
                arrowIV = (ImageView) itemView.findViewById(R.id.arrow);
                // Starts the drag as soon as the finger lands on the handle. Returning false
                // leaves the touch event unconsumed.
                dragView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                            itemTouchHelper.startDrag(MyViewHolder.this);
                        }
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Row state for the adapter. selected exists only in the UI and starts false. deletable
     * decides whether the edit-mode checkbox and arrow show, and whether selectAll and edit-mode
     * taps apply to the row.
     */
    private static class ViewDataItem {
        private String url;
        private String title;
        private String favicon;
        private boolean selected;
        private boolean deletable;

        public ViewDataItem(String url, String title, String favicon, boolean deletable) {
            this.url = url;
            this.title = title;
            this.favicon = favicon;
            this.deletable = deletable;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getFavicon() {
            return favicon;
        }

        public void setFavicon(String favicon) {
            this.favicon = favicon;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isDeletable() {
            return deletable;
        }

        public void setDeletable(boolean deletable) {
            this.deletable = deletable;
        }
    }
}
