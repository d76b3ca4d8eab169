package com.tmalltv.tv.lib.ali_tvidclib.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Keeps the link alive. The device echoes each one back with the same sequence number.
 */
public class IdcPacket_Heartbeat extends BaseIdcPacket {
    public int mSeq;

    public IdcPacket_Heartbeat() {
        super(IdcPacketFactory.TYPE_HEARTBEAT);
    }

    @Override
    protected void encodeParams(DataOutputStream out) throws IOException {
        out.writeInt(mSeq);
    }

    @Override
    protected void decodeParams(DataInputStream in) throws IOException {
        mSeq = in.readInt();
    }
}
