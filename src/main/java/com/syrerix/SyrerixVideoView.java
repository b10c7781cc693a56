package com.syrerix;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.syrerix.media.player.IMediaPlayer;
import com.syrerix.media.player.misc.IMediaDataSource;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Video view that plays what it is handed (the read end of the playback FIFO, or bytes in memory)
 * with android.media.MediaPlayer on a TextureView, and reports the player's events through the
 * IMediaPlayer listeners. start, pause and seekTo given before the player is prepared are applied
 * once it is.
 */
public class SyrerixVideoView extends FrameLayout implements IMediaPlayer, TextureView.SurfaceTextureListener {
    private static final String TAG = "SyrerixVideoView";

    /** The whole picture shows, with bars where the ratios differ. */
    private static final int ASPECT_FIT = 0;
    /** The picture covers the view, keeping its ratio; what lies outside is cut off. */
    private static final int ASPECT_FILL = 1;

    private final TextureView textureView;
    private Surface surface;
    private MediaPlayer player;
    private Source source;
    private boolean prepared;
    private boolean targetPlaying;
    private int pendingSeek = -1;
    private int bufferPercentage;
    private int videoWidth;
    private int videoHeight;
    private int aspectMode = ASPECT_FIT;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    /** Hands one kind of data source to a new player. */
    private interface Source {
        void applyTo(MediaPlayer mp) throws IOException;
    }

    public SyrerixVideoView(Context context) {
        this(context, null);
    }

    public SyrerixVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    /**
     * Plays from the given stream's file descriptor. A null stream leaves nothing to play.
     */
    public void setVideoFd(final FileInputStream inputStream) {
        if (inputStream == null) {
            release(false);
            return;
        }
        open(mp -> mp.setDataSource(inputStream.getFD()));
    }

    /**
     * Plays the bytes the data source hands out.
     */
    protected void setDataSource(final IMediaDataSource dataSource) {
        open(mp -> mp.setDataSource(new MediaDataSource() {
            @Override
            public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
                return dataSource.readAt(position, buffer, offset, size);
            }

            @Override
            public long getSize() throws IOException {
                return dataSource.getSize();
            }

            @Override
            public void close() throws IOException {
                dataSource.close();
            }
        }));
    }

    /**
     * Opens the last source again on a new player, after stopPlayback for example.
     */
    protected void reopen() {
        if (source != null) {
            open(source);
        }
    }

    private void open(Source newSource) {
        releasePlayer();
        source = newSource;
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnPreparedListener(this::onPlayerPrepared);
        mp.setOnCompletionListener(p -> {
            targetPlaying = false;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(this);
            }
        });
        mp.setOnErrorListener((p, what, extra) -> {
            Log.w(TAG, "player error what=" + what + " extra=" + extra);
            targetPlaying = false;
            return onErrorListener != null && onErrorListener.onError(this, what, extra);
        });
        mp.setOnInfoListener((p, what, extra) -> onInfoListener != null && onInfoListener.onInfo(this, what, extra));
        mp.setOnBufferingUpdateListener((p, percent) -> bufferPercentage = percent);
        mp.setOnVideoSizeChangedListener((p, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        });
        try {
            newSource.applyTo(mp);
            if (surface != null) {
                mp.setSurface(surface);
            }
            mp.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // A source the player cannot open is reported like any other player error.
            Log.w(TAG, "open failed: " + e);
            releasePlayer();
            if (onErrorListener != null) {
                onErrorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void onPlayerPrepared(MediaPlayer mp) {
        prepared = true;
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        requestLayout();
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
        // The listener may have released or replaced the player.
        if (player != mp) {
            return;
        }
        if (pendingSeek >= 0) {
            mp.seekTo(pendingSeek);
            pendingSeek = -1;
        }
        if (targetPlaying) {
            mp.start();
        }
    }

    @Override
    public void start() {
        targetPlaying = true;
        if (prepared) {
            player.start();
        }
    }

    @Override
    public void pause() {
        targetPlaying = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void seekTo(int msec) {
        if (prepared) {
            player.seekTo(msec);
        } else {
            pendingSeek = msec;
        }
    }

    @Override
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int getBufferPercentage() {
        return player != null ? bufferPercentage : 0;
    }

    /**
     * Stops and releases the player; the next setVideoFd opens a new one.
     */
    public void stopPlayback() {
        release(true);
    }

    /**
     * Releases the player. With clearTargetState a start or seek asked for earlier is dropped too.
     */
    public void release(boolean clearTargetState) {
        releasePlayer();
        if (clearTargetState) {
            targetPlaying = false;
            pendingSeek = -1;
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        bufferPercentage = 0;
    }

    /**
     * Switches between showing the whole picture and covering the view with it.
     */
    public void toggleAspectRatio() {
        aspectMode = aspectMode == ASPECT_FIT ? ASPECT_FILL : ASPECT_FIT;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            // For a 640x480 picture in a 1000x500 view: fit gives 666x500, fill gives 1000x750.
            boolean wider = (long) videoWidth * height > (long) width * videoHeight;
            if (wider == (aspectMode == ASPECT_FIT)) {
                height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                width = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        textureView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        if (player != null) {
            player.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
    }
}
