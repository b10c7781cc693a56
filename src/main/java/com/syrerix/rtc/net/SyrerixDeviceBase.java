/*
 * Abstract base for one device connection. It holds the device's identity and credentials and the
 * listeners that receive audio, live, playback and G-sensor data, and it declares the control
 * operations each concrete device must implement. It also keeps a recording catalogue: parseXml
 * feeds an XML document through the bound VideoCatalogueXmlHandler, which fills catalogueMap as
 * date to hour to a list of minute strings. buildFileNames then reads that map back into file
 * names for one date, newest first. The catalogue reflects only the last parse that contained a
 * video element, because that element replaces the map.
 */
package com.syrerix.rtc.net;

import com.syrerix.rtc.INaxGSensorListener;
import com.syrerix.rtc.ISyrerixAudioData;
import com.syrerix.rtc.ISyrerixLiveListener;
import com.syrerix.rtc.ISyrerixPlaybackListener;
import com.syrerix.rtc.ISyrerixVideoData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import app.device.command.SdkLog;

public abstract class SyrerixDeviceBase
{   
    /**
     * Always true, so the null checks written as !assertionsOff in buildFileNames are skipped.
     */
    private final static boolean assertionsOff;

    static
    {
        assertionsOff = true;
    }
    
    public int state, channelNo, mode, quality, streamType;
    /**
     * Raw map filled by xmlHandler, keyed by date string, whose values map two-digit hour strings
     * to lists of two-digit minute strings; it stays null until a video element has been parsed.
     */
    public HashMap catalogueMap;
    /**
     * currentDate is the date of the last catalogue element the handler accepted; option elements
     * that follow are filed under it.
     */
    public String tag, currentDate, userName;
    public ISyrerixAudioData audioListener;
    public ISyrerixLiveListener liveListener;
    public ISyrerixPlaybackListener playbackListener;
    /** The file sequence of the SD-card stream last started, handed on with its chunks (-1: none given). */
    public volatile short playbackSeq = -1;
    public INaxGSensorListener gSensorListener;
    /**
     * Static, so one video listener is shared by every device instance.
     */
    public static ISyrerixVideoData videoListener;
    
    /**
     * Bound to this instance, so parsing with it writes into this object's catalogueMap and
     * currentDate.
     */
    public final VideoCatalogueXmlHandler xmlHandler = new VideoCatalogueXmlHandler(this);
    public final String devId, password, sn;

    public abstract void onStatusChanged(int type, String msg);
    public abstract int queryState();
    public abstract void sendAudioFrame(byte[] buf, short length);
    public abstract void onMessage(String msg);
    
    public abstract void configureWifi(String SSID, String pwd, String encryption);
    public abstract void startLive();
    public abstract void stopLive();
    
    public abstract void startAudio();
    public abstract void stopAudio();
    
    public abstract void setStreamUrl(String streamType);
    public abstract void setStreamOption(int chl, String option);
    public abstract void setChannel(int flip);
    public abstract void setVideoUrl(String url);
    public abstract void setPlaybackUrl(String url);
    public abstract void setGSensorUrl(String url);
    public abstract void setRecordUrl(String url);
    public abstract void setSnapshot(int handleAlbum, String fileName);
    
    public abstract void login(String multi, String streamType);
    public abstract void startPlayback(int chl, int startTime, int endTime, Integer volumeAudio, Integer streamUrl, String filename);
    public abstract void setVideoMode(int vetocolChangeFlag, String ip);
    public abstract void setPlaybackMode(int vetocolChangeFlag, String ip);
    public abstract void setGSensor(int vetocolChangeFlag, String ip);
    public abstract void setRecordMode(int vetocolChangeFlag, String ip);
    public abstract void setLiveMode(int vetocolChangeFlag, String ip);
    public abstract void setAudioMode(int chl, String fileName);
    public abstract void setConfig(String configUrl, String fileName);
    public abstract void setDeviceName(String name);
    
