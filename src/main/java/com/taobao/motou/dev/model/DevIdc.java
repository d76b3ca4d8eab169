package com.taobao.motou.dev.model;

/**
 * The bridge's view of the inter-device link (IDC). The request and result classes are inner
 * classes, made with {@code new DevIdc().new IdcCmdPackageScreenShotReq()}.
 */
public class DevIdc {
    public enum IdcDevType {
        LAN,
        WAN,
    }

    /**
     * The device at the other end of the established link.
     */
    public class IdcInfo {
        public String mDevAddr;
        public String mDevUuid;
        public String mDevName;
        public String mDevModel;
        public IdcDevType mDevType;

        public boolean checkType(IdcDevType type) {
            return mDevType == type;
        }

        @Override
        public String toString() {
            return "[" + mDevName + ", " + mDevAddr + ", " + mDevUuid + ", " + mDevModel + ", " + mDevType + "]";
        }
    }

    /**
     * A screenshot request: target size (0 keeps the screen size), compression quality 0..100,
     * and the request id, set when it is sent. extra is free for the caller and comes back with
     * the answer.
     */
    public class IdcCmdPackageScreenShotReq {
        public int mResizeW;
        public int mResizeH;
        public int mCompressQuality;
        public int mCmdReqID;
        public String extra;
    }

    /**
     * Base of the answers to a command.
     */
    public class IdcCmdPackageReqResult {
    }

    /**
     * A screenshot. The link carries the image bytes itself ("triple way"); an answer without
     * bytes would name a URL to fetch the image from, which this link never does.
     */
    public class IdcCmdScreenShotReqResult extends IdcCmdPackageReqResult {
        public byte[] mImgData;

        public IdcCmdScreenShotReqResult(byte[] imgData) {
            mImgData = imgData;
        }

        /**
         * @return null: the image came as bytes
         */
        public String getImageUrl() {
            return null;
        }

        public boolean isTripleWay() {
            return true;
        }
    }
}
