/*
 * Stand-in for the device (not the real firmware): one TCP connection on its AP port
 * (192.168.169.1:6123 in the app; here the stand-in's loopback port), written from
 * SyrerixApChannel, DeviceSession and SyrerixClientDirect's probe.
 * cmd 114 probe -> cmd 114 with the device JSON; cmd 115 -> cmd 115; JSON 501 login -> 501 status;
 * 500 {sk} -> 500 status; 502 {content} -> the device's command and its 502 answer; 400..422 -> the
 * SD card; cmd 4 / 6 talk audio is counted; cmd 100 hello and cmd 102 pong are counted; after the
 * login the device sends cmd 101 every pingMillis and the app answers cmd 102.
 */
package com.syrerix.standin.device;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class ApConnection implements Link, Runnable {
    private final DeviceStandIn owner;
    private final StandInDevice device;
    private final Socket socket;
    private final OutputStream out;
    private volatile boolean open = true;
    private volatile boolean loggedIn;
    private ScheduledFuture<?> ping;

    ApConnection(DeviceStandIn owner, Socket socket) throws IOException {
        this.owner = owner;
        this.device = owner.device();
        this.socket = socket;
        socket.setTcpNoDelay(true);
        this.out = new BufferedOutputStream(socket.getOutputStream(), 16 * 1024);
    }

    @Override
    public void run() {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
            while (open) handle(Frame.read(in));
        } catch (IOException ignored) {
            // the app went away, or sent a frame past the limit
        } finally {
            close();
        }
    }

    private void handle(Frame f) {
        switch (f.cmd) {
            case 114:
                owner.count("probe");
                send(Frame.of(114, Json.write(device.info()).getBytes(StandardCharsets.UTF_8), null));
                return;
            case 115:
                owner.count("liveStart");
                send(Frame.of(115, new byte[0], null));
                return;
            case 100:
                owner.count("hello");
                return;
            case 101:
                send(Frame.of(102, new byte[0], null));
                return;
            case 102:
                owner.count("pong");
                return;
            case 4:
            case 6:
                device.takeAudio(f.cmd, f.payload);
                return;
            case 0:
                if (f.payload.length > 0) json(Json.parse(f.text()));
                return;
            default:
                owner.count("unknownCmd");
        }
    }

    @SuppressWarnings("unchecked")
    private void json(Map<String, Object> msg) {
        if (msg == null) return;
        Integer code = StandInDevice.intOf(msg.get("code"));
        if (code == null) return;
        if (code == 501) {
            owner.count("login");
            Map<String, Object> r = device.login(msg);
            message(r);
            if (Integer.valueOf(200).equals(r.get("status")) && !loggedIn) {
                loggedIn = true;
                long every = owner.getPingMillis();
                if (every > 0) {
                    ping = owner.scheduler().scheduleAtFixedRate(
                            () -> send(Frame.of(101, new byte[0], null)), every, every, TimeUnit.MILLISECONDS);
                }
            }
        } else if (code == 500) {
            message(device.authorize(msg));
        } else if (code == 502) {
            Object content = msg.get("content");
            if (content instanceof Map) device.command((Map<String, Object>) content, this);
        } else if (code >= 400 && code < 500) {
            device.sdcard(msg, this);
        } else {
            owner.count("unknownCode");
        }
    }

    @Override
    public void deviceMessage(Map<String, Object> content) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 502);
        m.put("content", content);
        message(m);
    }

    @Override
    public void message(Map<String, Object> msg) {
        send(Frame.text(Json.write(msg), null));
    }

    /**
     * Video goes in pieces of at most 8072 bytes; the last piece keeps FF D9 and the 5 trailer
     * bytes together, since the app finds the frame's end only in a piece's last 8 bytes. One unit
     * at a time, so a frame's pieces are not split by another stream's.
     */
    @Override
    public synchronized void media(int cmd, byte[] data) {
        if (cmd != 1 || data.length <= Frame.MAX_TCP_PAYLOAD) {
            data(cmd, data);
            return;
        }
        int off = 0;
        while (off < data.length) {
            int n = Math.min(Frame.MAX_TCP_PAYLOAD, data.length - off);
            int rest = data.length - off - n;
            if (rest > 0 && rest < 7) n -= 7 - rest;
            data(cmd, Arrays.copyOfRange(data, off, off + n));
            off += n;
        }
    }

    @Override
    public void data(int cmd, byte[] chunk) {
        send(Frame.of(cmd, chunk, null));
    }

    private void send(Frame f) {
        if (!open) return;
        try {
            synchronized (out) {
                out.write(f.encode());
                out.flush();
            }
        } catch (IOException e) {
            close();
        }
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    public void close() {
        if (!open) return;
        open = false;
        if (ping != null) ping.cancel(false);
        device.endLink(this);
        owner.forget(this);
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