    public abstract void sendCommand(int filePath, String fileName);
    public abstract void startRecord(int genPhoto, int timeLen, int record, String deviceId);
    public abstract void setPosition(String ptz, int x, int y);

    
    public abstract void sendJson(String json);
    public abstract void updateFirmware(String httpurl);
    public abstract void updateVersion(int type, String deviceVersion);
    public abstract void updateDate(String time);
    public abstract void updateTime(int timeZone, String ntpServer);
    public abstract void updateName(String name);
    public abstract void updateOption(int durationOfRecording, String video);
    
    public abstract void setParam(String pano, String rawId);
    public abstract void setAlias(String alias);
    public abstract void setSchedule(int devId, String motionEvent);
    public abstract void setPtzSpeed(String action, int enable, float speed);
    public abstract void requestInfo(String datapoint);
    public abstract void requestTime(int startTime, int endTime, int switchInfo, String enterSecurityMode);
    public abstract void requestFile(String day, String hour);
    public abstract void requestStatus(int resultCode, String info);
    public abstract void setVolume(float fileType);
    
    public SyrerixDeviceBase(String devId, String password, String sn)
    {
        this.devId = devId;
        this.password = password;
        this.sn = sn;
    }
    
    /**
     * Parses the leading bytes of data with a fresh SAX parser and lets the handler build the
     * catalogue. It returns true on success. On parser setup, XML or I/O errors it logs and
     * returns false, leaving whatever the handler had already written. Runtime exceptions thrown
     * by the handler are not caught here and propagate to the caller.
     */
    public static boolean parseXml(byte[] data, int offset, VideoCatalogueXmlHandler xmlHandler)
    {
        try
        {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parser = spf.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            xmlReader.setContentHandler(xmlHandler);
            // external entities resolve to nothing
            xmlReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            // Despite its name, offset is used as a length and reading starts at index 0. If it
            // exceeds data.length, the stream simply ends at the array's end.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(data, 0, offset);
            InputSource inputSource = new InputSource(inputStream);
            xmlReader.parse(inputSource);
            return true;
        }
        catch (ParserConfigurationException | SAXException | IOException e)
        {
            SdkLog.warn("解析XML出错 " + e.getLocalizedMessage());
            return false;
        }
    }

    /** Names made of date + hour + minute for the given date, newest first. */
    public final ArrayList buildFileNames(String YYYYMMDD)
    {
        // An empty list is returned when there is no catalogue, when it is empty, or when it has
        // no entry for the date.
        HashMap map = this.catalogueMap;
        if (null != map && !map.isEmpty() && map.containsKey(YYYYMMDD))
        {
        }
        else
        {
            return new ArrayList();
        }

        Map hourMap;
        List minuteArray;
        ArrayList fileNames = new ArrayList();
        hourMap = (Map) this.catalogueMap.get(YYYYMMDD);
        
        if (!assertionsOff && hourMap == null)
        {
            throw new AssertionError();
        }
        
        Set hours = hourMap.keySet();
        // The handler stores hours and minutes as zero-padded two-digit strings, so a plain string
        // sort orders them numerically, and walking each array from the end yields newest first.
        // For example, with hours 09 and 14 and minutes 05 and 30 under 14, the list starts with
        // date+1430, then date+1405, and only after those come the 09 entries.
        String[] hoursArray = (String[]) hours.toArray(new String[0]);
        Arrays.sort(hoursArray);
        for (int i = hoursArray.length - 1; 0 <= i; i--)
        {
            String hour = hoursArray[i];

            if (!hourMap.containsKey(hour))
            {
                continue;
            }
            minuteArray = (List) hourMap.get(hour);
            
            if (!assertionsOff && minuteArray == null)
            {
                throw new AssertionError();
            }
            
            List minutes = minuteArray;
            String[] minutesArray = (String[]) minutes.toArray(new String[0]);
            Arrays.sort(minutesArray);
            for (int j = minutesArray.length - 1; 0 <= j; j--)
            {
                String minute = minutesArray[j];
                // This is plain concatenation of date, hour and minute, e.g. hour 14 and minute 05
                // give the date followed by 1405; the default locale has no effect on %s.
                String fileName = String.format(Locale.getDefault(), "%s%s%s", YYYYMMDD, hour, minute);
                
                fileNames.add(fileName);
            }
        }
        
        return fileNames;
    }
}
