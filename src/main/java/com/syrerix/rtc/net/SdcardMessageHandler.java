/*
 * Turns each frame of the SD-card channel into a call on the session or its playback listener:
 * handleMessage picks the frame by cmd, text reads the JSON replies, and catalogue gathers the
 * catalogue XML across several frames. The 403 reply sets session.catalogueSize, which catalogue
 * then waits for, so the size has to arrive before the cmd 8 chunks. setAudioMode clears the
 * buffer and sets the size to -1 before asking for the list, so no chunk can complete a catalogue
 * until 403 arrives. The playback listener is read from the session on each frame, so once
 * disconnectPlayback clears it the reports stop.
 */
package com.syrerix.rtc.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.device.command.SdkLog;

import com.syrerix.rtc.ISyrerixPlaybackListener;
import com.syrerix.rtc.SyrerixRtcEngine;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the frames of the SD-card channel on the session's SD-card thread (what 0 = one
 * SyrerixProtocol frame): the registration answer 111, the replies 401..499 (403 announces the size
 * of the catalogue XML that follows as cmd 8), the file stream (cmd 7) and the device's ping
 * (cmd 101, answered with a pong).
 */
public final class SdcardMessageHandler extends Handler {
    public final LiveSession session;

    public SdcardMessageHandler(LiveSession session, Looper looper) {
        super(looper);
        this.session = session;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 0) {
            SdkLog.warn("unknown sdcard message " + msg.what);
            return;
        }
        SyrerixProtocol frame = (SyrerixProtocol) msg.obj;
        ISyrerixPlaybackListener listener = session.playbackListener;
        switch (frame.cmd) {
            case 0:
                text(frame.payload);
                break;
            case 7:
                // The file-stream data goes out with the playbackSeq that startPlayback stored, or
                // -1 when it was given no file number.
                if (listener != null) listener.onDevicePlaybackMediaStreamData(session.tag, frame.payload, session.playbackSeq);
                break;
            case 8:
                catalogue(frame.payload);
                break;
            case 101: {
                SyrerixSdcardChannel channel = session.sdcardChannel;
                // The device's ping is answered on the SD-card channel itself; if that channel is
                // already gone, the ping is dropped.
                if (channel != null) channel.rspPong();
                break;
            }
            default:
                SdkLog.warn("sdcard channel unknown cmd " + frame.cmd);
        }
    }

    private void text(byte[] payload) {
        // Copies the JSON's keys into a map so the listener gets plain values; a frame that
        // doesn't parse is logged and dropped.
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(new String(payload));
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
        } catch (JSONException e) {
            SdkLog.warn("sdcard json: " + e.getLocalizedMessage());
            return;
        }
        // org.json reads a whole number that fits an int as an Integer, so a code sent as a string
        // or a fraction is not taken.
        if (!(map.get("code") instanceof Integer)) {
            SdkLog.warn("sdcard json without code");
            return;
        }
        int code = (Integer) map.get("code");
        Object status = map.get("status");
        ISyrerixPlaybackListener listener = session.playbackListener;
        if (code == 111) {
            // Registration succeeds only on the integer status 200; a string "200" counts as a
            // refusal.
            session.onSdcardRegistered(Integer.valueOf(200).equals(status));
        } else if (code == 403) {
            // A 403 with status 200 and an integer fileSize arms the catalogue: for example,
            // fileSize 3000 makes catalogue parse once its chunks add up to 3000 bytes.
            if (Integer.valueOf(200).equals(status) && map.get("fileSize") instanceof Integer) {
                session.catalogueSize = (Integer) map.get("fileSize");
            } else if (listener != null) {
                listener.onDevicePlaybackError(SyrerixRtcEngine.CODE_PLAYBACK_CONFIG_ERROR);
            }
        } else if (400 < code && code < 500) {
            if (listener != null) listener.onDevicePlaybackMessage(map, session.tag);
        } else {
            SdkLog.info("sdcard json<--" + map);
        }
    }

    /** Collects the catalogue XML; once it has the size 403 announced, parses it and reports the names. */
    private void catalogue(byte[] chunk) {
        LiveSession s = session;
        s.catalogue.write(chunk, 0, chunk.length);
        // The buffer must reach the size exactly: with 3000 announced, chunks of 1024, 1024 and
        // 952 give 1024, 2048, then 3000, and only the third chunk parses.
        if (s.catalogue.size() != s.catalogueSize) return;
        byte[] xml = s.catalogue.toByteArray();
        ISyrerixPlaybackListener listener = s.playbackListener;
        if (!SyrerixDeviceBase.parseXml(xml, xml.length, s.xmlHandler)) {
            if (listener != null) listener.onDevicePlaybackError(SyrerixRtcEngine.CODE_PLAYBACK_CONFIG_ERROR);
            return;
        }
        String date = null;
        // An empty or missing catalogue map leaves date null, and that null is passed to
        // buildFileNames and to the listener.
        if (s.catalogueMap != null && !s.catalogueMap.isEmpty()) {
            // the newest date of the catalogue, as the AP session takes it
            String[] dates = (String[]) s.catalogueMap.keySet().toArray(new String[0]);
            // Dates are sorted as strings, character by character, and the last one in that order
            // is taken.
            Arrays.sort(dates);
            date = dates[dates.length - 1];
        }
        if (listener != null) listener.onDevicePlaybackFileNameList(date, s.buildFileNames(date));
    }
}
