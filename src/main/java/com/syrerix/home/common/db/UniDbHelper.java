/*
 * Reads the album records from a uni-app SQLite database in the app's external data folder and,
 * for each record, copies or deletes the matching image, video and thumbnail files.
 * queryAlbumTable is the entry point: it resolves DB_PATH, opens the database read-only through
 * initDB, and loads rows on an ExecutorManager thread. copyUniAlbumFile then walks the list by
 * index, with the image and video helpers each calling it again for the next index. The walk ends
 * by clearing the doc folder and notifying the listener. The fields myDb, albumBeanList,
 * copyFileName and canCopied are shared between these steps.
 */
package com.syrerix.home.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.syrerix.home.bean.AlbumBean;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.ExecutorManager;
import com.syrerix.home.common.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc sqLite数据库帮助类
 */

public class UniDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "album.db";    //保存的数据库文件名
    private final int DB_VERSION = 1;
    /**
     * Default location only; getExternalDirUniPath overwrites it from the context before every
     * query, and every file and folder path below is built from it.
     */
    private String DB_PATH = "/storage/emulated/0/Android/data/com.syrerix.home/apps/__UNI__1ECAD77/doc/";
    private final String T_ALBUM_RECORD = "t_album_record";
    /**
     * Handle opened read-only by initDB, or the one passed to onCreate; queryAlbumTable closes it
     * and sets it back to null once its rows are read.
     */
    private SQLiteDatabase myDb;

    /**
     * Created lazily on the worker thread; rows are appended to it and it is cleared only when the
     * copy walk reaches its end.
     */
    private List<AlbumBean> albumBeanList;
    private String TAG = UniDbHelper.class.getSimpleName();
    private Context context;
    private UniDbListener listener;
    /**
     * Written by getCopyFileName and read by copyVideoFile for the thumbnail name, so it always
     * holds the name of the record handled most recently.
     */
    private String copyFileName;
    /**
     * False from the moment a copy walk starts until copyUniAlbumFile reaches the end of the list;
     * callers read it through getCanCopied.
     */
    private boolean canCopied = true;

    public void setUniDbListener(UniDbListener listener) {
        this.listener = listener;
    }

    public boolean getCanCopied() {
        return this.canCopied;
    }

    /**
     * Called once with Boolean true after every record has been handled.
     */
    public interface UniDbListener<T> {
        void onCopied(T bean);
    }

    public UniDbHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        // The name, factory and version arguments are ignored; the helper always uses DB_NAME, no
        // factory and version 1.
        super(context, DB_NAME, null, 1);
        this.context = context;

    }

    // region Description 数据库处理
    public void createDataBase() throws IOException {
        // If no non-empty file is at DB_PATH, getReadableDatabase creates DB_NAME in the app's
        // default database location, which calls onCreate and sets myDb.
        boolean dbExist = initDB();
        if (dbExist) {/*检查SQLite数据库文件是否存在*/
            Log.i(TAG, "exist db");
        } else {/*不存在就创建数据库*/
            this.getReadableDatabase();
        }
    }

    /**
     * 检查数据库文件是否存在，存在则以只读方式打开
     *
     * @return
     */
    public boolean initDB() {
        // Opens the database only when the file exists and has content, because an empty file at
        // this path is treated the same as a missing one.
        String destPath = DB_PATH + DB_NAME;
        File file = new File(destPath);
        if (file.exists() && file.length() > 0) {//如果文件存在
            // Reuses an open handle, so calling this again does not open a second connection.
            if (myDb != null) {
                return true;
            }
            try {
                myDb = SQLiteDatabase.openDatabase(destPath, null, SQLiteDatabase.OPEN_READONLY);
            } catch (Exception e) {
                Log.i(TAG, "数据库不存在：" + e.getMessage());
            }
            Log.i(TAG, "数据库<" + DB_NAME + ">" + (myDb != null));
            // A failed open is logged and leaves myDb null, so the result is false.
            return myDb != null ? true : false;
        } else {
            Log.i(TAG, "数据库文件不存在<" + DB_NAME + ">" + (myDb == null ? false : true));
            return false;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        myDb = db;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // endregion 数据库处理

    // region Description 查询表中数据
    public void queryAlbumTable() {
        getExternalDirUniPath();
        // When DB_PATH has changed since the last open, the stale handle is dropped so that initDB
        // opens the file at the new path.
        if (myDb != null && !(DB_PATH + DB_NAME).equals(myDb.getPath())) myDb = null;
        if (!initDB()) return;
        // The query and the whole copy walk run on the executor thread, so the caller returns at
        // once and should poll getCanCopied or wait for the listener.
        ExecutorManager.getInstance().request(new Runnable() {
            @Override
            public void run() {
                // An empty column array and an empty selection read every column of every row, so
                // the indexes below depend on the table's column order.
                try (Cursor cursor = myDb.query(T_ALBUM_RECORD, new String[]{}, "", new String[]{}, null, null, null, null)) {
                    if (cursor.getCount() > 0) {
                        // 从Cursor中获取数据
                        if (albumBeanList == null) {
                            albumBeanList = new ArrayList<>();
                        }
                        // Columns are read by position: 0 id, 1 activation, 2 dev_id, 3 file_type,
                        // 4 duration, 5 file_name, 6 extension, 7 and 8 timestamps.
                        while (cursor.moveToNext()) {
                            String id = cursor.getString(0);
                            String activation = cursor.getString(1);
                            String dev_id = cursor.getString(2);
                            String file_type = cursor.getString(3);
                            String duration = cursor.getString(4);
                            String file_name = cursor.getString(5);
                            String extension = cursor.getString(6);
                            String insert_timestamp = cursor.getString(7);
                            String update_timestamp = cursor.getString(8);

                            AlbumBean albumBean = new AlbumBean();
                            // A null or non-numeric activation, duration or file_type throws here,
                            // and the catch below then abandons every remaining row.
                            albumBean.setActivation(Integer.parseInt(activation));
                            albumBean.setDev_id(dev_id);
                            albumBean.setExtension(extension);
                            albumBean.setFile_name(file_name);
                            albumBean.setInsert_timestamp(insert_timestamp);
                            albumBean.setUpdate_timestamp(update_timestamp);
                            albumBean.setDuration(Integer.parseInt(duration));
                            albumBean.setFile_type(Integer.parseInt(file_type));
                            albumBean.setId(id);
                            albumBeanList.add(albumBean);
                        }

                        Log.i("--------------album.db", "db... :" + albumBeanList.size());
                        // The copy walk runs only when the video save path is set; otherwise the
                        // rows stay in albumBeanList.
                        if (!TextUtils.isEmpty(Config.VideoSavePath) && !TextUtils.isEmpty(Config.VideoSavePath)) {
                            canCopied = false;
                            copyUniAlbumFile(albumBeanList, 0);
                        } else {
                            Log.i("FileTools", "init root file directory failure!");
                        }
                    }
                } catch (Exception e) {
                    Log.e("DatabaseError", "Error: " + e.getMessage());
                    e.printStackTrace();
                }
                // The database is closed even after an error, and myDb is nulled so the next query
                // reopens it.
                if (myDb != null) {
                    myDb.close();
                    myDb = null;
                }
            }
        });
    }

    // endregion 查询表中数据

    // region Description 复制文件

    private void copyUniAlbumFile(List<AlbumBean> albumBeans, int index) {
        // Reaching index == size is the normal end of the walk: the flag is reset, the doc folder
        // is cleared, the listener is notified and the list is emptied.
        if (albumBeans == null || albumBeans.isEmpty() || albumBeans.size() == index) {
            canCopied = true;
            deleteUniDbFileDirectory();
            if (albumBeans.size() == index) {
                if (listener != null) {
                    listener.onCopied(true);
                }
            }
            albumBeanList.clear();
            return;
        }
        // Activation 1 with file_type 1 (image) or 2 (video) hands the record to a helper, which
        // carries on the walk itself. Any other file_type falls through to the next index without
        // a file being touched.
        if (albumBeans.get(index).getActivation() == 1) {
            if (albumBeans.get(index).getFile_type() == 1) {
                copyImageFile(albumBeans.get(index), index);
                return;
            } else if (albumBeans.get(index).getFile_type() == 2) {
                copyVideoFile(albumBeans.get(index), index);
                return;
            }
        } else {//不激活文件处理
            // For an inactive record, its image or video file under DB_PATH is deleted instead of
            // being copied.
            if (albumBeans.get(index).getFile_type() == 1) {
                File destFile = new File(DB_PATH + "/album/" + albumBeans.get(index).getFile_name() + albumBeans.get(index).getExtension());
                if (destFile.exists()) {
                    deleteFile(destFile);
                }
            } else if (albumBeans.get(index).getFile_type() == 2) {
                File destFile = new File(DB_PATH + "/video/" + albumBeans.get(index).getFile_name() + albumBeans.get(index).getExtension());
                if (destFile.exists()) {
                    deleteFile(destFile);
                }
            }
        }
        // Each record adds a nested call, so a list of 100 rows reaches 100 levels deep before the
        // end case runs.
        copyUniAlbumFile(albumBeanList, index + 1);
    }

    /**
     * 拷贝图像文件处理
     *
     * @param albumBean
     */
    private void copyImageFile(AlbumBean albumBean, int index) {
        String copyFileName = getCopyFileName(albumBean);
        String dir = getDateFolderName(albumBean);
        // Source example: a record inserted 2025-04-22 with name a and extension .jpg gives
        // CACHE_IMG_PATH + "20250422/a.jpg".
        String sourcePath = Config.CACHE_IMG_PATH + dir + "/" + copyFileName;
        File destFile = new File(DB_PATH + "/album/" + albumBean.getFile_name() + albumBean.getExtension());
        copyFile(new File(sourcePath), destFile);
        copyUniAlbumFile(albumBeanList, index + 1);
    }

    /**
     * 拷贝视频文件处理
     *
     * @param albumBean
     * @param index
     */
    private void copyVideoFile(AlbumBean albumBean, int index) {
        String copyFileName = getCopyFileName(albumBean);
        String dir = getDateFolderName(albumBean);
        String sourcePath = Config.VideoSavePath + dir + "/" + copyFileName;
        File destFile = new File(DB_PATH + "/video/" + albumBean.getFile_name() + albumBean.getExtension());
        copyFile(new File(sourcePath), destFile);
        // Uses the copyFileName field set by getCopyFileName just above, so the thumbnail is
        // looked up by the bare file name without the extension.
        insertVideoCover(this.copyFileName, albumBean);
        copyUniAlbumFile(albumBeanList, index + 1);
    }

    /**
     * 获取拷贝的文件名称
     *
     * @param albumBean
     * @return
     */
    private String getCopyFileName(AlbumBean albumBean) {
        // Side effect: stores the bare name in the field for insertVideoCover, and returns the
        // name with the extension for the media path.
        copyFileName = albumBean.getFile_name();
        return albumBean.getFile_name() + albumBean.getExtension();
    }

    /**
     * 获取文件目录名称--根据数据库时间获取，例如数据库时间是:2025-04-22 21:59:34，则获取到的目录名称是:20250422
     */
    private String getDateFolderName(AlbumBean albumBean) {
        String currentDate = "";
        try {
            if (!TextUtils.isEmpty(albumBean.getInsert_timestamp())) {
                // A timestamp shorter than 8 digits after stripping makes substring throw; the
                // exception is swallowed and currentDate stays empty.
                currentDate += Integer.parseInt(albumBean.getInsert_timestamp().trim().replace("-", "").replace(":", "").replace(" ", "").substring(0, 8).replaceAll("\\s", ""));
            }
        } catch (Exception e) {
        }
        // Falls back to today's date with its dashes removed, so a record with a missing or bad
        // timestamp is looked up in today's folder.
        if (TextUtils.isEmpty(currentDate)) {
            currentDate = Utils.getCurrentDate(false).trim().replace("-", "");
        }
        return currentDate;
    }

    /**
     * 动态获取APP外部存储的Uni-App根目录
     */
    private void getExternalDirUniPath() {
        try {
            // getExternalFilesDir returns .../Android/data/<package>/files, so getParent gives the
            // app's data folder; on null or an exception DB_PATH keeps its old value.
            File externalDir = context.getExternalFilesDir(null);
            if (externalDir != null) {
                // /storage/emulated/0/Android/data/包名/files
                DB_PATH = externalDir.getParent() + "/apps/__UNI__1ECAD77/doc/";
            }
        } catch (Exception e) {
        }
    }

    /**
     * 插入视频封面
     *
     * @param copyFileName
     * @param albumBean
     */
    private void insertVideoCover(String copyFileName, AlbumBean albumBean) {
        // Thumbnails are always .jpg and are keyed by the bare file name, whatever the video's
        // extension is.
        String sourcePath = Config.VideoThumbnailPath + copyFileName + ".jpg";
        File destFile = new File(DB_PATH + "/thumbnail/" + albumBean.getFile_name() + ".jpg");
        copyFile(new File(sourcePath), destFile);
    }

    /**
     * 文件复制
     *
     * @param destFile
     * @param sourceFile
     */
    private void copyFile(File destFile, File sourceFile) {
        // Copies the second argument into the first only when the second is a non-empty regular
        // file and the first is missing or empty, so a non-empty target is never overwritten.
        if (sourceFile.exists() && sourceFile.length() > 0 && sourceFile.isFile() && (!destFile.exists() || destFile.length() <= 0)) {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                File dest = destFile.getParentFile();
                // 创建目标文件所在目录（如果不存在）
                if (!dest.exists()) {
                    dest.mkdirs();
                }
                // 以读取模式打开源文件
                fis = new FileInputStream(sourceFile);
                // 以写入模式打开目标文件，覆盖原有内容
                fos = new FileOutputStream(destFile);

                // Streams the data in 1024-byte chunks until read returns -1 at end of file.
                byte[] buf = new byte[1024];
                int i;
                while ((i = fis.read(buf)) > 0) {
                    fos.write(buf, 0, i);
                }
                // The file that was read is deleted only after every chunk is written; if an
                // exception occurs, it is kept and a partial target may remain.
                deleteFile(sourceFile);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
    }
    // endregion 复制文件

    //region Description 删除文件及文件目录
    private void deleteFile(File destFile) {
        if (destFile.exists()) {
            destFile.delete();
        }
    }

    public void deleteUniDbFileDirectory() {
        // The paths built from DB_PATH contain a double slash, which java.io.File collapses into a
        // single one.
        String path = DB_PATH;
        try {
            File dir = new File(path);
            // 如果文件存在
            if (dir.exists()) {
                // 遍历文件夹中的所有文件
                if (dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    // Deletes the files directly in DB_PATH and the files one level inside each
                    // subfolder; deeper folders are not entered, and the subfolders themselves are
                    // kept.
                    for (File file : files) {
                        if (file.isDirectory()) {
                            File[] fileList = file.listFiles();
                            for (File f : fileList) {
                                // 如果是文件，则删除它
                                if (f.isFile()) {
                                    f.delete();
                                }
                            }
                        } else {
                            file.delete();
                        }
                    }
                }
            }
            // File.delete does not remove a non-empty directory, and the emptied subfolders are
            // still inside, so DB_PATH itself stays in place here.
            if (dir.exists()) {
                dir.delete();
            }
        } catch (Exception e) {
        }
    }

    public void deleteUniImageFiles() {
        try {
            // Only the files are removed; the album folder itself is kept, unlike the video and
            // thumbnail folders below.
            File dir = new File(DB_PATH + "/album");
            // 如果文件存在
            if (dir.exists()) {
                // 遍历文件夹中的所有文件
                if (dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    for (File file : files) {
                        if (file.exists()) {
                            deleteFile(file);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void deleteUniVideoFiles() {
        try {
            File dir = new File(DB_PATH + "/video");
            // 如果文件存在
            if (dir.exists()) {
                // 遍历文件夹中的所有文件
                if (dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    for (File file : files) {
                        if (file.exists()) {
                            deleteFile(file);
                        }
                    }
                }
            }
            // Succeeds only when the loop above has left the folder empty.
            dir.delete();
        } catch (Exception e) {
        }
    }

    public void deleteUniVideoThumbnailFiles() {
        try {
            File dir = new File(DB_PATH + "/thumbnail");
            // 如果文件存在
            if (dir.exists()) {
                // 遍历文件夹中的所有文件
                if (dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    for (File file : files) {
                        if (file.exists()) {
                            deleteFile(file);
                        }
                    }
                }
            }
            dir.delete();
        } catch (Exception e) {
        }
    }
    //endregion
}
