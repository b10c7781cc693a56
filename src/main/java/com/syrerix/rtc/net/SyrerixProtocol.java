/*
 * Models one message of the device UDP protocol and turns it into bytes. Factory methods fill the
 * header fields for raw, text, bind, hello, ping and ack-list messages. encode writes these fields
 * in a fixed little-endian layout followed by the payload. compareTo orders messages by pkgId so
 * they can be kept sorted by package id.
 */
package com.syrerix.rtc.net;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 对芯片UDP协议关键字段封装
 */
final public class SyrerixProtocol implements Comparable {

    /**
     * Header fields in wire order; encode writes them as 4+2+1+1 bytes, then forwardId, then a
     * 4-byte pkgId, then the payload.
     */
    public int payloadLen;
    public short cmd;
    public byte msgFlag;
    public byte dealFlag;
    /**
     * encode writes this array as it is, so its length sets the header size; the defaults and an
     * 8-character ASCII id give 8 bytes, a 20-byte header in all.
     */
    public byte[] forwardId;
    public int pkgId;
    public byte[] payload;

    /**
     * Not part of the encoded bytes.
     */
    public InetSocketAddress remoteAddress;

    /**
     * Gives an empty payload, zero header fields and an 8-byte forward id of zero bytes.
     */
    public SyrerixProtocol() {
        String rs = "00000000";
        byte[] bytes = rs.getBytes();
        this.payload = new byte[0];
        this.cmd = 0;
        this.payloadLen = 0;
        this.msgFlag = 0;
        this.dealFlag = 0;
        this.forwardId = new byte[8];
        this.pkgId = 0;
    }

    /**
     * A null or empty forwardId sets dealFlag 0 and the eight-character default id; otherwise it
     * sets dealFlag 1 and the id's bytes.
     */
    public static SyrerixProtocol createRaw(byte[] data, String forwardId, int msgId, short cmd) {

        SyrerixProtocol protocol = new SyrerixProtocol();
        protocol.cmd = cmd;
        // payloadLen comes from the array itself, so it matches what encode writes.
        protocol.payloadLen = data.length;
        protocol.msgFlag = 0;

        if (forwardId == null || forwardId.isEmpty()) {
            protocol.dealFlag = 0;
            protocol.forwardId = "00000000".getBytes();
        } else {
            protocol.dealFlag = 1;
            protocol.forwardId = forwardId.getBytes();
        }

        int rs = msgId;
        protocol.pkgId = rs;
        protocol.payload = data;

        return protocol;
    }

    /**
     * payloadLen counts UTF-8 bytes, not characters; for example, "é" gives 2.
     */
    public static SyrerixProtocol createText(String text, String forwardId) {

        SyrerixProtocol protocol = new SyrerixProtocol();
        protocol.cmd = 0;
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        protocol.payloadLen = bytes.length;
        protocol.msgFlag = 0;
        if (forwardId == null || forwardId.isEmpty()) {
            protocol.dealFlag = 0;
            protocol.forwardId = "00000000".getBytes();
        } else {
            protocol.dealFlag = 1;
            protocol.forwardId = forwardId.getBytes();
        }

        protocol.pkgId = 0;
        protocol.payload = bytes;

        return protocol;
    }

    /**
     * An empty-payload message with command 0x65, following the same forward id rules as
     * createRaw.
     */
    public static SyrerixProtocol createBind(String forwardId) {

        SyrerixProtocol protocol = new SyrerixProtocol();
        protocol.cmd = 0x65;
        protocol.payloadLen = 0;
        protocol.msgFlag = 0;
        if (forwardId == null || forwardId.isEmpty()) {
            protocol.dealFlag = 0;
            protocol.forwardId = "00000000".getBytes();
        } else {
            protocol.dealFlag = 1;
            protocol.forwardId = forwardId.getBytes();
        }

        protocol.pkgId = 0;
        protocol.payload = new byte[0];
        return protocol;
    }

