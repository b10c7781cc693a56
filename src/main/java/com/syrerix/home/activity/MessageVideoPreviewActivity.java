/*
 * Plays one media file, whose location comes from the "fileUrl" extra, in a Media3 ExoPlayer bound
 * to a PlayerView. In portrait the top and bottom bars are shown. In landscape they are hidden
 * along with the system bars. The starting volume comes from the "volume" extra, and the speaker
 * button toggles between mute and full volume. The exo_cfg strip follows the controller's
 * visibility. The player is released in onDestroy.
 */
package com.syrerix.home.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.OptIn;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.syrerix.home.R;

public class MessageVideoPreviewActivity extends BaseActivity {
  private PlayerView playerView;
  private ExoPlayer exoPlayer;
  private LinearLayout exoCfg;
  private ImageView exoVolume;


  @Override
  public void initData() {

  }

  @Override
  public void initListener() {

  }

  @Override
  public void initView() {

    RelativeLayout topBar = findView(R.id.top_bar);
    RelativeLayout bottomBar = findView(R.id.bottom_bar);

    // Orientation is read once here, so layout choices depend on the configuration the activity
    // was created with.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      setHideColorBar(R.color.white);
      bottomBar.setVisibility(View.VISIBLE);
      topBar.setVisibility(View.VISIBLE);
    } else {// 横屏
      setHideBar(true);
      bottomBar.setVisibility(View.GONE);
      topBar.setVisibility(View.GONE);
    }

    // The landscape icon closes the preview rather than rotating it.
    findViewById(R.id.iv_landscape)
        .setOnClickListener(
            view -> {
              finish();
            });

    exoCfg = findView(R.id.exo_cfg);
    exoVolume = findView(R.id.exo_volume);
    exoVolume.setOnClickListener(
        new View.OnClickListener() {
          @OptIn(markerClass = UnstableApi.class)
          @Override
          public void onClick(View v) {
            float volume = exoPlayer.getVolume();
            // Only an exact 0 counts as muted. A starting volume of 0.5 is treated as sound on, so
            // the first tap sets it to 0 and shows the mute icon. A tap at 0 restores full volume,
            // 1.
            boolean iShow = (volume == 0);
            exoPlayer.setVolume(iShow ? 1f : 0f);
            exoVolume.setImageResource(
                iShow ? R.mipmap.live_speaker : R.mipmap.live_loudspeaker_mute);
            // Re-shows the controller after the tap, which through the visibility listener also
            // keeps exoCfg visible.
            playerView.showController();
          }
        });


    // Runs last because createExoPlayer sets exoVolume's icon and its listener touches exoCfg, and
    // both must already be assigned.
    createExoPlayer();
  }

  @Override
  public int getLayoutRes() {
    return R.layout.media_preview;
  }


  @SuppressLint("UnsafeOptInUsageError")
  private void createExoPlayer() {
    Intent intent = this.getIntent();
    String path = intent.getStringExtra("fileUrl");
    // If the extra is absent, the volume defaults to 0, so playback starts muted.
    float volumeValue = intent.getFloatExtra("volume",0);
    playerView = findView(R.id.playerView);
    playerView.setControllerVisibilityListener(
        new PlayerView.ControllerVisibilityListener() {
          @Override
          public void onVisibilityChanged(int visibility) {
            // Checks isControllerFullyVisible rather than the passed visibility value, so exoCfg
            // appears only once the controller is completely shown.
            if (playerView.isControllerFullyVisible()) {
              exoCfg.setVisibility(View.VISIBLE);
            } else {
              exoCfg.setVisibility(View.GONE);
            }
          }
        });
    // Keeps the view's height fixed and derives the width from the video's aspect ratio.
    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);

    ExoPlayer.Builder builder = new ExoPlayer.Builder(this);

    exoPlayer =
        builder.build();

    exoPlayer.setVolume(volumeValue);
    exoVolume.setImageResource(
        volumeValue > 0 ? R.mipmap.live_speaker : R.mipmap.live_loudspeaker_mute);

    playerView.setPlayer(exoPlayer);

    Uri uri = Uri.parse(path);
    MediaItem mediaItem = MediaItem.fromUri(uri);
    exoPlayer.addMediaItem(mediaItem);
    // prepare starts loading, and setPlayWhenReady(true) makes playback begin as soon as enough
    // media is buffered.
    exoPlayer.prepare();
    exoPlayer.setPlayWhenReady(true);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The null check and the reset to null make repeated destroy paths harmless and drop the
    // reference to the released player.
    if (exoPlayer != null) {
      exoPlayer.pause();
      exoPlayer.release();
      exoPlayer = null;
    }
  }

  @Override
  public void onClick(View view, int position) {

  }
}
