/*
 * Login response encoded as the result code, three device strings through writeStr, then a
 * count-prefixed list of module names. decodeParams reads the same fields in the same order.
 */
package com.tmalltv.tv.lib.ali_tvidclib.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's answer to a login: 0 is accepted. It also tells who the device is and which of
 * its modules are online.
 */
public class IdcPacket_LoginResp extends BaseIdcPacket {
    public static final int RESULT_OK = 0;

    public int mResult;
    public String mDevUuid;
    public String mDevName;
    public String mDevModel;
    public List<String> mOnlineModules = new ArrayList<String>();

    public IdcPacket_LoginResp() {
        super(IdcPacketFactory.TYPE_LOGIN_RESP);
    }

    @Override
    protected void encodeParams(DataOutputStream out) throws IOException {
        out.writeInt(mResult);
        writeStr(out, mDevUuid);
        writeStr(out, mDevName);
        writeStr(out, mDevModel);
        // The int count tells the decoder how many strings follow; mOnlineModules must be non-null
        // when encoding, since size() is called on it.
        out.writeInt(mOnlineModules.size());
        for (String module : mOnlineModules) {
            writeStr(out, module);
        }
    }

    @Override
    protected void decodeParams(DataInputStream in) throws IOException {
        mResult = in.readInt();
        // Strings written as null by writeStr come back as empty strings, not null.
        mDevUuid = in.readUTF();
        mDevName = in.readUTF();
        mDevModel = in.readUTF();
        int cnt = in.readInt();
        // A fresh list replaces any earlier contents; a count of zero or below leaves it empty.
        // For example, a count of 2 reads two more UTF strings.
        mOnlineModules = new ArrayList<String>();
        for (int i = 0; i < cnt; i++) {
            mOnlineModules.add(in.readUTF());
        }
    }
}
