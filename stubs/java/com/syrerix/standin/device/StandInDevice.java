/*
 * Stand-in for the device (a camera / feeder), not the real firmware: its state and what it does
 * with each request, written from the SDK's code (DeviceSession, SyrerixApChannel, the
 * app.device.command tasks, VideoCatalogueXmlHandler, the screens' playback listeners). Every answer
 * is made from the request and this state; nothing is a recorded reply.
 *
 * - settings: 502/301 content codes 201..222 set one value each and are answered with the new value;
 *   4 (time sync) and 298 are answered with the whole state; 207 formats the SD card, 218 reports it,
 *   221 sets the AP password, 223 reports the battery, 224 / 299 power off / reboot (the device goes
 *   offline and its AP connections close; a reboot is back after a second).
 * - live stream: content codes 0..3 set the stream mode (bit 0 audio, bit 1 video) and are reported
 *   back with the same code (setDeviceLiveStreamMode sends the mode as the code); 212 {motorState}
 *   is the PTZ state, a setting like the others. Video is cmd 1 (JPEG + trailer) at fps, audio cmd 4 (A-law, 80 ms),
 *   and a G-sensor sample cmd 10 every 500 ms while video runs. Audio from the app (cmd 4, 6) is counted.
 * - SD card: 400 -> 401 dates; 402 -> 403 + cmd 8 XML pieces totalling fileSize; 404 -> 405 file info;
 *   406 -> 407 + cmd 7 file bytes + 411 at the end; 408 -> 409; 412 -> 413 delete; album 414 -> 415,
 *   416 -> 417 page, 418 -> 419, 420 -> 421 delete picture, 422 -> 423 delete page.
 */
