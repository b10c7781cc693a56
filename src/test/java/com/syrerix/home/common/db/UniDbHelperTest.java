/*
 * Checks the one-time move of an older album into the app's date folders. The test builds album.db
 * with three rows and their files under the older app's doc folder, runs UniDbHelper, waits for
 * its listener and checks where each file ended up. A second run after the move must change
 * nothing. write creates parent folders as needed, so each file can go anywhere under doc.
 */
package com.syrerix.home.common.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.FileTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one-time move of the older uni-app album (album.db and its files) into the app's date
 * folders: active photos and videos (with their covers) move, inactive ones are dropped, and the
 * old album is gone afterwards so nothing moves again.
 */
@RunWith(RobolectricTestRunner.class)
public class UniDbHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static File write(File f, String text) throws Exception {
        // Passes when the parent folder is created now or already exists.
        assertTrue(f.getParentFile().mkdirs() || f.getParentFile().isDirectory());
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    @Test
    public void movesTheOldAlbumIntoTheDateFoldersOnce() throws Exception {
        FileTools.initializeNaxDir(app);
        // The older album lives under apps beside the app's own external files folder, not inside
        // it.
        String doc = app.getExternalFilesDir(null).getParent() + "/apps/__UNI__1ECAD77/doc/";
        // The empty file is created first, and SQLite opens a zero-length file as a new database.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(write(new File(doc, "album.db"), "").getPath(), null);
        old.execSQL("create table t_album_record(id text, activation text, dev_id text, file_type text, duration text,"
                + " file_name text, extension text, insert_timestamp text, update_timestamp text)");
        String insert = "insert into t_album_record values(?,?,?,?,?,?,?,?,?)";
        // Rows 1 and 2 are active, a photo (type 1) and a video (type 2); row 3 is inactive and
        // its file must be deleted, not moved.
        old.execSQL(insert, new Object[]{"1", "1", "D1", "1", "0", "p1", ".jpg", "2025-04-22 21:59:34", ""});
        old.execSQL(insert, new Object[]{"2", "1", "D1", "2", "12", "v1", ".mp4", "2025-04-21 08:00:00", ""});
        old.execSQL(insert, new Object[]{"3", "0", "D1", "1", "0", "gone", ".jpg", "2025-04-20 10:00:00", ""});
        old.close();
        write(new File(doc, "album/p1.jpg"), "photo");
        write(new File(doc, "video/v1.mp4"), "video");
        write(new File(doc, "thumbnail/v1.jpg"), "cover");
        File dropped = write(new File(doc, "album/gone.jpg"), "old");

        List<Object> done = new CopyOnWriteArrayList<>();
        UniDbHelper helper = new UniDbHelper(app, "", null, 0);
        helper.setUniDbListener(done::add);
        assertTrue(helper.getCanCopied());
        helper.queryAlbumTable();
        // Waits up to 10 s of real time, checking every 20 ms, because the listener is called from
        // outside the test thread.
        long end = System.currentTimeMillis() + 10_000;
        while (done.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20);

        // Exactly one callback, carrying true.
        assertEquals(List.of(true), done);
        // The folder is the day of insert_timestamp with the dashes removed; the video's cover
        // goes to the thumbnail folder with no date.
        assertArrayEquals("photo".getBytes(), Files.readAllBytes(new File(Config.CACHE_IMG_PATH + "20250422/p1.jpg").toPath()));
        assertArrayEquals("video".getBytes(), Files.readAllBytes(new File(Config.VideoSavePath + "20250421/v1.mp4").toPath()));
        assertArrayEquals("cover".getBytes(), Files.readAllBytes(new File(Config.VideoThumbnailPath + "v1.jpg").toPath()));
        assertFalse(dropped.exists());
        // The old database is gone, which is what stops a second move.
        assertFalse(new File(doc, "album.db").exists());
        assertTrue(helper.getCanCopied());

        // a file left in the old folders later is not moved: the old album is gone
        File late = write(new File(doc, "album/p1.jpg"), "late");
        helper.queryAlbumTable();
        Thread.sleep(200);
        assertTrue(late.exists());
        assertEquals(1, done.size());
    }
}
