/*
 * Derives a fixed set of audio, video and feature settings for a device from its product id, and
 * returns them as a map or as JSON-like text. The constructor starts from the field defaults,
 * upper-cases the id and picks at most one branch by its leading two characters. That branch
 * overrides some fields through package-private fluent setters that return this, so the calls
 * chain. An empty or unknown id matches no branch, so every default stays. getDeviceConfig and
 * toString both read all 35 fields under the same key names, so both outputs describe the same
 * state.
 */
package com.syrerix.home.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields are package-private and the setters are not public, so outside this package an
 * instance can only be read, through getDeviceConfig and toString.
 */
public class DeviceConfig {
    /**
     * Defaults shared by every id: a constructor branch changes only the fields it names. For
     * example, video_send_fps stays 10 and audio_send_frames stays 800 for every prefix.
     */
    String identifier = "";
    String model = "";
    int p2p = 0;
    int location = 0;
    int media_player_type = 10;
    boolean is_audio_play_enable = true;
    boolean is_audio_play_now = true;
    int audio_play_type = 1002;
    int audio_play_channel = 1;
    int audio_play_sample_rate = 8000;
    int audio_play_bits = 16;
    int audio_play_frames = 0;
    boolean is_audio_send_enable = true;
    boolean is_audio_send_now = true;
    int audio_send_type = 1002;
    int audio_send_channel = 1;
    int audio_send_sample_rate = 8000;
    int audio_send_bits = 16;
    int audio_send_frames = 800;
    boolean is_video_play_enable = false;
    int video_play_type = 0;
    int video_play_width = 0;
    int video_play_height = 0;
    int video_play_fps = 0;
    boolean is_video_send_enable = true;
    int video_send_type = 100;
    int video_send_width = 640;
    int video_send_height = 480;
    int video_send_fps = 10;

    /**
     * No constructor branch enables cloud review, so allow_cloud_review is false for every id.
     * Sdcard review is turned on only for the 44 and 54 prefixes.
     */
    boolean allow_sdcard_review = false;
    boolean allow_cloud_review = false;

    /**
     * No constructor branch changes these four flags, so they stay false unless same-package code
     * sets them.
     */
    boolean audio_record_mute = false;
    boolean is_ptz_exist = false;
    boolean is_flip_v_enable = false;
    boolean is_flip_h_enable = false;

