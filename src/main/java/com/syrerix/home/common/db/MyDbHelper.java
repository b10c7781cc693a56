/*
 * Keeps a local SQLite cache of the signed-in user, camera devices and album entries, turning
 * beans into rows and rows back into beans. Writes follow one pattern: look up rows by a key
 * column, fill a ContentValues from the bean, then either update the matching rows or insert a new
 * one, and report success as a boolean. Reads select a fixed column list and pass the cursor to a
 * parse helper that reads by column index, so each projection's order must match its parser. Table
 * creation and upgrade run through the SQLiteOpenHelper callbacks.
 */
package com.syrerix.home.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.syrerix.home.base.MyApp;
import com.syrerix.home.bean.AlbumBean;
import com.syrerix.home.bean.DeviceListBean;
import com.syrerix.home.bean.LoginBean;
import com.syrerix.home.common.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens syrerix.db with the user, device and album tables. The static methods work through
 * MyApp.getDbs() rather than through this instance.
 */
public class MyDbHelper extends SQLiteOpenHelper {
    public static final String DBNAME = "syrerix.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already have the
     * file, and onUpgrade drops and recreates every table, so all cached rows are lost.
     */
    public static final int VERSION = 1;
    public static final String USER_MESSAGE = "user_message";
    public static final String IPC_MESSAGE = "ipc_message";
    public static final String ALBUM_MESSAGE = "album_message";
    /**
     * Written only by the constructor and read by delTable, which fails with a
     * NullPointerException if no helper has been constructed yet.
     */
    private static Context _context;
    /**
     * Assigned in onCreate through the instance, but the field is static, so every instance shares
     * one handle.
     */
    private static SQLiteDatabase sqLiteDatabase;

    public MyDbHelper(Context context) {
        super(context, DBNAME, null, VERSION);
        // Keeps the application context instead of the one passed in, so the static field does not
        // hold on to an Activity.
        _context = context.getApplicationContext();
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // SQLiteOpenHelper calls this only when the database file does not exist yet; later opens
        // skip it.
        createTable(sqLiteDatabase);

        this.sqLiteDatabase = sqLiteDatabase;
    }

