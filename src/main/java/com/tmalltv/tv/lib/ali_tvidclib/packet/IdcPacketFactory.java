package com.tmalltv.tv.lib.ali_tvidclib.packet;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Packet types of the inter-device link and the classes that carry them.
 */
public class IdcPacketFactory {
    public static final int TYPE_LOGIN_REQ = 1;
    public static final int TYPE_LOGIN_RESP = 2;
    public static final int TYPE_HEARTBEAT = 3;
    public static final int TYPE_CMD_REQ = 4;
    public static final int TYPE_CMD_RESP = 5;
    public static final int TYPE_KEY_EVENT = 6;
    public static final int TYPE_VCONN_DATA = 7;

    /** Command ids carried by TYPE_CMD_REQ / TYPE_CMD_RESP. */
    public static final int CMD_SCREENSHOT = 1;

    /**
     * Creates the packet object for a type read from the wire. For commands, the command id that
     * follows the type is read here to pick the class.
     */
    static BaseIdcPacket create(int type, DataInputStream in) throws IOException {
        switch (type) {
            case TYPE_LOGIN_REQ:
                return new IdcPacket_LoginReq();
            case TYPE_LOGIN_RESP:
                return new IdcPacket_LoginResp();
            case TYPE_HEARTBEAT:
                return new IdcPacket_Heartbeat();
            case TYPE_KEY_EVENT:
                return new IdcPacket_KeyEvent();
            case TYPE_VCONN_DATA:
                return new IdcPacket_VConnData();
            case TYPE_CMD_REQ: {
                int cmd = in.readInt();
                return CMD_SCREENSHOT == cmd ? new IdcPacket_Cmd_ScreenShot_Req() : new IdcPacket_CmdReqBase(cmd);
            }
            case TYPE_CMD_RESP: {
                int cmd = in.readInt();
                return CMD_SCREENSHOT == cmd ? new IdcPacket_Cmd_ScreenShot_Resp() : new IdcPacket_CmdRespBase(cmd);
            }
            default:
                return null;
        }
    }
}
