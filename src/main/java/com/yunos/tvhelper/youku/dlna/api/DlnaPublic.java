package com.yunos.tvhelper.youku.dlna.api;

import com.youku.multiscreen.Client;

import java.util.List;

/**
 * The device list part of the DLNA module, reached through DlnaApiBu.api().
 */
public class DlnaPublic {
    /**
     * Who asked for a discovery.
     */
    public enum DlnaDiscoverSource {
        RCS,
    }

    /**
     * Called on the main thread.
     */
    public interface IDlnaDevsListenerEx {
        void onDevsChanged();

        void onDevAdded(Client client);

        void onDevRemoved(Client client);

        void onDevSearchStart();

        /**
         * The search window of a search() is over.
         */
        void onSimulatedDevSearchStop();
    }

    public interface IDlnaDevs {
        void registerListener(IDlnaDevsListenerEx listener);

        void unregisterListenerIf(IDlnaDevsListenerEx listener);

        /**
         * Searches the renderers of the current Wi-Fi.
         */
        void search();

        /**
         * The renderers found on the current Wi-Fi, never null.
         */
        List<Client> devs();

        /**
         * Asks the devices behind the description URLs (e.g. "http://ip:7300/mdr/desc.xml") directly.
         */
        void searchDevDesUrl(DlnaDiscoverSource source, List<String> descUrls);
    }

    public interface IDlnaApi {
        IDlnaDevs devs();
    }
}
