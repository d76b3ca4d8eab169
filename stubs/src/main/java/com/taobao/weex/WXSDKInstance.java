// Stand-in for the Weex SDK (not served): a plain renderer. renderByUrl builds, on the main
// thread, a scrollable view naming the page and its URL (no JS is fetched or run), makes it the
// root component and reports view created and render success to the render listener. Global
// events fired at the page are recorded, and callModule runs a registered module's method the
// way a page's JS call would (one module object per instance and module name).
package com.taobao.weex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taobao.weex.common.OnWXScrollListener;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.component.WXComponent;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXSDKInstance {

    /** One global event fired at the page. */
    public static class GlobalEvent {
        public final String mName;
        public final Map<String, Object> mParams;

        GlobalEvent(String name, Map<String, Object> params) {
            mName = name;
            mParams = params;
        }
    }

    private static final int SCROLL_STATE_IDLE = 0;
    private static final long SCROLL_IDLE_DELAY = 100;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IWXRenderListener mRenderListener;
    private OnWXScrollListener mScrollListener;
    private WXComponent mRootComponent;
    private String mPageName;
    private String mBundleUrl;
    private Map<String, Object> mOptions;
    private String mJsonInitData;
    private int mWidth;
    private int mHeight;
    private boolean mDestroyed;
    private final Map<String, WXModule> mModules = new HashMap<>();
    private final List<GlobalEvent> mGlobalEvents = new ArrayList<>();

    public WXSDKInstance(Context ctx) {
        mContext = ctx;
    }

    public Context getContext() {
        return mContext;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public void registerOnWXScrollListener(OnWXScrollListener listener) {
        mScrollListener = listener;
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options,
                            String jsonInitData, WXRenderStrategy flag) {
        mPageName = pageName;
        mBundleUrl = url;
        mOptions = options;
        mJsonInitData = jsonInitData;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                doRender();
            }
        });
    }

    private void doRender() {
        if (mDestroyed) {
            return;
        }
        if (null == mBundleUrl || mBundleUrl.isEmpty()) {
            if (null != mRenderListener) {
                mRenderListener.onException(this, "wx_render_err_url", "empty bundle url");
            }
            return;
        }

        TextView text = new TextView(mContext);
        text.setText(mPageName + "\n" + mBundleUrl);
        final ScrollView root = new ScrollView(mContext);
        root.addView(text);
        root.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                onRootScrolled(v, x, y);
            }
        });

        mRootComponent = new WXComponent(this, root);
        if (null != mRenderListener) {
            mRenderListener.onViewCreated(this, root);
            mRenderListener.onRenderSuccess(this, mWidth, mHeight);
        }
    }

    private void onRootScrolled(final View v, final int x, final int y) {
        if (null == mScrollListener) {
            return;
        }
        mScrollListener.onScrolled(v, x, y);
        // a plain ScrollView has no scroll state: the scroll is idle once no change came for a while
        mHandler.removeCallbacksAndMessages(v);
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (null != mScrollListener) {
                    mScrollListener.onScrollStateChanged(v, v.getScrollX(), v.getScrollY(),
                            SCROLL_STATE_IDLE);
                }
            }
        }, v, android.os.SystemClock.uptimeMillis() + SCROLL_IDLE_DELAY);
    }

    public WXComponent getRootComponent() {
        return mRootComponent;
    }

    public String getPageName() {
        return mPageName;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public Map<String, Object> getOptions() {
        return mOptions;
    }

    public String getJsonInitData() {
        return mJsonInitData;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWeexWidth() {
        return mWidth;
    }

    public int getWeexHeight() {
        return mHeight;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        if (!mDestroyed) {
            mGlobalEvents.add(new GlobalEvent(eventName, params));
        }
    }

    public List<GlobalEvent> getGlobalEvents() {
        return Collections.unmodifiableList(mGlobalEvents);
    }

    /**
     * Calls module method {@code method} of the module registered as {@code module}, as a page's
     * JS would: the instance's module object is made on first use with this instance set, and
     * the @WXModuleAnno method with that name and argument count is invoked with {@code args}.
     */
    public Object callModule(String module, String method, Object... args) throws WXException {
        if (mDestroyed) {
            throw new WXException("instance destroyed");
        }
        WXModule m = mModules.get(module);
        if (null == m) {
            Class<? extends WXModule> clazz = WXSDKEngine.getModuleClass(module);
            if (null == clazz) {
                throw new WXException("module not registered: " + module);
            }
            try {
                Constructor<? extends WXModule> ctor = clazz.getDeclaredConstructor();
                ctor.setAccessible(true);
                m = ctor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new WXException("create module " + module + " failed: " + e);
            }
            m.mWXSDKInstance = this;
            mModules.put(module, m);
        }

        for (Method mtd : m.getClass().getMethods()) {
            if (mtd.getName().equals(method) && mtd.isAnnotationPresent(WXModuleAnno.class)
                    && mtd.getParameterTypes().length == args.length) {
                try {
                    return mtd.invoke(m, args);
                } catch (IllegalAccessException e) {
                    throw new WXException("call " + module + "." + method + " failed: " + e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    throw new RuntimeException(cause);
                }
            }
        }
        throw new WXException("no method " + module + "." + method + " with " + args.length + " args");
    }

    public void onActivityCreate() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public boolean onActivityBack() {
        // no page script to take the back key
        return false;
    }

    public void onActivityDestroy() {
        destroy();
    }

    public synchronized void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        mRootComponent = null;
        mRenderListener = null;
        mScrollListener = null;
        mModules.clear();
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }
}
