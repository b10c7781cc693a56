/*
 * Stand-in for the relay server of the P2P path (not the real server), written from the SDK's
 * SyrerixServerChannel, SyrerixLiveChannel, SyrerixSdcardChannel and AckTracker. The device behind
 * it is the stand-in's own StandInDevice, so forwarding to the device is a call, and the device's
 * answers go back to the app through this server.
 *
 * TCP (JSON text, cmd 0; the app's first empty frame and cmd 100 hellos are taken):
 *   100 {uid, token, domain}           -> 101 {status 200, or 500 when uid or token is empty}
 *   10 {cli*, devTarget, devToken}     -> 13 {status 200 + devIp/devPort/devNatIp/devNatPort (this
 *                                         server's UDP address, the device is reached through it),
 *                                         400 device unknown or offline, 500 too many clients, 401 not registered}
 *   30 {cli*, dev*, devTarget}         -> 31 {status, forwardId (8 chars, new), target}
 *   36 {devTarget}                     -> 37 {status, forwardId (new, for the SD card), target}
 *   52 {devTarget, devToken, status}   -> 53 {target, status 1 online / 0 offline}
 *   301 {target, content}              -> the device acts on content; its answer comes as 301 {target, content}
 *   110 {forwardId} (SD-card channel)  -> 111 {status: 200 for a forwardId of 31 or 37}; then 400..422 {forwardId, ...} as in AP mode,
 *                                         with cmd 8 / cmd 7 frames on this connection
 * UDP on the same port number, frames with the client's forwardId:
 *   text 54 {timerStamp} keepalive     -> echoed back (54 with the same timerStamp), address noted
 *   cmd 101 bind                       -> cmd 102, address noted
 *   cmd 605 acks (u32 LE pkgIds)       -> noted per client
 *   cmd 4 / 6 talk audio               -> counted by the device
 *   live media to the app: cmd 1 video cut in fragments 0xFA, 0xFB.., 0xFC (a frame in one piece
 *   0xFF), cmd 4 audio and cmd 10 G-sensor as 0xFF, pkgIds consecutive, dealFlag 1 + forwardId.
 */