    /**
     * Branches are tested in order with startsWith. Every prefix is a distinct two-character
     * string, so at most one can match, and reordering the branches does not change the result.
     */
    public DeviceConfig(String pid) {
        // A null or empty id becomes an empty string so that toUpperCase cannot throw. The empty
        // string matches no prefix, so every field, identifier included, keeps its default.
        if (TextUtils.isEmpty(pid)) {
            pid = "";
        }
        // Upper-casing lets lower-case ids match: "1c05" becomes "1C05" and takes the 1C branch.
        pid = pid.toUpperCase();
        if (pid.startsWith("12")) {
            // model holds several names joined by '|' in one string, and nothing here splits it.
            identifier("12").model("X9|X9C|X11|AX203|MF-5|MF-5C|D10|LVD01");
        } else if (pid.startsWith("14")) {
            identifier("14").model("M1");
        } else if (pid.startsWith("16")) {
            // Example: a "16..." id ends with identifier 16, model V6 and video send 320x240,
            // while audio_play_frames stays 0 because this branch does not set it.
            identifier("16").model("V6").video_send_width(320).video_send_height(240);
        } else if (pid.startsWith("18")) {
            identifier("18").model("M7|M7mini").video_send_width(320).video_send_height(240);
        } else if (pid.startsWith("1A")) {
            // This branch sets model to an empty string, the same as the default, so only
            // identifier and audio_play_frames differ from an unmatched id.
            identifier("1A").model("").audio_play_frames(640);
        } else if (pid.startsWith("1C")) {
            identifier("1C").model("X2Pro").audio_play_frames(640);
        } else if (pid.startsWith("1E")) {
            identifier("1E").model("X3|X3C|X3Pro").audio_play_frames(640);
        } else if (pid.startsWith("26")) {
            identifier("26").model("M2").audio_play_frames(640);
        } else if (pid.startsWith("28")) {
            identifier("28").model("M3").audio_play_frames(640).video_send_width(320).video_send_height(240);
        } else if (pid.startsWith("2C")) {
            identifier("2C").model("M4").audio_play_frames(640).video_send_width(320).video_send_height(240);
        } else if (pid.startsWith("40")) {
            identifier("40").model("X6|X7|X8").audio_play_frames(640);
        } else if (pid.startsWith("44")) {
            // Trace for "44xx": identifier 44, audio_play_frames 640, video send 1280x720 instead
            // of 640x480, and sdcard review on. audio_play_type stays at the 1002 default.
            identifier("44").model("X5|X5Pro|M9|M14|M14Pro").audio_play_frames(640)
                    .video_send_width(1280).video_send_height(720).allow_sdcard_review(true);
        } else if (pid.startsWith("46")) {
            // Every branch that calls audio_play_type(1000) also calls audio_send_type(1000). So
            // for each prefix the play and send types match, either both 1000 or both the 1002
            // default.
            identifier("46").model("X10|X10C|MF-6|MF-6C").audio_play_type(1000).audio_play_frames(640).audio_send_type(1000);
        } else if (pid.startsWith("48")) {
            identifier("48").model("K1Pro|M6|K1|K1C|M6C").audio_play_type(1000).audio_play_frames(640).audio_send_type(1000);
        } else if (pid.startsWith("4A")) {
            identifier("4A").model("H1|H3|H1C|H3C").audio_play_type(1000).audio_play_frames(640).audio_send_type(1000);
        } else if (pid.startsWith("4C")) {
            identifier("4C").model("H2|H2C").audio_play_type(1000).audio_play_frames(640).audio_send_type(1000);
        } else if (pid.startsWith("4E")) {
            identifier("4E").model("H8|H8C").audio_play_type(1000).audio_play_frames(640).audio_send_type(1000);
        } else if (pid.startsWith("54")) {
            // Only this branch turns off is_audio_play_now and is_audio_send_now; both enable
            // flags stay true.
            identifier("54").model("S1").audio_play_frames(640).is_audio_play_now(false).is_audio_send_now(false).allow_sdcard_review(true);
        } else if (pid.startsWith("60")) {
            // Only this branch changes p2p, from 0 to 1.
            identifier("60").model("W1").p2p(1).audio_play_type(1000).audio_play_frames(640).audio_send_type(1000).video_send_width(320).video_send_height(240);
        } else if (pid.startsWith("62")) {
            identifier("62").model("D9").audio_play_frames(640);
        } else if (pid.startsWith("64")) {
            identifier("64").model("X06|X08|X12|X13|X15|X16|X17|X18").audio_play_frames(640);
        } else if (pid.startsWith("66")) {
            identifier("66").model("D9Pro").audio_play_frames(640);
        } else if (pid.startsWith("68")) {
            identifier("68").model("H5|H5C").audio_play_type(1000).audio_play_frames(640).audio_send_type(1000);
        } else if (pid.startsWith("6A")) {
            identifier("6A").model("U9|U9C|MF-8|MF-8C").audio_play_type(1000).audio_play_frames(640).audio_send_type(1000);
        } else if (pid.startsWith("6C")) {
            identifier("6C").model("i5");
        } else if (pid.startsWith("6E")) {
            identifier("6E").model("i9|i9C").audio_play_type(1000).audio_play_frames(640).audio_send_type(1000);
        } else if (pid.startsWith("80")) {
            identifier("80").model("H9");
        } else if (pid.startsWith("82")) {
            identifier("82").model("V9|V9C|W1|W1C").audio_play_type(1000).audio_play_frames(640).audio_send_type(1000);
        } else if (pid.startsWith("84")) {
            identifier("84").model("V11|V11C").audio_play_type(1000).audio_play_frames(640).audio_send_type(1000);
        } else if (pid.startsWith("86")) {
            identifier("86").model("H8A");
        } else if (pid.startsWith("88")) {
            identifier("88").model("IPB213");
        } else if (pid.startsWith("8A")) {
            identifier("8A").model("X1|X2|X16|X19|M306Q|M306QC");
        } else if (pid.startsWith("8C")) {
            identifier("8C").model("M6T3|M6T3C").audio_play_type(1000).audio_play_frames(640).audio_send_type(1000);
        } else if (pid.startsWith("8E")) {
            identifier("8E").model("K9");
        } else if (pid.startsWith("90")) {
            identifier("90").model("T1").audio_play_type(1000).audio_play_frames(640).audio_send_type(1000);
        } else if (pid.startsWith("92")) {
            // This is the last prefix checked. An id that matches none of them, such as "20...",
            // leaves every field at its default.
            identifier("92").model("X6 PRO").audio_play_type(1000).audio_play_frames(640).audio_send_type(1000);
        }
    }

    /**
     * Each chained setter assigns one field and returns this, so the constructor can set several
     * fields in one expression. They are package-private, so only code in this package can call
     * them.
     */
    DeviceConfig allow_cloud_review(boolean allow_cloud_review) {
        this.allow_cloud_review = allow_cloud_review;
        return this;
    }

    DeviceConfig allow_sdcard_review(boolean allow_sdcard_review) {
        this.allow_sdcard_review = allow_sdcard_review;
        return this;
    }

