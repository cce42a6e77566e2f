/*
 * Plays short sound effects through one SoundPool. preloadEffect hands out a random sound id at
 * once and loads the sample on a single background thread. Three maps tie a path, that sound id
 * and the pool's sample id to one shared record. Until the pool reports the load complete, play
 * and setting calls only fill in a pending play request, which onLoadComplete then plays. Each
 * sound holds one stream at a time, so playing it again stops the previous stream. The effects
 * volume set here scales gains when a stream starts or its gain is set.
 */
package com.velsavio.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MCSound implements SoundPool.OnLoadCompleteListener
{
    /**
     * Not final: a specific device model on a platform older than API 14 gets a single-stream
     * pool. Because the field is static, the lowered value also stays for later instances.
     */
    private static int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 10;
    public static final float SOUND_RATE = 1.0f;
    public static final int SOUND_PRIORITY = 1;
    public static final int SOUND_LOOP_TIME = 0;
    private static final int SOUND_QUALITY = 5;
    private static final String TAG = "MCSound";
    /**
     * Shared source of sound ids in [0, Integer.MAX_VALUE), so an issued id never equals the -1
     * default of SoundInfo.
     */
    private static final Random soundIdGenerator = new Random();

    /**
     * One worker thread, so samples load one at a time in request order, off the caller's thread.
     */
    private ExecutorService loadSoundExecutor = Executors.newSingleThreadExecutor();

    /**
     * Concurrent maps let play and setting calls look records up without the lock. Updates that
     * span several maps, and sample registration, happen under synchronized(this).
     */
    final Map<String, SoundInfo> pathToSoundInfo = new ConcurrentHashMap<String, SoundInfo>();
    final Map<Integer, SoundInfo> soundIdToSoundInfo = new ConcurrentHashMap<Integer, SoundInfo>();
    final Map<Integer, SoundInfo> sampleIdToSoundInfo = new ConcurrentHashMap<Integer, SoundInfo>();

    private SoundPool mSoundPool;
    private Context mContext;
    public float mLeftVolume;
    public float mRightVolume;

    public MCSound(Context context)
    {
        mContext = context;

        if(Build.MODEL.equals("GT-I9100") && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            Log.i(TAG, "The phone is a " + Build.MODEL + ": enabling single stream sound pool");
            MAX_SIMULTANEOUS_STREAMS_DEFAULT = 1;
        }

        @SuppressWarnings("deprecation")
        SoundPool pool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT, AudioManager.STREAM_MUSIC, SOUND_QUALITY);

        mSoundPool = pool;
        mSoundPool.setOnLoadCompleteListener(this);

        mLeftVolume = mRightVolume = 0.5f;
    }

    /**
     * Mutable record shared by all three maps. soundId is the handle given to callers, sampleId
     * the pool's sample, streamId the last stream started, and playOnLoad a play request waiting
     * for the load.
     */
    private class SoundInfo
    {
        public int soundId = -1;
        public boolean loaded = false;
        public boolean playing = false;
        public int sampleId = -1;
        public int streamId = -1;
        public PlayEffectInfo playOnLoad = null;
    }

    /**
     * Arguments of a play requested before the sample loaded. Setting calls may change them while
     * the request waits.
     */
    private class PlayEffectInfo
    {
        public float leftGain;
        public float rightGain;
        public int priority;
        public int loopTime;
        public float pitch;

        public PlayEffectInfo(float leftGain, float rightGain, int priority, int loopTime, float pitch)
        {
            this.leftGain = leftGain;
            this.rightGain = rightGain;
            this.priority = priority;
            this.loopTime = loopTime;
            this.pitch = pitch;
        }
    }

    public int preloadEffect(final String path)
    {
        SoundInfo soundInfo;

        // The lock makes the check for an existing path and the insert of a new record one step,
        // so two callers with the same path get one record and one load.
        synchronized (this)
        {
            soundInfo = pathToSoundInfo.get(path);
            if (soundInfo != null)
            {
                // A known path returns its existing id without loading again, even if its earlier
                // load failed.
                return soundInfo.soundId;
            }

            soundInfo = new SoundInfo();
            // Draws until the id is unused; e.g. if 42 is already taken, another number is drawn.
            do
            {
                soundInfo.soundId = soundIdGenerator.nextInt(Integer.MAX_VALUE);
            }
            while(soundIdToSoundInfo.containsKey(soundInfo.soundId));

            pathToSoundInfo.put(path, soundInfo);
            soundIdToSoundInfo.put(soundInfo.soundId, soundInfo);
        }

        Log.d(TAG, "preloadEffect: loading: " + path);
        loadSound(path, soundInfo);
        // Returned before the load finishes. The sound counts as loaded only after onLoadComplete.
        return soundInfo.soundId;
    }

    private void loadSound(final String path, final SoundInfo soundInfo)
    {
        loadSoundExecutor.execute(new Runnable() {
            public void run() {
                try
                {
                    String asset = MCAudio.findAssetPath(path);
                    if (asset != null)
                    {
                        Log.d(TAG, "loadSound from asset: " + asset);
                        AssetFileDescriptor descriptor = mContext.getAssets().openFd(asset);
                        // Held while the sample id is registered, so onLoadComplete finds it
                        synchronized (MCSound.this)
                        {
                            soundInfo.sampleId = mSoundPool.load(descriptor, 0);
                            sampleIdToSoundInfo.put(soundInfo.sampleId, soundInfo);
                        }
                        descriptor.close();
                    }
                    else
                    {
                        File file = new File(path);
                        // A missing path or a directory only logs a warning. No sample id is
                        // registered, so the sound never becomes loaded and plays of it stay
                        // pending.
                        if (file.exists() && file.isDirectory() == false)
                        {
                            Log.d(TAG, "loadSound from file: " + path);
                            // Uses the same lock as the asset branch, so onLoadComplete can't look
                            // up this sample id before it is registered.
                            synchronized (MCSound.this)
                            {
                                soundInfo.sampleId = mSoundPool.load(path, 0);
                                sampleIdToSoundInfo.put(soundInfo.sampleId, soundInfo);
                            }
                        }
                        else
                        {
                            Log.w(TAG, "loadSound failed for path: " + path);
                        }
                    }
                }
                catch (Exception ex)
                {
                    Log.e(TAG, "loadSound caught an exception for path: " + path + " - " + ex.getMessage(), ex);
                }
            }
        });
    }

    public void unloadEffect(String path)
    {
        SoundInfo soundInfo = null;

        synchronized (this)
        {
            soundInfo = pathToSoundInfo.get(path);
            if (soundInfo != null)
            {
                // Only a loaded sound is removed from all maps and unloaded from the pool. A sound
                // still loading keeps its entries and loses only its pending play, so its id stays
                // valid and the load can still complete.
                if (soundInfo.loaded)
                {
                    pathToSoundInfo.remove(path);
                    soundIdToSoundInfo.remove(soundInfo.soundId);
                    sampleIdToSoundInfo.remove(soundInfo.sampleId);
                }
                else
                {
                    soundInfo.playOnLoad = null;
                }
            }
        }

        if (soundInfo == null)
        {
            Log.e(TAG, "unloadEffect: Unknown sound path: " + path);
            return;
        }

        if (soundInfo.loaded)
        {
            Log.d(TAG, "unloadEffect: " + path);
            mSoundPool.unload(soundInfo.sampleId);
        }
        else
        {
            Log.w(TAG, "unloadEffect: Unable to unload a sound (was not loaded yet): " + path);
        }
    }

    public void playEffect(int soundId, float leftGain, float rightGain, int priority, int loopTime, float pitch)
    {
        SoundInfo soundInfo = soundIdToSoundInfo.get(soundId);
        if (soundInfo == null)
        {
            Log.e(TAG, "playEffect: Unknown sound id: " + soundId);
            return;
        }

        // One stream per sound: a stream still marked playing is stopped before a new one starts.
        if (soundInfo.playing)
        {
            mSoundPool.stop(soundInfo.streamId);
            soundInfo.playing = false;
        }

        if (soundInfo.loaded)
        {
            // Final volume is the caller's gain times the effects volume, e.g. gain 0.8 with
            // volume 0.5 gives 0.4.
            soundInfo.streamId = mSoundPool.play(soundInfo.sampleId, leftGain * mLeftVolume, rightGain * mRightVolume, priority, loopTime, pitch);
            soundInfo.playing = true;
        }
        else
        {
            // Before loading completes only the latest request is kept, and an earlier pending one
            // is replaced.
            soundInfo.playOnLoad = new PlayEffectInfo(leftGain, rightGain, priority, loopTime, pitch);
        }
    }

    public void setEffectPitch(int soundId, float pitch)
    {
        SoundInfo soundInfo = soundIdToSoundInfo.get(soundId);
        if (soundInfo == null)
        {
            Log.e(TAG, "setEffectPitch: Unknown sound id: " + soundId);
            return;
        }

        // Pitch is clamped to 0.5 to 2.0, e.g. 3.0 becomes 2.0 and 0.2 becomes 0.5. Only this
        // method clamps; playEffect passes pitch through as given.
        if(pitch < .5f)
            pitch = .5f;
        if(pitch > 2.f)
            pitch = 2.f;

        if (soundInfo.playing)
        {
            mSoundPool.setRate(soundInfo.streamId, pitch);
        }
        else if (soundInfo.playOnLoad != null)
        {
            soundInfo.playOnLoad.pitch = pitch;
        }
    }

    public void pauseEffect(int soundId)
    {
        SoundInfo soundInfo = soundIdToSoundInfo.get(soundId);
        if (soundInfo == null)
        {
            Log.e(TAG, "pauseEffect: Unknown sound id: " + soundId);
            return;
        }

        // The stream is paused but stays marked playing, so a later playEffect stops it and starts
        // a new stream. A pending play is dropped.
        if (soundInfo.playing)
        {
            mSoundPool.pause(soundInfo.streamId);
        }
        else if (soundInfo.playOnLoad != null)
        {
            soundInfo.playOnLoad = null;
        }
    }

    public void stopEffect(int soundId)
    {
        SoundInfo soundInfo = soundIdToSoundInfo.get(soundId);
        if (soundInfo == null)
        {
            Log.e(TAG, "stopEffect: Unknown sound id: " + soundId);
            return;
        }

        if (soundInfo.playing)
        {
            mSoundPool.stop(soundInfo.streamId);
            // With the flag cleared, later setting calls no longer reach the stopped stream.
            soundInfo.playing = false;
        }
        else if (soundInfo.playOnLoad != null)
        {
            soundInfo.playOnLoad = null;
        }
    }

    public void setEffectLooping(int soundId, boolean looping)
    {
        SoundInfo soundInfo = soundIdToSoundInfo.get(soundId);
        if (soundInfo == null)
        {
            Log.e(TAG, "setEffectLooping: Unknown sound id: " + soundId);
            return;
        }

        if (soundInfo.playing)
        {
            // A value of -1 makes the pool loop the stream forever, and 0 plays it once. A pending
            // request gets the same value.
            mSoundPool.setLoop(soundInfo.streamId, looping ? -1 : 0);
        }
        else if (soundInfo.playOnLoad != null)
        {
            soundInfo.playOnLoad.loopTime = looping ? -1 : 0;
        }
    }

    public void setEffectGain(int soundId, float gain)
    {
        SoundInfo soundInfo = soundIdToSoundInfo.get(soundId);
        if (soundInfo == null)
        {
            Log.e(TAG, "setEffectGain: Unknown sound id: " + soundId);
            return;
        }

        if (soundInfo.playing)
        {
            // The one gain is used for both sides, scaled by the per-side effects volumes.
            mSoundPool.setVolume(soundInfo.streamId, gain * mLeftVolume, gain * mRightVolume);
        }
        else if (soundInfo.playOnLoad != null)
        {
            soundInfo.playOnLoad.leftGain = gain;
            soundInfo.playOnLoad.rightGain = gain;
        }
    }

    public float getEffectsVolume()
    {
        // Reports the device's music stream volume as a fraction of its maximum, e.g. 5 of 15
        // gives about 0.33. It doesn't read the value set by setEffectsVolume.
        AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return streamVolume / maxStreamVolume;
    }

    public void setEffectsVolume(float volume)
    {
        // Affects only streams started, or gain changes made, afterwards. Streams already playing
        // keep their volume.
        mRightVolume = mLeftVolume = volume;
    }

    public void pauseAllSounds()
    {
        try
        {
            // On platforms whose SoundPool lacks autoPause, the error is printed and ignored, so
            // nothing is paused.
            mSoundPool.autoPause();
        }
        catch (NoSuchMethodError ex)
        {
            ex.printStackTrace();
        }
    }

    public void resumeAllSounds()
    {
        try
        {
            // Likewise, a missing autoResume is printed and ignored, and paused streams stay
            // paused.
            mSoundPool.autoResume();
        }
        catch (NoSuchMethodError ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLoadComplete(SoundPool pool, int sampleId, int status)
    {
        SoundInfo soundInfo;
        // Reads under the same lock that registers sample ids, so a load that completes right
        // after registration is still found.
        synchronized (this)
        {
            soundInfo = sampleIdToSoundInfo.get(sampleId);
        }
        if (soundInfo == null)
        {
            Log.e(TAG, "onLoadComplete: Unknown sample id: " + sampleId);
            return;
        }

        // A nonzero status means the load failed. The sound stays unloaded and any pending play is
        // never played.
        if (status != 0)
        {
            Log.e(TAG, "onLoadComplete: Unable to load sound: " + soundInfo.soundId);
            return;
        }

        soundInfo.loaded = true;
        if (soundInfo.playOnLoad != null)
        {
            // Plays the pending request through playEffect with its stored values. The request is
            // not cleared here.
            playEffect(soundInfo.soundId, soundInfo.playOnLoad.leftGain, soundInfo.playOnLoad.rightGain, soundInfo.playOnLoad.priority, soundInfo.playOnLoad.loopTime, soundInfo.playOnLoad.pitch);
        }
    }
}
