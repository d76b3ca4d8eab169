/*
 * Shows a programme's detail page (title, genre, brief, scores, play count, poster, source site
 * and episode list) and routes taps either to casting or to an external app. onViewCreated wires
 * up the views and a ProgrammePresenter keyed by the host activity's show id. The presenter
 * answers through onProgrammeSuccess or onProgrammeFail, and a success stores the result in
 * mResult and binds it to the views. The click handlers, setEpisodes and refreshSource all read
 * mResult and the current site from SourceSiteMgr, so they do nothing useful before the first
 * success. Request latency is reported once per view creation through sendUT.
 */
package com.taobao.motou.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.motou.activity.ProgrammeDetailActivity;
import com.taobao.motou.common.SourceSiteMgr;
import com.taobao.motou.common.mtop.IProgrammeDetail;
import com.taobao.motou.common.mtop.ProgrammePresenter;
import com.taobao.motou.common.mtop.ProgrammeResult;
import com.taobao.motou.common.mtop.model.SRProgramme;
import com.taobao.motou.common.mtop.model.SRSite;
import com.taobao.motou.common.mtop.model.SRVideo;
import com.taobao.motou.common.ut.UTUtils;
import com.taobao.motou.control.SourceSelectPopup;
import com.taobao.motou.search.EpisodeAdapter;
import com.taobao.motou.search.R;
import com.taobao.motou.search.listener.OnEpisodeClickListener;
import com.taobao.motou.share.util.AppUtil;
import com.taobao.motou.share.util.ImageUtils;
import com.taobao.motou.share.util.ListUtil;
import com.taobao.motou.share.util.ResUtils;
import com.taobao.motou.share.util.SysUtils;
import com.taobao.motou.utils.AccountPermissonMgr;
import com.taobao.motou.utils.AppDialogUtils;
import com.taobao.motou.utils.CommonUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.PageFragment;

import java.util.Properties;

/**
 * Implements IProgrammeDetail so the presenter can deliver programme results back to this
 * fragment.
 */
public class DetailFragment extends PageFragment implements IProgrammeDetail {
    private final String TAG = "DetailFragment";

    private TextView mTitle;
    private TextView mDefaultMajorScore;
    private TextView mDefaultMinorScore;
    private TextView mDoubanMajorScore;
    private TextView mDoubanMiniorScore;
    private TextView mYearGenre;
    private TextView mPlayCount;
    private TextView mDetailContent;
    private LinearLayout mDefaultScore;
    private LinearLayout mDouBanScore;
    private LinearLayout mPlayContainer;
    private LinearLayout mSourceSelector;
    private TextView mSiteName;
    private ImageView mSiteLogo;
    private ImageView mSelectorIcon;
    private TextView mGoApp;


    private RecyclerView mEpisodeList;

    private ImageView mPoster;
    private ImageView mBackView;

    private ProgrammePresenter mPresenter;

    private EpisodeAdapter mEpisodeAdapter;

    /**
     * Latest successful result; it is null until onProgrammeSuccess runs, and every reader checks
     * it before use.
     */
    private ProgrammeResult mResult;

    /**
     * Wall-clock ms when the request phase began; it is reset to 0 after the first callback so
     * latency is reported only once.
     */
    private long mRequestStart;
    /**
     * Show id taken from the host activity; it stays null when the host is some other activity
     * type.
     */
    private String mShowId;

    /**
     * Play-count thresholds: WAN is 10000 and YI is 10000 * WAN = 100,000,000, which still fits in
     * an int.
     */
    private final int WAN = 10000;
    private final int YI = 10000 * WAN;

