/*
 * Lists the paths of existing video files from the media store on a background thread and posts
 * them to the main thread for display; a tap casts the chosen path. On API 23 and up, a missing
 * storage permission is requested first, and fetchVideos runs only once it is granted; a refusal
 * closes the screen. Casting builds a URL on the phone-side HTTP server, with the path URL-encoded
 * as the filename query, and sends it in a PlayRequest to the bridge's poll device. onDestroy
 * nulls mAdapter, which the posted result checks so a destroyed screen is not updated.
 */
package com.taobao.motou.common.photo;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.motou.common.R;
import com.taobao.motou.common.widget.RecyclerViewEx;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.model.DeviceClient;
import com.taobao.motou.share.util.ResUtils;
import com.taobao.motou.share.util.ToastUtils;
import com.tmalltv.tv.lib.ali_tvsharelib.all.permission.PermissionUtil;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.youku.dlnadmc.api.PlayRequest;
import com.youku.dlnadmc.callback.DlnaActionCallback;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.permission.BasePermissionActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's videos, newest first. Tapping one casts it to the current device: the device plays
 * it from the phone-side HTTP server of the DLNA stack (see PhotoReaderManager).
 */
public class LocalVideoActivity extends BaseActivity {
    /**
     * Changed only on the main thread, inside the posted result, so the adapter and the click
     * handler read it without locking.
     */
    private final List<String> mVideos = new ArrayList<>();
    /**
     * Bound to the main looper, so runnables posted from the fetch thread can touch views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RecyclerViewEx mVideoList;
    private TextView mEmptyTip;
    private VideoAdapter mAdapter;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void open(BaseActivity from) {
        from.startActivity(new Intent(from, LocalVideoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager hands the file callbacks to the phone-side server when it is built.
        LocalPhotoManager.getInstance();
        setContentView(R.layout.activity_local_video);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.top_title)).setText(R.string.local_video);
        mEmptyTip = (TextView) findViewById(R.id.empty_tip);
        mVideoList = (RecyclerViewEx) findViewById(R.id.video_list);
        mAdapter = new VideoAdapter();
        mVideoList.setLayoutManager(new LinearLayoutManager(this));
        mVideoList.setAdapter(mAdapter);
        mVideoList.setOnItemClickListener(new RecyclerViewEx.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The bounds check ignores a click position that no longer matches the list, e.g.
                // -1 or an index beyond a list that was just replaced.
                if (position >= 0 && position < mVideos.size()) {
                    castVideo(mVideos.get(position));
                }
            }
        });
        // Same permission handling as the photo folders.
        if (Build.VERSION.SDK_INT >= 23 && !PermissionUtil.isGranted("android.permission.READ_EXTERNAL_STORAGE")) {
            // The request's onFinished later starts the fetch or finishes the activity, so the
            // query never runs without the permission.
            commitPermissionReq(mStoragePermissionReq);
            // Returns here so that fetchVideos runs only from the permission callback.
            return;
        }
        fetchVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the click listener, which holds this activity through the anonymous class.
        mVideoList.setOnItemClickListener(null);
        // A null adapter marks the screen as destroyed for a fetch result that arrives later.
        mAdapter = null;
    }

    private final UiAppDef.IPermissionReq mStoragePermissionReq = new UiAppDef.IPermissionReq() {
        @Override
        public String getPermissionDescription() {
            return getResources().getString(com.yunos.tvhelper.ui.app.R.string.permission_msg_gallery_storage);
        }

        @Override
        public void onFinished(BasePermissionActivity activity, boolean granted, Object... args) {
            if (granted) {
                // The same fetch path as a start with the permission already granted.
                fetchVideos();
            } else {
                finish();
            }
        }

        @Override
        public String getExpectedPermission() {
            return android.Manifest.permission.READ_EXTERNAL_STORAGE;
        }
    };

    private void fetchVideos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> videos = new ArrayList<>();
                ContentResolver resolver = LegoApp.ctx().getContentResolver();
                // Asks only for the file path column, sorted by modification time descending, so
                // the newest video comes first.
                Cursor c = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media.DATA},
                        null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
                // A null cursor yields an empty list, and the posted result then shows the empty
                // tip.
                if (null != c) {
                    int dataIndex = c.getColumnIndex(MediaStore.Video.Media.DATA);
                    while (c.moveToNext()) {
                        String path = c.getString(dataIndex);
                        // The media store can list files that no longer exist, so only paths that
                        // exist on disk are kept.
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                            videos.add(path);
                        }
                    }
                    c.close();
                }
                // The list and the views are touched only on the main thread, never on this
                // worker.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The activity was destroyed while the query ran, so the result is
                        // dropped.
                        if (null == mAdapter) {
                            return;
                        }
                        mVideos.clear();
                        mVideos.addAll(videos);
                        mAdapter.notifyDataSetChanged();
                        // The empty tip is recomputed after each fetch, so it hides again once
                        // videos appear.
                        mEmptyTip.setVisibility(mVideos.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }, "fetch_local_video").start();
    }

    /**
     * Like PhotoCastPresenter.castPhoto, with the video path of the phone-side server and the
     * video media type.
     */
    private void castVideo(String path) {
        // Casting targets the bridge's poll device; with none there is nothing to play on, so the
        // tap only logs.
        DeviceClient client = DevBridgeManager.getInstance().getDeviceBridge().getPollDevice();
        if (null == client) {
            LogEx.w(tag(), "client is null.");
            return;
        }
        // An empty host and port means the phone-side server has no address to offer the device,
        // which the user sees as a no-network toast.
        String baseUrl = MTDlnaApi.getInstance().getHttpServerHostAndPort();
        if (TextUtils.isEmpty(baseUrl)) {
            ToastUtils.toastShort(R.string.local_video_no_network);
            return;
        }
        try {
            // The downloadvideo path makes the server accept only files with a video/ MIME type;
            // e.g. the path /sdcard/v.mp4 ends the URL with filename=%2Fsdcard%2Fv.mp4.
            String url = baseUrl + PhotoReaderManager.PATH_DOWNLOAD_VIDEO + "?&urlfrom=motou_android&filename="
                    + URLEncoder.encode(path, "utf-8");
            PlayRequest request = new PlayRequest();
            // The client object is cast to DmrDevice; another type would throw ClassCastException,
            // which the catch below turns into the failure toast.
            request.setUdn(((DmrDevice) client.getClient()).getUdn());
            request.setCallerName(LegoApp.appName());
            request.setCallerOS("android");
            request.setCallerVersion(LegoApp.verName());
            request.setCallerPkg(LegoApp.ctx().getPackageName());
            request.setVideoUrl(url);
            request.setMediaType(PlayRequest.DLNA_MEDIA_TYPE_VIDEO);
            request.setFrom(ResUtils.getString(R.string.channel_name));
            // Both outcomes are only logged, so a device-side failure gives the user no message.
            MTDlnaApi.getInstance().startPlay(request, new DlnaActionCallback() {
                @Override
                public void onSucceed(String udn) {
                    LogEx.i(tag(), "startPlay onSucceed");
                }

                @Override
                public void onFail(String udn, int code) {
                    LogEx.i(tag(), "startPlay fail errorCode:" + code + " udn:" + udn);
                }
            });
        } catch (Exception e) {
            // Any failure while building or sending the request (encoding, cast, request) ends in
            // the long failure toast.
            LogEx.w(tag(), e);
            ToastUtils.toastLong(R.string.local_video_cast_failed);
        }
    }

    private class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_video_item, parent, false);
            // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract; binding
            // looks the name view up on each bind.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.video_name)).setText(new File(mVideos.get(position)).getName());
        }

        @Override
        public int getItemCount() {
            // Reads the shared list that the posted fetch result fills and then notifies.
            return mVideos.size();
        }
    }
}
