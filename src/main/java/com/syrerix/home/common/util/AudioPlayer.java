/*
 * Plays one raw audio resource at a time. play releases the current MediaPlayer and creates a new
 * one for the given resource, stop releases the player and sets the field to null, and pause and
 * resume toggle playback on the same player. isPlaying is this class's own flag, changed only by
 * these methods.
 */
package com.syrerix.home.common.util;

import android.content.Context;
import android.media.MediaPlayer;

public class AudioPlayer{
    private Context context;
    private MediaPlayer mediaPlayer;
    private boolean isPlaying = false;

    public AudioPlayer(Context context) {
        this.context = context;
        mediaPlayer = new MediaPlayer();
    }

    public void play(int audioResourceId) {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            if(mediaPlayer!=null){
                mediaPlayer.release();
            }
            // MediaPlayer.create returns a prepared player, or null on failure; in the null case
            // nothing plays, isPlaying keeps its old value, and of the methods below only stop and
            // resume check for null.
            mediaPlayer =  MediaPlayer.create(context, audioResourceId);
            if(mediaPlayer!=null){
                mediaPlayer.start();
                isPlaying = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 停止播放
     */
    public void stop(){
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        isPlaying = false ;
        mediaPlayer = null ;
    }

    /**
     *暂停播放
     */
    public void pause(){
        // There is no null check here, so call this only after a successful play and before stop;
        // the same holds for setVolume, seekTo and getCurrentPosition.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPlaying = false;
        }
    }
    /**
     *继续播放
     */
    public void resume() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            isPlaying = true;
        }
    }

    /**
     * 设置音量
     */
    public void setVolume(float v1,float v2){
        mediaPlayer.setVolume(v1,v2);
    }

    /**
     * 从那里开始播放
     */
    public void seekTo(int secs){
        // MediaPlayer.seekTo takes its position in milliseconds.
        mediaPlayer.seekTo(secs);
    }

    /**
     * 获取播放器当前时间
     */
    public int getCurrentPosition()
    {
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * 返回当前播放状态
     */
    public boolean isPlaying() {
        // Not updated when playback ends by itself, because no completion listener is set.
        return isPlaying;
    }


}
