/*
 * Shows the phone's photo directories in a two-column grid and opens the photo viewer for the
 * directory tapped. On API 23 and later, loading waits until read access to external storage is
 * granted, and the result of the permission request either loads the directories or closes the
 * screen. Directories come from the LocalPhotoManager singleton through a callback that fills the
 * adapter and hides the loading view.
 */
package com.taobao.motou.common.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.motou.common.photo.model.LocalPhotoDir;
import com.taobao.motou.common.widget.LoadingView;
import com.taobao.motou.common.widget.RecyclerViewEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.permission.PermissionUtil;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;

import java.util.List;

public class PhotoDirActivity extends BaseActivity{

    private final String TAG = "PhotoDirActivity";

    private RecyclerViewEx mDirList;
    private PhotoDirAdapter mPhotoDirAdapter;
    private LocalPhotoManager mLocalPhotoMgr;
    private LoadingView mLoadingView;

    private ImageView mBack;
    private TextView mTitle;

    /**
     * Starts this screen from the given activity with no extras.
     */
    public static void open(Activity activity) {
        Intent intent = new Intent(activity, PhotoDirActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.taobao.motou.common.R.layout.activity_photo_dir);
        mLocalPhotoMgr = LocalPhotoManager.getInstance();

        initView();
        // Without storage read permission, the directory fetch is left to the permission callback
        // instead of running here.
        if (Build.VERSION.SDK_INT>=23) {
            if (!PermissionUtil.isGranted("android.permission.READ_EXTERNAL_STORAGE")) {
                commitPermissionReq(mStoragePermissionReq);
                return;
            }
        }
        fetchData();
    }

    private void initView() {
        mDirList = (RecyclerViewEx) findViewById(com.taobao.motou.common.R.id.dir_list);
        mBack = (ImageView) findViewById(com.taobao.motou.common.R.id.back);
        mTitle = (TextView) findViewById(com.taobao.motou.common.R.id.top_title);
        mLoadingView = (LoadingView) findViewById(com.taobao.motou.common.R.id.loading);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setText(com.taobao.motou.common.R.string.cast_photo);
        mPhotoDirAdapter = new PhotoDirAdapter(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mDirList.setLayoutManager(layoutManager);
        mDirList.setAdapter(mPhotoDirAdapter);
        // Tapping a directory passes only its name to the viewer opened through UiApiBu.
        mDirList.setOnItemClickListener(new RecyclerViewEx.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                LocalPhotoDir localPhotoDir = null;
                if (mPhotoDirAdapter != null) {
                    localPhotoDir = mPhotoDirAdapter.getItemData(position);
                }
                if (localPhotoDir != null) {
                    UiApiBu.video().openLocalPhoto(PhotoDirActivity.this, localPhotoDir.getDirName());
                }
            }
        });
    }

    /**
     * Nulling the adapter makes a fetch result that arrives after destruction do nothing, since
     * onResult checks the adapter first.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDirList.setOnItemClickListener(null);
        mDirList = null;
        mPhotoDirAdapter = null;
    }
    
    
    /**
     * Request handed to commitPermissionReq; its description string explains why gallery storage
     * access is needed.
     */
    private UiAppDef.IPermissionReq mStoragePermissionReq = new UiAppDef.IPermissionReq() {

        @Override
        public String getPermissionDescription() {
            return getResources().getString(R.string.permission_msg_gallery_storage);
        }


        @Override
        public void onFinished(BasePermissionActivity activity, boolean canceled, Object... args) {
            boolean hasPermission = PermissionUtil.isGranted("android.permission.READ_EXTERNAL_STORAGE");
            if (canceled || hasPermission) {
                Log.i(TAG, "grant permission");
                fetchData();
                return;
            }
            Log.i(TAG, "not grant permission");
            finish();
        }

        @Override
        public String getExpectedPermission() {
            return android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
    };

    /**
     * The callback fills the adapter and hides the spinner; once onDestroy has nulled the adapter,
     * it skips both.
     */
    private void fetchData() {
        mLocalPhotoMgr.fetchPhotos(new LocalPhotoManager.PhotoDirCallback() {
            @Override
            public void onResult(List<LocalPhotoDir> dirs) {
                if (mPhotoDirAdapter != null) {
                    mPhotoDirAdapter.setData(dirs);
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                }
            }
        });        
    }
}
