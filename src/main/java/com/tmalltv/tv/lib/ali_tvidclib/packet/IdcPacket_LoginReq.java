/*
 * Login request carried as two modified-UTF strings: the login type's enum name, then the client
 * name. A null client name goes out as an empty string.
 */
package com.tmalltv.tv.lib.ali_tvidclib.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * First packet the phone sends after the TCP connect.
 */
public class IdcPacket_LoginReq extends BaseIdcPacket {
    public enum IdcLoginType {
        /** an ordinary client session */
        NORMAL,
    }

    /**
     * NORMAL is the default, so a sender that never sets the type still encodes a valid name.
     */
    public IdcLoginType mLoginType = IdcLoginType.NORMAL;
    public String mClientName;

    public IdcPacket_LoginReq() {
        super(IdcPacketFactory.TYPE_LOGIN_REQ);
    }

    @Override
    protected void encodeParams(DataOutputStream out) throws IOException {
        writeStr(out, mLoginType.name());
        writeStr(out, mClientName);
    }

    @Override
    protected void decodeParams(DataInputStream in) throws IOException {
        String type = in.readUTF();
        // An unknown type name from the peer falls back to NORMAL instead of failing, so decoding
        // continues.
        mLoginType = IdcLoginType.NORMAL;
        for (IdcLoginType item : IdcLoginType.values()) {
            if (item.name().equals(type)) {
                mLoginType = item;
            }
        }
        // A client name sent as null by writeStr arrives here as an empty string.
        mClientName = in.readUTF();
    }
}
