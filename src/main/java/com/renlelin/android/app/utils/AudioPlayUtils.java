/*
 * Plays voice clips through one MediaPlayer, animates the ImageView of the clip being played and
 * can chain through a queue of NewMessageBean clips. play() either stops the current clip when the
 * same path is tapped again, or records the path, sender and view and calls playSound. playSound
 * takes audio focus, picks a cached file or the remote path and prepares the player. On completion
 * it plays the app's sound-pool cue, then starts the next queued clip or calls finish. The shared
 * fields are read and written by these calls with no synchronization.
 */
package com.renlelin.android.app.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.renlelin.android.app.MyApplication;
import com.renlelin.android.app.R;
import com.renlelin.android.app.bean.NewMessageBean;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class AudioPlayUtils {

    private OnPlayStartListener onPlayStart;
    private OnPlayFinishedListener onPlayFinished;
    public MediaPlayer mediaPlayer;
    /**
     * Path of the clip last started; play() compares against it so a second tap on the same clip
     * stops it.
     */
    public String currentPath;
    /**
     * Sender id of the current clip, compared with the current user id to pick the "my" or "other"
     * images.
     */
    public String currentPid;
    private AudioManager mAudioManager;
    public ImageView animationImageView;
    public boolean isRunning;
    /**
     * Set true only when a tap on the playing clip stops it, and cleared on each new play, so a
     * tap-stop can be told apart from a natural end.
     */
    public boolean clickStop = false;
    private MediaPlayer.OnCompletionListener onCompletionListener;

    public interface OnPlayFinishedListener {
        public void onPlayFinished();
    }

    public interface OnPlayStartListener
    {
        /**
         * Gets an empty string when play() starts a clip, the queued msgId when the chain moves
         * on, and null when the queue runs out.
         */
        public void onPlayStart(String msgId);
    }

    public AudioPlayUtils()
    {
        mediaPlayer = new MediaPlayer();
        mAudioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    public void setOnPlayStartListener(OnPlayStartListener onPlayStartListener)
    {
        this.onPlayStart = onPlayStartListener;
    }


    public void setOnPlayFinishedListener(OnPlayFinishedListener onPlayFinishedListener)
    {
        this.onPlayFinished = onPlayFinishedListener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener)
    {
        this.onCompletionListener = onCompletionListener;
    }

    /**
     * Keyed by NewMessageBean.position. If a soft reference has been collected, get() yields null
     * and the next queued clip plays without animation.
     */
    public HashMap<Integer, SoftReference<ImageView>> imageViewList = new HashMap<Integer, SoftReference<ImageView>>();
    public HashMap<Integer, SoftReference<View>> pointViewList = new HashMap<Integer, SoftReference<View>>();

    /**
     * 播放语音时显示动画
     * @return
     */
    public AnimationDrawable playSoundAnimation(ImageView imageView)
    {
        int image;
        // getCurrentUserId() must not be null here or equals throws; a null currentPid selects the
        // other-sender animation.
        if(MyApplication.getCurrentUserId().equals(currentPid))
            image = R.drawable.animation_my;
        else
            image = R.drawable.animation_other;

        imageView.setImageResource(image);

        // The cast requires both animation resources to be animation-list drawables; the animation
        // runs until stopAnimation swaps the image.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();
        return animationDrawable;
    }

    public void stopAnimation()
    {
        if(animationImageView != null)
        {
            if(MyApplication.getCurrentUserId().equals(currentPid))
                animationImageView.setImageResource(R.drawable.mysound);
            else
                animationImageView.setImageResource(R.drawable.other1);
        }
    }

    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            System.out.println(focusChange);
            // A transient loss or a regain is ignored, so playback continues through short
            // interruptions; only a permanent loss releases the player.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                return;
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                return;
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                mAudioManager.abandonAudioFocus(afChangeListener);
                // Stop playback
                release();
            }
        }
    };

    /**
     * Keeps the MediaPlayer for reuse; playSound resets it before setting a new source.
     */
    public void stop()
    {
        stopAnimation();

        if(mediaPlayer != null)
            mediaPlayer.stop();
        isRunning = false;
        mAudioManager.abandonAudioFocus(afChangeListener);
    }

    /**
     * Afterwards mediaPlayer is null, and only play() creates a new one.
     */
    public void release()
    {
        stop();
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = null;
    }

    public boolean isReplay;
    /**
     * Restarts the current path only while it is playing, and only then records the flag; no
     * onPrepared callback is passed on.
     */
    public void replay(boolean isReplay){
        if(mediaPlayer != null && mediaPlayer.isPlaying()){
            try {
                playSound(currentPath, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.isReplay = isReplay;
        }
    }

    /**
     * The list is stored by reference, so the completion handler's remove(0) also shrinks the
     * caller's list.
     */
    private ArrayList<NewMessageBean> soundList;
    public void setSoundList(ArrayList<NewMessageBean> list){
        this.soundList = list;
    }

    /**
     * Returns true when a clip started, and false when the call stopped the current clip or
     * failed. The listener replaces any earlier one and is run through finish.
     */
    public boolean play(String path, String pid, ImageView imageView, MediaPlayer.OnCompletionListener listener
            , final MediaPlayer.OnPreparedListener onPreparedListener)
    {
        try
        {
            stopAnimation();

            this.onCompletionListener = listener;
            // Tapping the sound that is already playing stops it
            if (path.equals(currentPath) && mediaPlayer != null) {
                try
                {
                    if (mediaPlayer.isPlaying() || isRunning) {
                        clickStop = true;
                        // Clearing the queue keeps the completion chain from starting another
                        // clip.
                        soundList = null;
                        finish(mediaPlayer);
                        return false;
                    }
                }
                catch (Exception e) {

                }
            }
            isRunning = true;
            clickStop = false;

            setSoundInfo(path, pid, imageView);
            if (mediaPlayer == null)
                mediaPlayer = new MediaPlayer();

            playSound(path, onPreparedListener);

            if(onPlayStart != null)
            {
                onPlayStart.onPlayStart("");
            }
            return true;
        }
        catch (Exception e)
        {
            // Any failure, including refused focus or a null path, only resets the animation and
            // the running flag.
            stopAnimation();
            isRunning = false;
            return false;
        }
    }

    private void setSoundInfo(String path, String pid, ImageView imageView){
        currentPath = path;
        currentPid = pid;

        if(imageView != null)
        {
            // With a null view the earlier animationImageView is kept, so stopAnimation later
            // resets that older view.
            animationImageView = imageView;
            playSoundAnimation(imageView);
        }
    }

    private void playSound(String path, final MediaPlayer.OnPreparedListener onPreparedListener) throws IOException {
        // The same listener object is passed to abandonAudioFocus in stop, which matches this
        // request.
        int result = mAudioManager.requestAudioFocus(afChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // reset returns the player to idle so setDataSource may be called again after an
            // earlier clip.
            mediaPlayer.reset();
            // Prefer a cached local copy of the sound if present
            File file = new File(MyApplication.getSoundSourcePath(), String.valueOf(path.hashCode()));
            if(!file.exists() || file.length() <= 0){
                mediaPlayer.setDataSource(path);
            }
            else{
                mediaPlayer.setDataSource(file.getAbsolutePath());
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    if(onPreparedListener != null)
                        onPreparedListener.onPrepared(mp);
                }
            });
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare blocks the caller until the source is ready, including network time for a
            // remote path.
            mediaPlayer.prepare();

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        stopAnimation();
                        // Arguments are sound id, left volume 1, right volume 0.5, priority 1, no
                        // loop and normal rate.
                        MyApplication.soundPool.play(MyApplication.soundId,1, 0.5f, 1, 0, 1f);
                        // Continue with the next queued sound, if any
                        if (null != soundList && soundList.size()>0){
                            // The bean's msg is used as the path and its userId as the sender.
                            NewMessageBean sbean = soundList.remove(0);
                            ImageView imageView = null;
                            if(imageViewList.containsKey(sbean.position))
                                imageView = imageViewList.get(sbean.position).get();
                            if (onPlayStart != null)
                                onPlayStart.onPlayStart(sbean.msgId);
                            setSoundInfo(sbean.msg, sbean.userId, imageView);
                            playSound(sbean.msg, onPreparedListener);
                        }else {
                            finish(mp);
                            if (onPlayStart != null)
                                onPlayStart.onPlayStart(null);
                        }
                    }catch (Exception e){
                        // Any failure while starting the next clip ends the chain like a normal
                        // finish.
                        finish(mp);
                    }
                }
            });
        } else {
            throw new IOException("audio focus not granted");
        }
    }

    /**
     * Calls onCompletionListener every time but onPlayFinished only once, because it is cleared
     * afterwards. stop() then resets the image and gives up audio focus.
     */
    protected void finish(MediaPlayer mp) {
        isRunning = false;
        if (null != onCompletionListener)
            onCompletionListener.onCompletion(mp);

        if (onPlayFinished != null)
            onPlayFinished.onPlayFinished();

        onPlayFinished = null;
        stop();
    }
}
