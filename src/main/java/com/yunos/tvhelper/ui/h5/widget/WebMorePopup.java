/*
 * Builds a bottom popup for the current web page with three horizontal rows: collected and
 * recommended sites, apps that accept shared plain text, and four fixed page actions.
 * createContentView turns the container into a dimming mask that starts fully transparent.
 * onContentViewCreated then fills the rows, registers with RecommendPresenter and asks it for
 * recommendations. The presenter answers through the show* callbacks, and each of them ends in
 * showData, which fills the collection adapter. Showing the popup fades the mask in, and
 * dismissing it unregisters from the presenter and clears the mask. Share, copy and collect read
 * mCurrentUrl and mCurrentTitle only when tapped, so the setters should run before the user taps
 * those tiles.
 */
package com.yunos.tvhelper.ui.h5.widget;

import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.motou.DevicesUtils;
import com.taobao.motou.TextDrawableUtils;
import com.taobao.motou.common.recommend.IRecommendH5TabView;
import com.taobao.motou.common.recommend.RecommendPresenter;
import com.taobao.motou.common.recommend.mtop.model.RecommendH5Model;
import com.taobao.motou.share.util.ImageUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.h5.R;
import com.yunos.tvhelper.ui.h5.activity.BrowserPageDataActivity;
import com.yunos.tvhelper.ui.h5.activity.H5CollectionItemEditActivity;
import com.yunos.tvhelper.ui.h5.collection.CollectionItem;
import com.yunos.tvhelper.ui.h5.collection.CollectionManager;
import com.yunos.tvhelper.ui.h5.util.H5DataUtils;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Acts as the IRecommendH5TabView for RecommendPresenter while shown, so recommendation results
 * flow straight into the collection row.
 */
public class WebMorePopup extends PopupBase implements IRecommendH5TabView {

    private RecyclerView mCollectView;
    private RecyclerView mShareView;
    private RecyclerView mOptionView;

    private DlgCollectionAdapter mCollectionAdapter;
    private static final String TAG = "MorePopup";

    /**
     * Used for querying share targets, starting the share chooser, toasts and opening history,
     * while other paths use caller() from PopupBase.
     */
    private Context mCtx;

    /**
     * Shared, copied to the clipboard and passed to the collection editor exactly as set,
     * including null if no setter was called.
     */
    private String mCurrentUrl;
    private String mCurrentTitle;

    /**
     * Optional. When null, loadUrl falls back to opening the app's own browser.
     */
    private ClickUrlListener mClickUrlListener;

    /**
     * Holds the popup's container, not the inflated layout, because its background serves as the
     * dimming mask that is faded in and out.
     */
    private View mRootView;

    public WebMorePopup(Context ctx) {
        super();
        mCtx = ctx;
    }

    public void setCurrentUrl(String currentUrl) {
        mCurrentUrl = currentUrl;
    }

    public void setCurrentTitle(String currentTitle) {
        mCurrentTitle = currentTitle;
    }

    public void setClickUrlListener(ClickUrlListener clickUrlListener) {
        mClickUrlListener = clickUrlListener;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // With a non-null root and no attach flag, LayoutInflater attaches the layout to container
        // and returns container itself, so contentView and mRootView end up being the same view.
        final View contentView = inflater.inflate(R.layout.h5_more_popup, container);
        mRootView = container;
        mRootView.setBackgroundColor(LegoApp.ctx().getResources().getColor(R.color.dlg_mask_bg));
        // The mask color is applied but kept at alpha 0 so nothing dims until onPopupShow runs its
        // fade.
        mRootView.getBackground().setAlpha(0);

        return contentView;
    }