package com.syrerix.standin.device;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class StandInDevice {
    /** Bytes of catalogue XML per cmd 8 frame and of file per cmd 7 frame. */
    static final int XML_PIECE = 1024;
    static final int PLAYBACK_PIECE = Frame.MAX_TCP_PAYLOAD;

    private static final String[][] SETTINGS = {
            {"201", "speedGrade"}, {"202", "IrLed"}, {"203", "sdMoveMode"}, {"205", "moveAlert"},
            {"206", "moveGrade"}, {"210", "instLed"}, {"216", "mirrorFlip"}, {"219", "setRf433Dev"},
            {"212", "motorState"}, {"220", "ledEI"}, {"222", "camId"}};

    // identity, as the probe (cmd 114) and the LAN broadcast tell it
    private volatile String devId = "12AB34CD";
    private volatile String devName = "Feeder";
    private volatile String devModel = "F1";
    private volatile int battery = 80;
    private volatile int camPixelX = 640;
    private volatile int camPixelY = 480;
    private volatile int fps = 10;
    private volatile boolean online = true;
    private volatile boolean sdCardPresent = true;
    private volatile long rebootMillis = 1000;
    /** Closes the device's own connections when it powers off (set by DeviceStandIn). */
    volatile Runnable powerOffHook;

    private final Map<String, Integer> settings = new ConcurrentHashMap<>();
    private volatile String apPwd = "12345678";
    private volatile String wifiSsid;
    private volatile String wifiPwd;
    private volatile String wifiUser;
    private volatile String sdp;
    private volatile boolean apMode = true;
    private volatile long clockOffsetSec;
    private volatile long lastUnixTimer;

    /** Recordings on the SD card by name yyyyMMddHHmm, and the album pages of pictures by page id. */
    private final TreeMap<String, byte[]> recordings = new TreeMap<>();
    private final TreeMap<Integer, TreeMap<Integer, byte[]>> album = new TreeMap<>();
    private volatile boolean albumShowing;

    private List<byte[]> liveFrames = new ArrayList<>();
    private byte[] tone = new byte[0];

    private final Map<Link, Integer> streamMode = new ConcurrentHashMap<>();
    private final Map<Link, List<Future<?>>> liveTasks = new ConcurrentHashMap<>();
    /** The playback running on each link; a step whose run is no longer here stops. */
    private final Map<Link, Object> playbackRuns = new ConcurrentHashMap<>();
    private ScheduledExecutorService executor;

    private final AtomicLong videoFramesSent = new AtomicLong();
    private final AtomicLong audioFramesSent = new AtomicLong();
    private final AtomicLong g711FramesReceived = new AtomicLong();
    private final AtomicLong pcmFramesReceived = new AtomicLong();
    private final AtomicLong audioBytesReceived = new AtomicLong();
    private final AtomicInteger commands = new AtomicInteger();

    public StandInDevice() {
        settings.put("speedGrade", 1);
        settings.put("IrLed", 0);
        settings.put("sdMoveMode", 0);
        settings.put("moveAlert", 0);
        settings.put("moveGrade", 1);
        settings.put("instLed", 1);
        settings.put("mirrorFlip", 0);
        settings.put("setRf433Dev", 0);
        settings.put("ledEI", 0);
        settings.put("camId", 0);
        settings.put("motorState", 0);
    }

    /** Makes the pictures, the tone, the recordings and the album; starts the worker threads. */
    synchronized void start() {
        if (executor != null) return;
        executor = Executors.newScheduledThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-device");
            t.setDaemon(true);
            return t;
        });
        List<byte[]> frames = new ArrayList<>();
        for (int i = 0; i < 4; i++) frames.add(Media.jpeg(camPixelX, camPixelY, i, 4, 0.1f * i));
        liveFrames = frames;
        tone = Media.alawTone(440, 2);
        if (recordings.isEmpty() && album.isEmpty()) fillSdCard();
    }

    synchronized void stop() {
        if (executor == null) return;
        executor.shutdownNow();
        executor = null;
        streamMode.clear();
        liveTasks.clear();
        playbackRuns.clear();
    }

    /** Three one-minute recordings on yesterday's and today's date, and two album pages of three pictures. */
    private void fillSdCard() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String today = day.format(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = day.format(c.getTime());
        String[] names = {yesterday + "0900", yesterday + "0902", today + "1030"};
        for (int r = 0; r < names.length; r++) {
            List<byte[]> frames = new ArrayList<>();
            for (int i = 0; i < 20; i++) frames.add(Media.jpeg(160, 120, i, 20, 0.3f + 0.2f * r));
            recordings.put(names[r], Media.avi(frames, 160, 120, 10));
        }
        int picId = 1;
        for (int page = 1; page <= 2; page++) {
            TreeMap<Integer, byte[]> pics = new TreeMap<>();
            for (int i = 0; i < 3; i++, picId++) pics.put(picId, Media.jpeg(64, 48, i, 3, 0.15f * picId));
            album.put(page, pics);
        }
    }

    // ------------------------------------------------------------------ identity and probe

    /** The device's JSON as the probe reply (cmd 114) and the LAN broadcast carry it: all strings. */
    Map<String, Object> info() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("devId", devId);
        m.put("devName", devName);
        m.put("devModel", devModel);
        m.put("battery", String.valueOf(battery));
        m.put("camPixelX", String.valueOf(camPixelX));
        m.put("camPixelY", String.valueOf(camPixelY));
        return m;
    }

    /** The login 501: accepted (200) when it names a target and carries a token, else 401. */
    Map<String, Object> login(Map<String, Object> req) {
        Object target = req.get("target");
        Object token = req.get("token");
        boolean ok = target instanceof String && !((String) target).isEmpty()
                && token instanceof String && !((String) token).isEmpty();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 501);
        m.put("status", ok ? 200 : 401);
        m.put("target", target instanceof String ? target : devId);
        return m;
    }

    /** The authorisation 500 {sk}: 200 when sk is the AP password. */
    Map<String, Object> authorize(Map<String, Object> req) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 500);
        m.put("status", apPwd.equals(req.get("sk")) ? 200 : 401);
        return m;
    }

    // ------------------------------------------------------------------ device commands (502 / 301 content)

    /** Acts on one command and answers it on the link (wrapped as the link does). */
    void command(Map<String, Object> content, Link link) {
        commands.incrementAndGet();
        Integer code = intOf(content.get("code"));
        if (code == null) return;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        Object target = content.get("devTarget");
        r.put("devTarget", target instanceof String ? target : devId);
        String key = settingKey(code);
        if (key != null) {
            Integer v = intOf(content.get(key));
            if (v != null) settings.put(key, v);
            r.put("status", v != null ? 200 : 400);
            r.put(key, settings.get(key));
            link.deviceMessage(r);
            return;
        }
        switch (code) {
            case 0: case 1: case 2: case 3:
                setStream(link, code);
                link.deviceMessage(r);
                return;
            case 4: {
                Long t = longOf(content.get("unixTimer"));
                if (t != null) {
                    lastUnixTimer = t;
                    clockOffsetSec = t - System.currentTimeMillis() / 1000;
                }
                r.put("status", t != null ? 200 : 400);
                putState(r);
                link.deviceMessage(r);
                return;
            }
            case 298:
                r.put("status", 200);
                putState(r);
                link.deviceMessage(r);
                return;
            case 204: {
                Object s = content.get("s");
                boolean ok = s instanceof String && !((String) s).isEmpty();
                if (ok) {
                    wifiSsid = (String) s;
                    wifiPwd = content.get("p") instanceof String ? (String) content.get("p") : "";
                    wifiUser = content.get("u") instanceof String ? (String) content.get("u") : null;
                }
                r.put("status", ok ? 200 : 400);
                r.put("s", wifiSsid);
                link.deviceMessage(r);
                return;
            }
            case 207:
                synchronized (this) {
                    recordings.clear();
                    album.clear();
                }
                r.put("status", sdCardPresent ? 200 : 404);
                putSdStatus(r);
                link.deviceMessage(r);
                return;
            case 208:
                apMode = true;
                r.put("status", 200);
                link.deviceMessage(r);
                return;
            case 211: {
                List<String> seen = new ArrayList<>();
                if (wifiSsid != null) seen.add(wifiSsid);
                r.put("status", 200);
                r.put("wifiList", seen);
                link.deviceMessage(r);
                return;
            }
            case 218:
                r.put("status", 200);
                putSdStatus(r);
                link.deviceMessage(r);
                return;
            case 221: {
                Object p = content.get("setApPwd");
                boolean ok = p instanceof String && ((String) p).length() >= 8 && ((String) p).length() <= 36;
                if (ok) apPwd = (String) p;
                r.put("status", ok ? 200 : 400);
                link.deviceMessage(r);
                return;
            }
            case 223:
                r.put("status", 200);
                r.put("battery", battery);
                link.deviceMessage(r);
                return;
            case 224:
            case 299:
                r.put("status", 200);
                link.deviceMessage(r);
                powerOff(code == 299);
                return;
            case 229:
                // no WebRTC in this stand-in: it has no SDP of its own to offer
                r.put("status", sdp != null ? 200 : 404);
                if (sdp != null) r.put("sdp", sdp);
                link.deviceMessage(r);
                return;
            case 230: {
                Object s = content.get("sdp");
                if (s instanceof String) sdp = (String) s;
                r.put("status", s instanceof String ? 200 : 400);
                link.deviceMessage(r);
                return;
            }
            default:
                r.put("status", 400);
                link.deviceMessage(r);
        }
    }

    private static String settingKey(int code) {
        for (String[] s : SETTINGS) if (Integer.parseInt(s[0]) == code) return s[1];
        return null;
    }

    private void putState(Map<String, Object> r) {
        r.putAll(settings);
        r.put("battery", battery);
        r.put("streamMode", streamMode.values().stream().reduce(0, (a, b) -> a | b));
        r.put("apMode", apMode ? 1 : 0);
    }

    private synchronized void putSdStatus(Map<String, Object> r) {
        long used = 0;
        for (byte[] b : recordings.values()) used += b.length;
        int pics = 0;
        for (TreeMap<Integer, byte[]> p : album.values()) {
            pics += p.size();
            for (byte[] b : p.values()) used += b.length;
        }
        r.put("sdStatus", sdCardPresent ? 1 : 0);
        r.put("sdTotal", sdCardPresent ? 8L * 1024 * 1024 * 1024 : 0L);
        r.put("sdUsed", used);
        r.put("fileNum", recordings.size());
        r.put("picNum", pics);
    }

    // ------------------------------------------------------------------ live stream

    /** Mode bit 0 audio, bit 1 video; 0 stops both. */
    void setStream(Link link, int mode) {
        List<Future<?>> old = liveTasks.remove(link);
        if (old != null) for (Future<?> f : old) f.cancel(false);
        if (mode == 0) {
            streamMode.remove(link);
            return;
        }
        streamMode.put(link, mode);
        List<Future<?>> tasks = new ArrayList<>();
        ScheduledExecutorService ex = executor();
        if ((mode & 2) != 0) {
            AtomicInteger n = new AtomicInteger();
            tasks.add(ex.scheduleAtFixedRate(() -> {
                if (!link.isOpen()) {
                    endLink(link);
                    return;
                }
                List<byte[]> frames = liveFrames;
                link.media(1, Media.withTrailer(frames.get(n.getAndIncrement() % frames.size())));
                videoFramesSent.incrementAndGet();
            }, 0, 1000 / Math.max(1, fps), TimeUnit.MILLISECONDS));
            AtomicInteger g = new AtomicInteger();
            tasks.add(ex.scheduleAtFixedRate(() -> {
                if (link.isOpen()) link.media(10, gSensor(g.getAndIncrement()));
            }, 250, 500, TimeUnit.MILLISECONDS));
        }
        if ((mode & 1) != 0) {
            AtomicInteger n = new AtomicInteger();
            tasks.add(ex.scheduleAtFixedRate(() -> {
                if (!link.isOpen()) {
                    endLink(link);
                    return;
                }
                byte[] t = tone;
                int frames = t.length / Media.AUDIO_FRAME;
                int i = n.getAndIncrement() % frames;
                link.media(4, Arrays.copyOfRange(t, i * Media.AUDIO_FRAME, (i + 1) * Media.AUDIO_FRAME));
                audioFramesSent.incrementAndGet();
            }, 0, Media.AUDIO_FRAME_MS, TimeUnit.MILLISECONDS));
        }
        liveTasks.put(link, tasks);
    }

    /** Three little-endian int16 axes of a device turning slowly (10 degrees a sample). */
    private static byte[] gSensor(int i) {
        double a = Math.toRadians(10 * i);
        short x = 0, y = (short) (Math.sin(a) * 1000), z = (short) (Math.cos(a) * 1000);
        return new byte[]{(byte) x, (byte) (x >> 8), (byte) y, (byte) (y >> 8), (byte) z, (byte) (z >> 8)};
    }

    /**
     * Power off (224) or reboot (299): every stream stops, the device goes offline and its AP
     * connections close; a reboot comes back online after rebootMillis, a power off stays off until
     * setOnline(true).
     */
    private void powerOff(boolean reboot) {
        online = false;
        for (Link l : new ArrayList<>(liveTasks.keySet())) endLink(l);
        for (Link l : new ArrayList<>(playbackRuns.keySet())) endLink(l);
        Runnable hook = powerOffHook;
        if (hook != null) executor().schedule(hook, 100, TimeUnit.MILLISECONDS);
        if (reboot) executor().schedule(() -> online = true, rebootMillis, TimeUnit.MILLISECONDS);
    }

    /** Talk audio from the app: cmd 4 A-law, cmd 6 PCM; taken and counted. */
    void takeAudio(int cmd, byte[] payload) {
        if (cmd == 4) g711FramesReceived.incrementAndGet();
        else pcmFramesReceived.incrementAndGet();
        audioBytesReceived.addAndGet(payload.length);
    }

    /** Stops everything the device sends on a link (it closed, or the device powers off). */
    void endLink(Link link) {
        List<Future<?>> old = liveTasks.remove(link);
        if (old != null) for (Future<?> f : old) f.cancel(false);
        streamMode.remove(link);
        playbackRuns.remove(link);
    }

    // ------------------------------------------------------------------ SD card

    /** Answers one SD-card request (codes 400..422) on the link with plain JSON and data frames. */
    void sdcard(Map<String, Object> req, Link link) {
        commands.incrementAndGet();
        Integer code = intOf(req.get("code"));
        if (code == null) return;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code + 1);
        if (!sdCardPresent && code < 414) {
            r.put("status", 404);
            link.message(r);
            return;
        }
        switch (code) {
            case 400: {
                r.put("status", 200);
                r.put("dates", dates());
                link.message(r);
                return;
            }
            case 402: {
                Integer date = intOf(req.get("date"));
                if (date == null) {
                    r.put("status", 400);
                    link.message(r);
                    return;
                }
                byte[] xml = catalogue(String.format(Locale.US, "%08d", date))
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8);
                r.put("status", 200);
                r.put("date", date);
                r.put("fileSize", xml.length);
                link.message(r);
                for (int off = 0; off < xml.length; off += XML_PIECE) {
                    link.data(8, Arrays.copyOfRange(xml, off, Math.min(xml.length, off + XML_PIECE)));
                }
                return;
            }
            case 404: {
                String name = fileName(req);
                byte[] file = name == null ? null : recording(name);
                r.put("status", file != null ? 200 : 404);
                r.put("devId", devId);
                if (name != null) r.put("fileName", name);
                if (file != null) {
                    r.put("fileSize", file.length);
                    r.put("minute", 1);
                }
                link.message(r);
                return;
            }
            case 406: {
                String name = fileName(req);
                byte[] file = name == null ? null : recording(name);
                r.put("status", file != null ? 200 : 404);
                if (name != null) r.put("fileName", name);
                if (file != null) r.put("fileSize", file.length);
                link.message(r);
                if (file != null) playback(link, name, file);
                return;
            }
            case 408: {
                r.put("status", playbackRuns.remove(link) != null ? 200 : 404);
                link.message(r);
                return;
            }
            case 412: {
                String name = fileName(req);
                byte[] gone;
                synchronized (this) {
                    gone = name == null ? null : recordings.remove(name);
                }
                r.put("status", gone != null ? 200 : 404);
                if (name != null) r.put("fileName", name);
                link.message(r);
                return;
            }
            case 414: {
                synchronized (this) {
                    int pics = 0;
                    for (TreeMap<Integer, byte[]> p : album.values()) pics += p.size();
                    r.put("status", 200);
                    r.put("albumPageNum", album.size());
                    r.put("albumPicNum", pics);
                    r.put("albumPageIds", new ArrayList<>(album.keySet()));
                }
                link.message(r);
                return;
            }
            case 416: {
                Integer page = intOf(req.get("albumPageId"));
                synchronized (this) {
                    TreeMap<Integer, byte[]> pics = page == null ? null : album.get(page);
                    r.put("status", pics != null ? 200 : 404);
                    r.put("albumPageId", page);
                    if (pics != null) {
                        albumShowing = true;
                        List<Map<String, Object>> list = new ArrayList<>();
                        for (Map.Entry<Integer, byte[]> e : pics.entrySet()) {
                            Map<String, Object> p = new LinkedHashMap<>();
                            p.put("albumJpegId", e.getKey());
                            p.put("data", Base64.getEncoder().encodeToString(e.getValue()));
                            list.add(p);
                        }
                        r.put("pictures", list);
                    }
                }
                link.message(r);
                return;
            }
            case 418:
                r.put("status", albumShowing ? 200 : 404);
                albumShowing = false;
                link.message(r);
                return;
            case 420: {
                Integer pic = intOf(req.get("albumJpegId"));
                boolean gone = false;
                synchronized (this) {
                    for (TreeMap<Integer, byte[]> p : album.values()) gone |= pic != null && p.remove(pic) != null;
                    album.values().removeIf(Map::isEmpty);
                }
                r.put("status", gone ? 200 : 404);
                r.put("albumJpegId", pic);
                link.message(r);
                return;
            }
            case 422: {
                Integer page = intOf(req.get("albumPageId"));
                TreeMap<Integer, byte[]> gone;
                synchronized (this) {
                    gone = page == null ? null : album.remove(page);
                }
                r.put("status", gone != null ? 200 : 404);
                r.put("albumPageId", page);
                if (gone != null) r.put("albumPicNum", gone.size());
                link.message(r);
                return;
            }
            default:
                r.put("status", 400);
                link.message(r);
        }
    }

    /** The recordings' dates, as yyyyMMdd ints in ascending order. */
    synchronized List<Integer> dates() {
        List<Integer> out = new ArrayList<>();
        for (String n : recordings.keySet()) {
            int d = Integer.parseInt(n.substring(0, 8));
            if (!out.contains(d)) out.add(d);
        }
        return out;
    }

    /** The catalogue XML of one date: per hour an option whose minBin has bit m set for minute m. */
    synchronized String catalogue(String date) {
        TreeMap<Integer, Long> hours = new TreeMap<>();
        for (String n : recordings.keySet()) {
            if (!n.startsWith(date)) continue;
            int h = Integer.parseInt(n.substring(8, 10));
            int m = Integer.parseInt(n.substring(10, 12));
            hours.merge(h, 1L << m, (a, b) -> a | b);
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<video>\n");
        sb.append("<catalogue date=\"").append(date).append("\" hNumb=\"").append(hours.size()).append("\">\n");
        for (Map.Entry<Integer, Long> e : hours.entrySet()) {
            sb.append("<option hours=\"").append(e.getKey()).append("\" minBin=\"").append(e.getValue()).append("\"/>\n");
        }
        return sb.append("</catalogue>\n</video>\n").toString();
    }

    private synchronized byte[] recording(String name) {
        return recordings.get(name);
    }

    private static String fileName(Map<String, Object> req) {
        Integer d = intOf(req.get("date")), h = intOf(req.get("hours")), m = intOf(req.get("minute"));
        if (d == null || h == null || m == null) return null;
        return String.format(Locale.US, "%08d%02d%02d", d, h, m);
    }

    /** Sends the file as cmd 7 pieces, one every 10 ms, then 411; a new 406 or a 408 ends the last one. */
    private void playback(Link link, String name, byte[] file) {
        Object run = new Object();
        playbackRuns.put(link, run);
        int[] off = {0};
        Runnable[] step = new Runnable[1];
        step[0] = () -> {
            if (playbackRuns.get(link) != run) return;
            if (!link.isOpen()) {
                endLink(link);
                return;
            }
            if (off[0] >= file.length) {
                playbackRuns.remove(link, run);
                Map<String, Object> end = new LinkedHashMap<>();
                end.put("code", 411);
                end.put("status", 200);
                end.put("fileName", name);
                end.put("fileSize", file.length);
                link.message(end);
                return;
            }
            int n = Math.min(PLAYBACK_PIECE, file.length - off[0]);
            link.data(7, Arrays.copyOfRange(file, off[0], off[0] + n));
            off[0] += n;
            executor().schedule(step[0], 10, TimeUnit.MILLISECONDS);
        };
        executor().schedule(step[0], 10, TimeUnit.MILLISECONDS);
    }

    private ScheduledExecutorService executor() {
        ScheduledExecutorService ex = executor;
        if (ex == null) throw new IllegalStateException("device not started");
        return ex;
    }

    static Integer intOf(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : null;
    }

    static Long longOf(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        if (o instanceof String) {
            try {
                return Long.parseLong((String) o);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ accessors for tests and the main

    public String getDevId() { return devId; }
    public void setDevId(String v) { devId = v; }
    public String getDevName() { return devName; }
    public void setDevName(String v) { devName = v; }
    public String getDevModel() { return devModel; }
    public void setDevModel(String v) { devModel = v; }
    public int getBattery() { return battery; }
    public void setBattery(int v) { battery = v; }
    /** Picture size of the live video; set before start. */
    public void setCamPixels(int x, int y) { camPixelX = x; camPixelY = y; }
    public void setFps(int v) { fps = v; }
    public boolean isOnline() { return online; }
    /** An offline device takes no AP connection and the relay reports it so (13 status 400, 53 status 0). */
    public void setOnline(boolean v) { online = v; }
    public void setRebootMillis(long v) { rebootMillis = v; }
    public void setSdCardPresent(boolean v) { sdCardPresent = v; }
    public Integer getSetting(String key) { return settings.get(key); }
    public Map<String, Integer> getSettings() { return new TreeMap<>(settings); }
    public String getApPwd() { return apPwd; }
    public String getWifiSsid() { return wifiSsid; }
    public String getWifiPwd() { return wifiPwd; }
    /** The user the device was bound to with its Wi-Fi (204 with u), or null. */
    public String getWifiUser() { return wifiUser; }
    public long getLastUnixTimer() { return lastUnixTimer; }
    public long getClockOffsetSec() { return clockOffsetSec; }
    /** The stream modes of the open links, or of none: 0. */
    public int getStreamMode() { return streamMode.values().stream().reduce(0, (a, b) -> a | b); }
    public synchronized List<String> getRecordingNames() { return new ArrayList<>(recordings.keySet()); }
    public synchronized byte[] getRecording(String name) { return recordings.get(name); }
    public synchronized List<Integer> getAlbumPictureIds() {
        List<Integer> ids = new ArrayList<>();
        for (TreeMap<Integer, byte[]> p : album.values()) ids.addAll(p.keySet());
        return ids;
    }
    public boolean isPlaybackRunning() { return !playbackRuns.isEmpty(); }
    public long getVideoFramesSent() { return videoFramesSent.get(); }
    public long getAudioFramesSent() { return audioFramesSent.get(); }
    public long getG711FramesReceived() { return g711FramesReceived.get(); }
    public long getPcmFramesReceived() { return pcmFramesReceived.get(); }
    public long getAudioBytesReceived() { return audioBytesReceived.get(); }
    public int getCommandCount() { return commands.get(); }
    /** The JPEG pictures of the live video, as made at start. */
    public List<byte[]> getLiveFrames() { return new ArrayList<>(liveFrames); }
}
