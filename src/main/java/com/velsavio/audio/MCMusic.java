/*
 * Plays a single background music track with MediaPlayer, keeping one player and the path it was
 * built from. Playing the same path again restarts that player. A different path releases it and
 * builds a new one, which prepares asynchronously and is started from onPrepared. A game-pause
 * flag, set by pause and cleared by resume, keeps a track that is requested or finishes preparing
 * during a pause silent until resume. A volume is stored and applied to each new player, and a
 * separate synchronous player measures track durations.
 */
package com.velsavio.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class MCMusic implements MediaPlayer.OnPreparedListener
{
    private static final String TAG = "MCMusic";
    private Context mContext;
    private float mLeftVolume, mRightVolume;
    private MediaPlayer mBackgroundMediaPlayer;
    /**
     * Set when this class paused or held back the player, so resume knows to start it. Cleared
     * whenever the player starts or stops.
     */
    private boolean mIsPaused;
    private String mCurrentPath;
    /**
     * Application-level pause, set by pauseBackgroundMusic and cleared by resumeBackgroundMusic,
     * even when no player exists.
     */
    private boolean mIsGamePaused;
    /**
     * Cleared when an asynchronous prepare begins and set in onPrepared. playBackgroundMusic
     * starts the player directly only when it is set.
     */
    private boolean mIsPrepared;
    /**
     * Written by createMediaplayerFromAssets and read by prepareMusicOnMediaPlayer and onPrepared,
     * to choose asynchronous preparation with autostart.
     */
    private boolean mPlayAfterPrepared;

    public MCMusic(Context context)
    {
        mContext = context;
        mIsGamePaused = false;
        mIsPrepared = false;
        mPlayAfterPrepared = false;
        initData();
    }

    private void initData()
    {
        // Default volume of 0.5 on both channels, applied to each player as it is created.
        mLeftVolume = mRightVolume = 0.5f;
        mBackgroundMediaPlayer = null;
        mIsPaused = false;
        mCurrentPath = null;

    }


    @Override
    public void onPrepared(final MediaPlayer mp)
    {
        mIsPrepared = true;
        Log.i(TAG, "music finished loading " + mp);

        // Only the current player is started. A player replaced before it finished preparing is
        // not started here. While the game is paused it is marked paused, so resume starts it.
        if (  mp == mBackgroundMediaPlayer && mPlayAfterPrepared)
        {
            if (mIsGamePaused)
            {
                mIsPaused = true;
                return;
            }
            Log.i(TAG, "music is going to play");
            mBackgroundMediaPlayer.start();
            mIsPaused = false;
        }
    }

    public void playBackgroundMusic(final String path, final boolean loop)
    {
        Log.i("SoccerStarsActivity", "playbackgroundmusic with path " + path + " " + loop);
        // The first track, or a new path, gets a new player. The same path as the current one
        // keeps the existing player.
        if(mCurrentPath == null)
        {
            mBackgroundMediaPlayer = createMediaplayerFromAssets(path, true);
            mCurrentPath = path;
        }
        else
        {
            if(mCurrentPath.equals(path) == false)
            {
                //new song!
                if(mBackgroundMediaPlayer != null)
                    mBackgroundMediaPlayer.release();

                mBackgroundMediaPlayer = createMediaplayerFromAssets(path, true);
                mCurrentPath = path;
                Log.e(TAG, "playBackgroundMusic: new music");
            }
        }

        if (mBackgroundMediaPlayer == null) {
            Log.e(TAG, "playBackgroundMusic: background media player is null");
        }
        else
        {
            mBackgroundMediaPlayer.setLooping(loop);
            // An already prepared player is rewound and restarted. One still preparing is started
            // later by onPrepared instead.
            if (mIsPrepared)
            {
                mBackgroundMediaPlayer.seekTo(0);
                mBackgroundMediaPlayer.start();
            }
        }

        // A play requested during a game pause is paused at once if it started. A player still
        // preparing is held back by onPrepared.
        if(mIsGamePaused)
            pauseBackgroundMusic();
    }

    public void stopBackgroundMusic()
    {
        if (mBackgroundMediaPlayer != null)
        {
            mBackgroundMediaPlayer.stop();
            mIsPaused = false;
            // A stopped player can't seek or start again: it is released, and the next play
            // builds a new one.
            mBackgroundMediaPlayer.release();
            mBackgroundMediaPlayer = null;
            // Clearing the path makes the next play of any track, even the same one, build a fresh
            // player.
            mCurrentPath = null;
        }
    }

    public void pauseBackgroundMusic() {
        if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
            mBackgroundMediaPlayer.pause();
            mIsPaused = true;
        }
        // Set even without a player, so a track requested later while paused stays silent.
        mIsGamePaused = true;
    }

    public void resumeBackgroundMusic() {
        // Only a player this class paused or held back is started, so a stopped or never-started
        // player stays silent.
        if (mBackgroundMediaPlayer != null && mIsPaused)
        {
            mBackgroundMediaPlayer.start();
            mIsPaused = false;
        }
        mIsGamePaused = false;
    }

    public void rewindBackgroundMusic() {
        if (mBackgroundMediaPlayer != null)
        {
            mBackgroundMediaPlayer.stop();
            // A stopped player is prepared again before it seeks. Player state errors from
            // prepare, seekTo or start are logged, not rethrown.
            try
            {
                mBackgroundMediaPlayer.prepare();
                mBackgroundMediaPlayer.seekTo(0);
                mBackgroundMediaPlayer.start();
                mIsPaused = false;
            } catch (Exception ex) {
                Log.e(TAG, "rewindBackgroundMusic: error state");
            }
        }
    }

    public boolean isBackgroundMusicPlaying() {
        return (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying());
    }

    public float getBackgroundVolume() {
        // Average of the two channel volumes, e.g. 0.5 and 0.5 give 0.5. Reports 0 while there is
        // no player, though the stored volume remains.
        return mBackgroundMediaPlayer != null ? (mLeftVolume+mRightVolume) / 2.0f : 0;
    }

    public void setBackgroundVolume(float volume) {
        mRightVolume = mLeftVolume = volume;

        // Without a player the value is only stored, and it is applied to the next player created.
        if (mBackgroundMediaPlayer != null)
            mBackgroundMediaPlayer.setVolume(mLeftVolume, mRightVolume);
    }

    /**
     * Tries the asset path first and falls back to a file system path if the path is no asset or
     * that throws. Returns null only when the fallback also fails.
     */
    private MediaPlayer createMediaplayerFromAssets( String path, boolean pAutoPlay)
    {
        MediaPlayer mediaPlayer = new MediaPlayer();
        // Must be set before preparing, since prepareMusicOnMediaPlayer reads it to choose
        // asynchronous or blocking preparation.
        mPlayAfterPrepared = pAutoPlay;

        try
        {
            String asset = MCAudio.findAssetPath(path);

            if (asset != null)
            {
                Log.i(TAG, "createMediaplayerFromAssets: asset: " + asset);

                AssetFileDescriptor descriptor = mContext.getAssets().openFd(asset);
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
                mediaPlayer.setVolume(mLeftVolume, mRightVolume);
                prepareMusicOnMediaPlayer(mediaPlayer);
            }
            else
            {
                throw new FileNotFoundException(path);
            }
        }
        catch (Exception ex)
        {
            try
            {
                File file = new File(path);
                FileInputStream fileInputStream = new FileInputStream(file);

                // Reset clears any data source left by the failed asset attempt before the file
                // descriptor is set.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(fileInputStream.getFD());
                fileInputStream.close();
                prepareMusicOnMediaPlayer(mediaPlayer);
                mediaPlayer.setVolume(mLeftVolume, mRightVolume);
            }
            catch (Exception ex2)
            {
                mediaPlayer = null;
                Log.e(TAG, "error: "+ex2.getMessage(), ex2);
            }
        }

        return mediaPlayer;
    }

    void prepareMusicOnMediaPlayer(MediaPlayer mediaPlayer)
    {
        // Autoplay players prepare asynchronously with this object as listener and count as
        // unprepared until onPrepared. Otherwise prepare blocks; on failure the error is only
        // logged and the player is still returned.
        if(mPlayAfterPrepared)
        {
            mediaPlayer.setOnPreparedListener(this);
            mIsPrepared = false;
            mediaPlayer.prepareAsync();
        }
        else
        {
            try
            {
                mediaPlayer.prepare();
            }
            catch (Exception e)
            {
                Log.e(TAG, "error: "+e.getMessage(), e);
            }
        }
    }

    public int getDurationForSound(String path)
    {
        // The autoplay flag of a background track that is still preparing is kept.
        boolean playAfterPrepared = mPlayAfterPrepared;
        MediaPlayer temp = createMediaplayerFromAssets(path, false);
        mPlayAfterPrepared = playAfterPrepared;
        if(temp == null)
            return -1;

        // The temporary player was prepared synchronously and is released here. Its duration in
        // milliseconds is returned, or -1 when neither an asset nor a file could be opened.
        int duration = temp.getDuration();
        temp.release();
        return duration;
    }


}
