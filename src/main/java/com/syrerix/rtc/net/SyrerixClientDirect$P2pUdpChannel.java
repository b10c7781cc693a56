/*
 * Builds the pipeline for each direct-connect TCP channel: the same 20-byte little-endian framing,
 * packet decoder and encoder as the AP channel, ending with a P2pUdpChannelHandler bound to one
 * shared DirectConnectState. This pipeline adds no idle-state handler.
 */
package com.syrerix.rtc.net;

import app.device.command.SdkLog;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.MessageToByteEncoder;

import java.nio.ByteOrder;
import java.util.List;

class SyrerixClientDirect$P2pUdpChannel extends ChannelInitializer<SocketChannel> {
    /**
     * The same state object is handed to the handler of every channel this initializer builds.
     */
    final DirectConnectState listenerWeakReference;

    SyrerixClientDirect$P2pUdpChannel(DirectConnectState listenerWeakReference) {
        this.listenerWeakReference = listenerWeakReference;
    }

    @Override
    public void initChannel(SocketChannel socketChannel) {
        ChannelPipeline pipeline = socketChannel.pipeline();
        // Frame length is the first 4 little-endian bytes plus 20, so payloads above 8072 bytes
        // exceed the 8092 limit and fail at once.
        LengthFieldBasedFrameDecoder decoder_length = new LengthFieldBasedFrameDecoder(ByteOrder.LITTLE_ENDIAN,
                8092, 0, 4, 16, 0, true);//长度字节3-0
        pipeline.addLast(decoder_length);
        pipeline.addLast(new ByteToMessageDecoder() {
            @Override
            public void decode(ChannelHandlerContext ctx, ByteBuf byteBuf, List<Object> out) {
                SyrerixProtocol protoBean = new SyrerixProtocol();
                try {
                    protoBean.payloadLen = byteBuf.readIntLE();
                    protoBean.cmd = byteBuf.readShortLE();
                    protoBean.msgFlag = byteBuf.readByte();
                    protoBean.dealFlag = byteBuf.readByte();
                    byte[] forwardId = new byte[8];
                    byteBuf.readBytes(forwardId);
                    protoBean.forwardId = forwardId;
                    protoBean.pkgId = byteBuf.readIntLE();
                    byte[] payload = new byte[protoBean.payloadLen];
                    byteBuf.readBytes(payload);
                    protoBean.payload = payload;
                    out.add(protoBean);
                } catch (IndexOutOfBoundsException e) {
                    SdkLog.error(("tcp protocol decoder: " + e.getMessage()));
                    byteBuf.clear();
                }
            }
        });
        pipeline.addLast(new MessageToByteEncoder<SyrerixProtocol>() {
            @Override
            public void encode(ChannelHandlerContext ctx, SyrerixProtocol protoBean, ByteBuf byteBuf) {
                // payloadLen has to match the payload array and forwardId has to be 8 bytes for
                // the peer to find frame boundaries.
                byteBuf.writeIntLE(protoBean.payloadLen);
                byteBuf.writeShortLE(protoBean.cmd);
                byteBuf.writeByte(protoBean.msgFlag);
                byteBuf.writeByte(protoBean.dealFlag);
                byteBuf.writeBytes(protoBean.forwardId);
                byteBuf.writeIntLE(protoBean.pkgId);
                byteBuf.writeBytes(protoBean.payload);
            }
        });
        // Last in line so it receives decoded SyrerixProtocol objects, after the encoder for outbound
        // writes.
        pipeline.addLast("DirectChannel", new SyrerixClientDirect$P2pUdpChannelHandler(listenerWeakReference));
    }
}
