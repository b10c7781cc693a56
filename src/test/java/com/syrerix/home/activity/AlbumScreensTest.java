/*
 * Tests the album tab and the media previews on files the test writes into the app's photo, video
 * and thumbnail folders. jpeg and bytes create those files, MainActivity opens the album, and
 * dates and cell read the day lists. turn recreates the last opened preview in a new orientation
 * and returns the new instance, so references held from before a turn have to be replaced.
 * tearDown destroys every controller recorded by open.
 */
package com.syrerix.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.syrerix.home.R;
import com.syrerix.home.TestServers;
import com.syrerix.home.common.config.Config;
import com.syrerix.home.common.util.SharedPreUtil;
import com.syrerix.home.fragment.AlbumFragment;
import com.syrerix.home.fragment.PhotoFragment;
import com.syrerix.home.fragment.VideoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The album tab of the main screen: saved photos and videos by date, their preview, share and delete. */
@RunWith(RobolectricTestRunner.class)
public class AlbumScreensTest {
    /**
     * Created fresh in setUp for each test and stopped in tearDown.
     */
    private TestServers servers;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by open in order; turn relies on the preview being the last entry.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        servers = TestServers.start();
        servers.signIn("album@example.com");
        SharedPreUtil.saveBoolean(app, "isPermissionFirst", true);
    }

    @After
    public void tearDown() {
        // Destroys every controller without checking whether it was already destroyed.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        servers.stop();
    }

    /**
     * Builds, sets up and records the screen, so tearDown and turn can reach its controller.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * Writes an 8 by 8 bitmap as a JPEG at quality 80 so the album has a real image to decode; a
     * parent folder that already exists is accepted.
     */
    static File jpeg(File file) throws Exception {
        assertTrue(file.getParentFile().mkdirs() || file.getParentFile().isDirectory());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file;
    }

    /**
     * Writes eight fixed bytes and no image data, for files that only have to exist, such as
     * videos.
     */
    static File bytes(File file) throws Exception {
        assertTrue(file.getParentFile().mkdirs() || file.getParentFile().isDirectory());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return file;
    }

    /**
     * Reads the date label of each laid-out row in screen order; rows that are not attached are
     * not counted.
     */
    private static List<String> dates(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tvDate)).getText().toString());
        }
        return out;
    }

    /**
     * Returns cell index of row row from its angv grid.
     */
    private static View cell(RecyclerView list, int row, int index) {
        return ((ViewGroup) list.getChildAt(row).findViewById(R.id.angv)).getChildAt(index);
    }

    /** Turns the phone under the last screen opened, which is made anew as the manifest leaves it. */
    @SuppressWarnings("unchecked")
    private MediaPreviewActivity turn(String orientation) {
        // Assumes the last opened controller is a preview; the cast is not checked.
        ActivityController<MediaPreviewActivity> c = (ActivityController<MediaPreviewActivity>) opened.get(opened.size() - 1);
        TestServers.turn(c, orientation);
        // Makes the recreated screen visible and runs pending main-thread work, so its views are
        // laid out before the caller reads them.
        c.visible();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private static void confirmDelete() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photosAndVideosByDate_previewShareAndDelete() throws Exception {
        // Two photos on 2 January go in one day folder; their names carry the date and time.
        File first = jpeg(new File(Config.CACHE_IMG_PATH + "20250102", "202501020930011.jpg"));
        File second = jpeg(new File(Config.CACHE_IMG_PATH + "20250102", "202501021015022.jpg"));
        jpeg(new File(Config.CACHE_IMG_PATH + "20250110", "202501100800033.jpg"));
        bytes(new File(Config.CACHE_IMG_PATH + "20250111", "202501110800044.mp4")); // no photo: no day
        // The video's cover in the thumbnail folder has the same base name, and the video delete
        // removes it too.
        File video = bytes(new File(Config.VideoSavePath + "20250105", "20250105120000.mp4"));
        File cover = jpeg(new File(Config.VideoThumbnailPath, "20250105120000.jpg"));

        MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
        // The second navigation item opens the album tab.
        main.findViewById(R.id.navigationbar).findViewById(R.id.ll_item2).performClick();
        AlbumFragment album = child(main.getSupportFragmentManager().getFragments(), AlbumFragment.class);
        RecyclerView photos = child(album.getChildFragmentManager().getFragments(), PhotoFragment.class)
                .requireView().findViewById(R.id.recyclerView);
        // Only the photo days 10 and 2 January appear, newest first; the 5 January video does not
        // show in the photo list.
        TestServers.idleUntil(() -> photos.getChildCount() == 2);
        assertEquals(List.of("2025.01.10", "2025.01.02"), dates(photos));
        // Row 1 is 2 January, with its two photos.
        assertEquals(2, ((ViewGroup) photos.getChildAt(1).findViewById(R.id.angv)).getChildCount());

        // a photo of 2 January: the preview pages through that day's photos
        cell(photos, 1, 1).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaPreviewActivity.class.getName(), preview.getComponent().getClassName());
        MediaPreviewActivity photo = open(MediaPreviewActivity.class, preview);
        assertEquals("2025.01.02", ((TextView) photo.findViewById(R.id.tvTitle)).getText().toString());
        // The second cell of two opens as page 2 of 2.
        assertEquals("2/2", ((TextView) photo.findViewById(R.id.pagerIndicator)).getText().toString());
        photo.findViewById(R.id.select_share).performClick();
        Intent share = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        String shown = send.getParcelableExtra(Intent.EXTRA_STREAM).toString();
        // Which file the second cell holds depends on the cell order, so the test works it out
        // from the shared URI.
        File shared = shown.endsWith(first.getName()) ? first : second;
        assertTrue(shown.endsWith(shared.getName()));
        // turned, the screen made anew keeps the day's photos and shares the one on show
        photo = turn("land");
        assertEquals("2/2", ((TextView) photo.findViewById(R.id.pagerIndicator)).getText().toString());
        photo.findViewById(R.id.select_share).performClick();
        send = shadowOf(photo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(shown, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // swiped to the other photo and turned back: the label, time and Share follow the photo on show
        ((ViewPager2) photo.findViewById(R.id.viewPager2)).setCurrentItem(0, false);
        assertEquals("1/2", ((TextView) photo.findViewById(R.id.pagerIndicator)).getText().toString());
        String time = ((TextView) photo.findViewById(R.id.tvSubtitle)).getText().toString();
        photo = turn("port");
        assertEquals(0, ((ViewPager2) photo.findViewById(R.id.viewPager2)).getCurrentItem());
        assertEquals("1/2", ((TextView) photo.findViewById(R.id.pagerIndicator)).getText().toString());
        assertEquals(time, ((TextView) photo.findViewById(R.id.tvSubtitle)).getText().toString());
        photo.findViewById(R.id.select_share).performClick();
        send = shadowOf(photo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // After the swipe, Share sends the other photo.
        assertFalse(shown.equals(send.getParcelableExtra(Intent.EXTRA_STREAM).toString()));
        // deleting the second page leaves the day's other photo on show, also after a turn
        ((ViewPager2) photo.findViewById(R.id.viewPager2)).setCurrentItem(1, false);
        photo.findViewById(R.id.select_del).performClick();
        confirmDelete();
        // After deleting page 2, the one remaining photo shows as 1 of 1.
        assertEquals("1/1", ((TextView) photo.findViewById(R.id.pagerIndicator)).getText().toString());
        photo = turn("land");
        assertEquals("1/1", ((TextView) photo.findViewById(R.id.pagerIndicator)).getText().toString());
        photo = turn("port");
        // Back in the list, the 2 January row drops to one cell.
        TestServers.idleUntil(() -> ((ViewGroup) photos.getChildAt(1).findViewById(R.id.angv)).getChildCount() == 1);
        assertFalse(shared.exists());
        assertTrue((shared == first ? second : first).exists());

        // the video tab: a video of 5 January, deleted from its preview with its cover
        album.requireView().findViewById(R.id.videoTable).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView videos = child(album.getChildFragmentManager().getFragments(), VideoFragment.class)
                .requireView().findViewById(R.id.recyclerViewVideo);
        TestServers.idleUntil(() -> videos.getChildCount() == 1);
        assertEquals(List.of("2025.01.05"), dates(videos));
        cell(videos, 0, 0).performClick();
        ShadowActivity.IntentForResult played = shadowOf(main).getNextStartedActivityForResult();
        // Videos open for a result, with type 2 and request code 1000.
        assertEquals(2, played.intent.getIntExtra("type", 0));
        assertEquals(1000, played.requestCode);
        MediaPreviewActivity clip = open(MediaPreviewActivity.class, played.intent);
        // Landscape: the bars go and the video fills the turned screen
        clip.findViewById(R.id.iv_landscape).performClick();
        clip = turn("land");
        // The player's top lands at 0 across the turned screen, so no bar sits above it.
        assertEquals(0, TestServers.acrossTheTurnedScreen(clip, clip.findViewById(R.id.playerView)).top);
        assertFalse(clip.findViewById(R.id.back).isShown());
        assertFalse(clip.findViewById(R.id.select_share).isShown());
        clip.findViewById(R.id.select_del).performClick();
        confirmDelete();
        // Deleting sets RESULT_OK on the preview.
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        // The result is handed to the main screen by hand, and the main screen then removes the
        // video.
        shadowOf(main).receiveResult(played.intent, Activity.RESULT_OK, null);
        TestServers.idleUntil(() -> !video.exists());
        assertFalse(cover.exists());
    }

    @Test
    public void theAlertVideoPreviewGivesTheVideoTheRoomBetweenTheBars() throws Exception {
        File clip = bytes(new File(Config.VideoSavePath + "20250105", "20250105120000.mp4"));
        // as the alert detail's landscape button opens it: no photo, pager or page label takes room
        MessageVideoPreviewActivity full = open(MessageVideoPreviewActivity.class,
                new Intent(app, MessageVideoPreviewActivity.class).putExtra("fileUrl", clip.getPath()).putExtra("volume", 1f));
        shadowOf(Looper.getMainLooper()).idle();
        View video = full.findViewById(R.id.media_preview_video);
        // The video spans exactly from the top bar's bottom to the bottom bar's top.
        assertEquals(full.findViewById(R.id.top_bar).getBottom(), video.getTop());
        assertEquals(full.findViewById(R.id.bottom_bar).getTop(), video.getBottom());
    }

    /**
     * Returns the first fragment of the given type, or fails the test when none exists.
     */
    private static <T> T child(List<?> fragments, Class<T> type) {
        for (Object f : fragments) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }
}
