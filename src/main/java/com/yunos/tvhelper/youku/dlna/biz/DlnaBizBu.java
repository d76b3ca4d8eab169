/*
 * Initialises the MTDlnaApi stack and adapts it to DlnaPublic.IDlnaDevs. Calls from users go
 * straight to the stack. The device and discovery observers turn stack events into Client values
 * and post them to registered listeners through LegoApp.handler(). The listener list is shared
 * between the IDlnaDevs methods that change it and the posted runnables that read it. Observers
 * are added on bundle create and removed on destroy, which also drops every listener.
 */
package com.yunos.tvhelper.youku.dlna.biz;

import android.net.Uri;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.youku.dlnadmc.MTDlna;
import com.youku.dlnadmc.api.DmrDevice;
import com.youku.dlnadmc.api.MTDlnaApi;
import com.youku.dlnadmc.callback.DeviceObserver;
import com.youku.dlnadmc.callback.DiscoveryObserver;
import com.youku.multiscreen.Client;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.youku.dlna.api.DlnaPublic;

import java.util.ArrayList;
import java.util.List;

/**
 * The DLNA module: starts the control point (MTDlnaApi) and offers its device list as Clients.
 * Device and search events of the stack are passed to the listeners on the main thread.
 */
class DlnaBizBu extends LegoBundle implements DlnaPublic.IDlnaApi {
    private final List<DlnaPublic.IDlnaDevsListenerEx> mListeners = new ArrayList<DlnaPublic.IDlnaDevsListenerEx>();

    private String tag() {
        return LogEx.tag(this);
    }

    private static MTDlna dlna() {
        return MTDlnaApi.getInstance();
    }

    /**
     * Copies the device's UDN, friendly name, model name and IP into a new Client, so each call
     * gives a separate object.
     */
    private static Client toClient(DmrDevice dev) {
        return new Client(dev.getUdn(), dev.getFriendlyName(), dev.getModelName(), dev.getIp());
    }

    @Override
    protected void onBundleCreate() {
        // The stack is initialised before getInstance() is used to add the observers.
        MTDlnaApi.init(LegoApp.ctx());
        dlna().addDeviceObserver(mDeviceObserver);
        dlna().addDiscoveryObserver(mDiscoveryObserver);
    }

    @Override
    protected void onBundleDestroy() {
        dlna().removeDeviceObserver(mDeviceObserver);
        dlna().removeDiscoveryObserver(mDiscoveryObserver);
        // Listeners still registered are dropped, so they get no further events, even from a post
        // that is still pending.
        mListeners.clear();
    }

    @Override
    public DlnaPublic.IDlnaDevs devs() {
        return mDevs;
    }

    private final DlnaPublic.IDlnaDevs mDevs = new DlnaPublic.IDlnaDevs() {
        @Override
        public void registerListener(DlnaPublic.IDlnaDevsListenerEx listener) {
            AssertEx.logic(null != listener);
            // Registering the same listener twice fails the assertion rather than giving it each
            // event twice.
            AssertEx.logic("duplicated register", !mListeners.contains(listener));
            mListeners.add(listener);
        }

        @Override
        public void unregisterListenerIf(DlnaPublic.IDlnaDevsListenerEx listener) {
            mListeners.remove(listener);
        }

        @Override
        public void search() {
            // The stack's return code is only logged; results arrive through the discovery and
            // device observers.
            int ret = dlna().searchDevice();
            LogEx.i(tag(), "search, ret: " + ret);
        }

        @Override
        public List<Client> devs() {
            List<Client> clients = new ArrayList<Client>();
            // Each call builds a new list of fresh Clients from the stack's devices, asked for
            // with a null SSID and BSSID.
            for (DmrDevice dev : dlna().getDeviceBySsidAndBssid(null, null)) {
                clients.add(toClient(dev));
            }
            return clients;
        }

        @Override
        public void searchDevDesUrl(DlnaPublic.DlnaDiscoverSource source, List<String> descUrls) {
            List<String> hosts = new ArrayList<String>();
            for (String url : descUrls) {
                // Only the host of each URL is used, so port and path are dropped. Two URLs on the
                // same host with different ports lead to one download, and URLs without a host are
                // skipped.
                String host = Uri.parse(url).getHost();
                if (StrUtil.isValidStr(host) && !hosts.contains(host)) {
                    hosts.add(host);
                    int ret = dlna().downloadDeviceDescByIp(host);
                    LogEx.i(tag(), "search desc, source: " + source + ", host: " + host + ", ret: " + ret);
                }
            }
        }
    };

    private interface ListenerCall {
        void call(DlnaPublic.IDlnaDevsListenerEx listener);
    }

    /**
     * Posts to the main thread and calls every listener registered at that time.
     */
    private void notifyListeners(final ListenerCall call) {
        LegoApp.handler().post(new Runnable() {
            @Override
            public void run() {
                // The list is copied when the runnable runs, so a listener may unregister during a
                // callback, and any listener registered between posting and running is included.
                for (DlnaPublic.IDlnaDevsListenerEx listener : new ArrayList<DlnaPublic.IDlnaDevsListenerEx>(mListeners)) {
                    call.call(listener);
                }
            }
        });
    }

    private final DeviceObserver mDeviceObserver = new DeviceObserver() {
        @Override
        public void onDeviceAdded(DmrDevice device) {
            // The Client is built on the observer's thread before posting, so listeners see the
            // device as it was at the time of the event.
            final Client client = toClient(device);
            notifyListeners(new ListenerCall() {
                @Override
                public void call(DlnaPublic.IDlnaDevsListenerEx listener) {
                    // Each listener gets the specific event first and then onDevsChanged.
                    listener.onDevAdded(client);
                    listener.onDevsChanged();
                }
            });
        }

        @Override
        public void onDeviceRemoved(DmrDevice device) {
            final Client client = toClient(device);
            notifyListeners(new ListenerCall() {
                @Override
                public void call(DlnaPublic.IDlnaDevsListenerEx listener) {
                    listener.onDevRemoved(client);
                    listener.onDevsChanged();
                }
            });
        }

        @Override
        public void onDeviceUpdated(DmrDevice device) {
            // Updates carry no Client; listeners only learn that the list changed.
            notifyListeners(new ListenerCall() {
                @Override
                public void call(DlnaPublic.IDlnaDevsListenerEx listener) {
                    listener.onDevsChanged();
                }
            });
        }
    };

    private final DiscoveryObserver mDiscoveryObserver = new DiscoveryObserver() {
        @Override
        public void onSearchStart() {
            notifyListeners(new ListenerCall() {
                @Override
                public void call(DlnaPublic.IDlnaDevsListenerEx listener) {
                    listener.onDevSearchStart();
                }
            });
        }

        @Override
        public void onSearchStop() {
            notifyListeners(new ListenerCall() {
                @Override
                public void call(DlnaPublic.IDlnaDevsListenerEx listener) {
                    listener.onSimulatedDevSearchStop();
                }
            });
        }
    };
}