    public static DetailFragment create() {
        return new DetailFragment();
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup contentView) {
        super.onCreatePageContentView(inflater, contentView);
        inflater.inflate(R.layout.fragment_programme_detail, contentView);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter gets this fragment as its callback target, so results arrive in
        // onProgrammeSuccess or onProgrammeFail.
        mPresenter = new ProgrammePresenter(this);

        mEpisodeAdapter = new EpisodeAdapter(getActivity());
        mEpisodeAdapter.setOnEpisodeClickListener(mOnEpisodeClickListener);

        // initViews must run after the adapter exists, because it attaches mEpisodeAdapter to the
        // RecyclerView.
        initViews();

        FragmentActivity activity = getActivity();
        // Only a ProgrammeDetailActivity host supplies a show id; with any other host, the
        // presenter gets none and mShowId stays null.
        if (activity instanceof ProgrammeDetailActivity) {
            mShowId = ((ProgrammeDetailActivity)activity).getShowId();
            mPresenter.setShowId(mShowId);
        }
        // The start time is stamped before the connectivity listener is registered, so the first
        // result callback can compute the elapsed cost.
        mRequestStart = System.currentTimeMillis();

        mPresenter.registerConnectivityListener();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the current site on every resume, for example after coming back from the source
        // popup or from another app.
        refreshSource();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations made in onViewCreated so the presenter stops calling back into
        // a destroyed view.
        mPresenter.unregisterListener();
        mPresenter.unregisterConnectivityListenerIf();
    }

