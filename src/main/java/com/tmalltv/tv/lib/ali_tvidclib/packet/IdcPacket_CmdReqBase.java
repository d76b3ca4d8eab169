package com.tmalltv.tv.lib.ali_tvidclib.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A command sent to the device. The device answers with an IdcPacket_CmdRespBase carrying the
 * same command id and request id.
 */
public class IdcPacket_CmdReqBase extends BaseIdcPacket {
    private final int mCmdId;
    /** Set by the sender; unique per link. */
    public int mCmdReqID;

    public IdcPacket_CmdReqBase(int cmdId) {
        super(IdcPacketFactory.TYPE_CMD_REQ);
        mCmdId = cmdId;
    }

    public int getCmdId() {
        return mCmdId;
    }

    @Override
    protected void encodeParams(DataOutputStream out) throws IOException {
        out.writeInt(mCmdId);
        out.writeInt(mCmdReqID);
        encodeCmdParams(out);
    }

    @Override
    protected void decodeParams(DataInputStream in) throws IOException {
        // the command id was read by the factory
        mCmdReqID = in.readInt();
        decodeCmdParams(in);
    }

    protected void encodeCmdParams(DataOutputStream out) throws IOException {
    }

    protected void decodeCmdParams(DataInputStream in) throws IOException {
    }
}
