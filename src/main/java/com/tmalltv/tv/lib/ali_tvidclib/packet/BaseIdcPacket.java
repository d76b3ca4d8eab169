package com.tmalltv.tv.lib.ali_tvidclib.packet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A packet of the inter-device link. On the wire each packet is one frame: a 4-byte big-endian
 * body length, then the body, which starts with the 4-byte packet type followed by the packet's
 * own fields.
 */
public abstract class BaseIdcPacket {
    /** Largest body accepted from the peer; a screenshot fits well below it. */
    public static final int MAX_BODY_LEN = 16 * 1024 * 1024;

    private final int mPacketType;

    protected BaseIdcPacket(int packetType) {
        mPacketType = packetType;
    }

    public int getPacketType() {
        return mPacketType;
    }

    protected abstract void encodeParams(DataOutputStream out) throws IOException;

    protected abstract void decodeParams(DataInputStream in) throws IOException;

    /**
     * @return the whole frame, length prefix included
     */
    public byte[] encode() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeInt(mPacketType);
        encodeParams(out);
        out.flush();

        ByteArrayOutputStream frame = new ByteArrayOutputStream(body.size() + 4);
        DataOutputStream fout = new DataOutputStream(frame);
        fout.writeInt(body.size());
        body.writeTo(fout);
        fout.flush();
        return frame.toByteArray();
    }

    /**
     * Reads one frame. Blocks until a whole frame is there.
     *
     * @return the decoded packet, or null for a packet type this side does not know (the frame is
     * consumed either way)
     */
    public static BaseIdcPacket readPacket(DataInputStream in) throws IOException {
        int len = in.readInt();
        if (len < 4 || len > MAX_BODY_LEN) {
            throw new IOException("invalid idc frame length: " + len);
        }
        byte[] body = new byte[len];
        in.readFully(body);
        DataInputStream bin = new DataInputStream(new java.io.ByteArrayInputStream(body));
        int type = bin.readInt();
        BaseIdcPacket pkt = IdcPacketFactory.create(type, bin);
        if (pkt != null) {
            pkt.decodeParams(bin);
        }
        return pkt;
    }

    protected static void writeStr(DataOutputStream out, String str) throws IOException {
        out.writeUTF(null == str ? "" : str);
    }

    protected static void writeBytes(DataOutputStream out, byte[] data) throws IOException {
        if (null == data) {
            out.writeInt(-1);
        } else {
            out.writeInt(data.length);
            out.write(data);
        }
    }

    protected static byte[] readBytes(DataInputStream in) throws IOException {
        int len = in.readInt();
        if (len < 0) {
            return null;
        }
        if (len > MAX_BODY_LEN) {
            throw new IOException("invalid idc data length: " + len);
        }
        byte[] data = new byte[len];
        in.readFully(data);
        return data;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[type " + mPacketType + "]";
    }
}
