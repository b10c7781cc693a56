/*
 * Stand-in for the device (a camera / feeder on its own Wi-Fi AP or the LAN) and for the relay
 * server of the P2P path. It is not the real firmware or server: it is written from the SDK's code
 * in src/main/java (SyrerixProtocol, SyrerixApChannel, DeviceSession, the app.device.command tasks,
 * SyrerixServerChannel, SyrerixLiveChannel, AckTracker, BroadcastReceiveHandler) and answers from
 * what it is sent and its own state (StandInDevice).
 *
 * It listens on one host (127.0.0.1) on the ports it is given (0 = any free one):
 *   AP port     TCP: the device as the app reaches it at 192.168.169.1:6123 (probe, live, SD card);
 *   relay port  TCP and UDP on the same number: the relay server (RelayServer);
 * and sends its JSON every second to UDP host:broadcastPort (11400 in the app; 0 = no broadcast).
 *
 * Main:       java -cp <classes and dependencies> com.syrerix.standin.device.DeviceStandIn
 *                  [host [apPort [relayPort [broadcastPort]]]]      (defaults 127.0.0.1 6123 0 11400)
 * In-process: DeviceStandIn d = new DeviceStandIn("127.0.0.1", 0, 0, 0); d.start();
 *             d.getApPort(), d.getRelayPort(), d.device() (its state), d.relay(), d.count("login"); d.stop();
 */
package com.syrerix.standin.device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class DeviceStandIn {
    private final String host;
    private final int apPortWanted;
    private final int relayPortWanted;
    private final int broadcastPort;
    private final StandInDevice device = new StandInDevice();
    private final Set<ApConnection> connections = ConcurrentHashMap.newKeySet();
    private final Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
    private volatile long pingMillis = 5000;
    private volatile long broadcastMillis = 1000;

    private ServerSocket apServer;
    private RelayServer relay;
    private DatagramSocket broadcastSocket;
    private ScheduledExecutorService scheduler;
    private volatile boolean running;

    /**
     * @param host          address to listen on (127.0.0.1)
     * @param apPort        TCP port of the device's AP side, 0 = any free one
     * @param relayPort     TCP and UDP port of the relay server, 0 = any free one, -1 = no relay
     * @param broadcastPort UDP port the device's JSON is sent to every second, 0 = none
     */
    public DeviceStandIn(String host, int apPort, int relayPort, int broadcastPort) {
        this.host = host;
        this.apPortWanted = apPort;
        this.relayPortWanted = relayPort;
        this.broadcastPort = broadcastPort;
    }

    public synchronized void start() throws IOException {
        if (running) return;
        device.powerOffHook = () -> {
            for (ApConnection c : connections) c.close();
        };
        device.start();
        scheduler = Executors.newScheduledThreadPool(2, r -> {
            Thread t = new Thread(r, "standin-timer");
            t.setDaemon(true);
            return t;
        });
        InetAddress addr = InetAddress.getByName(host);
        apServer = new ServerSocket();
        apServer.setReuseAddress(true);
        apServer.bind(new InetSocketAddress(addr, apPortWanted));
        running = true;
        Thread accept = new Thread(this::acceptLoop, "standin-ap-accept");
        accept.setDaemon(true);
        accept.start();
        if (relayPortWanted >= 0) {
            relay = new RelayServer(this, addr, relayPortWanted);
            relay.start();
        }
        if (broadcastPort > 0) {
            broadcastSocket = new DatagramSocket(new InetSocketAddress(addr, 0));
            scheduler.scheduleAtFixedRate(this::broadcast, 0, broadcastMillis, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void stop() {
        if (!running) return;
        running = false;
        try {
            apServer.close();
        } catch (IOException ignored) {
        }
        for (ApConnection c : connections) c.close();
        if (relay != null) relay.stop();
        if (broadcastSocket != null) broadcastSocket.close();
        scheduler.shutdownNow();
        device.stop();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = apServer.accept();
                if (!device.isOnline()) {
                    count("refused");
                    s.close();
                    continue;
                }
                ApConnection c = new ApConnection(this, s);
                connections.add(c);
                count("apConnect");
                Thread t = new Thread(c, "standin-ap-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    /** The device's JSON as a device on the LAN sends it: the probe's fields and where to reach it. */
    private void broadcast() {
        Map<String, Object> m = device.info();
        m.put("ip", host);
        m.put("port", getApPort());
        byte[] b = Json.write(m).getBytes(StandardCharsets.UTF_8);
        try {
            broadcastSocket.send(new DatagramPacket(b, b.length, InetAddress.getByName(host), broadcastPort));
            count("broadcast");
        } catch (IOException ignored) {
            // nobody listening is fine for UDP
        }
    }

    void forget(ApConnection c) {
        connections.remove(c);
    }

    void count(String what) {
        counts.computeIfAbsent(what, k -> new AtomicInteger()).incrementAndGet();
    }

    ScheduledExecutorService scheduler() {
        return scheduler;
    }

    // ------------------------------------------------------------------ accessors

    /** The device's state: identity, settings, SD card, stream mode, audio counters. */
    public StandInDevice device() {
        return device;
    }

    /** The relay server, or null when started without one. */
    public RelayServer relay() {
        return relay;
    }

    public int getApPort() {
        return apServer == null ? -1 : apServer.getLocalPort();
    }

    public int getRelayPort() {
        return relay == null ? -1 : relay.getPort();
    }

    public int getBroadcastPort() {
        return broadcastPort;
    }

    public String getHost() {
        return host;
    }

    public boolean isRunning() {
        return running;
    }

    /** How often something happened: probe, liveStart, login, hello, pong, apConnect, broadcast, ... */
    public int getCount(String what) {
        AtomicInteger n = counts.get(what);
        return n == null ? 0 : n.get();
    }

    /** Open AP-mode connections. */
    public int getApConnections() {
        return connections.size();
    }

    public long getPingMillis() {
        return pingMillis;
    }

    /** How often the device sends cmd 101 on a logged-in AP connection (0 = never); set before start. */
    public void setPingMillis(long ms) {
        pingMillis = ms;
    }

    /** How often the JSON is broadcast; set before start. */
    public void setBroadcastMillis(long ms) {
        broadcastMillis = ms;
    }

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int ap = args.length > 1 ? Integer.parseInt(args[1]) : 6123;
        int relay = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        int broadcast = args.length > 3 ? Integer.parseInt(args[3]) : 11400;
        DeviceStandIn d = new DeviceStandIn(host, ap, relay, broadcast);
        d.start();
        Runtime.getRuntime().addShutdownHook(new Thread(d::stop));
        System.out.println("device stand-in " + d.device().getDevId() + " on " + host
                + ": AP tcp " + d.getApPort() + ", relay tcp+udp " + d.getRelayPort()
                + ", broadcast udp " + (broadcast > 0 ? String.valueOf(broadcast) : "off"));
        Thread.currentThread().join();
    }
}
