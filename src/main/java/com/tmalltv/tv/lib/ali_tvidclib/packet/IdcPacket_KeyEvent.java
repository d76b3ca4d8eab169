package com.tmalltv.tv.lib.ali_tvidclib.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A remote-control key going down or up on the device. The key code is an Android KeyEvent code.
 */
public class IdcPacket_KeyEvent extends BaseIdcPacket {
    public int mKeyCode;
    public boolean mDown;

    public IdcPacket_KeyEvent() {
        super(IdcPacketFactory.TYPE_KEY_EVENT);
    }

    @Override
    protected void encodeParams(DataOutputStream out) throws IOException {
        out.writeInt(mKeyCode);
        out.writeBoolean(mDown);
    }

    @Override
    protected void decodeParams(DataInputStream in) throws IOException {
        mKeyCode = in.readInt();
        mDown = in.readBoolean();
    }
}
