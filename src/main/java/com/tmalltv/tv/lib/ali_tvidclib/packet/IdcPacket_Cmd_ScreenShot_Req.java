package com.tmalltv.tv.lib.ali_tvidclib.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks the device for a picture of its screen. Either a ratio (10000 = original size) or a target
 * width and height is given; quality is the JPEG/PNG compression quality 0..100.
 */
public class IdcPacket_Cmd_ScreenShot_Req extends IdcPacket_CmdReqBase {
    public int mResizeRatio;
    public int mCompressQuality;
    public int mResizeW;
    public int mResizeH;

    public IdcPacket_Cmd_ScreenShot_Req() {
        super(IdcPacketFactory.CMD_SCREENSHOT);
    }

    @Override
    protected void encodeCmdParams(DataOutputStream out) throws IOException {
        out.writeInt(mResizeRatio);
        out.writeInt(mCompressQuality);
        out.writeInt(mResizeW);
        out.writeInt(mResizeH);
    }

    @Override
    protected void decodeCmdParams(DataInputStream in) throws IOException {
        mResizeRatio = in.readInt();
        mCompressQuality = in.readInt();
        mResizeW = in.readInt();
        mResizeH = in.readInt();
    }
}