    /**
     * No constructor branch calls the channel, sample-rate or bits setters for play or send. Those
     * fields keep their defaults of 1, 8000 and 16 for every id.
     */
    DeviceConfig audio_play_bits(int audio_play_bits) {
        this.audio_play_bits = audio_play_bits;
        return this;
    }

    DeviceConfig audio_play_channel(int audio_play_channel) {
        this.audio_play_channel = audio_play_channel;
        return this;
    }

    DeviceConfig audio_play_frames(int audio_play_frames) {
        this.audio_play_frames = audio_play_frames;
        return this;
    }

    DeviceConfig audio_play_sample_rate(int audio_play_sample_rate) {
        this.audio_play_sample_rate = audio_play_sample_rate;
        return this;
    }

    DeviceConfig audio_play_type(int audio_play_type) {
        this.audio_play_type = audio_play_type;
        return this;
    }

    DeviceConfig audio_record_mute(boolean audio_record_mute) {
        this.audio_record_mute = audio_record_mute;
        return this;
    }

    DeviceConfig audio_send_bits(int audio_send_bits) {
        this.audio_send_bits = audio_send_bits;
        return this;
    }

    DeviceConfig audio_send_channel(int audio_send_channel) {
        this.audio_send_channel = audio_send_channel;
        return this;
    }

    DeviceConfig audio_send_frames(int audio_send_frames) {
        this.audio_send_frames = audio_send_frames;
        return this;
    }

    DeviceConfig audio_send_sample_rate(int audio_send_sample_rate) {
        this.audio_send_sample_rate = audio_send_sample_rate;
        return this;
    }

    DeviceConfig audio_send_type(int audio_send_type) {
        this.audio_send_type = audio_send_type;
        return this;
    }

    /**
     * Builds a new HashMap on each call, autoboxing ints to Integer and booleans to Boolean. The
     * primitives are copied in, so later setter calls do not change a map already returned. The
     * map's iteration order is not the order the keys were put in.
     */
    public Map<String, Object> getDeviceConfig() {
        Map<String, Object> map = new HashMap<>();
        map.put("identifier", identifier);
        map.put("model", model);
        map.put("p2p", p2p);
        map.put("location", location);
        map.put("media_player_type", media_player_type);
        map.put("is_audio_play_enable", is_audio_play_enable);
        map.put("is_audio_play_now", is_audio_play_now);
        map.put("audio_play_type", audio_play_type);
        map.put("audio_play_channel", audio_play_channel);
        map.put("audio_play_sample_rate", audio_play_sample_rate);
        map.put("audio_play_bits", audio_play_bits);
        map.put("audio_play_frames", audio_play_frames);
        map.put("is_audio_send_enable", is_audio_send_enable);
        map.put("is_audio_send_now", is_audio_send_now);
        map.put("audio_send_type", audio_send_type);
        map.put("audio_send_channel", audio_send_channel);
        map.put("audio_send_sample_rate", audio_send_sample_rate);
        map.put("audio_send_bits", audio_send_bits);
        map.put("audio_send_frames", audio_send_frames);
        map.put("is_video_play_enable", is_video_play_enable);
        map.put("video_play_type", video_play_type);
        map.put("video_play_width", video_play_width);
        map.put("video_play_height", video_play_height);
        map.put("video_play_fps", video_play_fps);
        map.put("is_video_send_enable", is_video_send_enable);
        map.put("video_send_type", video_send_type);
        map.put("video_send_width", video_send_width);
        map.put("video_send_height", video_send_height);
        map.put("video_send_fps", video_send_fps);
        map.put("allow_sdcard_review", allow_sdcard_review);
        map.put("allow_cloud_review", allow_cloud_review);
        map.put("audio_record_mute", audio_record_mute);
        map.put("is_ptz_exist", is_ptz_exist);
        map.put("is_flip_v_enable", is_flip_v_enable);
        map.put("is_flip_h_enable", is_flip_h_enable);
        return map;
    }

    /**
     * Each matching branch sets identifier to the same two characters it matched, so identifier
     * reads back as the prefix. Unmatched ids keep the empty default.
     */
    DeviceConfig identifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    DeviceConfig is_audio_play_enable(boolean is_audio_play_enable) {
        this.is_audio_play_enable = is_audio_play_enable;
        return this;
    }

    DeviceConfig is_audio_play_now(boolean is_audio_play_now) {
        this.is_audio_play_now = is_audio_play_now;
        return this;
    }

    DeviceConfig is_audio_send_enable(boolean is_audio_send_enable) {
        this.is_audio_send_enable = is_audio_send_enable;
        return this;
    }

    DeviceConfig is_audio_send_now(boolean is_audio_send_now) {
        this.is_audio_send_now = is_audio_send_now;
        return this;
    }

    DeviceConfig is_flip_h_enable(boolean is_flip_h_enable) {
        this.is_flip_h_enable = is_flip_h_enable;
        return this;
    }

