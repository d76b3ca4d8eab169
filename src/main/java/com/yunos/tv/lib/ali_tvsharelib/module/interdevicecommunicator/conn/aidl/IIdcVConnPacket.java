package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl;

/**
 * A packet sent to one module of the device over the inter-device link's virtual connection.
 * The sender calls pre_encode, then length, then encode into a buffer of that length; the
 * receiver calls decode with the bytes it got.
 */
public interface IIdcVConnPacket {
    void pre_encode();

    int length();

    void encode(byte[] bytes);

    boolean decode(byte[] bytes);

    /**
     * Base that packet classes extend.
     */
    abstract class Stub implements IIdcVConnPacket {
    }
}
