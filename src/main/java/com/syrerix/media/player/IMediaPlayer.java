package com.syrerix.media.player;

/**
 * The player controls the video views offer, and the listeners through which they report the
 * player's events (each event hands on the player it came from).
 */
public interface IMediaPlayer {

    void start();

    void pause();

    void seekTo(int msec);

    int getDuration();

    int getCurrentPosition();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    /**
     * Returns true when the error was handled; false lets the player report completion as well.
     */
    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
