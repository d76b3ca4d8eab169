/*
 * Lets the user add or edit a bookmark for a web page. The page URL, a suggested title and an add
 * flag arrive as fragment arguments. The title field is prefilled from a stored item when one
 * exists. The favicon comes either from the stored URL or from a lookup on a worker thread. Save
 * writes through CollectionManager, asks RecommendPresenter to refresh and finishes the activity;
 * cancel only finishes. Image loads and the delayed keyboard show go through one main-thread
 * handler, whose pending work is dropped in onDestroyView.
 */
package com.yunos.tvhelper.ui.h5.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.Transformation;
import com.taobao.motou.DevicesUtils;
import com.taobao.motou.TextDrawableUtils;
import com.taobao.motou.ThreadPool;
import com.taobao.motou.common.recommend.RecommendPresenter;
import com.taobao.motou.share.util.ImageUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_text;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.h5.R;
import com.yunos.tvhelper.ui.h5.collection.CollectionItem;
import com.yunos.tvhelper.ui.h5.collection.CollectionManager;
import com.yunos.tvhelper.ui.h5.util.FaviconDownloader;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class H5CollectionItemEditFragment extends PageFragment {
    private static final String TAG = "H5CollectionItemEditFragment";

    private EditText mTitleET;
    private ImageView mFaviconIV;
    private TextView mSummaryTV;
    /**
     * Fallback title from the arguments; it is shown only when no stored item exists for mUrl.
     */
    private String mTitle;

    private String mUrl;
    /**
     * Favicon URL, set either from the stored item or by the background lookup. Save passes it on
     * as is, so it can still be null if neither source has produced one yet.
     */
    private String mFavicon;
    /**
     * Picks collect versus updateCollect on save. It defaults to false when the "add" argument is
     * missing, which means edit mode.
     */
    private boolean isAdd;

    /**
     * Main-looper handler. loadImage posts here so Glide work runs on the UI thread even when it
     * is called from a ThreadPool task. Every pending callback is removed in onDestroyView.
     */
    private Handler mUiH = new Handler(Looper.getMainLooper());

    public static H5CollectionItemEditFragment create() {
        return new H5CollectionItemEditFragment();
    }

    @Override protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        inflater.inflate(R.layout.fragment_h5_collection_item_edit, parent);
    }

    @Override public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reads the three arguments; the URL is later shown in the summary view and used as the
        // key for the stored item.
        mUrl = getArgumentsEx(false).getString("url");
        mTitle = getArgumentsEx(false).getString("title");
        isAdd = getArgumentsEx(false).getBoolean("add", false);

        // titlebar
        TitleElem_title titleElemTitle = new TitleElem_title();
        if (isAdd) {
            titleElemTitle.setTitle(getString(R.string.collection_title_add));
        } else {
            titleElemTitle.setTitle(getString(R.string.collection_title_edit));
        }
        titleElemTitle.setTitle(getString(R.string.h5_collection_title));
        titlebar().setElemAt(titleElemTitle, TitlebarDef.TitlebarRoomId.CENTER);

        TitleElem_text titleElem2 = new TitleElem_text();
        titleElem2.setText(getString(R.string.collection_save));
        titleElem2.setTextColor(R.color.collection_edit_color);
        // Save reads the current text of the title field, which may be empty, and hides the
        // keyboard before the activity is finished.
        titleElem2.setClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                DevicesUtils.hideInputMethod(mTitleET, mTitleET.getContext());
                String url = mUrl;
                String title = mTitleET.getText().toString();
                String favicon = mFavicon;
                // Only the add path shows a toast; an edit is saved silently.
                if (isAdd) {
                    CollectionManager.getInstance().collect(url, title, favicon);
                    Toast.makeText(getActivity(), R.string.collect_succeed, Toast.LENGTH_SHORT).show();
                } else {
                    CollectionManager.getInstance().updateCollect(url, title, favicon);
                }
                // Runs after both add and edit so the recommended list picks up the changed
                // bookmark.
                RecommendPresenter.getInstance().requestH5();
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        titlebar().setElemAt(titleElem2, TitlebarDef.TitlebarRoomId.RIGHT_1);

        TitleElem_text titleElem1 = new TitleElem_text();
        titleElem1.setText(getString(R.string.collection_cancel));
        titleElem1.setTextColor(R.color.black);
        // Cancel finishes the activity without writing anything.
        titleElem1.setClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        titlebar().setElemAt(titleElem1, TitlebarDef.TitlebarRoomId.LEFT_1);

        // These lookups must come before showCollection, which writes into mTitleET and
        // mFaviconIV.
        mTitleET = (EditText) view.findViewById(R.id.title);
        mFaviconIV = (ImageView) view.findViewById(R.id.favicon);
        mSummaryTV = (TextView) view.findViewById(R.id.summary);
        mSummaryTV.setText(mUrl);

        showCollection();

        // The keyboard opens 500 ms after the view is built. The activity() check skips it if the
        // fragment is detached, and onDestroyView removes the runnable if the view goes first.
        mUiH.postDelayed(new Runnable() {
            @Override public void run() {
                if (activity() != null) {
                    DevicesUtils.showIME(activity(), mTitleET);
                }
            }
        }, 500);
    }

    /**
     * A stored item's title wins over the argument title: stored "News" with argument "Home" shows
     * "News". The cursor is placed at the end. The placeholder is built from the argument title
     * and URL. A stored, non-empty favicon URL is loaded directly. Otherwise the placeholder is
     * shown and FaviconDownloader runs on ThreadPool; an exception there is logged and leaves
     * mFavicon unchanged, and an image is loaded only if a non-empty URL results.
     */
    private void showCollection() {
        CollectionItem collectionItem = CollectionManager.getInstance().getCollectItem(mUrl);
        mTitleET.setText(collectionItem == null ? mTitle : collectionItem.getTitle());
        mTitleET.setSelection(mTitleET.getText().length());
        final Drawable placeHolder = TextDrawableUtils.getFaviconPlaceHolder(mTitle, mUrl);
        if (collectionItem != null && !TextUtils.isEmpty(collectionItem.getFaviconUrl())) {
            mFavicon = collectionItem.getFaviconUrl();
            loadImage(mFavicon, mFaviconIV, placeHolder);
        } else {
            mFaviconIV.setImageDrawable(placeHolder);
            ThreadPool.execute(new Runnable() {
                @Override public void run() {
                    try {
                        mFavicon = FaviconDownloader.getIconUrlString(mUrl);
                    } catch (Exception e) {
                        LogEx.w(TAG, e);
                    }
                    if (!TextUtils.isEmpty(mFavicon)) {
                        loadImage(mFavicon, mFaviconIV, placeHolder);
                    }
                }
            });
        }
    }

    /**
     * Posts to the main handler and does nothing when the URL is empty or the fragment no longer
     * has an activity. The image gets rounded corners with a 2 dp radius and a 0 margin.
     */
    private void loadImage(final String url, final ImageView imageView, final Drawable placeHolder) {
        mUiH.post(new Runnable() {
            @Override public void run() {
                if (!TextUtils.isEmpty(url) && getActivity() != null) {
                    RoundedCornersTransformation roundTransform = new RoundedCornersTransformation(getActivity(),
                            DevicesUtils.dip2px(2), 0);
                    ImageUtils.loadImage(ImageUtils.with(getActivity()), imageView, url, -1,
                            placeHolder, false, true, false, null, null, new Transformation[]{roundTransform});
                }
            }
        });
    }

    @Override protected UtPublic.UtPage getUtPage() {
        return null;
    }

    /**
     * Hides the keyboard and drops every queued runnable (the keyboard show and image loads), so
     * none of them run against the destroyed view.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        if (mTitleET.getContext() != null) {
            DevicesUtils.hideInputMethod(mTitleET, mTitleET.getContext());
        }
        mUiH.removeCallbacksAndMessages(null);
    }
}