package com.syrerix.standin.device;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class RelayServer {
    /** Payload bytes per UDP fragment of a video frame. */
    static final int UDP_PIECE = 1400;
    /** Clients one device takes at a time (13 answers 500 past it). */
    static final int MAX_CLIENTS = 4;

    private final DeviceStandIn owner;
    private final StandInDevice device;
    private final InetAddress addr;
    private final int portWanted;
    private ServerSocket tcp;
    private DatagramSocket udp;
    private volatile boolean running;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private final AtomicInteger forwardIds = new AtomicInteger();
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();

    RelayServer(DeviceStandIn owner, InetAddress addr, int port) {
        this.owner = owner;
        this.device = owner.device();
        this.addr = addr;
        this.portWanted = port;
    }

    /** Binds TCP and UDP on one port number (for port 0: a free TCP port whose number UDP can take too). */
    void start() throws IOException {
        for (int attempt = 0; ; attempt++) {
            ServerSocket s = new ServerSocket();
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(addr, portWanted));
            try {
                udp = new DatagramSocket(new InetSocketAddress(addr, s.getLocalPort()));
                tcp = s;
                break;
            } catch (IOException e) {
                s.close();
                if (portWanted != 0 || attempt > 20) throw e;
            }
        }
        running = true;
        Thread a = new Thread(this::acceptLoop, "standin-relay-accept");
        a.setDaemon(true);
        a.start();
        Thread u = new Thread(this::udpLoop, "standin-relay-udp");
        u.setDaemon(true);
        u.start();
    }

    void stop() {
        running = false;
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
        udp.close();
        for (Client c : clients) c.close();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = tcp.accept();
                Client c = new Client(s);
                clients.add(c);
                Thread t = new Thread(c, "standin-relay-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    // ------------------------------------------------------------------ UDP

    private void udpLoop() {
        byte[] buf = new byte[64 * 1024];
        while (running) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(p);
            } catch (IOException e) {
                if (!running) return;
                continue;
            }
            Frame f = Frame.decode(p.getData(), p.getOffset(), p.getLength());
            if (f == null) continue;
            Client c = clientOf(f.forward(), p.getSocketAddress());
            if (c == null) {
                count("udpUnknown");
                continue;
            }
            c.udpAddress = p.getSocketAddress();
            switch (f.cmd) {
                case 0: {
                    Map<String, Object> m = f.payload.length > 0 ? Json.parse(f.text()) : null;
                    if (m != null && Integer.valueOf(54).equals(StandInDevice.intOf(m.get("code")))) {
                        count("keepalive");
                        Map<String, Object> r = new LinkedHashMap<>();
                        r.put("code", 54);
                        r.put("timerStamp", m.get("timerStamp"));
                        c.sendUdp(Frame.text(Json.write(r), c.forwardId));
                    }
                    break;
                }
                case 101:
                    count("bind");
                    c.sendUdp(Frame.of(102, new byte[0], c.forwardId));
                    break;
                case 605: {
                    count("ack");
                    ByteBuffer b = ByteBuffer.wrap(f.payload).order(ByteOrder.LITTLE_ENDIAN);
                    while (b.remaining() >= 4) c.acked.add(b.getInt());
                    break;
                }
                case 4:
                case 6:
                    device.takeAudio(f.cmd, f.payload);
                    break;
                default:
                    count("udpOther");
            }
        }
    }

    /** The client a datagram belongs to: by its forwardId, else by the address seen before, else the
     *  newest registered client that has no UDP address yet. */
    private Client clientOf(String forwardId, SocketAddress from) {
        if (forwardId != null) {
            for (Client c : clients) if (forwardId.equals(c.forwardId) || forwardId.equals(c.playbackForwardId)) return c;
        }
        for (Client c : clients) if (from.equals(c.udpAddress)) return c;
        for (int i = clients.size() - 1; i >= 0; i--) {
            Client c = clients.get(i);
            if (c.registered && c.udpAddress == null) return c;
        }
        return null;
    }

    private String newForwardId() {
        return String.format(Locale.US, "%08X", (int) (System.nanoTime() & 0xFFFF0000L) | forwardIds.incrementAndGet());
    }

    private void count(String what) {
        counts.computeIfAbsent(what, k -> new AtomicInteger()).incrementAndGet();
    }

    // ------------------------------------------------------------------ accessors

    public int getPort() {
        return tcp.getLocalPort();
    }

    /** keepalive, bind, ack, register, forward, hello, udpUnknown, ... */
    public int getCount(String what) {
        AtomicInteger n = counts.get(what);
        return n == null ? 0 : n.get();
    }

    /** Every pkgId the clients have acked (cmd 605). */
    public Set<Integer> getAckedIds() {
        Set<Integer> all = ConcurrentHashMap.newKeySet();
        for (Client c : clients) all.addAll(c.acked);
        return all;
    }

    /** The uids registered (100) on the open connections. */
    public List<String> getRegisteredUids() {
        List<String> out = new ArrayList<>();
        for (Client c : clients) if (c.registered) out.add(c.uid);
        return out;
    }

    /** The forwardIds handed out (31 and 37) on the open connections. */
    public List<String> getForwardIds() {
        List<String> out = new ArrayList<>();
        for (Client c : clients) {
            if (c.forwardId != null) out.add(c.forwardId);
            if (c.playbackForwardId != null) out.add(c.playbackForwardId);
        }
        return out;
    }

    /** Packets of live media sent over UDP. */
    public int getUdpPacketsSent() {
        int n = 0;
        for (Client c : clients) n += c.pkgId.get();
        return n;
    }

    // ------------------------------------------------------------------ one TCP client

    private final class Client implements Runnable, Link {
        private final Socket socket;
        private final OutputStream out;
        private volatile boolean open = true;
        volatile boolean registered;
        volatile String uid;
        volatile boolean paired;
        volatile String forwardId;
        volatile String playbackForwardId;
        volatile boolean sdChannel;
        volatile SocketAddress udpAddress;
        final Set<Integer> acked = ConcurrentHashMap.newKeySet();
        final AtomicInteger pkgId = new AtomicInteger();

        Client(Socket socket) throws IOException {
            this.socket = socket;
            socket.setTcpNoDelay(true);
            out = new BufferedOutputStream(socket.getOutputStream(), 16 * 1024);
        }

        @Override
        public void run() {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
                while (open) {
                    Frame f = Frame.read(in);
                    if (f.cmd == 100) {
                        count("hello");
                    } else if (f.cmd == 0 && f.payload.length > 0) {
                        json(Json.parse(f.text()));
                    }
                }
            } catch (IOException ignored) {
                // the app went away
            } finally {
                close();
            }
        }

        @SuppressWarnings("unchecked")
        private void json(Map<String, Object> m) {
            if (m == null) return;
            Integer code = StandInDevice.intOf(m.get("code"));
            if (code == null) return;
            Object target = m.get("devTarget");
            boolean known = device.getDevId().equals(target);
            boolean reachable = known && device.isOnline();
            Map<String, Object> r = new LinkedHashMap<>();
            switch (code) {
                case 100: {
                    count("register");
                    Object u = m.get("uid"), t = m.get("token");
                    boolean ok = u instanceof String && !((String) u).isEmpty() && t instanceof String && !((String) t).isEmpty();
                    if (ok) {
                        registered = true;
                        uid = (String) u;
                    }
                    r.put("code", 101);
                    r.put("status", ok ? 200 : 500);
                    break;
                }
                case 10: {
                    int status;
                    if (!registered) status = 401;
                    else if (!reachable) status = 400;
                    else if (!paired && pairedClients() >= MAX_CLIENTS) status = 500;
                    else status = 200;
                    r.put("code", 13);
                    r.put("status", status);
                    if (status == 200) {
                        paired = true;
                        r.put("devIp", addr.getHostAddress());
                        r.put("devPort", udp.getLocalPort());
                        r.put("devNatIp", addr.getHostAddress());
                        r.put("devNatPort", udp.getLocalPort());
                    }
                    break;
                }
                case 30:
                    r.put("code", 31);
                    r.put("status", registered && reachable ? 200 : 400);
                    if (registered && reachable) {
                        forwardId = newForwardId();
                        r.put("forwardId", forwardId);
                    }
                    r.put("target", target);
                    break;
                case 36:
                    r.put("code", 37);
                    r.put("status", registered && reachable ? 200 : 400);
                    if (registered && reachable) {
                        playbackForwardId = newForwardId();
                        r.put("forwardId", playbackForwardId);
                    }
                    r.put("target", target);
                    break;
                case 52:
                    r.put("code", 53);
                    r.put("target", target);
                    r.put("status", reachable ? 1 : 0);
                    break;
                case 301: {
                    Object content = m.get("content");
                    if (!(content instanceof Map) || !device.getDevId().equals(m.get("target")) || !device.isOnline()) {
                        count("forwardLost");
                        return;
                    }
                    count("forward");
                    device.command((Map<String, Object>) content, this);
                    return;
                }
                case 110: {
                    Object id = m.get("forwardId");
                    boolean ok = false;
                    for (Client c : clients) ok |= id != null && (id.equals(c.forwardId) || id.equals(c.playbackForwardId));
                    sdChannel = ok;
                    r.put("code", 111);
                    r.put("status", ok ? 200 : 404);
                    break;
                }
                default:
                    if (code >= 400 && code < 500 && sdChannel) {
                        device.sdcard(m, this);
                    } else {
                        count("unknownCode");
                    }
                    return;
            }
            message(r);
        }

        private int pairedClients() {
            int n = 0;
            for (Client c : clients) if (c.paired) n++;
            return n;
        }

        @Override
        public void deviceMessage(Map<String, Object> content) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", 301);
            m.put("target", device.getDevId());
            m.put("content", content);
            message(m);
        }

        @Override
        public void message(Map<String, Object> msg) {
            send(Frame.text(Json.write(msg), null));
        }

        /**
         * Live media go over UDP to the address the client's keepalives came from; one unit at a
         * time, so the pkgIds of a frame's fragments run on without a gap.
         */
        @Override
        public synchronized void media(int cmd, byte[] data) {
            if (udpAddress == null) return;
            if (data.length <= UDP_PIECE) {
                Frame f = Frame.of(cmd, data, forwardId);
                f.msgFlag = Frame.SINGLE;
                f.pkgId = pkgId.getAndIncrement();
                sendUdp(f);
                return;
            }
            for (int off = 0; off < data.length; off += UDP_PIECE) {
                int end = Math.min(data.length, off + UDP_PIECE);
                Frame f = Frame.of(cmd, Arrays.copyOfRange(data, off, end), forwardId);
                f.msgFlag = off == 0 ? Frame.FRAG_START : end == data.length ? Frame.FRAG_END : Frame.FRAG_MIDDLE;
                f.pkgId = pkgId.getAndIncrement();
                sendUdp(f);
            }
        }

        /** SD-card data go on this TCP connection, as on the AP channel. */
        @Override
        public void data(int cmd, byte[] chunk) {
            send(Frame.of(cmd, chunk, null));
        }

        void sendUdp(Frame f) {
            SocketAddress to = udpAddress;
            if (to == null || !open) return;
            byte[] b = f.encode();
            try {
                udp.send(new DatagramPacket(b, b.length, to));
            } catch (IOException ignored) {
                // a lost datagram is what the acks are for
            }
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

        void close() {
            if (!open) return;
            open = false;
            device.endLink(this);
            clients.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
