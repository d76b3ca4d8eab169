package com.tmalltv.tv.lib.ali_tvidclib.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The device's answer to a command. mResult 0 is success; a command the device does not know is
 * answered with RESULT_UNSUPPORTED.
 */
public class IdcPacket_CmdRespBase extends BaseIdcPacket {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_UNSUPPORTED = 2;

    private final int mCmdId;
    public int mCmdReqID;
    public int mResult;

    public IdcPacket_CmdRespBase(int cmdId) {
        super(IdcPacketFactory.TYPE_CMD_RESP);
        mCmdId = cmdId;
    }

    public int getCmdId() {
        return mCmdId;
    }

    @Override
    protected void encodeParams(DataOutputStream out) throws IOException {
        out.writeInt(mCmdId);
        out.writeInt(mCmdReqID);
        out.writeInt(mResult);
        encodeCmdParams(out);
    }

    @Override
    protected void decodeParams(DataInputStream in) throws IOException {
        // the command id was read by the factory
        mCmdReqID = in.readInt();
        mResult = in.readInt();
        decodeCmdParams(in);
    }

    protected void encodeCmdParams(DataOutputStream out) throws IOException {
    }

    protected void decodeCmdParams(DataInputStream in) throws IOException {
    }
}
