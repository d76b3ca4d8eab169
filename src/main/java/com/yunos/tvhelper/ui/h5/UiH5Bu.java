/*
 * Implements the H5 UI API as a Lego bundle. On creation it starts the collection manager, sets
 * WindVane logging and creates the H5 Mtop helper; on destroy it frees that helper and unregisters
 * the JS bridge plugin that WindVaneActivity registers. Browser requests open WindVaneActivity
 * directly, or go through the Youku login UI first when the options ask for login, with the page
 * opened from the login callback. The hot-app list combines recommended H5 apps with the user's
 * collection and then adds the "favorite" and "more" entries from the recommendation data.
 */
package com.yunos.tvhelper.ui.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.taobao.windvane.util.TaoLog;
import android.widget.Toast;

import com.taobao.motou.common.app.model.FeatureItem;
import com.taobao.motou.common.recommend.RecommendPresenter;
import com.taobao.motou.common.recommend.mtop.model.RecommendH5Result;
import com.tmalltv.tv.lib.ali_tvsharelib.all.appcfgs.Appcfgs;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.api.IUiApi_h5;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.api.UiH5Public.H5App;
import com.yunos.tvhelper.ui.app.login.YkManualLoginHelper;
import com.yunos.tvhelper.ui.h5.activity.BrowserPageDataActivity;
import com.yunos.tvhelper.ui.h5.activity.WindVaneActivity;
import com.yunos.tvhelper.ui.h5.collection.CollectionItem;
import com.yunos.tvhelper.ui.h5.collection.CollectionManager;
import com.yunos.tvhelper.ui.h5.util.H5DataUtils;
import com.yunos.tvhelper.ui.h5.util.H5MtopUtil;

import java.util.ArrayList;
import java.util.List;

class UiH5Bu extends LegoBundle implements IUiApi_h5 {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        // Only on API level 15 and below; any failure to load the class is swallowed so bundle
        // creation carries on.
        if (Build.VERSION.SDK_INT <= 15) {
            try {
                // preload AsyncTask on old platforms
                Class.forName("android.os.AsyncTask");
            } catch (Throwable ignore) {
            }
        }

        // Called only so the collection singleton exists before any page or the hot-app list uses
        // it.
        CollectionManager.getInstance();
        // WindVane's own logging is switched on only in dev mode.
        TaoLog.setLogSwitcher(Appcfgs.getInst().isDevMode());
        // Paired with freeInst in onBundleDestroy, so the helper lives exactly as long as the
        // bundle.
        H5MtopUtil.createInst();
    }

    @Override
    protected void onBundleDestroy() {
        H5MtopUtil.freeInst();
        unInitWindVane();
    }

    @Override
    public void  openBrowser(Context ctx, UiH5Public.UiH5Opt opt) {
        AssertEx.logic(ctx != null);
        AssertEx.logic(opt != null);
        LogEx.i(tag(), "opt: " + opt.toString());

        // The context and options are passed as the last two arguments so the login callback can
        // read them back as data[0] and data[1].
        if (opt.mNeedLogin) {
            AcctykApiBu.api().ykLogin().showLoginUi( //
                    ctx, mYkManualLoginHelper, ctx, opt);
        } else {
            WindVaneActivity.open(ctx, opt);
        }
    }
    
	  @Override
	    public void openExtBrowser(Activity ctx, String url) {
	        AssertEx.logic(ctx != null);
	        AssertEx.logic(StrUtil.isValidStr(url));
	        // NEW_TASK is set even though the caller is an Activity, so the external browser
	        // starts in its own task.
	        Intent t_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
	                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        try {
	            ctx.startActivity(t_intent);
	        } catch (Exception e) {
	            LogEx.e(tag(), "open url failed: " + e.toString());
	            Toast.makeText(LegoApp.ctx(), R.string.open_ext_browser_failed, Toast.LENGTH_SHORT)
	                    .show();
	        }


	    }

    /**
     * Shared by every login-gated openBrowser call; the page opens only if the account is logged
     * in once the login flow finishes, and a cancelled or failed login opens nothing.
     */
    private YkManualLoginHelper mYkManualLoginHelper = new YkManualLoginHelper() {

        @Override
        public void onYkManualLoginComplete(boolean success, Object... data) {
            super.onYkManualLoginComplete(success, data);
            boolean t_isLogined = AcctykApiBu.api().ykLogin().isLogined();
            if (t_isLogined) {
                // 登录成功则打开页面
                WindVaneActivity.open((Context) data[0], (UiH5Public.UiH5Opt) data[1]);
            }
        }

        @Override
        public boolean needYkRacctLogin() {
            return true;
        }

    };

    @Override
    public void  openH5Collection(Context ctx) {
    	BrowserPageDataActivity.open(ctx,BrowserPageDataActivity.INDEX_COLLECTION);
    }

	  // step: H5热门应用列表
	  @Override
	     public List<H5App> getHotH5App()
	     {
	         // Returned empty when there is no recommendation result, so callers never get null.
	         List<H5App> t_list = new ArrayList<H5App>();
	         RecommendH5Result t_result =  RecommendPresenter.getInstance().getRecommendH5Result();
	         if (t_result == null || t_result.model == null || t_result.model.h5Apps == null) {
	             return t_list;
	         }
	         // The recommended apps are converted to collection items and merged with the user's
	         // collection before the list is built.
	         List<CollectionItem> t_CollectionItems =  CollectionManager.getInstance().getComposedCollectionList(H5DataUtils.convertToCollectionItem(t_result.model.h5Apps));

	         int t_index = 0;
	         for (CollectionItem t_item : t_CollectionItems) {
	             // Only the first six merged items are kept. For example, with ten merged items
	             // the list holds six site entries, then at most one "favorite" and one "more"
	             // entry, so eight at most.
	             if (t_index >= 6) {
	                 break;
	             }
	             H5App t_h5 = new H5App();
	             t_h5.setFavicon(t_item.getFaviconUrl());
	             t_h5.setName(t_item.getTitle());
	             t_h5.setUrl(t_item.getUrl());
	             t_h5.setType("site");
	             t_list.add(t_h5);
	             t_index++;
	         }
	         
	         for (FeatureItem t_cfg : t_result.model.h5Apps) {
	        	 	if("favorite".equals(t_cfg.key)){
		        	 	 H5App H5 = new H5App();
		        	 	 H5.setFavicon(t_cfg.logo);
		        	 	 H5.setName(t_cfg.name);
		        	 	 H5.setUrl(t_cfg.url);
		        	 	 H5.setType(t_cfg.type);
		        	 	 H5.setKey(t_cfg.key);
	        			 t_list.add(H5);
	        	 	}
	        	 	// The "more" entry is added only when the remote h5cast config allows user
	        	 	// input; "favorite" is always added when present.
	        	 	if(SupportApiBu.api().orange().h5cast().isSupportUserInput() && "more".equals(t_cfg.key)){
	        	 		H5App H5 = new H5App();
	        	 		H5.setFavicon(t_cfg.logo);
	        	 		H5.setName(t_cfg.name);
	        	 		H5.setUrl(t_cfg.url);
	        	 		H5.setType(t_cfg.type);
	        	 		H5.setKey(t_cfg.key);
	        			t_list.add(H5);
	        	 	}
	         }
	             
	         return t_list;
	     }
	  

    /**
     * Uses the same plugin name that WindVaneActivity registers in initWindVane.
     */
    private void unInitWindVane() {
        WVPluginManager.unregisterPlugin("TVHWebHandler");
    }
}