    @Override
    protected void onPopupShow() {
        super.onPopupShow();
        // Skips the fade when the view was never created or has no background drawable to animate.
        if (mRootView == null || mRootView.getBackground() == null) {
            return;
        }
        // Reset to transparent on every show, then after a 300 ms delay the alpha animates from 0
        // to 255 over the animator's default duration.
        mRootView.getBackground().setAlpha(0);
        mRootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 255);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Checked on every frame because the background could be gone by the time
                        // a frame fires.
                        if (mRootView.getBackground() != null) {
                            mRootView.getBackground().setAlpha((int) animation.getAnimatedValue());
                        }
                    }
                });
                valueAnimator.start();
            }
        }, 300);

    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View contentView) {

        mCollectView = (RecyclerView) contentView.findViewById(R.id.collection_list);
        // The collection adapter is created inside initCollectView, before the presenter is
        // registered below, so showData never meets a null adapter.
        initCollectView();

        mShareView = (RecyclerView) contentView.findViewById(R.id.share_list);
        initShareView();

        mOptionView = (RecyclerView) contentView.findViewById(R.id.option_list);
        initOptionView();

        View dismissBtn = contentView.findViewById(R.id.dismiss);
        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissIf();
            }
        });

        // Registration must come before the request on the next line so that the presenter's reply
        // can reach this popup.
        RecommendPresenter.getInstance().registerRecommendH5View(this);
        updateCollect();
    }

    /**
     * The empty, offline and server-error callbacks all fall back to showData(null), so the row
     * still shows local collections plus the "more" tile.
     */
    @Override
    public void showEmptyTip() {
        showData(null);
    }

    @Override
    public void showNetworkDisconnect() {
        showData(null);
    }

    @Override
    public void showServerException() {
        showData(null);
    }

    @Override
    public void showRecommend(RecommendH5Model recommend) {
        showData(recommend);
    }

    /**
     * Merges the converted recommendations with local collections through CollectionManager, keeps
     * at most 9 entries, then appends a "more" tile. For example, 12 merged items become 9 items
     * plus "more", which is 10 tiles. With no recommendations, null is passed to the merge step.
     */
    private void showData(RecommendH5Model recommend) {
        List<CollectionItem> collectList = null;
        if (recommend != null && recommend.h5Apps != null) {
            collectList = H5DataUtils.convertToCollectionItem(recommend.h5Apps);
        }

        // The result is sized, sliced and appended to below, so this code needs a non-null list
        // that accepts add().
        collectList = CollectionManager.getInstance().getComposedCollectionList(collectList);
        if (collectList.size() > 9) {
            collectList = collectList.subList(0, 9);
        }

        CollectionItem moreItem = new CollectionItem();
        moreItem.setTitle(LegoApp.ctx().getResources().getString(R.string.collection_more));
        // "more" is a sentinel URL. The click handler in initCollectView and the favicon choice in
        // DlgCollectionAdapter both check for it.
        moreItem.setUrl("more");
        collectList.add(moreItem);

        mCollectionAdapter.setData(collectList);
    }

    @Override
    public void dismissIf(final PopupDef.PopupDismissParam param) {
        // Unregistering first means presenter callbacks stop reaching this popup on every
        // dismissal path, including the early return below.
        RecommendPresenter.getInstance().unregisterRecommendH5View(this);

        if (mRootView == null || mRootView.getBackground() == null) {
            super.dismissIf(param);
            return;
        }
        // The mask is hidden at once, while the real dismissal is posted to a later main-thread
        // pass.
        mRootView.getBackground().setAlpha(0);
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                // WebMorePopup.super is required inside the anonymous class to reach PopupBase's
                // dismissal. Calling this override again would unregister a second time and post
                // yet another runnable.
                WebMorePopup.super.dismissIf(param);
            }
        });
    }

    private void initCollectView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(caller());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mCollectView.setLayoutManager(linearLayoutManager);

        ClickUrlListener clickUrlListener = new ClickUrlListener() {
            @Override
            public void clickUrl(String url) {
                // The "more" tile opens the collection page and any other tile loads its URL.
                // Either way the popup then dismisses.
                if ("more".equals(url)) {
                    BrowserPageDataActivity.open(caller(), BrowserPageDataActivity.INDEX_COLLECTION);
                } else {
                    loadUrl(url);
                }
                dismissIf();
            }
        };

        mCollectionAdapter = new DlgCollectionAdapter(caller(), clickUrlListener);
        mCollectView.setAdapter(mCollectionAdapter);
    }

    /**
     * Routes every URL the popup opens, both collection taps and search, so a host-supplied
     * listener can take them over.
     */
    private void loadUrl(String url) {
        if (mClickUrlListener != null) {
            mClickUrlListener.clickUrl(url);
        } else {
            UiH5Public.UiH5Opt opt = new UiH5Public.UiH5Opt(url);
            UiApiBu.h5().openBrowser(caller(), opt);
        }
    }


    private void updateCollect() {
        // Asynchronous: the result comes back through showRecommend or one of the fallback
        // callbacks above.
        RecommendPresenter.getInstance().requestH5();
    }


    private void initShareView() {
        // Without a caller the share row gets no layout manager or adapter and stays empty.
        if (caller() == null) {
            return;
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(caller());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mShareView.setLayoutManager(linearLayoutManager);
        // Each entry is an activity that can handle ACTION_SEND with text/plain. An empty result
        // simply gives an empty row.
        List<ResolveInfo> list = getShareTargets(mCtx);
        DlgShareAdapter shareAdapter = new DlgShareAdapter(caller(), list);

        shareAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is the ResolveInfo that DlgShareAdapter bound. Any other tag type ends
                // the click with no share and no dismissal.
                if (view.getTag() == null) {
                    return;
                }

                ResolveInfo shareItem = null;
                if (view.getTag() instanceof ResolveInfo) {
                    shareItem = (ResolveInfo) view.getTag();
                }

                if (shareItem == null) {
                    return;
                }

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Only the page URL is shared, as plain text.
                shareIntent.putExtra(Intent.EXTRA_TEXT, mCurrentUrl);
                shareIntent.setType("text/plain");
                try {
                    // Setting the class name aims the intent at the tapped app, and the chooser
                    // then wraps that single target.
                    shareIntent.setClassName(shareItem.activityInfo.packageName, shareItem.activityInfo.name);
                    Intent chooserIntent = Intent.createChooser(shareIntent,
                                                                LegoApp.ctx().getResources().getString(R.string.option_choose_share_app));
                    if (chooserIntent == null) {
                        return;
                    }

                    mCtx.startActivity(chooserIntent);

                } catch (Exception e) {
                    LogEx.w(TAG, e);
                }
                dismissIf();
            }
        });
        mShareView.setAdapter(shareAdapter);
    }

    /**
     * Builds four fixed options in order: collect, copy, history, search. All use the same
     * background drawable, and each has its own icon and title.
     */
    private void initOptionView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(caller());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mOptionView.setLayoutManager(linearLayoutManager);
        Resources resources = LegoApp.ctx().getResources();
        List<OptionItem> optionList = new ArrayList<>();
        OptionItem item = new OptionItem();
        item.optionId = OptionItem.OPTION_COLLECT;
        item.title = resources.getString(R.string.dlg_more_option_collection);
        item.bgId = R.drawable.dlg_more_option_bg;
        item.resId = R.drawable.ic_option_collect;

        OptionItem item1 = new OptionItem();
        item1.optionId = OptionItem.OPTION_COPY;
        item1.title = resources.getString(R.string.dlg_more_option_copy);
        item1.bgId = R.drawable.dlg_more_option_bg;
        item1.resId = R.drawable.ic_option_copy;

        OptionItem item2 = new OptionItem();
        item2.optionId = OptionItem.OPTION_HISTORY;
        item2.title = resources.getString(R.string.dlg_more_option_history);
        item2.bgId = R.drawable.dlg_more_option_bg;
        item2.resId = R.drawable.ic_option_history;

        OptionItem item3 = new OptionItem();
        item3.optionId = OptionItem.OPTION_SEARCH;
        item3.title = resources.getString(R.string.dlg_more_option_search);
        item3.bgId = R.drawable.dlg_more_option_bg;
        item3.resId = R.drawable.ic_option_search;

        optionList.add(item);
        optionList.add(item1);
        optionList.add(item2);
        optionList.add(item3);


        DlgOptionAdapter optionAdapter = new DlgOptionAdapter(optionList);
        optionAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() == null) {
                    return;
                }

                // Assumes the tag is the OptionItem that DlgOptionAdapter set. The switch then
                // acts on optionId.
                OptionItem optionItem = (OptionItem) view.getTag();
                switch (optionItem.optionId) {
                    case OptionItem.OPTION_COLLECT:
                        H5CollectionItemEditActivity.open(caller(), mCurrentUrl, mCurrentTitle,
                                                          true);
                        break;
                    case OptionItem.OPTION_COPY:
                        try {
                            ClipboardManager cm = (ClipboardManager) LegoApp.ctx().getSystemService(
                                    Context.CLIPBOARD_SERVICE);
                            // 将文本内容放到系统剪贴板里。
                            cm.setPrimaryClip(ClipData.newPlainText("text", mCurrentUrl));
                            // The toast appears only when the clipboard write did not throw. On
                            // failure the exception is just logged.
                            Toast.makeText(mCtx, R.string.option_copy_succeed, Toast.LENGTH_SHORT)
                                 .show();
                        } catch (Exception e) {
                            LogEx.w(TAG, e);
                        }
                        break;
                    case OptionItem.OPTION_HISTORY:
                        // Uses mCtx, while the collect option uses caller().
                        BrowserPageDataActivity.open(mCtx, BrowserPageDataActivity.INDEX_HISTORY);
                        break;
                    case OptionItem.OPTION_SEARCH:
                        // The search entry URL goes through loadUrl, so a ClickUrlListener
                        // override applies to it too.
                        loadUrl(SupportApiBu.api().orange().h5cast().getSearchEntryUrl());
                        break;
                    default:
                        break;
                }
                // Reached by every option id, including unknown ones, so any tap on a tagged
                // option closes the popup.
                dismissIf();
            }
        });
        mOptionView.setAdapter(optionAdapter);

    }

    /**
     * Resolves with flags 0 and returns the PackageManager list unchanged, in the order the system
     * gives it.
     */
    private List<ResolveInfo> getShareTargets(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");

        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);

        return infos;
    }

    @Override
    protected void onPopupDismissedIf(PopupDef.PopupDismissParam popupDismissParam) {

        // Adds no behavior beyond PopupBase's.
        super.onPopupDismissedIf(popupDismissParam);

    }

    /**
     * Receives the URL of a tapped collection tile or the search entry in place of the built-in
     * browser.
     */
    public interface ClickUrlListener {
        void clickUrl(String url);
    }

    /**
     * optionId holds one of the four constants the click switch matches. bgId and resId are
     * drawable resource ids for the favicon view's background and image.
     */
    static class OptionItem {
        static final int OPTION_COLLECT = 1;
        static final int OPTION_COPY = 2;
        static final int OPTION_HISTORY = 3;
        static final int OPTION_SEARCH = 4;
        int optionId;
        String title;
        int bgId;
        int resId;
    }


    /**
     * Shared by all three adapters, which all inflate dlg_more_item. Clicks are attached to
     * item_content, not to the whole item view.
     */
    private static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView titleTV;
        View contentLayout;
        ImageView faviconIV;

        public MyViewHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.item_content);
            titleTV = (TextView) itemView.findViewById(R.id.title);
            faviconIV = (ImageView) itemView.findViewById(R.id.favicon_iv);
        }
    }


    /**
     * Binds each OptionItem as the click view's tag, so the popup's single shared listener can
     * tell which option was tapped.
     */
    static class DlgOptionAdapter extends RecyclerView.Adapter<MyViewHolder> {

        private List<OptionItem> list;
        private View.OnClickListener onClickListener;

        public DlgOptionAdapter(List<OptionItem> datas) {
            this.list = datas;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View favoriteView = LayoutInflater.from(parent.getContext())
                                              .inflate(R.layout.dlg_more_item, parent, false);
            return new MyViewHolder(favoriteView);
        }

        @Override
        public int getItemCount() {
            // A null list shows as zero items instead of throwing.
            return list == null ? 0 : list.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            final OptionItem collectionItem = list.get(position);
            holder.titleTV.setText(collectionItem.title);
            holder.contentLayout.setTag(collectionItem);
            holder.contentLayout.setOnClickListener(onClickListener);
            holder.faviconIV.setImageResource(collectionItem.resId);
            holder.faviconIV.setBackgroundResource(collectionItem.bgId);
        }
    }


    /**
     * Each bind reads the app label and icon through PackageManager, and the raw ResolveInfo is
     * kept as the tag for the share click.
     */
    static class DlgShareAdapter extends RecyclerView.Adapter<MyViewHolder> {

        private List<ResolveInfo> list;
        private PackageManager packageManager;
        private View.OnClickListener onClickListener;

        public DlgShareAdapter(Context context, List<ResolveInfo> datas) {
            this.list = datas;
            this.packageManager = context.getPackageManager();
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View favoriteView = LayoutInflater.from(parent.getContext())
                                              .inflate(R.layout.dlg_more_item, parent, false);
            return new MyViewHolder(favoriteView);
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            final ResolveInfo collectionItem = list.get(position);
            // loadLabel and loadIcon run on every bind, including when rows are recycled.
            holder.titleTV.setText(collectionItem.loadLabel(packageManager).toString());
            holder.contentLayout.setTag(collectionItem);
            holder.contentLayout.setOnClickListener(onClickListener);
            holder.faviconIV.setImageDrawable(collectionItem.loadIcon(packageManager));
        }
    }


    /**
     * Items arrive only through setData, so the row stays empty until the presenter first answers.
     */
    static class DlgCollectionAdapter extends RecyclerView.Adapter<MyViewHolder> {

        private List<CollectionItem> list;
        private ClickUrlListener clickUrlListener;

        public DlgCollectionAdapter(Context ctx, ClickUrlListener clickUrlListener) {
            context = ctx;
            this.clickUrlListener = clickUrlListener;
        }


        public void setData(List<CollectionItem> datas) {
            this.list = datas;
            // Replaces the list reference and redraws every row. No diffing is done.
            notifyDataSetChanged();
        }

        /**
         * Favicon loads are posted through this main-looper handler.
         */
        private Handler uiH = new Handler(Looper.getMainLooper());
        private Context context;
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() == null) {
                    return;
                }
                // The tag is the CollectionItem bound in onBindViewHolder. Its URL, including the
                // "more" sentinel, is forwarded unchanged.
                CollectionItem item = (CollectionItem) view.getTag();
                if (clickUrlListener != null) {
                    clickUrlListener.clickUrl(item.getUrl());
                }
            }
        };

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View favoriteView = LayoutInflater.from(parent.getContext())
                                              .inflate(R.layout.dlg_more_item, parent, false);
            return new MyViewHolder(favoriteView);
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            final CollectionItem collectionItem = list.get(position);
            holder.titleTV.setText(collectionItem.getTitle());
            holder.contentLayout.setTag(collectionItem);
            holder.contentLayout.setOnClickListener(onClickListener);
            // Picks one of three icons. The sentinel gets the built-in "more" icon, an item
            // without a favicon URL gets a placeholder built from its title and URL, and any other
            // item loads its favicon from the network.
            if ("more".equals(collectionItem.getUrl())) {
                holder.faviconIV.setImageResource(R.drawable.ic_collection_more);

            } else if (TextUtils.isEmpty(collectionItem.getFaviconUrl())) {
                holder.faviconIV.setImageDrawable(
                        TextDrawableUtils.getFaviconPlaceHolder(collectionItem.getTitle(),
                                                                collectionItem.getUrl()));
            } else {
                loadImage(collectionItem.getFaviconUrl(), holder.faviconIV);
            }
        }

        /**
         * Posts the load to the main thread and applies a 2 dp rounded-corner transformation. An
         * empty URL returns without touching the view.
         */
        private void loadImage(final String url, final ImageView iv) {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            uiH.post(new Runnable() {

                @Override
                public void run() {
                    RoundedCornersTransformation trans = new RoundedCornersTransformation(context,
                                                                                          DevicesUtils
                                                                                                  .dip2px(
                                                                                                          2),
                                                                                          0);
                    ImageUtils.loadImage(ImageUtils.with(context), iv, url, -1, false, true,
                                         false, trans);
                }
            });

        }
    }
}
