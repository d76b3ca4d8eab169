/*
 * Process-wide holder of the device ability list fetched by an mtop query. Each listener is called
 * back at once on registration and again when the query completes; a registration while idle sends
 * the query. The state moves from IDLE to WORKING on sending, then to SUCC with the parsed
 * abilities, or back to IDLE on failure so the next registration retries. Until the state is SUCC
 * every ability check answers true. The single instance is built lazily by getInst, and freeing it
 * asserts that all listeners were unregistered.
 */
package com.yunos.tvhelper.ui.app.devability;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.taobao.motou.dev.bridge.DevBridgeManager;
import com.taobao.motou.dev.bridge.IDeviceBridge;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.mtop.MtopTaAbilitySearchReq;
import com.yunos.tvhelper.ui.app.mtop.MtopTaAbilitySearchResp;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DevAbility {

    private String tag() {
        return LogEx.tag(this);
    }

    private DevAbility() {
        LogEx.i(tag(), "hit");
    }

    private static DevAbility mInst;
    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new DevAbility();
    }

    /**
     * The static field is cleared before closeObj runs, so a getInst call made after that builds a
     * new instance.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            DevAbility inst = mInst;

            mInst = null;
            inst.closeObj();
        }
    }

    /**
     * createInst asserts that no instance exists, so calling it directly after getInst has built
     * one fails the assertion.
     */
    public static DevAbility getInst() {
        if (null == mInst) {
            createInst();
        }

        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");

        // Leftover listeners are logged, joined into one string such as "a;b;", cleared, and
        // reported through a failing logic assertion.
        if (!mListeners.isEmpty()) {
            String itemInfo = "";

            for (UiAppDef.IDevAbilityListener item : mListeners) {
                LogEx.e(tag(), "remain item: " + item);
                itemInfo += item + ";";
            }

            mListeners.clear();
            AssertEx.logic("should unregister all dev ability listener: " + itemInfo, false);
        }
    }

    private IDeviceBridge mDeviceBridge = DevBridgeManager.getInstance().getDeviceBridge();

    private enum Stat {
        IDLE,
        WORKING,
        SUCC
    }

    private Stat mStat = Stat.IDLE;

    private LinkedList<UiAppDef.IDevAbilityListener> mListeners = new LinkedList<>();

    private LinkedList<String> mAbilities = new LinkedList<>();

    public void registerListener(UiAppDef.IDevAbilityListener listener) {
        AssertEx.logic(null != listener);
        // A listener may be registered only once; the immediate callback lets it read the current
        // answer, which is "supported" for every ability until the query succeeds.
        AssertEx.logic("duplicated register", !mListeners.contains(listener));

        mListeners.add(listener);
        listener.onDevAbilityUpdated();

        // The query is sent from IDLE only: once at the first registration, again after a failure.
        if (Stat.IDLE == mStat) {
            mStat = Stat.WORKING;
            SupportApiBu.api().mtop().sendReq(new MtopTaAbilitySearchReq(), MtopTaAbilitySearchResp.class, mMtopListener);
        }
    }

    public void unregisterListenerIf(UiAppDef.IDevAbilityListener listener) {
        AssertEx.logic(null != listener);
        // Removing a listener that is not registered does nothing.
        mListeners.remove(listener);
    }

    public boolean hasAbility(String ability) {
        AssertEx.logic(StrUtil.isValidStr(ability));

        // While idle, working or after a failure, every ability is reported supported; after
        // success only names in the returned list count.
        if (Stat.SUCC != mStat) {
            return true; // default treat as support ability
        }

        return mAbilities.contains(ability);
    }

    public List<String> getAbilities() {
        // Read-only view of the live list, so later additions show through it; it is empty until
        // the query succeeds.
        return Collections.unmodifiableList(mAbilities);
    }

    private MtopPublic.IMtopListener<MtopTaAbilitySearchResp> mMtopListener =
            new MtopPublic.IMtopListener<MtopTaAbilitySearchResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopTaAbilitySearchResp resp,
                               MtopPublic.MtopDataSource dataSource) {
            // Each handler expects one reply per query sent from IDLE, arriving while the list is
            // still empty.
            AssertEx.logic(mAbilities.isEmpty());
            AssertEx.logic(Stat.WORKING == mStat);
            mStat = Stat.SUCC;

            LogEx.i(tag(), "abilities: " + JSON.toJSONString(resp.supportAbility));
            // Entries that StrUtil.isValidStr rejects are dropped before storing.
            for (String ability : resp.supportAbility) {
                if (StrUtil.isValidStr(ability)) {
                    mAbilities.add(ability);
                }
            }

            notifyUpdated();
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            AssertEx.logic(mAbilities.isEmpty());
            AssertEx.logic(Stat.WORKING == mStat);
            // Returning to IDLE lets the next registerListener send the query again; listeners are
            // still notified.
            mStat = Stat.IDLE;

            notifyUpdated();
        }
    };

    private void notifyUpdated() {
        LogEx.i(tag(), "hit");
        // Iterates over a copy so a listener can register or unregister during its callback
        // without disturbing the loop.
        Object[] items = mListeners.toArray();
        for (Object item : items) {
            ((UiAppDef.IDevAbilityListener)item).onDevAbilityUpdated();
        }
    }

}