    DeviceConfig is_flip_v_enable(boolean is_flip_v_enable) {
        this.is_flip_v_enable = is_flip_v_enable;
        return this;
    }

    DeviceConfig is_ptz_exist(boolean is_ptz_exist) {
        this.is_ptz_exist = is_ptz_exist;
        return this;
    }

    DeviceConfig is_video_play_enable(boolean is_video_play_enable) {
        this.is_video_play_enable = is_video_play_enable;
        return this;
    }

    DeviceConfig is_video_send_enable(boolean is_video_send_enable) {
        this.is_video_send_enable = is_video_send_enable;
        return this;
    }

    /**
     * No branch sets location or media_player_type, so they stay 0 and 10 for every id.
     */
    DeviceConfig location(int location) {
        this.location = location;
        return this;
    }

    DeviceConfig media_player_type(int media_player_type) {
        this.media_player_type = media_player_type;
        return this;
    }

    DeviceConfig model(String model) {
        this.model = model;
        return this;
    }

    DeviceConfig p2p(int p2p) {
        this.p2p = p2p;
        return this;
    }

    /**
     * Concatenates the same 35 keys, in the same order as getDeviceConfig, into JSON-like text.
     * String fields are wrapped in double quotes, while numbers and booleans are written bare, as
     * in 8000 or true.
     */
    @NonNull
    @Override
    public String toString() {
        return "{" +
                "\"identifier\":\"" + identifier + "\"" +
                ",\"model\":\"" + model + "\"" +
                ",\"p2p\":" + p2p +
                ",\"location\":" + location +
                ",\"media_player_type\":" + media_player_type +
                ",\"is_audio_play_enable\":" + is_audio_play_enable +
                ",\"is_audio_play_now\":" + is_audio_play_now +
                ",\"audio_play_type\":" + audio_play_type +
                ",\"audio_play_channel\":" + audio_play_channel +
                ",\"audio_play_sample_rate\":" + audio_play_sample_rate +
                ",\"audio_play_bits\":" + audio_play_bits +
                ",\"audio_play_frames\":" + audio_play_frames +
                ",\"is_audio_send_enable\":" + is_audio_send_enable +
                ",\"is_audio_send_now\":" + is_audio_send_now +
                ",\"audio_send_type\":" + audio_send_type +
                ",\"audio_send_channel\":" + audio_send_channel +
                ",\"audio_send_sample_rate\":" + audio_send_sample_rate +
                ",\"audio_send_bits\":" + audio_send_bits +
                ",\"audio_send_frames\":" + audio_send_frames +
                ",\"is_video_play_enable\":" + is_video_play_enable +
                ",\"video_play_type\":" + video_play_type +
                ",\"video_play_width\":" + video_play_width +
                ",\"video_play_height\":" + video_play_height +
                ",\"video_play_fps\":" + video_play_fps +
                ",\"is_video_send_enable\":" + is_video_send_enable +
                ",\"video_send_type\":" + video_send_type +
                ",\"video_send_width\":" + video_send_width +
                ",\"video_send_height\":" + video_send_height +
                ",\"video_send_fps\":" + video_send_fps +
                ",\"allow_sdcard_review\":" + allow_sdcard_review +
                ",\"allow_cloud_review\":" + allow_cloud_review +
                ",\"audio_record_mute\":" + audio_record_mute +
                ",\"is_ptz_exist\":" + is_ptz_exist +
                ",\"is_flip_v_enable\":" + is_flip_v_enable +
                ",\"is_flip_h_enable\":" + is_flip_h_enable +
                "}";
    }

    /**
     * The constructor calls none of the video_play setters. So the video_play fields keep their
     * zero defaults and is_video_play_enable stays false unless set elsewhere in the package.
     */
    DeviceConfig video_play_fps(int video_play_fps) {
        this.video_play_fps = video_play_fps;
        return this;
    }

    DeviceConfig video_play_height(int video_play_height) {
        this.video_play_height = video_play_height;
        return this;
    }

    DeviceConfig video_play_type(int video_play_type) {
        this.video_play_type = video_play_type;
        return this;
    }

    DeviceConfig video_play_width(int video_play_width) {
        this.video_play_width = video_play_width;
        return this;
    }

    DeviceConfig video_send_fps(int video_send_fps) {
        this.video_send_fps = video_send_fps;
        return this;
    }

    /**
     * Every branch that changes the video send size sets width and height together, to 320x240 or
     * 1280x720, so one is never changed without the other.
     */
    DeviceConfig video_send_height(int video_send_height) {
        this.video_send_height = video_send_height;
        return this;
    }

    DeviceConfig video_send_type(int video_send_type) {
        this.video_send_type = video_send_type;
        return this;
    }

    DeviceConfig video_send_width(int video_send_width) {
        this.video_send_width = video_send_width;
        return this;
    }
}
