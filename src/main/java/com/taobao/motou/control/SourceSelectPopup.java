/*
 * Shows a popup for one search-result programme with its title, status, genre and poster, plus one
 * row per source site that opens that site's app when tapped. A static weak reference tracks the
 * most recently constructed popup. The constructor dismisses that popup before registering itself,
 * and the close button clears it. Rows are built in onContentViewCreated from the programme's site
 * list, and each row gets a logo loaded asynchronously into its label. Tapping a row hands the
 * site to AppDialogUtils, records its id as the selected site in SourceSiteMgr, then dismisses.
 */
package com.taobao.motou.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.taobao.motou.common.SourceSiteMgr;
import com.taobao.motou.common.mtop.model.SRProgramme;
import com.taobao.motou.common.mtop.model.SRSite;
import com.taobao.motou.share.util.ImageUtils;
import com.taobao.motou.utils.AppDialogUtils;
import com.yunos.tvhelper.ui.app.popup.PopupBase;

import java.lang.ref.WeakReference;

public class SourceSelectPopup extends PopupBase {
    private static final String TAG = "MorePopup";
    /**
     * Weak so this static field does not keep a popup or its Context alive. It is null when no
     * popup is tracked.
     */
    private static WeakReference<SourceSelectPopup> last;
    private Context mCtx;
    private View mClose;
    private SRProgramme mSRProgramme;
    private SimpleTarget mSiteLogoTraget;

    /**
     * Returns null both when nothing is tracked and when the tracked popup has already been
     * garbage-collected.
     */
    public static SourceSelectPopup getLast() {
        if (last != null) {
            return last.get();
        }
        return null;
    }

    /**
     * Dismisses the tracked popup if it still exists and always forgets it, so a second call does
     * nothing.
     */
    public static void hideLast() {
        if (last != null) {
            SourceSelectPopup popup = last.get();
            if (popup != null) {
                popup.dismissIf();
            }
            last = null;
        }
    }

    public SourceSelectPopup(Context ct, SRProgramme srProgramme) {
        // Must run before last is reassigned, or hideLast would act on this new popup instead of
        // the previous one.
        hideLast();
        last = new WeakReference<>(this);
        mCtx = ct;
        mSRProgramme = srProgramme;
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(com.taobao.motou.search.R.layout.source_select_popup, parent);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View contentView) {
        mClose = contentView.findViewById(com.taobao.motou.search.R.id.close);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIf();
                // Clears tracking so getLast no longer returns this closed popup.
                SourceSelectPopup.last = null;
            }
        });

        ((TextView) contentView.findViewById(com.taobao.motou.search.R.id.title)).setText(mSRProgramme.getTitle());
        ((TextView) contentView.findViewById(com.taobao.motou.search.R.id.displayStatus)).setText(mSRProgramme.getDisplayStatus());
        ((TextView) contentView.findViewById(com.taobao.motou.search.R.id.genre_year)).setText(mSRProgramme.getGenre());

        ImageView posterImageView = (ImageView) contentView.findViewById(com.taobao.motou.search.R.id.poster);

        ImageUtils.loadImage(ImageUtils.with(mCtx),posterImageView, mSRProgramme.getPoster()  , com.yunos.tvhelper.ui.app.R.drawable.ic_default_movie);

        LinearLayout itemLayout = (LinearLayout) contentView.findViewById(com.taobao.motou.search.R.id.source_item_layout);
        // Drops rows from any earlier build so the site list is not duplicated.
        itemLayout.removeAllViews();
        if (mSRProgramme.getSites() != null) {
            int cnt = mSRProgramme.getSites().size();
            View itemView;
            SRSite srSite;
            for (int i = 0; i < cnt; i++) {
                srSite = mSRProgramme.getSites().get(i);
                // Null entries are skipped, and a null site list leaves the row layout empty.
                if (srSite != null) {
                    itemView = createItemView(srSite);
                    itemLayout.addView(itemView, itemView.getLayoutParams());
                }
            }
        }

    }

    private View createItemView(final SRSite srSite) {
        View itemView = LayoutInflater.from(mCtx).inflate(com.taobao.motou.search.R.layout.source_select_item, null);
        // Inflating with a null parent discards the layout's root params, so the full width and
        // the sketch_110 height are set here. addView later reuses them.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                mCtx.getResources().getDimensionPixelSize(com.taobao.motou.search.R.dimen.sketch_110));
        itemView.setLayoutParams(linearLayoutParams);
        final TextView siteTv = (TextView) itemView.findViewById(com.taobao.motou.search.R.id.site);
        siteTv.setText(srSite.siteName);

        SimpleTarget simpleTraget = new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                // setCompoundDrawables draws with the drawable's current bounds, so the logo is
                // first sized to a sketch_48 square and then placed left of the site name.
                if(resource == null) {
                    return;
                }
                int width = mCtx.getResources().getDimensionPixelOffset(com.taobao.motou.search.R.dimen.sketch_48);
                resource.setBounds(0, 0,width, width);
                siteTv.setCompoundDrawables(resource, null, null, null);
            }
        };
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the site's app through caller(), then remembers this site id in
                // SourceSiteMgr before closing.
                AppDialogUtils.jumpOtherApp(caller(), srSite);
                SourceSiteMgr.getInst().setSelectSiteId(srSite.siteId);
                dismissIf();
            }
        });
        ImageUtils.loadImage(mCtx, srSite.siteLogo, -1, true, false, simpleTraget);
        return itemView;
    }

}