    private void initViews() {
        mBackView = (ImageView) view().findViewById(R.id.back);
        mPoster = (ImageView) view().findViewById(R.id.poster);
        mTitle = (TextView) view().findViewById(R.id.title);
        mDefaultMajorScore = (TextView) view().findViewById(R.id.default_score_major);
        mDefaultMinorScore = (TextView) view().findViewById(R.id.default_score_minor);
        mDoubanMajorScore = (TextView) view().findViewById(R.id.douban_score_major);
        mDoubanMiniorScore = (TextView) view().findViewById(R.id.douban_score_minor);
        mYearGenre = (TextView) view().findViewById(R.id.area_yead_genre);
        mPlayCount = (TextView) view().findViewById(R.id.play_count);
        mDetailContent = (TextView) view().findViewById(R.id.detail);
        mDefaultScore = (LinearLayout) view().findViewById(R.id.default_score);
        mDouBanScore = (LinearLayout) view().findViewById(R.id.douban_score);
        mPlayContainer = (LinearLayout) view().findViewById(R.id.play_container);
        mEpisodeList = (RecyclerView) view().findViewById(R.id.episode_list);
        mSiteLogo = (ImageView) view().findViewById(R.id.site_logo);
        mSiteName = (TextView) view().findViewById(R.id.site_name);
        mSelectorIcon = (ImageView) view().findViewById(R.id.selector_icon);
        mSourceSelector = (LinearLayout) view().findViewById(R.id.source_selector);
        mGoApp = (TextView) view().findViewById(R.id.go_app);

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity().finish();
            }
        });

        // Lets the brief scroll within its TextView instead of being clipped.
        mDetailContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        // All four views share one listener, which dispatches on view identity.
        mPoster.setOnClickListener(mOnClickListener);
        mSourceSelector.setOnClickListener(mOnClickListener);
        mPlayContainer.setOnClickListener(mOnClickListener);
        mGoApp.setOnClickListener(mOnClickListener);

        mEpisodeList.setAdapter(mEpisodeAdapter);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }


    /**
     * Picks a unit by magnitude and wraps the result in playcount_tip. For example, 123,456,789 is
     * >= YI and gives 1.2345679 for the yi format, 56,000 gives 5.6 for the wan format, and 999 is
     * passed unchanged. A null programme counts as 0.
     */
    private String getTotalVVTip(SRProgramme programme) {
        String VV = "";
        long total = 0l;
        if (programme != null) {
            total = programme.getTotalVV();
        }
        if (total >= YI) {
            VV = ResUtils.getString(R.string.playcount_unit_yi, (float) total*1.f/(YI*1.f));
        } else if (total >= WAN) {
            VV = ResUtils.getString(R.string.playcount_unit_wan, (float) total*1.f/(WAN*1.f));
        } else {
            VV = ResUtils.getString(R.string.playcount_unit_none, total);
        }

        return ResUtils.getString(R.string.playcount_tip, VV);
    }

    /**
     * Shows the episode list only when the programme says episodes should be shown. It reads
     * mResult rather than taking an argument, so it must run after mResult is assigned.
     */
    public void setEpisodes() {
        if (mResult == null) {
            return;
        }
        SRProgramme programme = mResult.model;

        boolean hasEpisode = false;
        if (programme != null) {
            hasEpisode = programme.shouldShowEpisode();
        }

        if (hasEpisode) {
            if (programme != null) {
                // Variety shows get a one-column list; every other programme gets a six-column
                // grid.
                if (programme.isVarietyShow()) {
                    mEpisodeList.setLayoutManager(new LinearLayoutManager(getActivity()));
                } else {
                    mEpisodeList.setLayoutManager(new GridLayoutManager(mEpisodeList.getContext(),6));
                }

                mEpisodeAdapter.setProgramme(programme);
                mEpisodeList.setVisibility(View.VISIBLE);
            } else {
               mEpisodeList.setVisibility(View.GONE);
            }
        } else {
            mEpisodeList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgrammeSuccess(ProgrammeResult result) {
        // Only the first callback since onViewCreated reports latency, and the report is sent even
        // if the fragment has already detached.
        if (mRequestStart > 0) {
            sendUT(System.currentTimeMillis() - mRequestStart, 0, "");
            mRequestStart = 0;
        }
        // A callback arriving after detach must not touch views, so the result is dropped.
        if (getActivity() == null) {
            Log.w(TAG, "onProgrammeSuccess fragment is not attached.");
            return;
        }

        // The result is stored before binding because bindData calls setEpisodes, which reads
        // mResult and not its own argument.
        mResult = result;

        bindData(mResult);
    }

    @Override
    public void onProgrammeFail(MtopPublic.MtopErr error) {
        if (mRequestStart > 0) {
            // A failure reports the error enum's ordinal as the code, while a success uses 0.
            sendUT(System.currentTimeMillis() - mRequestStart, error.ordinal(), "");
            mRequestStart = 0;
        }
    }


    /**
     * Fills every view from the result; a null result or null model leaves the views unchanged.
     */
    private void bindData(ProgrammeResult data) {
        if (data == null || data.model == null) {
            return ;
        }

        mTitle.setText(data.model.getTitle());
        mYearGenre.setText(data.model.getGenre());
        mDetailContent.setText(data.model.getBrief());
        mPlayCount.setText(getTotalVVTip(data.model));

        // getScore returns an array whose elements 0 and 1 feed the major and minor score views.
        String[] defaultScore = CommonUtils.getScore(data.model.getScore());

        String[] doubanScore = CommonUtils.getScore(data.model.getDoubanScore());

        mDefaultMajorScore.setText(defaultScore[0]);
        mDefaultMinorScore.setText(defaultScore[1]);
        mDoubanMajorScore.setText(doubanScore[0]);
        mDoubanMiniorScore.setText(doubanScore[1]);

        SRSite defaultSite = SourceSiteMgr.getInst().getCurrentSite(data.model.sites);

        // The selector icon is shown only when there are several sites and the current one is not
        // YouKu; in every other case the selector is disabled.
        boolean isMoreThanOneSite = ListUtil.getListCount(data.model.sites) > 1;
        if (isMoreThanOneSite && defaultSite != null && !defaultSite.isYouKu()) {
            mSelectorIcon.setVisibility(View.VISIBLE);
        } else {
            mSourceSelector.setEnabled(false);
        }

        if (defaultSite != null) {
            mSiteName.setText(defaultSite.siteName);
            if (!TextUtils.isEmpty(defaultSite.siteName)) {
                mGoApp.setText(ResUtils.getString(R.string.open_app_view_video, defaultSite.siteName));
            }
            ImageUtils.loadImage(ImageUtils.with(this), mSiteLogo, defaultSite.siteLogo);

            // A YouKu site with more than one video swaps the play button for the episode list,
            // though setEpisodes may still hide the list if the programme says not to show
            // episodes.
            if (defaultSite.isYouKu() && ListUtil.getListCount(defaultSite.videos) > 1) {
                mPlayContainer.setVisibility(View.GONE);
                mEpisodeList.setVisibility(View.VISIBLE);
                setEpisodes();
            } else {
                mPlayContainer.setVisibility(View.VISIBLE);
                mEpisodeList.setVisibility(View.GONE);
            }
        }

        // The poster load passes vc_video_pic_default as its default drawable.
        ImageUtils.loadImage(ImageUtils.with(this), mPoster, data.model.getPic(), R.drawable.vc_video_pic_default);
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FragmentActivity activity = getActivity();

            if (activity == null) {
                return;
            }
            // The play area, poster and go-app button all act on the current site, while the
            // source selector opens the site popup.
            if (view == mPlayContainer || view == mPoster || view == mGoApp) {
                if (mResult != null && mResult.model != null) {

                    SRSite defaultSite = SourceSiteMgr.getInst().getCurrentSite(mResult.model.sites);
                    if (defaultSite == null) {
                        LogEx.w(TAG, "default site is null.");
                        return;
                    }
                    // For YouKu, the poster and play area cast the video through hurlScreen. The
                    // go-app button opens com.youku.phone if it is installed, or its market page
                    // otherwise.
                    if (defaultSite.isYouKu()) {
                        SRVideo item = mResult.model.getVideo("", 1);
                        if (item != null) {
                            if (view != mGoApp) {
                                hurlScreen(item);
                            } else if (SysUtils.isAppInstalled("com.youku.phone")) {
                                AccountPermissonMgr.getInst().startYKPlayer(item.vidStr);
                            } else {
                                AppUtil.goToMarket("com.youku.phone");
                            }
                        } else {
                            LogEx.w(TAG, mResult.model.getTitle() + " no video.");
                        }
                    } else {
                        // For other sites, go-app plays with the site's app, while the poster and
                        // play area jump to it.
                        if (view == mGoApp) {
                            AppDialogUtils.playWithOtherApp(activity, defaultSite);
                        } else {
                            AppDialogUtils.jumpOtherApp(activity, defaultSite);
                        }
                    }

                }
            } else if (view == mSourceSelector) {
                if (mResult != null) {
                    // The popup is built from the current model and shown with the activity as its
                    // caller.
                    SourceSelectPopup popup = new SourceSelectPopup(getContext(), mResult.model);
                    popup.setCaller(activity);
                    popup.prepare();
                    popup.showAsPopup();
                }
            }
        }
    };

    /**
     * Tapping an episode casts that video, the same path the poster and play area use for a YouKu
     * site.
     */
    private OnEpisodeClickListener mOnEpisodeClickListener = new OnEpisodeClickListener() {
        @Override
        public void onEpisodeClick(SRVideo video) {
            hurlScreen(video);
        }
    };

    /**
     * Opens the control screen for the video's vid and name. The host activity must be a
     * BaseActivity or the cast throws ClassCastException, and nothing happens once the fragment is
     * detached.
     */
    private void hurlScreen(SRVideo video) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            UiApiBu.video().openControl((BaseActivity) activity, video.vidStr, video.name);
        }
    }

    /**
     * Repeats bindData's site label, button text and logo steps without touching the selector or
     * episode views, and returns early until a result exists.
     */
    private void refreshSource() {
        if (mResult == null || mResult.model == null) {
            return;
        }

        SRSite defaultSite = SourceSiteMgr.getInst().getCurrentSite(mResult.model.sites);
        if (defaultSite != null) {
            mSiteName.setText(defaultSite.siteName);
            if (!TextUtils.isEmpty(defaultSite.siteName)) {
                mGoApp.setText(ResUtils.getString(R.string.open_app_view_video, defaultSite.siteName));
            }
            ImageUtils.loadImage(ImageUtils.with(this), mSiteLogo, defaultSite.siteLogo);
        }
    }

    /**
     * Sends one mtrace_detail event with the show id, cost in ms, result code and error text.
     * Properties is a Hashtable, so each value must be non-null, including mShowId.
     */
    private void sendUT(long cost, int code, String error) {
        Properties properties = new Properties();
        properties.put("show_id", mShowId);
        properties.put("cost", "" + cost);
        properties.put("code", "" + code);
        properties.put("error_msg", error);

        UTUtils.sendCommentUt("mtrace_detail", properties);
    }
}
