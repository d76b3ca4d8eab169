// Stand-in for the mtop SDK (not served): sends one request. asyncRequest() runs it on the SDK's
// worker thread: with no active network it fails with ANDROID_SYS_NETWORK_ERROR, otherwise the
// in-process gateway replacement (com.taobao.motou.stub.mtopserver.MtopServer) answers it. The
// listener gets the answer in a later turn of the main looper (never inside asyncRequest, as the
// callers that record a request after sending it need). The custom domains are kept but every
// request goes to the replacement.
package mtopsdk.mtop.intf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.taobao.motou.stub.mtopserver.MtopServer;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.common.MtopListener;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopBuilder {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "mtopsdk");
            t.setDaemon(true);
            return t;
        }
    });

    private final Context mCtx;
    private final MtopRequest mRequest;
    private final String mTtid;
    private String[] mCustomDomains;
    private Object mReqContext;
    private MtopListener mListener;

    MtopBuilder(Context ctx, MtopRequest request, String ttid) {
        mCtx = ctx;
        mRequest = request;
        mTtid = ttid;
    }

    /** Gateway hosts for the online, prepare and daily environments. */
    public MtopBuilder setCustomDomain(String online, String prepare, String daily) {
        mCustomDomains = new String[]{online, prepare, daily};
        return this;
    }

    public MtopBuilder reqContext(Object reqContext) {
        mReqContext = reqContext;
        return this;
    }

    public MtopBuilder addListener(MtopListener listener) {
        mListener = listener;
        return this;
    }

    public void asyncRequest() {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                final MtopResponse resp = syncRequest();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener instanceof MtopCallback.MtopFinishListener) {
                            ((MtopCallback.MtopFinishListener) mListener).onFinished(new MtopFinishEvent(resp), mReqContext);
                        }
                    }
                });
            }
        });
    }

    private MtopResponse syncRequest() {
        String api = mRequest.getApiName();
        String v = mRequest.getVersion();
        if (!haveNetwork()) {
            return new MtopResponse(api, MtopResponse.RET_NETWORK_ERROR, "网络竟然出错了", null);
        }
        MtopServer.Answer answer = MtopServer.get().handle(api, v, mRequest.getData());
        return new MtopResponse(api, answer.retCode, answer.retMsg,
                answer.toEnvelope().getBytes(StandardCharsets.UTF_8));
    }

    private boolean haveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null == cm ? null : cm.getActiveNetworkInfo();
        return null != info && info.isConnected();
    }
}