    /**
     * 创建hello握手包
     */
    public static SyrerixProtocol createHello() {
        // Always uses dealFlag 0 and the default id, since it takes no forward id.
        SyrerixProtocol protocol = new SyrerixProtocol();
        protocol.payloadLen = 0;
        protocol.cmd = 0x64;
        protocol.msgFlag = 0;
        protocol.dealFlag = 0;
        String forwardIdStr = "00000000";
        byte[] forwardIdBytes = forwardIdStr.getBytes();
        protocol.forwardId = forwardIdBytes;

        protocol.pkgId = 0;
        protocol.payload = new byte[0];
        return protocol;
    }

    /**
     * 创建心跳包
     */
    public static SyrerixProtocol createPing() {

        // Command 0x66 with an empty payload and the default id.
        SyrerixProtocol protocol = new SyrerixProtocol();
        protocol.cmd = 0x66;
        protocol.payloadLen = 0;
        protocol.msgFlag = 0;
        protocol.dealFlag = 0;
        protocol.forwardId = "00000000".getBytes();;

        protocol.pkgId = 0;
        protocol.payload = new byte[0];
        return protocol;
    }

    /**
     * Each id becomes a 4-byte little-endian int in list order; for example, ids 3 and 7 give an
     * 8-byte payload.
     */
    public static SyrerixProtocol createAckList(String forwardID, ArrayList<Integer> list) {
        SyrerixProtocol protocol = new SyrerixProtocol();
        protocol.payloadLen = list.size() * 4;
        protocol.cmd = 0x025D;
        protocol.msgFlag = 0;

        if (forwardID == null || forwardID.isEmpty()) {
            protocol.dealFlag = 0;
            protocol.forwardId = "00000000".getBytes();
        } else {
            protocol.dealFlag = 1;

            // Here, unlike the other factories, an id that is not 8 characters long falls back to
            // the default id while dealFlag stays 1.
            if (8 != forwardID.length()) {
                protocol.forwardId = "00000000".getBytes();

            } else {
                protocol.forwardId = forwardID.getBytes();

            }
        }

        protocol.pkgId = 0;

        // The heap buffer has exactly payloadLen capacity and is filled exactly, so array() holds
        // just the written ids; an empty list gives an empty payload.
        ByteBuf buf = Unpooled.buffer(protocol.payloadLen);

        for (int id : list) {
            buf.writeIntLE(id);
        }
        protocol.payload = buf.array();
        return protocol;
    }

    public static ByteBuf encode(SyrerixProtocol msg) {

        // Starts at 2 KB and grows if a payload needs more room.
        ByteBuf buf = Unpooled.buffer(2 * 1024);
        buf.writeIntLE(msg.payloadLen);
        buf.writeShortLE(msg.cmd);
        buf.writeByte(msg.msgFlag);
        buf.writeByte(msg.dealFlag);
        buf.writeBytes(msg.forwardId);
        buf.writeIntLE(msg.pkgId);
        buf.writeBytes(msg.payload);
        return buf;
    }

    /**
     * 在作为节点对象使用时，通过该方法定义节点的大小优先级（id越小，被认为越小）
     */
    @Override
    public final int compareTo(Object o) {

        // A positive result means this message sorts later; for example, pkgId 9 against 5 gives
        // 4. Any other type throws ClassCastException.
        SyrerixProtocol p = (SyrerixProtocol) o;
        return pkgId - p.pkgId;
    }

    @Override
    public final String toString() {
        String rs = "payloadLen:%d,cmd:%d,msgFlag:0x%02x,dealFlag:0x%02x,forwardId:%s,pkgId:%d";
        // Formats with the default locale and decodes forwardId with the platform charset.
        String str = String.format(Locale.getDefault(),"SyrerixProtocol:" + rs, payloadLen, cmd, msgFlag, dealFlag, new String(forwardId), pkgId);
        return str;
    }
}
