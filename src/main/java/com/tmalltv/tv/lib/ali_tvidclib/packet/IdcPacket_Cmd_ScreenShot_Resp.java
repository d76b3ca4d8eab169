package com.tmalltv.tv.lib.ali_tvidclib.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The screenshot: encoded image bytes, or null when the device could not take it.
 */
public class IdcPacket_Cmd_ScreenShot_Resp extends IdcPacket_CmdRespBase {
    public byte[] mImgData;

    public IdcPacket_Cmd_ScreenShot_Resp() {
        super(IdcPacketFactory.CMD_SCREENSHOT);
    }

    @Override
    protected void encodeCmdParams(DataOutputStream out) throws IOException {
        writeBytes(out, mImgData);
    }

    @Override
    protected void decodeCmdParams(DataInputStream in) throws IOException {
        mImgData = readBytes(in);
    }
}
