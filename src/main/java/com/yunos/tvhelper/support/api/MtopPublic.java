/*
 * Defines the shared contract for mtop requests: gateway host constants, the request and response
 * data interface, error and data-source enums, the result listener, and the IMtoper service that
 * sends, tracks and cancels requests. Concrete requests extend MtopBaseReq and declare API_NAME
 * and VERSION fields, which the base class reads reflectively. TvhMtopReq also captures system
 * info at construction. Results come back through an IMtopListener, which IMtoper also accepts as
 * a key for pending checks and cancellation.
 */
package com.yunos.tvhelper.support.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.ReflectUtil;

import java.io.Serializable;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopPublic {

    public static final String MTOP_INSTANCE_ID = "INNER";

    public static final String TAO_ONLINE = "acs.m.taobao.com";
    public static final String TAO_PREPARE = "acs.wapa.taobao.com";
    public static final String TAO_DAILY = "acs.waptest.taobao.com";

    public static final String YOUKU_ONLINE = "acs.youku.com";
    public static final String YOUKU_PREPARE = "pre-acs.youku.com";
    public static final String YOUKU_DAILY = "daily-acs.youku.com";

    public interface IMtopDo extends Serializable, IMTOPDataObject {

        boolean checkValidMtopDo();

    }

    public interface ITvhSysinfo {

        Object getTvhSysinfo();

    }

    /**
     * 错误码说明：
     * 以 ERR_MTOP_ 开头的错误码，是指底层错误码
     *
     * 以 ERR_TVH_ 开头的错误码，是指业务层错误码
     */
    public enum MtopErr {

        // 网络异常
        ERR_MTOP_NETWORK,
        // session 过期
        ERR_MTOP_SESSSION_INVALID,
        // 没有操作权限
        ERR_MTOP_API_LOCKED,
        // 未定义错误
        ERR_MTOP_UNDEFINE,
        // mtop sdk 错误
        ERR_MTOP_SDK,
        // 非法签名
        ERR_MTOP_ILLEGAL_SIGN,
        // 长时间未访问，自动登出
        ERR_MTOP_EXPIRED,
        // 服务端系统错误
        ERR_MTOP_SYS,
        // 41X错误
        ERR_MTOP_41X,

        // 返回的结果数据无效
        ERR_TVH_INVALID_RESP,
        // 未定义的错误
        ERR_TVH_UNDEFINE
    }

    /**
     * 数据来源
     */
    public enum MtopDataSource {

        // 网络
        NETWORK,

        // 缓存
        CACHE
    }

    public interface IMtopListener<T extends IMtopDo> {

        void onMtopSucc(MtopBaseReq req, @NonNull T resp, MtopDataSource dataSrc);

        void onMtopFailed(MtopBaseReq req, MtopErr err);

    }

    public abstract static class MtopBaseReq implements IMtopDo {

        /**
         * Caller-supplied attachments carried with the request; null until _setAtt is called.
         */
        private Object[] mAtts;

        public final String _getApiName() {

            try {
                // Looks up a field named API_NAME on the runtime subclass; a subclass lacking it
                // makes this throw a RuntimeException wrapping NoSuchFieldException.
                return ReflectUtil.getString(this, this.getClass(), "API_NAME");

            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);

            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);
            }
        }

        public final String _getApiVer() {

            try {
                return ReflectUtil.getString(this, this.getClass(), "VERSION");

            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);

            } catch (NoSuchFieldException e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Requests are uncached unless a subclass overrides this; the empty cache key pairs with
         * that default.
         */
        public boolean _needCache() {
            return false;
        }

        public String _getCacheKey() {
            return "";
        }

        public void _setAtt(Object... atts) {
            AssertEx.logic(null != atts);
            mAtts = atts;
        }

        /**
         * After _setAtt(a, b), _getAttAt(1) returns b; calling before _setAtt, or with an index
         * outside 0 to length-1, fails the assertions.
         */
        public Object _getAttAt(int idx) {
            AssertEx.logic(null != mAtts);
            AssertEx.logic(idx >= 0 && idx < mAtts.length);
            return mAtts[idx];
        }
    }

    public static abstract class TvhMtopReq extends MtopBaseReq {

        public Object systemInfo;

        public TvhMtopReq() {
            // Runs in every subclass constructor, so the support API must already be available
            // before any such request is built.
            systemInfo = SupportApiBu.api().tvhSysinfo().getTvhSysinfo();
        }
    }

    public interface IMtoper {

        int sendReq(MtopBaseReq req, Class<? extends IMtopDo> respClz, final IMtopListener<? extends IMtopDo> lsn);

        /**
         * Pending checks and cancellation take either a listener or an int id; YkToken keys by
         * listener, so these checks only work if each logical request keeps one listener instance.
         */
        boolean isPendingReq(final IMtopListener<? extends IMtopDo> lsn);

        boolean isPendingReq(int reqId);

        @Nullable
        <T extends IMtopDo> T tryGetCachedResp(MtopBaseReq req, Class<T> respClz, @Nullable IMtopListener<T> lsn);

        void cancelReqIf(final IMtopListener<? extends IMtopDo> lsn);

        void cancelReqIf(int reqId);
    }
}
