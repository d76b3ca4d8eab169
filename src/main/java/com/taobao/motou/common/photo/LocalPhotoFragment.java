/*
 * Shows one local photo folder as a thumbnail grid and, when a thumbnail is tapped, switches to a
 * full-size pager layer and casts that photo through PhotoCastPresenter. The folder name arrives
 * in the arguments under DIR_NAME and is resolved against LocalPhotoManager's cached folder list.
 * Both child fragments are declared in the inflated layout and looked up by id, so initView must
 * run after the view exists. Swiping pages recasts after a 500 ms delay. Back from the pager
 * returns to the grid, cancels the presenter and stops the device bridge.
 */
package com.taobao.motou.common.photo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.motou.common.R;
import com.taobao.motou.common.photo.model.LocalPhotoDir;
import com.taobao.motou.common.util.Utils;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.view.LayerLayout;

public class LocalPhotoFragment extends PageFragment {

    public static final String DIR_NAME = "dir_name";

    private LayerLayout mLayers; // 层级容器
    private LocalThumbPhotoFragment mThumbFragment; // 显示图片root
    private LocalCastPhotoFragment mPhotoFragment; // 图片缩放
    private String mCurrentDirName; // 当前目录名称

    private ImageView mBack; // 返回按钮
    private TextView mTitle; // 顶部title

    /**
     * Layer indexes passed to mLayers: 0 is the thumbnail grid and 1 is the photo pager;
     * onBackPressed and handleBack use the pager index to decide what back does.
     */
    private final int LAYER_THUMB = 0;
    private final int LAYER_PHOTO = 1;

    private PhotoCastPresenter mPhotoCastPresenter; // 投产逻辑

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);
        inflater.inflate(R.layout.activity_local_photo, parent);
    }

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // The presenter is created before initView because initView hands it the current folder.
        mPhotoCastPresenter = new PhotoCastPresenter();
        initView();
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }

    private void initView() {
        mBack = (ImageView) view().findViewById(R.id.back);
        mTitle = (TextView) view().findViewById(R.id.top_title);
        mLayers = (LayerLayout) view().findViewById(R.id.layers);
        // Both casts assume the ids in activity_local_photo host these fragment types.
        mThumbFragment = (LocalThumbPhotoFragment) getChildFragmentManager().findFragmentById(R.id.thumb_fragment);
        mPhotoFragment = (LocalCastPhotoFragment) getChildFragmentManager().findFragmentById(R.id.photo_fragment);
        // 返回事件处理
        mBack.setOnClickListener(mOnClickListener);
        // 参数处理
        Bundle bundle = getArgumentsEx(false);
        // Without arguments setDir is never called, so the grid's folder name stays null and its
        // lookups in LocalPhotoManager find no folder.
        if (null != bundle) {
            String dirName = bundle.getString(DIR_NAME, "");
            LocalPhotoDir localPhotoDir = LocalPhotoManager.getInstance().getLocalPhotoDir(dirName);
            // Falls back to the raw folder name when the manager's cache has no match, for example
            // before fetchPhotos has filled it.
            String dirDisplayName = localPhotoDir != null ? localPhotoDir.getDisplayName() : dirName;
            mPhotoCastPresenter.setCurrentPhotoDir(localPhotoDir);
            mTitle.setText(dirDisplayName);
            mThumbFragment.setDir(dirName);
            mCurrentDirName = dirName;
        }
        // 图片根节点事件
        mThumbFragment.setOnItemClick(new LocalThumbPhotoFragment.OnThumbItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // The pager gets the grid's current list on every tap, so it follows the cache as
                // it is now; with pos 2 in a folder of 10 the title reads "3/10".
                mPhotoFragment.setData(mThumbFragment.getDatas());
                mPhotoFragment.setCurrentItem(pos);
                mTitle.setText((pos + 1) + "/" + mThumbFragment.getItemCount());
                // The tapped photo is cast at once; later page changes go through
                // mDelayCastRunnable instead.
                mPhotoCastPresenter.castPhoto(pos);
                mLayers.showOneLayer(LAYER_PHOTO);
            }
        });

        // 默认显示Thumb
        mLayers.showOneLayer(LAYER_THUMB);

        mPhotoFragment.addViewpagerChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selection cancels the pending cast and reschedules it, so swiping quickly
                // from page 1 to 5 casts only page 5, 500 ms after the last change.
                mHandler.removeCallbacks(mDelayCastRunnable);
                mHandler.postDelayed(mDelayCastRunnable, 500);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    // 延时投放
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mDelayCastRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPhotoFragment != null) {
                // Reads the pager's position when the delay expires rather than the position
                // passed to onPageSelected.
                int selectPosition = mPhotoFragment.getCurrentItem();
                mTitle.setText((selectPosition + 1) + "/" + mThumbFragment.getItemCount());
                mPhotoCastPresenter.castPhoto(selectPosition);
            }
        }
    };

    @Override
    public boolean onBackPressed() {
        // The base class gets the first chance; when the pager layer is visible back closes it,
        // otherwise false lets the host handle back.
        boolean processed = super.onBackPressed();
        if (!processed) {
            if (mLayers.isLayerVisible(LAYER_PHOTO)) {
                handleBack();
                processed = true;
            } else {
                processed = false;
            }
        }
        return processed;
    }

    private void handleBack() {
        // Shared by the back key and the on-screen back button: from the pager it restores the
        // grid, titles it via Utils.getDisplayName, cancels casting and stops the device bridge;
        // from the grid it finishes the activity.
        View layer = mLayers.getLayer(LAYER_PHOTO);
        if (layer.getVisibility() == View.VISIBLE) {
            mPhotoFragment.hidden();
            mLayers.showOneLayer(LAYER_THUMB);
            mTitle.setText(Utils.getDisplayName(mCurrentDirName));
            mPhotoCastPresenter.cancel();
            DevBridgeManager.getInstance().getDeviceBridge().stop();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mBack) {
                handleBack();
            }
        }
    };
}
