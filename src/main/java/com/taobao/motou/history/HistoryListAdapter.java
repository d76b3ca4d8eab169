/*
 * Shows browsing history as a RecyclerView list in which up to three header rows (today, within
 * seven days, older) are mixed in among the item rows. setData copies the items, and
 * initTimeLineType buckets them by publishTime and records the adapter position of each header in
 * mTimeLinePosition. Item count, view type, binding and the divider all read that map to turn an
 * adapter position into a real item index. In edit mode the check boxes update mItemStatusArray
 * and mSelectedItems and report each change to the listener. Outside edit mode, item clicks go to
 * HistoryManager.
 */
package com.taobao.motou.history;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taobao.motou.history.model.HistoryItem;
import com.taobao.motou.search.R;
import com.taobao.motou.share.util.DateUtil;
import com.taobao.motou.share.util.ImageUtils;
import com.taobao.motou.share.util.ListUtil;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistoryListAdapter extends RecyclerView.Adapter {

    private final String TAG = "HistoryListAdapter";

    /**
     * Values for setEditMode; only MODE_EDIT shows the check boxes and makes item clicks do
     * nothing.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_EDIT = 1;
    private final String KEY_CHECKED = "checked";

    // view type
    private final int VIEW_TYPE_TODAY = 1;
    /**
     * The header view types 1 to 3 also serve as the keys of mTimeLinePosition and tell
     * TimeViewHolder which label to show; 0 marks an item row.
     */
    private final int VIEW_TYPE_7DAY = 2;
    private final int VIEW_TYPE_MOREDAY = 3;
    private final int VIEW_TYPE_NORMAL = 0;
    private int mCurrentViewType = -1;

    private BaseActivity mContext;
    private LayoutInflater mLayoutInflater;
    private List<HistoryItem> mHistoryItems;
    private List<HistoryItem> mSelectedItems;
    private int mEditMode;
    /**
     * Keyed by real item index, not adapter position, and true when that item is checked, so a
     * recycled row is redrawn with the right state.
     */
    private SparseBooleanArray mItemStatusArray = new SparseBooleanArray();
    /**
     * Maps each header type to the adapter position where its header sits, or -1 when no item
     * falls in that bucket; it must be rebuilt whenever mHistoryItems changes.
     */
    private SparseIntArray mTimeLinePosition = new SparseIntArray(3); // 1 今天，2 7天内，3 7天外

    private OnHistorySelectChangeListener mSelectChangeListener;

    public HistoryListAdapter(Context context) {
        // The context must be a BaseActivity or this cast throws ClassCastException; resources and
        // image loading go through it.
        mContext = (BaseActivity) context;
        mLayoutInflater = LayoutInflater.from(context);
        mHistoryItems = new ArrayList<>();
        mSelectedItems = new ArrayList<>();
        // Starting every header at -1 makes an empty adapter report zero headers.
        resetTimeLinePosition();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_NORMAL) { // normal view
            return new HistoryViewHolder(mLayoutInflater.inflate(R.layout.history_item, parent, false));
        } else {
            TimeViewHolder viewHolder = new TimeViewHolder(mLayoutInflater.inflate(R.layout.history_time_line, parent, false));
            viewHolder.mViewType = viewType;
            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindData(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    @Override
    public int getItemCount() {
        return mHistoryItems.size() + getTimeLineCount();
    }

    public void setOnSelectChangeListener(OnHistorySelectChangeListener listener) {
        mSelectChangeListener = listener;
    }

    /**
     * Returns the internal list itself; setEditMode and selectAll assign a new list, so a
     * reference taken earlier stops following later selections.
     */
    public List<HistoryItem> getSelectedItem() {
        return mSelectedItems;
    }

    public void setEditMode(int mode) {
        mEditMode = mode;
        mSelectedItems = new ArrayList<>();
        mItemStatusArray.clear();
        notifyDataSetChanged();
    }

    public void selectAll(boolean select) {
        // This walks adapter positions, and subtracting the headers before each one gives a real
        // index; a header row maps onto an index that is also written for a neighbouring item,
        // with the same value.
        for (int i = 0; i < getItemCount(); i++) {
            mItemStatusArray.put(i - getTimeLineCountBeforePosition(i), select);
        }
        if (select) {
            mSelectedItems = new ArrayList<>(mHistoryItems);
        } else {
            mSelectedItems = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public void setData(List<HistoryItem> list) {
        mHistoryItems.clear();
        if (!ListUtil.isEmpty(list)) {
            mHistoryItems.addAll(list);
        }
        mSelectedItems.clear();
        mItemStatusArray.clear();
        // This must run before notifyDataSetChanged, because getItemCount and getItemViewType are
        // derived from the header positions.
        initTimeLineType();
        notifyDataSetChanged();
    }

    private void bindData(RecyclerView.ViewHolder holder, int startPos) {
        if (holder instanceof HistoryViewHolder) {
            HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
            // With headers at 0 and 3, adapter position 4 has two headers before it, so it shows
            // item 2.
            int position = startPos - getTimeLineCountBeforePosition(startPos); // 真实position
            if (!isValidatePosition(position)) {
                return;
            }

            // item
            HistoryItem item = mHistoryItems.get(position);
            viewHolder.mHistoryItem = item;
            if (item != null) {
                // Falls back to the site name when the item has no name of its own.
                String name = TextUtils.isEmpty(item.name) ? item.siteName : item.name;
                viewHolder.mTitle.setText(name);
                viewHolder.mProgress.setText(item.getProgressTip());
                if (!TextUtils.isEmpty(item.imgUrl)) {
                    // A path starting with "/" is loaded as a local file with Glide's disk cache
                    // turned off; anything else goes to ImageUtils as a URL.
                    if (item.imgUrl.startsWith("/")) {
                        File file = new File(item.imgUrl);
                        ImageUtils.loadImage(ImageUtils.with(mContext), viewHolder.mPoster, file,
                                R.drawable.poster_default_h, null, false, true, DiskCacheStrategy.NONE);
                    } else {
                        ImageUtils.loadImage(ImageUtils.with(mContext), viewHolder.mPoster, item.imgUrl,
                            R.drawable.poster_default_h);
                    }
                }
            }

            // The tag carries the real index and the checked state to the check-box click handler,
            // because the holder's position can change when it is rebound.
            ItemStatus status = new ItemStatus();
            status.position = position;
            status.checked = mItemStatusArray.get(position);
            viewHolder.mCheckBox.setTag(status);
            if (shouldShowDivider(startPos)) {
                viewHolder.mDivider.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mDivider.setVisibility(View.GONE);
            }
            if (isEdit()) {
                viewHolder.mCheckBox.setVisibility(View.VISIBLE);
                if (status.checked) {
                    viewHolder.mCheckBox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selected));
                } else {
                    viewHolder.mCheckBox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.unselect));
                }
            } else {
                viewHolder.mCheckBox.setVisibility(View.GONE);
            }
        } else { // time line view
            TimeViewHolder viewHolder = (TimeViewHolder) holder;
            if (viewHolder.mTextView != null) {
                viewHolder.mTextView.setText(getTimeTip(viewHolder.mViewType));
            }
        }
    }

    private boolean isEdit() {
        return mEditMode == MODE_EDIT;
    }

    private String getTimeTip(int timeType) {
        String tip = mContext.getResources().getString(R.string.history_moreday);
        if (timeType == VIEW_TYPE_TODAY) {
            tip = mContext.getResources().getString(R.string.history_today);
        } else if (timeType == VIEW_TYPE_7DAY) {
            tip = mContext.getResources().getString(R.string.history_7day);
        }
        return tip;
    }

    /**
     * Records each header where the bucket changes, shifted by the headers already placed above
     * it. Example: two items today, three within seven days and one older put the headers at 0, 3
     * and 7, giving 9 rows in all.
     */
    private void initTimeLineType() {
        resetTimeLinePosition();
        int realDataSize = mHistoryItems.size();
        int preTimeLineType = -1;
        for (int i = 0; i < realDataSize; i++) {
            if (calcTimeLineType(i) != preTimeLineType) {
                preTimeLineType = calcTimeLineType(i);
                if (preTimeLineType == VIEW_TYPE_7DAY) {
                    // If there is a today header, it sits above this bucket, so this header moves
                    // down one row.
                    if (mTimeLinePosition.get(VIEW_TYPE_TODAY) >= 0) {
                        mTimeLinePosition.put(preTimeLineType, i + 1);
                    } else {
                        mTimeLinePosition.put(preTimeLineType, i);
                    }
                } else if (preTimeLineType == VIEW_TYPE_MOREDAY) {
                    int offset = 0;
                    if (mTimeLinePosition.get(VIEW_TYPE_TODAY) >= 0) {
                        offset += 1;
                    }
                    if (mTimeLinePosition.get(VIEW_TYPE_7DAY) >= 0) {
                        offset += 1;
                    }
                    mTimeLinePosition.put(preTimeLineType, i + offset);
                } else {
                    // The today bucket has no header above it, so it takes the item index as it
                    // is.
                    mTimeLinePosition.put(preTimeLineType, i);
                }
            }
        }
    }

    private void resetTimeLinePosition() {
        mTimeLinePosition.put(VIEW_TYPE_TODAY, -1);
        mTimeLinePosition.put(VIEW_TYPE_7DAY, -1);
        mTimeLinePosition.put(VIEW_TYPE_MOREDAY, -1);
    }

    /**
     * A date before today's start but not before the start of the day six days back is
     * VIEW_TYPE_7DAY; earlier dates are VIEW_TYPE_MOREDAY; dates from today's start onward are
     * VIEW_TYPE_TODAY.
     */
    private int calcTimeLineType(int position) {
        HistoryItem item;
        if (isValidatePosition(position)) {
            item = mHistoryItems.get(position);
        } else {
            // An index out of range is classified as a blank HistoryItem rather than throwing.
            item = new HistoryItem();
        }
        if (isBeforTodayWithDistance(item, 0)) {
            if (!isBeforTodayWithDistance(item, 6)) {
                return VIEW_TYPE_7DAY;
            } else {
                return VIEW_TYPE_MOREDAY;
            }
        } else {
            return VIEW_TYPE_TODAY;
        }
    }

    /**
     * Scans the few headers for one placed exactly at this adapter position and returns -1 when
     * there is none.
     */
    private int getTimeLineType(int position) {
        int len = mTimeLinePosition.size();
        int viewType = -1;
        for (int i = 0; i < len; i++) {
            if (mTimeLinePosition.valueAt(i) == position) {
                viewType = mTimeLinePosition.keyAt(i);
            }
        }
        return viewType;
    }

    private int getViewType(int position) {
        int viewType = getTimeLineType(position);
        if (viewType < 0) {
            viewType = VIEW_TYPE_NORMAL;
        }
        return viewType;
    }

    /**
     * The divider is hidden on the last row and on a row directly above the seven-day or older
     * header; with the seven-day header at 3, row 2 gets no divider.
     */
    private boolean shouldShowDivider(int position) {
        int m7DayPos = mTimeLinePosition.get(VIEW_TYPE_7DAY);
        int morePos = mTimeLinePosition.get(VIEW_TYPE_MOREDAY);
        return position + 1 != m7DayPos && position + 1 != morePos && position != getItemCount() - 1;
    }

    /**
     * Counts the headers that sit strictly above this adapter position; headers at -1 are skipped.
     */
    private int getTimeLineCountBeforePosition(int position) { // 计算当前item上面有多少时间view
        int timeLineCount = 0;
        int todayPos = mTimeLinePosition.get(VIEW_TYPE_TODAY);
        if (position > todayPos && todayPos >= 0) {
            timeLineCount++;
        }
        int m7Day = mTimeLinePosition.get(VIEW_TYPE_7DAY);
        if (position > m7Day && m7Day >= 0) {
            timeLineCount++;
        }
        int moreDay = mTimeLinePosition.get(VIEW_TYPE_MOREDAY);
        if (position > moreDay && moreDay >= 0) {
            timeLineCount++;
        }
        return timeLineCount;
    }

    private int getTimeLineCount() { // 计算time line的数量
        int timeLineCount = 0;
        for (int i = 0; i < mTimeLinePosition.size(); i++) {
            if (mTimeLinePosition.valueAt(i) >= 0) {
                timeLineCount++;
            }
        }
        return timeLineCount;
    }

    /**
     * True when publishTime is strictly earlier than the start of the day `distance` days before
     * today; with today starting on the 10th and a distance of 6, a date of the 4th at 00:00 gives
     * 0 difference and so false.
     */
    private boolean isBeforTodayWithDistance(HistoryItem item, int distance) { // 某个时间在今天之前的distance
        Date date = DateUtil.stringToDate(item.publishTime, DateUtil.FORMAT_DATE);
        if (date == null) {
            // A publishTime that cannot be parsed counts as earlier for every distance, so the
            // item falls into the older bucket.
            return true;
        }
        Date todayBeginTime = DateUtil.truncatToDay(new Date());
        if (todayBeginTime == null) {
            return true;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(todayBeginTime);
        // Calendar is lenient by default, so a day of month at or below zero rolls back into the
        // previous month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - distance);
        long dis = calendar.getTime().getTime() - date.getTime();
        if (dis > 0) {
            return true;
        }
        return false;
    }

    private boolean isValidatePosition(int position) {
        return position >= 0 && position < mHistoryItems.size();
    }

    private class HistoryViewHolder extends RecyclerView.ViewHolder {

        public HistoryItem mHistoryItem;

        public ImageView mCheckBox;
        public ImageView mPoster;
        public TextView mTitle;
        public TextView mProgress;
        public View mDivider;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            mCheckBox = (ImageView) itemView.findViewById(R.id.checkbox);
            mPoster = (ImageView) itemView.findViewById(R.id.poster);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mProgress = (TextView) itemView.findViewById(R.id.progress);
            mDivider = itemView.findViewById(R.id.divider_line);
            // Outside edit mode, a tap on the row opens the bound item through HistoryManager.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEdit()) {
                        return;
                    }
                    if (mHistoryItem != null) {
                        HistoryManager.getInstance().onHistoryClick(mContext, mHistoryItem);
                    }
                }
            });
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEdit()) {
                        // The tag set in bindData tells which item this row shows right now and
                        // whether it was checked.
                        ItemStatus status = (ItemStatus) v.getTag();
                        if (status != null) {
                            status.checked = !status.checked;
                            mItemStatusArray.put(status.position, status.checked);
                            if (status.checked) {
                                if (isValidatePosition(status.position)) {
                                    mSelectedItems.add(mHistoryItems.get(status.position));
                                }
                                // Only this row's image is swapped here, so the list is not
                                // rebound on every toggle.
                                mCheckBox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.selected));
                            } else {
                                if (isValidatePosition(status.position)) {
                                    // List.remove matches by equals and drops only the first
                                    // match.
                                    mSelectedItems.remove(mHistoryItems.get(status.position));
                                }
                                mCheckBox.setImageDrawable(mContext.getResources().getDrawable(R.drawable.unselect));
                            }
                            if (mSelectChangeListener != null) {
                                // The listener learns only the new checked state; the current
                                // selection is available from getSelectedItem.
                                mSelectChangeListener.onChanged(status.checked);
                            }
                        }
                    }
                }
            });
        }
    }

    private static class TimeViewHolder extends RecyclerView.ViewHolder {

        public TextView mTextView;
        public int mViewType;

        public TimeViewHolder(View itemView) {
            super(itemView);
            // mViewType is set later by onCreateViewHolder and chooses the label in getTimeTip.
            mTextView = (TextView) itemView.findViewById(R.id.time_line);
        }
    }

    private class ItemStatus {
        public int position;
        public boolean checked;

        public ItemStatus() {
            // -1 fails isValidatePosition, so an untouched status never adds to or removes from
            // the selection.
            position = -1;
        }
    }

}
