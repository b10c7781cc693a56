package com.syrerix.rtc.net;

/**
 * The device session of the P2P path (registerDevice with isApMode false), reached through the relay
 * server. Only its constructor is in place: the P2P path (server, live and SD-card channels, login,
 * heartbeat and acks) is not built yet, so every command is dropped and queryState reports 0.
 */
public class LiveSession extends SyrerixDeviceBase {

    public LiveSession(String address, String user, String token) {
        super(address, user, token);
    }

    @Override
    public void onStatusChanged(int type, String msg) {
    }

    @Override
    public int queryState() {
        return 0;
    }

    @Override
    public void sendAudioFrame(byte[] buf, short length) {
    }

    @Override
    public void onMessage(String msg) {
    }

    @Override
    public void configureWifi(String SSID, String pwd, String encryption) {
    }

    @Override
    public void startLive() {
    }

    @Override
    public void stopLive() {
    }

    @Override
    public void startAudio() {
    }

    @Override
    public void stopAudio() {
    }

    @Override
    public void setStreamUrl(String streamType) {
    }

    @Override
    public void setStreamOption(int chl, String option) {
    }

    @Override
    public void setChannel(int i) {
    }

    @Override
    public void setVideoUrl(String url) {
    }

    @Override
    public void setPlaybackUrl(String url) {
    }

    @Override
    public void setGSensorUrl(String url) {
    }

    @Override
    public void setRecordUrl(String url) {
    }

    @Override
    public void setSnapshot(int handleAlbum, String fileName) {
    }

    @Override
    public void login(String multi, String streamType) {
    }

    @Override
    public void startPlayback(int chl, int startTime, int endTime, Integer volumeAudio, Integer streamUrl, String filename) {
    }

    @Override
    public void setVideoMode(int vetocolChangeFlag, String ip) {
    }

    @Override
    public void setPlaybackMode(int vetocolChangeFlag, String ip) {
    }

    @Override
    public void setGSensor(int vetocolChangeFlag, String ip) {
    }

    @Override
    public void setRecordMode(int vetocolChangeFlag, String ip) {
    }

    @Override
    public void setLiveMode(int vetocolChangeFlag, String ip) {
    }

    @Override
    public void setAudioMode(int chl, String fileName) {
    }

    @Override
    public void setConfig(String configUrl, String fileName) {
    }

    @Override
    public void setDeviceName(String name) {
    }

    @Override
    public void sendCommand(int filePath, String fileName) {
    }

    @Override
    public void startRecord(int genPhoto, int timeLen, int record, String str) {
    }

    @Override
    public void setPosition(String ptz, int x, int y) {
    }

    @Override
    public void sendJson(String json) {
    }

    @Override
    public void updateFirmware(String httpurl) {
    }

    @Override
    public void updateVersion(int type, String deviceVersion) {
    }

    @Override
    public void updateDate(String time) {
    }

    @Override
    public void updateTime(int timeZone, String ntpServer) {
    }

    @Override
    public void updateName(String name) {
    }

    @Override
    public void updateOption(int durationOfRecording, String video) {
    }

    @Override
    public void setParam(String pano, String rawId) {
    }

    @Override
    public void setAlias(String alias) {
    }

    @Override
    public void setSchedule(int devId, String motionEvent) {
    }

    @Override
    public void setPtzSpeed(String action, int enable, float speed) {
    }

    @Override
    public void requestInfo(String datapoint) {
    }

    @Override
    public void requestTime(int startTime, int endTime, int switchInfo, String enterSecurityMode) {
    }

    @Override
    public void requestFile(String day, String hour) {
    }

    @Override
    public void requestStatus(int resultCode, String info) {
    }

    @Override
    public void setVolume(float fileType) {
    }

}
