/*
 * Shows the browsing history in a RecyclerView, optionally grouped under today, yesterday and
 * earlier header rows, and lets the user select and delete entries in edit mode. onViewCreated
 * wires the views and the adapter, then showData reads the history on a background AsyncTask and
 * hands the built row list to CollectionAdapter. The adapter owns the row list and each row's
 * selected flag; its checkbox listener updates those flags and forwards to the fragment's
 * listener, which relabels the delete button. Deleting removes the selected rows from the adapter
 * at once, leaves edit mode and deletes from the store in the background; deleting every data row
 * first asks for confirmation. A data observer switches between the list and an empty layout
 * whenever the adapter reports a full change.
 */
package com.yunos.tvhelper.ui.h5.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.yunos.tvhelper.ui.h5.history.BrowserHistoryManager;
import com.yunos.tvhelper.ui.h5.history.History;
import com.yunos.tvhelper.ui.h5.util.H5Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class BrowserHistoryFragment extends BaseEditFragment {
    private final static String TAG = "BrowserHistoryFragment";
    /**
     * Row types returned by getItemViewType: data rows wrap a History entry, while time rows are
     * day headers with no History.
     */
    private final static int VIEW_TYPE_DATA = 0;
    private final static int VIEW_TYPE_TIME = 1;

    private ViewGroup mEditBarLayout;
    private ViewGroup mEmptyLayout;
    private TextView mDeleteTV;

    private RecyclerView mContentView;
    private CollectionAdapter mHistoryAdapter;
    /**
     * Switches between the empty layout and the list after each full data-set change. The adapter
     * only ever calls notifyDataSetChanged, so this runs after every update.
     */
    private RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            LogEx.i(TAG, "AdapterDataObserver onChanged");

            if (mHistoryAdapter.getItemCount() == 0) {
                mEmptyLayout.setVisibility(View.VISIBLE);
                mContentView.setVisibility(View.GONE);
            } else {
                mEmptyLayout.setVisibility(View.GONE);
                mContentView.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Set from the fragment arguments in onViewCreated; decides whether showData inserts day
     * header rows.
     */
    private boolean showTimeTitle;

    /**
     * Stores the header choice in the arguments under the key that onViewCreated reads back.
     */
    public static BrowserHistoryFragment create(boolean withTime) {
        BrowserHistoryFragment fragment = new BrowserHistoryFragment();
        fragment.getArgumentsEx(true).putBoolean("showTimeTitle", withTime);
        return fragment;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup pageContentView) {
        inflater.inflate(R.layout.fragment_browser_history, pageContentView);
    }

    @Override
    public void onViewCreated(View contentView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);

        mEmptyLayout = (ViewGroup) contentView.findViewById(R.id.empty_layout);

        mEditBarLayout = (ViewGroup) contentView.findViewById(R.id.edit_bar_layout);
        mDeleteTV = (TextView) contentView.findViewById(R.id.edit_bar_delete);
        mDeleteTV.setOnClickListener(mOnClickListener);
        contentView.findViewById(R.id.edit_bar_select_all).setOnClickListener(mOnClickListener);

        mContentView = (RecyclerView) contentView.findViewById(R.id.collection_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL); // 设置为垂直列表
        mContentView.setLayoutManager(layoutManager);
        mHistoryAdapter = new CollectionAdapter(getContext());
        // The observer is registered before the first notify, so the visibility is set even before
        // any data arrives.
        mHistoryAdapter.registerAdapterDataObserver(mAdapterDataObserver);
        mHistoryAdapter.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mContentView.setAdapter(mHistoryAdapter);
        // No list is set yet, so the count is 0 and the observer shows the empty layout while
        // history loads.
        mHistoryAdapter.notifyDataSetChanged();

        showTimeTitle = getArgumentsEx(false).getBoolean("showTimeTitle");

        showData();
    }

    /**
     * Reads the history off the main thread, then builds the rows in onPostExecute on the main
     * thread and passes them to the adapter in one call.
     */
    private void showData() {

        new AsyncTask<Object,Object,List<History>>()
        {
            @Override
            protected List<History> doInBackground(Object... params) {
                return BrowserHistoryManager.getsInstance().getHistoryListSync();
            }

            @Override
            protected void onPostExecute(List<History> list) {
                super.onPostExecute(list);

                List<ViewDataItem> viewList = new ArrayList<ViewDataItem>();
                // Each header row's time is the upper bound of its bucket, so today's header
                // carries tomorrow's start. The bucket tests below treat the three values as
                // ascending day starts: tomorrow > today > yesterday.
                if (showTimeTitle) {
                    long tomorrow = H5Util.getDayTime(1);
                    long today = H5Util.getDayTime(0);
                    long yesterday = H5Util.getDayTime(-1);


                    String title;
                    Resources resources = LegoApp.ctx().getResources();

                    // A header's url and title both hold the label, and the url takes part in
                    // ViewDataItem.equals.
                    title = resources.getString(R.string.title_today) + " " + H5Util.getHistoryTime(today);
                    ViewDataItem titleTodayItem = new ViewDataItem();
                    titleTodayItem.url = title;
                    titleTodayItem.title = title;
                    titleTodayItem.time = tomorrow;
                    titleTodayItem.viewType = VIEW_TYPE_TIME;

                    title = resources.getString(R.string.title_yesterday) + " " + H5Util.getHistoryTime(yesterday);
                    ViewDataItem titleYesterdayItem = new ViewDataItem();
                    titleYesterdayItem.url = title;
                    titleYesterdayItem.title = title;
                    titleYesterdayItem.time = today;
                    titleYesterdayItem.viewType = VIEW_TYPE_TIME;

                    title = resources.getString(R.string.title_before_yesterday);
                    ViewDataItem titleBYesterdayItem = new ViewDataItem();
                    titleBYesterdayItem.url = title;
                    titleBYesterdayItem.title = title;
                    titleBYesterdayItem.time = yesterday;
                    titleBYesterdayItem.viewType = VIEW_TYPE_TIME;

                    Log.i(TAG, "tomorrow " + H5Util.getHistoryTime(tomorrow));
                    Log.i(TAG, "today " + H5Util.getHistoryTime(today));
                    Log.i(TAG, "yesterday " + H5Util.getHistoryTime(yesterday));

                    // Each header is added once, just before the first entry in its bucket; the
                    // contains checks depend on ViewDataItem.equals. Headers appear in the order
                    // entries are met, so the groups are contiguous only when the list arrives
                    // newest first. An entry at or after tomorrow's start matches no bucket and is
                    // added with no header. Example: an entry from yesterday afternoon fails the
                    // first test, passes the second and comes after the yesterday header.
                    for (History history : list) {

                        ViewDataItem dataItem = new ViewDataItem(history);
                        long timeOfItem = dataItem.getTime();
                        if (timeOfItem < tomorrow && timeOfItem >= today) {
                            if (!viewList.contains(titleTodayItem)) {
                                viewList.add(titleTodayItem);
                            }
                        } else if (timeOfItem < today && timeOfItem >= yesterday) {
                            if (!viewList.contains(titleYesterdayItem)) {
                                viewList.add(titleYesterdayItem);
                            }
                        } else if (timeOfItem < yesterday) {
                            if (!viewList.contains(titleBYesterdayItem)) {
                                viewList.add(titleBYesterdayItem);
                            }
                        }
                        viewList.add(dataItem);
                    }
                } else {
                    for (History history : list) {
                        ViewDataItem dataItem = new ViewDataItem(history);
                        viewList.add(dataItem);
                    }
                }

                // setData calls notifyDataSetChanged, which also updates the empty layout through
                // the observer.
                mHistoryAdapter.setData(viewList);
            }
        }.execute();
    }

    /**
     * Consumes back only to leave edit mode; otherwise it returns false so the caller handles it.
     */
    @Override
    public boolean onBackPressed() {
        if (mHistoryAdapter.isEditMode()) {
            enterEditMode(false);
            return true;
        }
        return false;
    }

    /**
     * Receives only History objects from data rows. The rows leave the screen first, and then the
     * store delete runs in the background.
     */
    private void deleteItems(final List<History> list) {
        // Removes every row whose selected flag is set, including header rows marked by selectAll.
        mHistoryAdapter.deleteSelectedItems();

        // Leaving edit mode clears the remaining selections, which resets the delete button, and
        // then calls the parent's enterEditMode with true.
        enterEditMode(false);
        parentEnterEditMode(true);

        new AsyncTask<Object,Object,Boolean>()
        {
            @Override
            protected Boolean doInBackground(Object... params) {

                // The toast shows only when the store delete succeeded.
                return BrowserHistoryManager.getsInstance().deleteSync(list);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // A false result shows nothing, and rows already removed from the adapter stay
                // removed.
                if (aBoolean) {
                    Toast.makeText(LegoApp.ctx(), R.string.collection_delete_succeed, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

    }


    /**
     * Returns false until onViewCreated has built the adapter.
     */
    @Override
    public boolean isEditMode() {
        return mHistoryAdapter == null ? false : mHistoryAdapter.isEditMode();
    }

    /**
     * Does nothing before the adapter exists. Both branches clear every selection, which calls
     * back into mOnCheckedChangeListener and leaves the delete button disabled.
     */
    @Override
    public void enterEditMode(boolean enter) {
        if (mHistoryAdapter == null) {
            return;
        }
        if (enter) {
            mHistoryAdapter.setEditMode(true, true);
            mEditBarLayout.setVisibility(View.VISIBLE);
        } else {
            mHistoryAdapter.setEditMode(false, true);
            mEditBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter calls this after any selection change, sometimes with a null button, so it reads
     * the count from the adapter rather than from its arguments. The count includes selected
     * header rows. Example: with 3 rows selected, the text is collection_delete_param formatted
     * with 3 and the button is enabled; with 0 it is reset and disabled.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            final int count = mHistoryAdapter.getSelectedCount();
            if (count == 0) {
                mDeleteTV.setText(R.string.collection_delete);
                mDeleteTV.setEnabled(false);
            } else {
                String deleteContent = LegoApp.ctx().getResources().getString(R.string.collection_delete_param);
                mDeleteTV.setText(String.format(deleteContent, count));
                mDeleteTV.setEnabled(true);
            }
        }
    };

    /**
     * Handles the two edit-bar buttons: select all, and delete.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.edit_bar_select_all) {
                mHistoryAdapter.selectAll();
            } else if (v.getId() == R.id.edit_bar_delete) {
                // Header rows have no History and are skipped, so list holds only data-row
                // entries.
                List<ViewDataItem> selectedItems = mHistoryAdapter.getSelectedItems();

                final List<History> list = new ArrayList<History>();

                for (ViewDataItem item : selectedItems) {
                    if (item.getHistory() == null) {
                        continue;
                    }
                    list.add(item.getHistory());
                }

                // Counts data rows so that a delete covering all of them can be detected. Example:
                // one header and 4 entries after select all give 5 selected rows, but list holds 4
                // and dataCount is 4, so the dialog opens.
                int dataCount = 0;
                for (int i = 0; i < mHistoryAdapter.getItemCount(); i++) {
                    if (mHistoryAdapter.getItemViewType(i) == VIEW_TYPE_DATA) {
                        dataCount++;
                    }
                }

                // Deleting everything asks for confirmation first
                if (list.size() == dataCount) {
                    // Touching outside does not close the dialog. Only the positive button
                    // deletes, and either button or a cancel dismisses it.
                    final AppDlg appDlg = new AppDlg();
                    appDlg.setCaller(activity());
                    appDlg.prepare(new PopupDef.PopupOpt()
                            .setCloseOnTouchOutside(false));

                    final DlgBtnsView btnsView = appDlg.setDlgListener(new DlgDef.IAppDlgListener() {
                        @Override
                        public void onBtnClicked(AppDlg self, DlgDef.DlgBtnId which, Object userData) {
                            if (which == DlgDef.DlgBtnId.POSITIVE) {
                                deleteItems(list);
                            }

                            self.dismissIf();
                        }

                        @Override
                        public void onCancelled(AppDlg self) {
                            self.dismissIf();
                        }
                    }).dlgView().hideTitle().setMsg(R.string.history_delete_dlg_msg).btns().reset();
                    // The buttons were reset above, so only these two exist, with the positive one
                    // highlighted.
                    btnsView.setBtn(DlgDef.DlgBtnId.POSITIVE, R.string.vc_positive, null);
                    btnsView.setHighlightedBtn(DlgDef.DlgBtnId.POSITIVE);
                    btnsView.setBtn(DlgDef.DlgBtnId.NEGATIVE, R.string.vc_negative, null);

                    appDlg.showAsPopup();
                } else {
                    // A partial delete runs at once, without confirmation.
                    deleteItems(list);
                }
            }
        }
    };

    /**
     * One list row. It is either a copy of a History's fields with viewType VIEW_TYPE_DATA, or a
     * header built field by field in showData. The adapter reads and writes selected directly.
     */
    private static class ViewDataItem {
        private String url;
        private String title;
        private String favicon;
        private long time;
        private boolean selected;
        private History history;
        private int viewType;

        /**
         * Returns the first character of the title, or null when the title is null or empty.
         */
        public String getShowText() {
            String showText = null;
            if (TextUtils.isEmpty(getTitle())) {
                showText = null;
            } else {
                showText = getTitle().substring(0, 1);
            }
            return showText;
        }

        /**
         * Used for header rows: all fields start at their defaults, so history stays null and
         * viewType is 0 until showData sets it.
         */
        public ViewDataItem() {
        }

        /**
         * Keeps the History itself so that deletion can pass it back to the store.
         */
        public ViewDataItem(History item) {

            history = item;
            url = item.getUrl();
            title = item.getTitle();
            favicon = item.getFavicon();
            time = item.getTime();
            viewType = VIEW_TYPE_DATA;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getFavicon() {
            return favicon;
        }

        public long getTime() {
            return time;
        }

        public boolean isSelected() {
            return selected;
        }

        public History getHistory() {
            return history;
        }

        public int getViewType() {
            return viewType;
        }

        /**
         * Returns false for null or for other types. For another ViewDataItem it is equal when
         * url, time and viewType match, ignoring title, selection and History. showData's contains
         * checks rely on this to find headers already added.
         */
        @Override
        public boolean equals(Object object) {
            boolean result = super.equals(object);
            if (object == null || (object != null && !(object instanceof ViewDataItem))) {
                return result;
            }

            ViewDataItem item = (ViewDataItem) object;
            if (TextUtils.equals(url, item.getUrl()) && time == item.time && viewType == item.viewType) {
                result = true;
            } else {
                result = false;
            }
            return result;
        }
    }


    /**
     * Owns the row list given to setData and the edit-mode flag. Every change calls
     * notifyDataSetChanged, which the fragment's observer depends on. getItemCount accepts a null
     * list, but the selection methods iterate it, so they need setData to have run.
     */
    static class CollectionAdapter extends RecyclerView.Adapter {

        class MyDataViewHolder extends RecyclerView.ViewHolder {

            View contentLayout;
            TextView titleTV;
            TextView summaryTV;
            CheckBox selectedCB;
            ImageView faviconIV;
            TextView faviconTV;

            public MyDataViewHolder(View itemView) {
                super(itemView);
                contentLayout = itemView.findViewById(R.id.item_content);
                titleTV = (TextView) itemView.findViewById(R.id.title);
                summaryTV = (TextView) itemView.findViewById(R.id.summary);
                selectedCB = (CheckBox) itemView.findViewById(R.id.checkbox);
                faviconIV = (ImageView) itemView.findViewById(R.id.favicon_iv);
                faviconTV = (TextView) itemView.findViewById(R.id.favicon_tv);
            }
        }

        class MyTimeViewHolder extends RecyclerView.ViewHolder {

            TextView titleTV;

            public MyTimeViewHolder(View itemView) {
                super(itemView);
                titleTV = (TextView) itemView.findViewById(R.id.title);
            }
        }

        /**
         * Main-thread handler used to post image loads out of onBindViewHolder.
         */
        private Handler uiH = new Handler(Looper.getMainLooper());
        private Context context;
        private List<ViewDataItem> list;
        private boolean editMode;
        private CompoundButton.OnCheckedChangeListener mOuterCheckedChangeListener;
        /**
         * Finds the row from the position stored in the checkbox tag and sets its flag. A tag that
         * does not parse, or a position out of range, is swallowed, and the outer listener is
         * still called. Example: tag "3" with isChecked true marks list.get(3) as selected.
         */
        private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.getTag() != null) {
                    int position = -1;
                    try {
                        position = Integer.parseInt(buttonView.getTag().toString());

                        ViewDataItem item = list.get(position);
                        item.selected = isChecked;
                    } catch (Exception e) {

                    }


                    if (mOuterCheckedChangeListener != null) {
                        mOuterCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
                    }
                }
            }
        };

        public CollectionAdapter(Context context) {
            this.context = context;
        }

        public void setData(List<ViewDataItem> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        /**
         * When clearSelections is true, it unsets every row's flag and notifies the outer listener
         * with a null button. The redraw then shows or hides the checkboxes for the new mode.
         */
        public void setEditMode(boolean edit, boolean clearSelections) {
            editMode = edit;
            if (clearSelections) {
                for (ViewDataItem item : list) {
                    item.selected = false;
                }
                if (mOuterCheckedChangeListener != null) {
                    mOuterCheckedChangeListener.onCheckedChanged(null, false);
                }
            }

            notifyDataSetChanged();
        }

        public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
            this.mOuterCheckedChangeListener = listener;
        }

        public boolean isEditMode() {
            return editMode;
        }

        /**
         * Counts header rows as well, when selectAll has marked them.
         */
        public int getSelectedCount() {
            int count = 0;
            for (ViewDataItem item : list) {
                if (item.isSelected()) {
                    count++;
                }
            }
            return count;
        }

        public List<ViewDataItem> getSelectedItems() {
            List<ViewDataItem> items = new ArrayList<ViewDataItem>();
            for (ViewDataItem item : list) {
                if (item.isSelected()) {
                    items.add(item);
                }
            }
            return items;
        }

        /**
         * Marks every row, including header rows, then redraws. The outer listener then gets a
         * null button and true.
         */
        public void selectAll() {
            for (ViewDataItem item : list) {
                item.selected = true;
            }
            notifyDataSetChanged();

            if (mOuterCheckedChangeListener != null) {
                mOuterCheckedChangeListener.onCheckedChanged(null, true);
            }
        }

        /**
         * Removes the selected rows in place through the iterator, so it changes the same list
         * object that was passed to setData.
         */
        public void deleteSelectedItems() {
            for (Iterator<ViewDataItem> iterator = list.iterator(); iterator.hasNext(); ) {
                ViewDataItem item = iterator.next();
                if (item.isSelected()) {
                    iterator.remove();
                }
            }
            notifyDataSetChanged();

            if (mOuterCheckedChangeListener != null) {
                mOuterCheckedChangeListener.onCheckedChanged(null, false);
            }
        }

        /**
         * Any view type other than VIEW_TYPE_DATA gets the header layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == VIEW_TYPE_DATA) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.browser_history_item_data, parent, false);
                holder = new MyDataViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.browser_history_item_time, parent, false);
                holder = new MyTimeViewHolder(view);
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            ViewDataItem item = list.get(position);
            return item.getViewType();
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        /**
         * Data rows get their text, checkbox state, click handling and favicon; header rows get
         * only their label.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ViewDataItem item = list.get(position);
            if (holder instanceof MyDataViewHolder) {
                final MyDataViewHolder viewHolder = (MyDataViewHolder) holder;
                viewHolder.titleTV.setText(item.getTitle());
                viewHolder.summaryTV.setText(item.getUrl());

                if (editMode) {
                    viewHolder.selectedCB.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.selectedCB.setVisibility(View.GONE);
                }
                // Detach the listener so a recycled view's old position is not updated
                viewHolder.selectedCB.setOnCheckedChangeListener(null);
                viewHolder.selectedCB.setChecked(item.selected);
                // The position at bind time is read back by mOnCheckedChangeListener to find the
                // row.
                viewHolder.selectedCB.setTag(Integer.valueOf(position));
                viewHolder.selectedCB.setOnCheckedChangeListener(mOnCheckedChangeListener);

                viewHolder.contentLayout.setTag(Integer.valueOf(position));
                // In edit mode a tap toggles the checkbox, which fires mOnCheckedChangeListener.
                // Otherwise it opens the row's URL in the browser.
                viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isEditMode()) {
                            if (item.isSelected()) {
                                viewHolder.selectedCB.setChecked(false);
                            } else {
                                viewHolder.selectedCB.setChecked(true);
                            }
                        } else {
                            UiApiBu.h5().openBrowser(v.getContext(), new UiH5Public.UiH5Opt(item.getUrl()));
                        }
                    }
                });

                // With no favicon URL, the placeholder drawable built from the title and URL is
                // shown directly. Otherwise the same placeholder is passed to the image load.
                if (TextUtils.isEmpty(item.getFavicon())) {

                    viewHolder.faviconIV.setImageDrawable(TextDrawableUtils.getFaviconPlaceHolder(item.title, item.url));
                    viewHolder.faviconIV.setVisibility(View.VISIBLE);
                    viewHolder.faviconTV.setVisibility(View.GONE);
                } else {
                    viewHolder.faviconIV.setVisibility(View.VISIBLE);
                    viewHolder.faviconTV.setVisibility(View.GONE);

                    loadImage(item.getFavicon(), viewHolder.faviconIV, TextDrawableUtils.getFaviconPlaceHolder(item.title, item.url));
                }
            } else if (holder instanceof MyTimeViewHolder) {
                MyTimeViewHolder viewHolder = (MyTimeViewHolder) holder;
                viewHolder.titleTV.setText(item.getTitle());
            }
        }

        /**
         * Returns at once for an empty URL. The load through ImageUtils is posted to the main
         * looper, so it runs after the current bind has returned, with 2dp rounded corners
         * applied.
         */
        private void loadImage(final String imageUrl, final ImageView imageView, final Drawable placeholder) {
            if (TextUtils.isEmpty(imageUrl)) {
                return;
            }
            uiH.post(new Runnable() {
                @Override
                public void run() {
                    RoundedCornersTransformation transformation = new RoundedCornersTransformation(context, DevicesUtils.dip2px(2), 0);
                    ImageUtils.loadImage(ImageUtils.with(context), imageView, imageUrl, -1, placeholder, false, true, false, null, null, new Transformation[]{transformation});
                }
            });
        }
    }

    /**
     * Returns null for this page.
     */
    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }
}
