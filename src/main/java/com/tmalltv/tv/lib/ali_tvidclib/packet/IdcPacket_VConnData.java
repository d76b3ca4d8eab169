package com.tmalltv.tv.lib.ali_tvidclib.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Bytes of a module's virtual connection, either way: the module's name, then its data.
 */
public class IdcPacket_VConnData extends BaseIdcPacket {
    public String mModule;
    public byte[] mData;

    public IdcPacket_VConnData() {
        super(IdcPacketFactory.TYPE_VCONN_DATA);
    }

    @Override
    protected void encodeParams(DataOutputStream out) throws IOException {
        writeStr(out, mModule);
        writeBytes(out, mData);
    }

    @Override
    protected void decodeParams(DataInputStream in) throws IOException {
        mModule = in.readUTF();
        mData = readBytes(in);
    }
}