    private static void createTable(SQLiteDatabase sqLiteDatabase) {
        // Every data column is declared text, so integers written through ContentValues are stored
        // as text and the readers convert them back with Integer.parseInt.
        String userSql = "create table " + USER_MESSAGE + "(id integer primary key autoincrement,"
                + "userId text,"
                + "flag text,"
                + "userPortrait text,"
                + "sex text,"
                + "isBindWx text,"
                + "userName text,"
                + "wxName text,"
                + "token text,"
                + "phone text)";
        sqLiteDatabase.execSQL(userSql);

        // No column here has a unique constraint, so one row per devicesCode holds only because
        // insertOrUpdateIpc checks before it writes.
        String ipcSql = "create table " + IPC_MESSAGE + "(id integer primary key autoincrement,"
                + "devicesType text,"
                + "devicesIp text,"
                + "devicesCode text,"
                + "lastConnTime text,"
                + "lon text,"
                + "remark text,"
                + "isOnline text,"
                + "battery text,"
                + "devicesState text,"
                + "devicesManageId text,"
                + "deleteFlag text,"
                + "createTime text,"
                + "bindTime text,"
                + "serverType text,"
                + "devicesName text,"
                + "devId text,"
                + "devicesImg text,"
                + "devicesBatch text,"
                + "serverInfo text,"

                + "mirrorFlip text,"
                + "speedGrade text,"
                + "irLed text,"
                + "instLed text,"
                + "moveAlert text,"
                + "moveGrade text)";
        sqLiteDatabase.execSQL(ipcSql);

        // dev_id and devid are separate columns: dev_id is filled from getDev_id() and is the key
        // for upserts, while devid holds getId() and is what the getAlbumMsg and getAlbumImg
        // filters use.
        String albumSql = "create table " + ALBUM_MESSAGE + "(id integer primary key autoincrement,"
                + "activation text,"
                + "coverPath text,"
                + "dev_id text,"
                + "duration text,"
                + "extension text,"
                + "file_name text,"
                + "file_type text,"
                + "devid text,"
                + "insert_timestamp text,"
                + "type text,"
                + "update_timestamp text,"
                + "path text)";
        sqLiteDatabase.execSQL(albumSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // Only an upgrade, with a new version above the old one, wipes the data. For example,
        // moving VERSION from 1 to 2 drops all three tables and recreates them empty.
        if (i1 > i) {
            delTable(sqLiteDatabase);
            createTable(sqLiteDatabase);
        }
    }

    /**
     * Deletes the syrerix.db file through _context, so a MyDbHelper must have been constructed
     * first. Then it drops the tables on the given handle when there is one.
     */
    private static void delTable(SQLiteDatabase sqLiteDatabase) {
        _context.deleteDatabase(DBNAME);
        if (sqLiteDatabase == null) return;
        sqLiteDatabase.execSQL("drop table if exists " + USER_MESSAGE);
        sqLiteDatabase.execSQL("drop table if exists " + IPC_MESSAGE);
        sqLiteDatabase.execSQL("drop table if exists " + ALBUM_MESSAGE);
    }

    /**
     * 添加或者修改ipcmessage数据
     */
    public static boolean insertOrUpdateIpc(DeviceListBean.DeviceDataBean deviceData) {
        // Returns false without touching the database when there is no bean or no devicesCode,
        // because devicesCode is the key for the lookup and the update below.
        boolean b = false;
        if (deviceData == null || deviceData.getDevicesCode() == null)
            return b;
        // Only the row count is used, to choose between an update and an insert.
        Cursor query = MyApp.getDbs().query(IPC_MESSAGE,
                new String[]{"devicesCode"},
                "devicesCode=?",
                new String[]{deviceData.getDevicesCode()}, null, null, null, null);
        ContentValues values = new ContentValues();
        values.put("devicesType", deviceData.getDevicesType());
        values.put("devicesIp", deviceData.getDevicesIp());
        values.put("devicesCode", deviceData.getDevicesCode());
        values.put("lastConnTime", deviceData.getLastConnTime());
        values.put("lon", deviceData.getLon());
        values.put("remark", deviceData.getRemark());
        values.put("isOnline", deviceData.getIsOnline());
        values.put("battery", deviceData.getBattery());
        values.put("devicesState", deviceData.getDevicesState());
        values.put("devicesManageId", deviceData.getDevicesManageId());
        values.put("deleteFlag", deviceData.getDeleteFlag());
        values.put("createTime", deviceData.getCreateTime());
        values.put("bindTime", deviceData.getBindTime());
        values.put("serverType", deviceData.getServerType());
        values.put("devicesName", deviceData.getDevicesName());
        // The bean's getId() is stored in the devId column, and the parsers map it back with
        // setId.
        values.put("devId", deviceData.getId());
        values.put("devicesImg", deviceData.getDevicesImg());
        values.put("devicesBatch", deviceData.getDevicesBatch());
        // serverInfo is a nested object, so it is stored as JSON text. With Gson, a null
        // serverInfo is written as the text null and reads back as null.
        String json = GsonUtil.get().toJson(deviceData.getServerInfo(), DeviceListBean.DeviceDataBean.ServerInfoBean.class);
        values.put("serverInfo", json);
        values.put("mirrorFlip", deviceData.getMirrorFlip());
        values.put("speedGrade", deviceData.getSpeedGrade());
        values.put("irLed", deviceData.getIrLed());
        values.put("instLed", deviceData.getInstLed());
        values.put("moveAlert", deviceData.getMoveAlert());
        values.put("moveGrade", deviceData.getMoveGrade());


        long insertRow;
        // An existing row means every row with this devicesCode gets all columns overwritten,
        // including with null where a bean getter returns null.
        if (query != null && query.getCount() > 0) {
            insertRow = MyApp.getDbs().update(IPC_MESSAGE, values, "devicesCode= ?", new String[]{deviceData.getDevicesCode()});
        } else {
            insertRow = MyApp.getDbs().insert(IPC_MESSAGE, null, values);
        }
        if (query != null) query.close();

        // update returns the number of rows changed and insert returns the new row id, or -1 on
        // failure, so a value above zero means success in both branches.
        if (insertRow > 0) {
            b = true;
        }

        return b;
    }

    /**
     * s1 is used as a column name, mFlip as its new value and ss as the devicesCode of the rows to
     * change. A name that is not an ipc_message column makes the update throw an SQLiteException.
     * The method never inserts, so it returns false when no row has that code.
     */
    public static boolean updateIpcMsg(String s1, String mFlip, String ss) {
        boolean b = false;
        ContentValues values = new ContentValues();
        values.put(s1, mFlip);
        long insertRow = MyApp.getDbs().update(IPC_MESSAGE, values, "devicesCode=?", new String[]{ss});
        if (insertRow > 0) {
            b = true;
        }
        return b;
    }

    /**
     * 根据设备编号删除数据
     */
    public static String delIpcByid(String devicesCode) {
        // The number of rows deleted is ignored.
        MyApp.getDbs().delete(IPC_MESSAGE, "devicesCode=?",
                new String[]{devicesCode});
        // Always returns an empty string, whether or not a row was deleted.
        return "";
    }

    /**
     * 添加或者修改userdata
     */
    public static boolean insertOrUpdateUser(LoginBean.UserDataBean userData) {

        boolean b = false;
        // A null userId cannot be used as a selection argument, so the method returns false before
        // it queries.
        if (userData == null || userData.getUserId() == null) return b;
        Cursor query = MyApp.getDbs().query(USER_MESSAGE,
                new String[]{"userId"},
                "userId=?",
                new String[]{userData.getUserId()}, null, null, null, null);
        ContentValues values = new ContentValues();
        values.put("flag", userData.getFlag());
        values.put("userPortrait", userData.getUserPortrait());
        values.put("phone", userData.getPhone());
        values.put("sex", userData.getSex());
        values.put("isBindWx", userData.getIsBindWx());
        values.put("userName", userData.getUserName());
        values.put("wxName", userData.getWxName());
        values.put("userId", userData.getUserId());
        values.put("token", userData.getToken());
        long insertRow;
        // Same check-then-write pattern as insertOrUpdateIpc, keyed on userId. The token and
        // profile fields are replaced in full on every call.
        if (query != null && query.getCount() > 0) {
            insertRow = MyApp.getDbs().update(USER_MESSAGE, values, "userId= ?", new String[]{userData.getUserId()});
        } else {
            insertRow = MyApp.getDbs().insert(USER_MESSAGE, null, values);
        }
        if (query != null) query.close();
        if (insertRow > 0) {
            b = true;
        }
        return b;
    }

    public static LoginBean.UserDataBean getUserMsg(String uid) {
        Cursor query = MyApp.getDbs().query(USER_MESSAGE,
                new String[]{"flag", "userPortrait", "phone", "sex", "isBindWx", "userName", "wxName", "userId", "token"},
                "userId=?",
                new String[]{uid}, null, null, null, null);
        return parseUser(query);
    }

    /**
     * Returns null when the cursor is empty. Otherwise it fills one bean, so if several rows share
     * the userId, the last row's values win. The cursor is closed before returning.
     */
    private static LoginBean.UserDataBean parseUser(Cursor query) {
        LoginBean.UserDataBean rows = null;
        // rows is created only when there is at least one row. The loop below runs only in that
        // case, so it never calls setters on a null bean.
        if (query.getCount() > 0) {
            rows = new LoginBean.UserDataBean();
        }
        while (query.moveToNext()) {
            String flag = query.getString(0);
            String userPortrait = query.getString(1);
            String phone = query.getString(2);
            String sex = query.getString(3);
            String isBindWx = query.getString(4);
            String userName = query.getString(5);
            String wxName = query.getString(6);
            String userId = query.getString(7);
            String token = query.getString(8);

            rows.setFlag(flag);
            rows.setUserPortrait(userPortrait);
            rows.setPhone(phone);
            rows.setSex(sex);
            rows.setIsBindWx(isBindWx);
            rows.setUserName(userName);
            rows.setWxName(wxName);
            rows.setUserId(userId);
            rows.setToken(token);
        }
        query.close();
        return rows;
    }

    /**
     * 按删除标记查询设备
     */
    public static List<DeviceListBean.DeviceDataBean> getLanIpcList(String deleteFlag) {
        // This projection leaves out bindTime and the six camera setting columns, so beans from
        // this list keep their default values for those fields. The order must match
        // parseDeviceList's indices, 0 to 17.
        Cursor query = MyApp.getDbs().query(IPC_MESSAGE,
                new String[]{"devicesType", "devicesIp", "devicesCode", "lastConnTime", "lon", "remark", "isOnline",
                        "battery", "devicesState", "devicesManageId", "deleteFlag", "createTime", "serverType", "devicesName",
                        "devId", "devicesImg", "devicesBatch", "serverInfo"},
                "deleteFlag=?",
                new String[]{deleteFlag}, null, null, null, null);
        return parseDeviceList(query);
    }

    /**
     * type is bound as its decimal string, for example 1 becomes "1". This matches the stored
     * value because insertOrUpdateAlbum writes type into a text column, where SQLite keeps it as
     * text.
     */
    public static AlbumBean getAlbumPath(String s, int type) {
        Cursor query = MyApp.getDbs().query(ALBUM_MESSAGE,
                new String[]{"coverPath", "dev_id"},
                "dev_id=? and type = ?",
                new String[]{s, String.valueOf(type)}, null, null, null, null);
        // parseAlbumPath returns only the cover path and dev_id of the last matching row, or null
        // if nothing matches.
        return parseAlbumPath(query);
    }

    /**
     * s1 is matched against the devid column and s2 against file_type, and the result is null
     * rather than an empty list when nothing matches.
     */
    public static List<AlbumBean> getAlbumMsg(String s1, String s2) {
        Cursor query = MyApp.getDbs().query(ALBUM_MESSAGE,
                new String[]{"activation", "coverPath", "dev_id", "duration", "extension", "file_name",
                        "file_type", "devid", "insert_timestamp",
                        "type", "update_timestamp", "path"},
                "devid=? and file_type = ?",
                new String[]{s1, s2}, null, null, null, null);

        return parseAlbum(query);
    }

    /**
     * Same as the two-argument overload, with s3 also matched against the type column.
     */
    public static List<AlbumBean> getAlbumMsg(String s1, String s2, String s3) {
        Cursor query = MyApp.getDbs().query(ALBUM_MESSAGE,
                new String[]{"activation", "coverPath", "dev_id", "duration", "extension", "file_name",
                        "file_type", "devid", "insert_timestamp",
                        "type", "update_timestamp", "path"},
                "devid=? and file_type=? and type=?",
                new String[]{s1, s2, s3}, null, null, null, null);

        return parseAlbum(query);
    }

    public static List<AlbumBean> getAlbumImg(String s1, String s2, String fileName) {


        String str = "";
        String[] strs = null;
        // A null or empty s1 drops the devid condition, so the file is matched by file_type and
        // file_name across all devices. For example, s1 = "" gives only two selection arguments,
        // s2 and fileName.
        if (TextUtils.isEmpty(s1)) {
            str = "file_type=? and file_name=?";
            strs = new String[]{s2, fileName};
        } else {
            str = "devid=? and file_type=? and file_name=?";
            strs = new String[]{s1, s2, fileName};
        }
        Cursor query = MyApp.getDbs().query(ALBUM_MESSAGE,
                new String[]{"activation", "coverPath", "dev_id", "duration", "extension", "file_name",
                        "file_type", "devid", "insert_timestamp",
                        "type", "update_timestamp", "path"},
                str,
                strs, null, null, null, null);

        return parseAlbum(query);
    }

    /**
     * Returns null on no rows. With several rows, each pass overwrites the same bean, so the last
     * row's coverPath and dev_id are returned.
     */
    private static AlbumBean parseAlbumPath(Cursor query) {
        AlbumBean data = null;
        if (query.getCount() > 0) {
            data = new AlbumBean();
        }
        while (query.moveToNext()) {
            String path = query.getString(0);
            String dev_id = query.getString(1);
            data.setCoverPath(path);
            data.setDev_id(dev_id);
        }
        query.close();
        return data;
    }

    /**
     * Returns null, not an empty list, when the cursor has no rows, so callers must check for null
     * before iterating.
     */
    private static List<AlbumBean> parseAlbum(Cursor query) {
        List<AlbumBean> albumlist = null;
        if (query.getCount() > 0) {
            albumlist = new ArrayList<>();
        }
        while (query.moveToNext()) {
            String activation = query.getString(0);
            String coverPath = query.getString(1);
            String dev_id = query.getString(2);
            String duration = query.getString(3);
            String extension = query.getString(4);
            String file_name = query.getString(5);
            String file_type = query.getString(6);
            String devid = query.getString(7);
            String insert_timestamp = query.getString(8);
            String type = query.getString(9);
            String update_timestamp = query.getString(10);
            String path = query.getString(11);

            AlbumBean albumBean = new AlbumBean();
            // activation, duration, file_type and type must hold integer text. A null or
            // non-numeric value makes Integer.parseInt throw a NumberFormatException, and the
            // cursor is then left open.
            albumBean.setActivation(Integer.parseInt(activation));
            albumBean.setCoverPath(coverPath);
            albumBean.setDev_id(dev_id);
            albumBean.setExtension(extension);
            albumBean.setFile_name(file_name);
            albumBean.setInsert_timestamp(insert_timestamp);
            albumBean.setUpdate_timestamp(update_timestamp);
            albumBean.setPath(path);
            albumBean.setDuration(Integer.parseInt(duration));
            albumBean.setFile_type(Integer.parseInt(file_type));
            // The devid column goes back into the bean's id field, mirroring insertOrUpdateAlbum,
            // which writes getId() into devid.
            albumBean.setId(devid);
            albumBean.setType(Integer.parseInt(type));

            albumlist.add(albumBean);
        }
        query.close();
        return albumlist;
    }

    /**
     * 添加或者修改相册数据
     */
    public static boolean insertOrUpdateAlbum(AlbumBean albumBean, int type) {


        boolean b = false;
        // dev_id is the lookup key, so a bean without one is rejected and false is returned.
        if (albumBean == null || albumBean.getDev_id() == null) return b;
        Cursor query = MyApp.getDbs().query(ALBUM_MESSAGE,
                new String[]{"dev_id"},
                "dev_id=?",
                new String[]{albumBean.getDev_id()}, null, null, null, null);
        ContentValues values = new ContentValues();
        values.put("activation", albumBean.getActivation());
        values.put("coverPath", albumBean.getCoverPath());
        values.put("dev_id", albumBean.getDev_id());
        values.put("duration", albumBean.getDuration());
        values.put("extension", albumBean.getExtension());
        values.put("file_name", albumBean.getFile_name());
        values.put("file_type", albumBean.getFile_type());
        values.put("devid", albumBean.getId());
        values.put("insert_timestamp", albumBean.getInsert_timestamp());
        values.put("type", albumBean.getType());
        values.put("update_timestamp", albumBean.getUpdate_timestamp());
        values.put("path", albumBean.getPath());
        long insertRow;
        // Only type 0 updates an existing entry, and then every row with this dev_id is
        // overwritten. Any other type always inserts, so calling twice with type 1 and the same
        // bean leaves two rows.
        if (query != null && query.getCount() > 0 && type == 0) {
            insertRow = MyApp.getDbs().update(ALBUM_MESSAGE, values, "dev_id=?", new String[]{albumBean.getDev_id()});
        } else {
            insertRow = MyApp.getDbs().insert(ALBUM_MESSAGE, null, values);
        }
        if (query != null) query.close();
        if (insertRow > 0) {
            b = true;
        }
        return b;
    }

    /**
     * Changes only coverPath on rows that match both dev_id s and file_name. When no such row
     * exists it inserts nothing and returns false.
     */
    public static boolean updateAlbum(String s, String cover, String file_name) {
        boolean b = false;
        Cursor query = MyApp.getDbs().query(ALBUM_MESSAGE,
                new String[]{"dev_id", "file_name"},
                "dev_id=? and file_name = ?",
                new String[]{s, file_name}, null, null, null, null);
        ContentValues values = new ContentValues();
        values.put("coverPath", cover);

        long insertRow;
        // The row count found here decides whether the update runs at all. With no match,
        // insertRow stays 0 and the method reports false.
        if (query != null && query.getCount() > 0) {
            insertRow = MyApp.getDbs().update(ALBUM_MESSAGE, values, "dev_id=? and file_name = ?", new String[]{s, file_name});
        } else {
            insertRow = 0;
        }
        if (query != null) query.close();
        if (insertRow > 0) {
            b = true;
        }
        return b;
    }

    /**
     * 根据编号获取设备信息
     */
    public static DeviceListBean.DeviceDataBean getIpcMsg(String s1) {
        // All 24 columns except bindTime, in the exact order that parseDevices reads, 0 to 23.
        Cursor query = MyApp.getDbs().query(IPC_MESSAGE,
                new String[]{"devicesType", "devicesIp", "devicesCode", "lastConnTime", "lon", "remark", "isOnline",
                        "battery", "devicesState", "devicesManageId", "deleteFlag", "createTime", "serverType", "devicesName",
                        "devId", "devicesImg", "devicesBatch", "serverInfo",
                        "mirrorFlip", "speedGrade", "irLed", "instLed", "moveAlert", "moveGrade"},
                "devicesCode=?",
                new String[]{s1}, null, null, null, null);
        return parseDevices(query);
    }

    public static DeviceListBean.DeviceDataBean getIpcCfgMsg(String s1) {
        // Only the key and the six setting columns, in the order that parseDevicesCfg reads, 0 to
        // 6.
        Cursor query = MyApp.getDbs().query(IPC_MESSAGE,
                new String[]{"devicesCode", "mirrorFlip", "speedGrade", "irLed", "instLed", "moveAlert", "moveGrade"},
                "devicesCode=?",
                new String[]{s1}, null, null, null, null);
        return parseDevicesCfg(query);
    }

    /**
     * Returns null when no row matches. The six settings must be integer text, or Integer.parseInt
     * throws. With several rows, the last one's values remain in the bean.
     */
    private static DeviceListBean.DeviceDataBean parseDevicesCfg(Cursor query) {
        DeviceListBean.DeviceDataBean rows = null;
        if (query.getCount() > 0) {
            rows = new DeviceListBean.DeviceDataBean();
        }
        while (query.moveToNext()) {
            String devicesCode = query.getString(0);

            String mirrorFlip = query.getString(1);
            String speedGrade = query.getString(2);
            String irLed = query.getString(3);
            String instLed = query.getString(4);
            String moveAlert = query.getString(5);
            String moveGrade = query.getString(6);

            rows.setDevicesCode(devicesCode);
            rows.setMirrorFlip(Integer.parseInt(mirrorFlip));
            rows.setSpeedGrade(Integer.parseInt(speedGrade));
            rows.setIrLed(Integer.parseInt(irLed));
            rows.setInstLed(Integer.parseInt(instLed));
            rows.setMoveAlert(Integer.parseInt(moveAlert));
            rows.setMoveGrade(Integer.parseInt(moveGrade));
        }
        query.close();
        return rows;
    }

    /**
     * Builds one new bean per row, unlike parseDevices, so duplicates of a devicesCode appear as
     * separate list entries. An empty cursor yields null.
     */
    private static List<DeviceListBean.DeviceDataBean> parseDeviceList(Cursor query) {
        List<DeviceListBean.DeviceDataBean> rows = null;
        if (query.getCount() > 0) {
            rows = new ArrayList<>();
        }
        while (query.moveToNext()) {
            String devicesType = query.getString(0);
            String devicesIp = query.getString(1);
            String devicesCode = query.getString(2);
            String lastConnTime = query.getString(3);
            String lon = query.getString(4);
            String remark = query.getString(5);
            String isOnline = query.getString(6);
            String battery = query.getString(7);
            String devicesState = query.getString(8);
            String devicesManageId = query.getString(9);
            String deleteFlag = query.getString(10);
            String createTime = query.getString(11);
            String serverType = query.getString(12);
            String devicesName = query.getString(13);
            String id = query.getString(14);
            String devicesImg = query.getString(15);
            String devicesBatch = query.getString(16);
            String serverInfo = query.getString(17);

            DeviceListBean.DeviceDataBean deviceDataBean = new DeviceListBean.DeviceDataBean();
            deviceDataBean.setDevicesType(devicesType);
            deviceDataBean.setDevicesIp(devicesIp);
            deviceDataBean.setDevicesCode(devicesCode);
            deviceDataBean.setLastConnTime(lastConnTime);
            deviceDataBean.setLon(lon);
            deviceDataBean.setRemark(remark);
            deviceDataBean.setIsOnline(isOnline);
            // battery is the only field in this parser converted to an int, so a null or
            // non-numeric battery value throws a NumberFormatException for the whole list.
            deviceDataBean.setBattery(Integer.parseInt(battery));
            deviceDataBean.setDevicesState(devicesState);
            deviceDataBean.setDevicesManageId(devicesManageId);
            deviceDataBean.setDeleteFlag(deleteFlag);
            deviceDataBean.setCreateTime(createTime);
            deviceDataBean.setServerType(serverType);
            deviceDataBean.setDevicesName(devicesName);
            deviceDataBean.setId(id);
            deviceDataBean.setDevicesImg(devicesImg);
            deviceDataBean.setDevicesBatch(devicesBatch);
            // Turns the JSON written by insertOrUpdateIpc back into a ServerInfoBean. A stored
            // null, or the JSON text null, gives a null serverInfo.
            deviceDataBean.setServerInfo(GsonUtil.get().fromJson(serverInfo, new TypeToken<DeviceListBean.DeviceDataBean.ServerInfoBean>() {
            }.getType()));

            rows.add(deviceDataBean);
        }
        query.close();
        return rows;
    }

    /**
     * Fills a single bean with every column of getIpcMsg. battery and the six settings go through
     * Integer.parseInt, so a row saved with a null for any of them throws instead of returning.
     */
    private static DeviceListBean.DeviceDataBean parseDevices(Cursor query) {
        DeviceListBean.DeviceDataBean rows = null;
        if (query.getCount() > 0) {
            rows = new DeviceListBean.DeviceDataBean();
        }
        while (query.moveToNext()) {
            String devicesType = query.getString(0);
            String devicesIp = query.getString(1);
            String devicesCode = query.getString(2);
            String lastConnTime = query.getString(3);
            String lon = query.getString(4);
            String remark = query.getString(5);
            String isOnline = query.getString(6);
            String battery = query.getString(7);
            String devicesState = query.getString(8);
            String devicesManageId = query.getString(9);
            String deleteFlag = query.getString(10);
            String createTime = query.getString(11);
            String serverType = query.getString(12);
            String devicesName = query.getString(13);
            String id = query.getString(14);
            String devicesImg = query.getString(15);
            String devicesBatch = query.getString(16);
            String serverInfo = query.getString(17);

            String mirrorFlip = query.getString(18);
            String speedGrade = query.getString(19);
            String irLed = query.getString(20);
            String instLed = query.getString(21);
            String moveAlert = query.getString(22);
            String moveGrade = query.getString(23);

            rows.setDevicesType(devicesType);
            rows.setDevicesIp(devicesIp);
            rows.setDevicesCode(devicesCode);
            rows.setLastConnTime(lastConnTime);
            rows.setLon(lon);
            rows.setRemark(remark);
            rows.setIsOnline(isOnline);
            rows.setBattery(Integer.parseInt(battery));
            rows.setDevicesState(devicesState);
            rows.setDevicesManageId(devicesManageId);
            rows.setDeleteFlag(deleteFlag);
            rows.setCreateTime(createTime);
            rows.setServerType(serverType);
            rows.setDevicesName(devicesName);
            rows.setId(id);
            rows.setDevicesImg(devicesImg);
            rows.setDevicesBatch(devicesBatch);
            rows.setServerInfo(GsonUtil.get().fromJson(serverInfo, new TypeToken<DeviceListBean.DeviceDataBean.ServerInfoBean>() {
            }.getType()));

            rows.setMirrorFlip(Integer.parseInt(mirrorFlip));
            rows.setSpeedGrade(Integer.parseInt(speedGrade));
            rows.setIrLed(Integer.parseInt(irLed));
            rows.setInstLed(Integer.parseInt(instLed));
            rows.setMoveAlert(Integer.parseInt(moveAlert));
            rows.setMoveGrade(Integer.parseInt(moveGrade));
        }
        query.close();
        return rows;
    }

}
