/*
 * Drives one device over an AP channel: most setters build a map holding devTarget and a numeric
 * code, sometimes with one value, and pass it to ApCommandSender for apChannel, while other calls
 * go straight to apChannel request methods. Incoming packets come back through the static
 * dispatchApPacket, which switches on the protocol cmd. It answers connect and keep-alive
 * requests, turns G-sensor samples into a heading, rebuilds the SD card file list in sdCardBuffer,
 * queues some packets in lists, and routes JSON replies to the live or playback listeners. The
 * file list needs an order of calls: setAudioMode zeroes the counters and requests the list, a
 * code 403 reply sets expectedFileSize, and cmd 8 chunks then fill the buffer until that size is
 * reached. setChannel sets flipped, which decides how the heading is folded.
 */
package com.syrerix.rtc.net;

import app.device.command.SdkLog;

import android.util.Log;

import com.syrerix.rtc.INaxGSensorListener;
import com.syrerix.rtc.ISyrerixLiveListener;
import com.syrerix.rtc.ISyrerixPlaybackListener;
import com.syrerix.rtc.ISyrerixVideoData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceSession extends SyrerixDeviceBase implements ProtocolMarker {
    /**
     * Set by setChannel (0 sets it, 4 clears it) and read only by the G-sensor branch of
     * dispatchApPacket to choose the heading range.
     */
    public boolean flipped;
    
    /**
     * Each helper gets a reference to this session in the constructor; nothing in this class calls
     * them after that.
     */
    public final TcpDispatchTask liveStreamHelper;
    public final PlaybackDispatchTask sdCardHelper;
    public final AudioDispatchTask playbackHelper;
    
    public final CopyOnWriteArrayList packetListeners;
    /**
     * Filled by dispatchApPacket with cmd 4 and cmd 6 packets; this class only appends to it.
     */
    public final CopyOnWriteArrayList pendingPackets;
    /**
     * Filled by dispatchApPacket with cmd 7 packets; this class only appends to it.
     */
    public final CopyOnWriteArrayList sdCardPackets;
    public final SyrerixApChannel apChannel;
    public final ExecutorService executor;
    /**
     * Fixed 1,048,576-byte area where the SD card file-list xml is rebuilt; a chunk that would run
     * past its end is dropped, so a larger list never completes.
     */
    public final byte[] sdCardBuffer;
    /**
     * Total xml size announced by a code 403 reply with status 200; cmd 8 chunks are parsed only
     * when sdCardDataPos equals this value.
     */
    public int expectedFileSize;
    /**
     * Write offset into sdCardBuffer. Each accepted chunk advances it, and setAudioMode zeroes it
     * together with expectedFileSize.
     */
    public int sdCardDataPos;
    
    public DeviceSession(final String s, final String s2, final String s3) {
        super(s, s2, s3);
        // Pool of four worker threads; this class only creates it.
        this.executor = Executors.newFixedThreadPool(4);
        this.flipped = false;
        this.packetListeners = new CopyOnWriteArrayList();
        this.liveStreamHelper = new TcpDispatchTask(this);
        this.sdCardBuffer = new byte[1048576];
        this.pendingPackets = new CopyOnWriteArrayList();
        this.playbackHelper = new AudioDispatchTask(this);
        this.sdCardPackets = new CopyOnWriteArrayList();
        this.sdCardHelper = new PlaybackDispatchTask(this);
        // Every command method sends through this channel, so it must exist before any setter is
        // called.
        this.apChannel = new SyrerixApChannel(this);
    }
    
    @Override
    public final void onStatusChanged(final int n, final String s) {
        // Sends code 205 to the target and passes n to IntPairParams under moveAlert; the later
        // setters follow the same three steps with other codes and keys.
        final HashMap singletonMap = MapUtil.newSingletonMap("devTarget", s);
        IntPairParams.put(205, singletonMap, "code", n, "moveAlert");
        ApCommandSender.send(singletonMap, this.apChannel);
    }
    
    @Override
    public final int queryState() {
        // Always returns 0; no state is read.
        return 0;
    }
    
    @Override
    public final void stopLive() {
    }
    
    @Override
    public final void setParam(final String s, final String s2) {
        final HashMap singletonMap = MapUtil.newSingletonMap("devTarget", s);
        // Code 221 passes the string s2 under setApPwd through StringPairParams instead of an int
        // value.
        StringPairParams.put(221, singletonMap, "code", "setApPwd", s2);
        ApCommandSender.send(singletonMap, this.apChannel);
    }
    
    @Override
    public final void setLiveMode(final int n, final String s) {
        final HashMap singletonMap = MapUtil.newSingletonMap("devTarget", s);
        IntPairParams.put(210, singletonMap, "code", n, "instLed");
        ApCommandSender.send(singletonMap, this.apChannel);
    }
    
    @Override
    public final void setAlias(final String s) {
        final HashMap singletonMap = MapUtil.newSingletonMap("devTarget", s);
        // A command with no value: only devTarget and code 218 are sent.
        singletonMap.put("code", 218);
        ApCommandSender.send(singletonMap, this.apChannel);
    }
    
    @Override
    public final void setStreamOption(final int n, final String s) {
        final HashMap singletonMap = MapUtil.newSingletonMap("devTarget", s);
        IntPairParams.put(202, singletonMap, "code", n, "IrLed");
        ApCommandSender.send(singletonMap, this.apChannel);
    }
    
    @Override
    public final void updateName(final String s) {
        final HashMap singletonMap = MapUtil.newSingletonMap("devTarget", s);
        // The code is boxed as a Short here, while most other commands use Integer codes, so the
        // map holds a different value type.
        singletonMap.put("code", (short)229);
        ApCommandSender.send(singletonMap, this.apChannel);
    }
    
    @Override
    public final void updateDate(final String s) {
        final HashMap singletonMap = MapUtil.newSingletonMap("devTarget", s);
        singletonMap.put("code", 208);
        ApCommandSender.send(singletonMap, this.apChannel);
    }
    
    @Override
    public final void updateFirmware(final String s) {
        final HashMap singletonMap = MapUtil.newSingletonMap("devTarget", s);
        singletonMap.put("code", 299);
        ApCommandSender.send(singletonMap, this.apChannel);
    }
    
    @Override
    public final void setVideoMode(final int n, final String s) {
        final HashMap singletonMap = MapUtil.newSingletonMap("devTarget", s);
        IntPairParams.put(203, singletonMap, "code", n, "sdMoveMode");
        ApCommandSender.send(singletonMap, this.apChannel);
    }
    
    @Override
    public final void setPlaybackUrl(final String s) {
        final HashMap singletonMap = MapUtil.newSingletonMap("devTarget", s);
        singletonMap.put("code", 207);
        ApCommandSender.send(singletonMap, this.apChannel);
    }
    
    @Override
    public final void setGSensor(final int n, final String s) {
        final HashMap singletonMap = MapUtil.newSingletonMap("devTarget", s);
        IntPairParams.put(216, singletonMap, "code", n, "mirrorFlip");
        ApCommandSender.send(singletonMap, this.apChannel);
    }
    
    @Override
    public final void setRecordMode(final int n, final String s) {
        final HashMap singletonMap = MapUtil.newSingletonMap("devTarget", s);
        IntPairParams.put(222, singletonMap, "code", n, "camId");
        ApCommandSender.send(singletonMap, this.apChannel);
    }
    
    @Override
    public final void setSnapshot(final int n, final String s) {
        final HashMap singletonMap = MapUtil.newSingletonMap("devTarget", s);
        IntPairParams.put(201, singletonMap, "code", n, "speedGrade");
        ApCommandSender.send(singletonMap, this.apChannel);
    }
    
    @Override
    public final void setVolume(final float n) {
    }
    
    @Override
    public final void requestInfo(final String s) {
        // The listener is cleared before the stream-stop request, so playback callbacks in
        // dispatchApPacket no longer reach it even if the device still answers; setRecordUrl sends
        // the same stop but keeps the listener.
        this.playbackListener = null;
        this.apChannel.reqAviFileStreamStop(s);
    }
    
    /**
     * Static entry point for every packet read from the AP channel; a null protocol is ignored. A
     * branch that ends in return has the same effect as one that ends in break, because nothing
     * runs after the switch.
     */
    public static void dispatchApPacket(final DeviceSession deviceSession, final SyrerixProtocol syrerixProtocol) {
        if (syrerixProtocol != null) {
            final short cmd = syrerixProtocol.cmd;
            final byte[] payload = syrerixProtocol.payload;
            switch (cmd) {
                case 10: {
                    // G-sensor sample: three little-endian shorts, heading derived from the last two axes
                    final ByteBuffer wrap = ByteBuffer.wrap(payload);
                    wrap.order(ByteOrder.LITTLE_ENDIAN);
                    final short short1 = wrap.getShort();
                    final short short2 = wrap.getShort();
                    final short short3 = wrap.getShort();
                    // atan2 returns -π..π. Adding π moves this to 0..2π, which is then turned into
                    // degrees mod 360. Example: short2 = 0 and short3 = 1 give atan2 0, plus π, so
                    // 180 degrees; flipped gives 360 - 180 = 180, otherwise 180 - 360 = -180.
                    double n = Math.atan2(short2, (double)short3) + 3.141592653589793;
                    final double n2 = 360.0;
                    double n3 = n * 180.0 / 3.141592653589793 % n2;
                    double n4;
                    // When flipped, the heading lands in (0, 360]; otherwise it is shifted into
                    // [-360, 0).
                    if (deviceSession.flipped) {
                        n4 = n2 - n3;
                    }
                    else {
                        n4 = n3 + -n2;
                    }
                    n3 = n4;
                    final INaxGSensorListener gSensorListener = deviceSession.gSensorListener;
                    if (gSensorListener != null) {
                        gSensorListener.onDataCallback(short1, short2, short3, n3);
                    }
                    break;
                }
                case 115: {
                    // Answers the device by connecting with this session's tag and a fixed token
                    // string.
                    deviceSession.apChannel.reqConnect(deviceSession.tag, "SyrerixToken");
                    break;
                }
                case 100: {
                    // Accepted with no action.
                    break;
                }
                case 101: {
                    // Answered with rspPong on the same channel.
                    deviceSession.apChannel.rspPong();
                    break;
                }
                case 8: {
                    // SD card file list xml arrives in chunks; parse once the announced size is reached
                    final int payloadLen = syrerixProtocol.payloadLen;
                    // A chunk is copied only if its declared length fits its own payload and the
                    // space left in sdCardBuffer. Otherwise it is dropped without a log and the
                    // offset does not move.
                    if (payload != null && payloadLen >= 0 && payloadLen <= payload.length
                            && payloadLen <= deviceSession.sdCardBuffer.length - deviceSession.sdCardDataPos) {
                        System.arraycopy(payload, 0, deviceSession.sdCardBuffer, deviceSession.sdCardDataPos, payloadLen);
                        deviceSession.sdCardDataPos += payloadLen;
                        final String string = "\u63a5\u6536\u5230SD\u5361xml\u6587\u4ef6\u5207\u5757 " + payloadLen;
                        if (SdkLog.enabled) {
                            Log.i("Syrerix", SdkLog.threadTag() + string);
                        }
                        // Completion needs exact equality. With expectedFileSize 3000, chunks of
                        // 1024, 1024 and 952 finish on the third. A total that passes the size
                        // never matches, and each later chunk only logs the mismatch.
                        if (deviceSession.sdCardDataPos == deviceSession.expectedFileSize) {
                            // If parsing fails, playback error 13 is reported and no name list is
                            // built.
                            if (!SyrerixDeviceBase.parseXml(deviceSession.sdCardBuffer, deviceSession.sdCardDataPos, deviceSession.xmlHandler)) {
                                final ISyrerixPlaybackListener playbackListener = deviceSession.playbackListener;
                                if (playbackListener != null) {
                                    playbackListener.onDevicePlaybackError(13);
                                }
                                break;
                            }
                            String s = null;
                            final HashMap catalogueMap = deviceSession.catalogueMap;
                            // The catalogue keys are sorted as strings and the greatest is passed
                            // on, e.g. keys "a1" and "b2" give "b2". With no keys, s stays null
                            // and buildFileNames receives null.
                            if (catalogueMap != null && !catalogueMap.isEmpty()) {
                                final String[] array = (String[]) deviceSession.catalogueMap.keySet().toArray(new String[0]);
                                Arrays.sort(array);
                                s = array[array.length - 1];
                            }
                            final ArrayList list = deviceSession.buildFileNames(s);
                            final ISyrerixPlaybackListener playbackListener = deviceSession.playbackListener;
                            if (playbackListener != null) {
                                playbackListener.onDevicePlaybackFileNameList(s, list);
                            }
                        }
                        else {
                            SdkLog.warn("xml\u6570\u636e\u957f\u5ea6\u4e0d\u5339\u914d \u6536\u5230:" + deviceSession.sdCardDataPos + " \u6587\u4ef6\u5927\u5c0f:" + deviceSession.expectedFileSize + " \u5185\u5bb9=" + new String(deviceSession.sdCardBuffer));
                        }
                    }
                    break;
                }
                case 4:
                case 6: {
                    // Only queued here; nothing in this class reads pendingPackets.
                    deviceSession.pendingPackets.add(syrerixProtocol);
                    break;
                }
                case 7: {
                    deviceSession.sdCardPackets.add(syrerixProtocol);
                    break;
                }
                case 1: {
                    final ISyrerixVideoData videoData = SyrerixDeviceBase.videoListener;
                    if (videoData != null) {
                        // videoListener is static on SyrerixDeviceBase, so every session reports
                        // to the same listener and passes its own tag with the frame.
                        videoData.onMjpegPacket(deviceSession.tag, payload);
                    }
                    break;
                }
                case 0: {
                    final HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    try {
                        // The payload is decoded with the platform default charset. Each top-level
                        // key is copied into hashMap with its org.json value, so nested values
                        // stay JSONObject or JSONArray.
                        final String s2 = new String(payload);
                        final JSONObject jsonObject = new JSONObject(s2);
                        Locale.getDefault();
                        final String string2 = "json<--" + s2;
                        if (SdkLog.enabled) {
                            Log.i("Syrerix", SdkLog.threadTag() + string2);
                        }
                        final Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            final String s3 = keys.next();
                            hashMap.put(s3, jsonObject.get(s3));
                        }
                    }
                    catch (JSONException ex) {
                        SdkLog.warn("\u89e3\u6790json\u51fa\u9519:" + ex.getLocalizedMessage());
                        break;
                    }
                    if (!hashMap.containsKey("code")) {
                        SdkLog.warn("!!!\u5fc5\u987b\u643a\u5e26code\u5b57\u6bb5!!!");
                        break;
                    }
                    // org.json returns numbers that fit an int as Integer, so the cast holds for
                    // ordinary codes. A code sent as a string, a fractional number or a value too
                    // large for an int makes this cast throw.
                    final Integer value = (Integer)hashMap.get("code");
                    assert value != null;
                    final int intValue = value;
                    // Codes 401 to 499 are playback replies. 403 announces the file-list size, and
                    // every other code in that range is passed whole to the playback listener.
                    if (400 < intValue && intValue < 500) {
                        if (403 != intValue) {
                            // An album page (417) hands each picture to the live listener too.
                            final ISyrerixLiveListener photoListener = deviceSession.liveListener;
                            if (417 == intValue && photoListener != null && hashMap.containsKey("pictures")) {
                                final JSONArray pictures = (JSONArray)hashMap.get("pictures");
                                for (int i = 0; i < pictures.length(); i++) {
                                    final JSONObject picture = pictures.optJSONObject(i);
                                    photoListener.onDevicePlaybackPhotoData(picture.optInt("albumJpegId"), picture.optString("data"), deviceSession.tag);
                                }
                            }
                            final ISyrerixPlaybackListener playbackListener2 = deviceSession.playbackListener;
                            if (playbackListener2 != null) {
                                playbackListener2.onDevicePlaybackMessage(hashMap, deviceSession.tag);
                                return;
                            }
                            break;
                        }
                        else {
                            // A 403 with no status, or with a status other than 200, leaves
                            // expectedFileSize unchanged; a non-200 status also reports playback
                            // error 13.
                            if (!hashMap.containsKey("status")) {
                                SdkLog.warn("\u6ca1\u6709status\u5b57\u6bb5");
                                return;
                            }
                            final Integer value2 = (Integer)hashMap.get("status");
                            assert value2 != null;
                            if (200 != (int)value2) {
                                SdkLog.error("\u83b7\u53d6SD\u5361\u65e5\u671f\u8303\u56f4\u914d\u7f6e\u5931\u8d25");
                                final ISyrerixPlaybackListener playbackListener3 = deviceSession.playbackListener;
                                if (playbackListener3 != null) {
                                    playbackListener3.onDevicePlaybackError(13);
                                    return;
                                }
                                return;
                            }
                            else {
                                if (!hashMap.containsKey("date") || !hashMap.containsKey("fileSize")) {
                                    SdkLog.warn("\u6ca1\u6709date\u6216fileSize\u5b57\u6bb5");
                                    return;
                                }
                                final Integer value3 = (Integer)hashMap.get("date");
                                assert value3 != null;
                                final Integer value4 = (Integer)hashMap.get("fileSize");
                                assert value4 != null;
                                final int intValue2 = value3;
                                final int expectedFileSize = value4;
                                // Stored so the cmd 8 branch knows when the xml is complete.
                                // sdCardDataPos is not reset here, so setAudioMode must have
                                // zeroed it before the chunks arrive.
                                deviceSession.expectedFileSize = expectedFileSize;
                                return;
                            }
                        }
                    }
                    else {
                        // Outside 401..499 only codes 500, 501 and 502 act; any other code ends
                        // the method without a log.
                        switch (intValue) {
                            default: {
                                return;
                            }
                            case 502: {
                                if (!hashMap.containsKey("content")) {
                                    SdkLog.warn("\u6ca1\u6709content\u5b57\u6bb5");
                                    break;
                                }
                                // content must already be a JSON object. Its keys are copied one
                                // level deep into hashMap2, which is then read like a message of
                                // its own.
                                final JSONObject jsonObject2 = (JSONObject)hashMap.get("content");
                                assert jsonObject2 != null;
                                final HashMap<String, Object> hashMap2 = new HashMap<String, Object>();
                                try {
                                    final Iterator<String> keys2 = jsonObject2.keys();
                                    while (keys2.hasNext()) {
                                        final String s4 = keys2.next();
                                        hashMap2.put(s4, jsonObject2.get(s4));
                                    }
                                }
                                catch (JSONException ex2) {
                                    SdkLog.warn("\u89e3\u6790content json\u51fa\u9519:" + ex2.getLocalizedMessage());
                                    break;
                                }
                                if (!hashMap2.containsKey("code")) {
                                    SdkLog.warn("!!!\u5fc5\u987b\u643a\u5e26code\u5b57\u6bb5!!!");
                                    break;
                                }
                                final Integer value5 = (Integer)hashMap2.get("code");
                                assert value5 != null;
                                final int intValue3 = value5;
                                // Inner code 0 reports the stream stopped. Codes 1, 2 and 3 reset
                                // mode to 0, and 3 also reports the stream started. Any other
                                // inner code is passed to the live listener as a device message.
                                if (intValue3 != 0) {
                                    switch (intValue3) {
                                        default: {
                                            final ISyrerixLiveListener liveListener = deviceSession.liveListener;
                                            if (liveListener != null) {
                                                liveListener.onDeviceMessage(hashMap2, deviceSession.tag);
                                            }
                                            break;
                                        }
                                        case 3: {
                                            deviceSession.mode = 0;
                                            if (deviceSession.liveListener != null) {
                                                // The started target comes from devTarget in the
                                                // inner content, not from the session tag.
                                                deviceSession.liveListener.onLiveStreamStart((String)hashMap2.get("devTarget"));
                                            }
                                            break;
                                        }
                                        case 2: {
                                            SdkLog.info("CLOSE_A_OPEN_V");
                                            deviceSession.mode = 0;
                                            break;
                                        }
                                        case 1: {
                                            SdkLog.info("OPEN_A_CLOSE_V");
                                            deviceSession.mode = 0;
                                            break;
                                        }
                                    }
                                }
                                else {
                                    final ISyrerixLiveListener liveListener2 = deviceSession.liveListener;
                                    if (liveListener2 != null) {
                                        liveListener2.onLiveStreamStop((String)hashMap2.get("devTarget"));
                                    }
                                }
                                break;
                            }
                            case 501: {
                                if (!hashMap.containsKey("status")) {
                                    SdkLog.warn("\u6ca1\u6709status\u5b57\u6bb5");
                                    break;
                                }
                                final Integer value6 = (Integer)hashMap.get("status");
                                assert value6 != null;
                                final int intValue4 = value6;
                                if (200 != intValue4) {
                                    SdkLog.error("AP\u8fde\u63a5\u5931\u8d25 status:" + intValue4);
                                    break;
                                }
                                // After a 501 with status 200, a code 4 time message is sent to
                                // the target named in the 501 message.
                                final String s5 = (String)hashMap.get("target");
                                // getOffset includes daylight saving in effect now. At UTC+8 the
                                // offset is 28,800,000 ms, so 28,800 s is added.
                                final long n5 = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
                                final long n6 = System.currentTimeMillis() / 1000L;
                                final HashMap singletonMap = MapUtil.newSingletonMap("devTarget", s5);
                                singletonMap.put("code", 4);
                                // The device gets local wall-clock seconds, which is Unix seconds
                                // plus the current zone offset, not plain UTC.
                                singletonMap.put("unixTimer", n6 + n5);
                                ApCommandSender.send(singletonMap, deviceSession.apChannel);
                                break;
                            }
                            case 500: {
                                if (!hashMap.containsKey("status")) {
                                    SdkLog.warn("\u6ca1\u6709status\u5b57\u6bb5");
                                    break;
                                }
                                final Integer value7 = (Integer)hashMap.get("status");
                                assert value7 != null;
                                // Code 500 only logs the result; no state changes either way.
                                if (200 == (int)value7) {
                                    SdkLog.info("code:500 success");
                                    break;
                                }
                                SdkLog.error("AP\u6a21\u5f0f\u5bc6\u7801\u9a8c\u8bc1\u4e0d\u901a\u8fc7");
                                break;
                            }
                        }
                    }
                    break;
                }
                default: {
                    SdkLog.error("AP\u901a\u9053\u672a\u77e5\u6307\u4ee4: " + cmd);
                }
            }
        }
    }
    
    @Override
    public final void requestFile(final String s, final String s2) {
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("devTarget", s);
        hashMap.put("sdp", s2);
        // Code 230 is boxed as a Short, like 229, and goes out with s2 under sdp.
        hashMap.put("code", (short)230);
        ApCommandSender.send(hashMap, this.apChannel);
    }
    
    @Override
    public final void onMessage(final String s) {
        // Sends a bare code 0 to the target through setPlaybackMode.
        this.setPlaybackMode(0, s);
    }
    
    @Override
    public final void startAudio() {
        // Only disconnects the AP channel.
        this.apChannel.disconnect();
    }
    
    @Override
    public final void setConfig(final String s, final String s2) {
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        // The target here is this session's own tag, not a parameter. configureWifi sends the same
        // code 204 with an extra u field.
        hashMap.put("devTarget", this.tag);
        hashMap.put("code", 204);
        hashMap.put("s", s);
        hashMap.put("p", s2);
        ApCommandSender.send(hashMap, this.apChannel);
    }
    
    @Override
    public final void setSchedule(final int n, final String s) {
        final HashMap singletonMap = MapUtil.newSingletonMap("devTarget", s);
        IntPairParams.put(220, singletonMap, "code", n, "ledEI");
        ApCommandSender.send(singletonMap, this.apChannel);
    }
    
    @Override
    public final void setStreamUrl(final String s) {
        this.apChannel.reqSdcardDateList(s);
    }
    
    @Override
    public final void updateOption(final int n, final String s) {
        final HashMap singletonMap = MapUtil.newSingletonMap("devTarget", s);
        IntPairParams.put(212, singletonMap, "code", n, "motorState");
        ApCommandSender.send(singletonMap, this.apChannel);
    }
    
    @Override
    public final void updateTime(final int n, final String s) {
        final HashMap singletonMap = MapUtil.newSingletonMap("devTarget", s);
        IntPairParams.put(219, singletonMap, "code", n, "setRf433Dev");
        ApCommandSender.send(singletonMap, this.apChannel);
    }
    
    @Override
    public final void updateVersion(final int n, final String s) {
        final HashMap singletonMap = MapUtil.newSingletonMap("devTarget", s);
        IntPairParams.put(206, singletonMap, "code", n, "moveGrade");
        ApCommandSender.send(singletonMap, this.apChannel);
    }
    
    @Override
    public final void setVideoUrl(final String s) {
        this.apChannel.reqSdcardStopAlbumShow(s);
    }
    
    @Override
    public final void setPlaybackMode(final int n, final String s) {
        final HashMap singletonMap = MapUtil.newSingletonMap("devTarget", s);
        // The caller's n is sent as the code itself, with no value field.
        singletonMap.put("code", n);
        ApCommandSender.send(singletonMap, this.apChannel);
    }
    
    @Override
    public final void setGSensorUrl(final String s) {
        final HashMap singletonMap = MapUtil.newSingletonMap("devTarget", s);
        singletonMap.put("code", 211);
        ApCommandSender.send(singletonMap, this.apChannel);
    }
    
    @Override
    public final void setRecordUrl(final String s) {
        this.apChannel.reqAviFileStreamStop(s);
    }
    
    @Override
    public final void setAudioMode(final int n, final String s) {
        // Both counters are zeroed before the list is requested, so chunks for the new list start
        // at offset 0 and completion waits for a new 403 size.
        this.expectedFileSize = 0;
        this.sdCardDataPos = 0;
        this.apChannel.reqFileNameList(s, n);
    }
    
    @Override
    public final void startLive() {
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("devTarget", this.tag);
        hashMap.put("code", 224);
        ApCommandSender.send(hashMap, this.apChannel);
    }
    
    @Override
    public final void requestStatus(final int n, final String s) {
        // The target goes first to the channel, followed by n.
        this.apChannel.reqSdcardAlbumPictures(s, n);
    }
    
    @Override
    public final void requestTime(final int n, final int n2, final int n3, final String s) {
        this.apChannel.reqAviFileInfo(n, n2, n3, s);
    }
    
    @Override
    public final void setDeviceName(final String s) {
        this.apChannel.reqSdcardAlbumInfo(s);
    }
    
    @Override
    public final void stopAudio() {
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("devTarget", this.tag);
        hashMap.put("code", 223);
        ApCommandSender.send(hashMap, this.apChannel);
    }
    
    @Override
    public final void setPtzSpeed(final String s, final int n, final float n2) {
        this.apChannel.connect(s, n);
    }
    
    @Override
    public final void login(final String s, final String s2) {
        this.apChannel.sendProtoJsonString(s);
    }
    
    @Override
    public final void sendJson(final String s) {
        this.apChannel.reqSdcardDateList(s);
    }
    
    @Override
    public final void configureWifi(final String s, final String s2, final String s3) {
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("devTarget", this.tag);
        hashMap.put("code", 204);
        hashMap.put("s", s);
        hashMap.put("p", s2);
        hashMap.put("u", s3);
        ApCommandSender.send(hashMap, this.apChannel);
    }
    
    @Override
    public final void setChannel(final int n) {
        // 0 sets flipped and 4 clears it. Any other value leaves flipped unchanged, and so does
        // the G-sensor heading range.
        if (n == 0) {
            this.flipped = true;
        }
        else {
            if (4 == n) {
                this.flipped = false;
                return;
            }
        }
    }
    
    @Override
    public final void startPlayback(final int n, final int n2, final int n3, final Integer n4, final Integer n5, final String s) {
        // A null n5 stores -1; otherwise the value is cut to 16 bits, e.g. 70000 becomes 70000 -
        // 65536 = 4464.
        this.playbackSeq = n5 == null ? -1 : n5.shortValue();
        this.apChannel.reqAviFileStreamStart(n, n2, n3, s);
    }
    
    @Override
    public final void startRecord(final int n, final int n2, final int n3, final String s) {
        // The target and the three ints are passed to reqDeleteMediaFile, with the target moved to
        // the first position.
        this.apChannel.reqDeleteMediaFile(s, n, n2, n3);
    }
    
    @Override
    public final void setPosition(final String s, final int n, final int n2) {
        this.apChannel.reqSdcardDelSinglePicture(s, n, n2);
    }
    
    @Override
    public final void sendCommand(final int n, final String s) {
        this.apChannel.reqSdcardDelPagePictures(s, n);
    }
    
    @Override
    public final void sendAudioFrame(final byte[] array, final short n) {
        final SyrerixApChannel apChannel = this.apChannel;
        // When the channel is missing or inactive, the frame is dropped without notice.
        if (apChannel != null && apChannel.isActive()) {
            this.apChannel.sendRecordData(array, n);
        }
    }
}
