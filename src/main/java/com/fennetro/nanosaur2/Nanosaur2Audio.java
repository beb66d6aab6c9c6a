/*
 * Plays looping background music through one MediaPlayer and sound effects through a SoundPool
 * with 30 caller-numbered channels. init must run first: it reads each effect's WAV header to get
 * its play time, then loads every effect into the pool. playSound links a caller channel to a pool
 * stream in two maps kept as inverses of each other and records when the sound should end;
 * soundMaint later expires those channels and reports them through n2Lib.stopSounds. Volume
 * requests are posted as messages to the activity's audio handler, and the UI methods apply the
 * values to the player and streams. Music pause state is split between paused, for the activity
 * lifecycle, and songIsPaused, for game requests, so onResume restarts only music the game did not
 * pause itself.
 */
package com.fennetro.nanosaur2;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

public class Nanosaur2Audio {
    /**
     * Message codes; ADJUSTVOLUME and ADJUSTSFXVOLUME are used as msg.what by the volume methods
     * below.
     */
    public static final int STARTSONG = 0;
    public static final int ADJUSTVOLUME = 1;
    public static final int STOPSONG = 2;
    public static final int PAUSESONG = 3;
    public static final int RESUMESONG = 4;
    public static final int PLAYSOUND2D = 5;
    public static final int ADJUSTSFXVOLUME = 6;
    public static final int STOPSOUND = 7;
    public static final int SOUNDMAINT = 8;
    /**
     * Size of the canonical WAV header, which readRawWavFile reads in one piece.
     */
    private final static int HEADER_SIZE = 44;
    /**
     * Used both as the SoundPool stream limit and as the length of the per-channel arrays, so
     * channel numbers must be 0 to 29.
     */
    private static final int MAX_SOUND_CHANNELS = 30;
    /**
     * Indexed by the song number passed to startSong and kept in currSong.
     */
    static int[] gMusicFiles = 	{R.raw.theme,
                                R.raw.introsong,
                                R.raw.level1song,
                                R.raw.level2song,
                                R.raw.level3song,
                                R.raw.winsong};
    /**
     * Indexed by effect number; the same index selects the pool sound ID in mSoundPoolMap and the
     * parsed play time in rawSoundFiles.
     */
    static int[] gSoundFiles = 	{R.raw.blaster,
                                R.raw.wormholevanish,
                                R.raw.wormholeappear,
                                R.raw.wormhole,
                                R.raw.turretfire,
                                R.raw.turretexplosion,
                                R.raw.splash,
                                R.raw.sonicscreamcharge,
                                R.raw.sonicscream,
                                R.raw.shieldhit,
                                R.raw.rocketlaunch,
                                R.raw.raptordeath,
                                R.raw.raptorattack,
                                R.raw.planecrash,
                                R.raw.missileengine,
                                R.raw.mineexplode,
                                R.raw.menuselect,
                                R.raw.menuclick,
                                R.raw.launchmissile,
                                R.raw.laserbeam,
                                R.raw.jetpackignite,
                                R.raw.jetpackhum,
                                R.raw.impactsizzle,
                                R.raw.grabegg,
                                R.raw.getpow,
                                R.raw.flareshoot,
                                R.raw.electrodehum,
                                R.raw.eggintowormhole,
                                R.raw.dustdevil,
                                R.raw.dirt,
                                R.raw.crystalshatter,
                                R.raw.changeweapon,
                                R.raw.brachhurt,
                                R.raw.brachdeath,
                                R.raw.bombdrop,
                                R.raw.bodyhit};
    Resources res;
    private Nanosaur2 n2Activity;
    private MediaPlayer backgroundMusic = null;
    private boolean paused = false;
    private boolean songIsPaused = false;
    private int currSong = 0;
    public wavData[] rawSoundFiles = new wavData[gSoundFiles.length];
    /**
     * Filled by soundMaint: false for a channel whose sound has just run past its end time, and
     * true for every other channel.
     */
    boolean[] channelStatus = new boolean[MAX_SOUND_CHANNELS];
    private SoundPool mSoundPool;
    private HashMap<Integer, Integer> mSoundPoolMap;
    /**
     * channelToSoundPoolMap and soundPoolToChannelMap are inverses of each other: caller channel
     * to current stream ID, and stream ID back to channel. Every method that changes one of them
     * also changes the other.
     */
    private HashMap<Integer, Integer> channelToSoundPoolMap;
    private HashMap<Integer, Integer> soundPoolToChannelMap;
    private Context mContext;
    /**
     * Per-channel time in ms at which the current sound should have finished; -1 means no sound is
     * timed on that channel.
     */
    private long[] endOfSFX = new long[MAX_SOUND_CHANNELS];
    private float sfxVolume = 1.0f;

    /**
     * Marks every channel as untimed so soundMaint ignores them until playSound runs.
     */
    Nanosaur2Audio()
    {
        int iter;
        for (iter = 0; iter < MAX_SOUND_CHANNELS; iter++)
        {
            endOfSFX[iter] = -1;
        }

    }

    /**
     * Headers are parsed before mContext is set because readRawWavFile needs only res. addSound
     * needs both mContext and the pool, so both are set before the second loop. A header read that
     * throws is logged and leaves a null entry for that sound.
     */
    public void init(Resources _res, Context _c, Nanosaur2 _n2)
    {
        res = _res;
        for (int iter = 0; iter < gSoundFiles.length; iter++) {
            try {
                rawSoundFiles[iter] = readRawWavFile(gSoundFiles[iter]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        mContext = _c;
        n2Activity = _n2;
        // Allows up to 30 streams at once on the music stream type; the last argument 0 requests
        // the default sample-rate converter quality.
        mSoundPool = new SoundPool(MAX_SOUND_CHANNELS,AudioManager.STREAM_MUSIC,0);
        mSoundPoolMap = new HashMap<Integer, Integer>();
        channelToSoundPoolMap = new HashMap<Integer, Integer>();
        soundPoolToChannelMap = new HashMap<Integer, Integer>();
        int iter;
        for (iter = 0; iter < gSoundFiles.length; iter++)
        {
            addSound(iter,gSoundFiles[iter]);
        }
    }

    public void addSound(int index, int SoundID)
    {
        // SoundPool.load returns a sound ID at once and loads in the background, so a sound played
        // straight after init may not be ready to play yet.
        mSoundPoolMap.put(index, mSoundPool.load(mContext, SoundID, 1));
    }

    /**
     * Any sound still on this channel is stopped first, and put then replaces the channel's entry,
     * so each channel holds at most one stream. The end time is now plus the WAV play time: a 1500
     * ms effect started at T expires at T + 1500.
     */
    public void playSound(int channel, int index, float leftVolume, float rightVolume,float rate,float gain, boolean loops)
    {
        Integer oldChannelStreamId = channelToSoundPoolMap.get(channel);
        if (oldChannelStreamId != null )
        {
            mSoundPool.stop(oldChannelStreamId);
            soundPoolToChannelMap.remove(oldChannelStreamId);
        }

        // Both sides play at the current sfxVolume, with priority 1, no loop and normal rate.
        int soundPoolStreamID = mSoundPool.play(mSoundPoolMap.get(index),sfxVolume,sfxVolume,1,0,1.0f);
        channelToSoundPoolMap.put(channel,soundPoolStreamID);
        soundPoolToChannelMap.put(soundPoolStreamID,channel);
        endOfSFX[channel] = System.currentTimeMillis() + rawSoundFiles[index].time;
    }

    public void stopSoundByChannel(int channel)
    {
        Integer oldChannelStreamId = channelToSoundPoolMap.get(channel);

        if (oldChannelStreamId != null )
        {
            mSoundPool.stop(oldChannelStreamId);
            channelToSoundPoolMap.remove(channel);
            soundPoolToChannelMap.remove(oldChannelStreamId);
        }
        // Cleared even when no stream was mapped, so soundMaint does not report this channel
        // later.
        endOfSFX[channel] = -1;


    }

    /**
     * Finds the caller channel from the stream ID so that both maps and that channel's end time
     * are cleared together.
     */
    public void stopSoundByStreamID(int streamID)
    {

        Integer channelId = soundPoolToChannelMap.get(streamID);
        mSoundPool.stop(streamID);
        channelToSoundPoolMap.remove(channelId);
        soundPoolToChannelMap.remove(streamID);
        endOfSFX[channelId] = -1;

    }

    /**
     * Pauses only the music; effects and songIsPaused are left alone, so onResume can tell a
     * lifecycle pause from a game pause.
     */
    public void onPause() {
        paused = true;
        onPausedPauseSong();
    }

    public void onResume() {
         paused = false;
        if (!songIsPaused)
        {
            resumeSong();
        }
    }

    /**
     * Replaces any current player and clears the game-paused mark of the last song. With
     * startPaused the song is paused and marked as game-paused. If the activity is paused, the song
     * is paused without that mark, so onResume restarts it.
     */
    public void startSong(int songNum,boolean startPaused,float volume)
    {

        currSong = songNum;
        songIsPaused = false;
        // The old player is released before a new one is created, so at most one MediaPlayer is
        // held at a time.
        if(backgroundMusic != null)
        {
            backgroundMusic.release();
        }
        // MediaPlayer.create returns a prepared player, or null when it fails.
        backgroundMusic = MediaPlayer.create(mContext, gMusicFiles[songNum]);
        if (backgroundMusic == null)
        {
            Log.e("Warheads","MediaPlayer could not be created");
        }
        else
        {
            backgroundMusic.setLooping(true);

            try
            {
                backgroundMusic.start();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
                backgroundMusic.release();
                backgroundMusic = null;
            }
            // adjustVolume only posts a message, so the new volume takes effect when the audio
            // handler processes it, after playback has already started.
            adjustVolume(volume);
            if (startPaused)
            {
                pauseSong();
            }
            else if (paused)
            {
                onPausedPauseSong();
            }
        }
    }

    /**
     * Replaces a player that threw IllegalStateException with a fresh one for currSong. The new
     * player is set to loop and left paused rather than started.
     */
    private void resetMediaPlayer()
    {
        //resets the media player so that it can be used again
        if(backgroundMusic != null)
        {
            backgroundMusic.release();
        }
        backgroundMusic = MediaPlayer.create(mContext, gMusicFiles[currSong]);
        if (backgroundMusic == null)
        {
            Log.e("Warheads","MediaPlayer could not be created");
        }
        else
        {
            backgroundMusic.setLooping(true);
            backgroundMusic.pause();
        }
    }

    /**
     * Posts the value under the key newVal to the activity's audio handler instead of changing the
     * player directly; Handler.sendMessage can be called from any thread.
     */
    public void adjustVolume(float newVal)
    {
        Message msg = Message.obtain();
        if (msg == null)
            msg = new Message();
        msg.what = ADJUSTVOLUME;
        Bundle data = new Bundle();
        data.putFloat("newVal", newVal);
        msg.setData(data);
        n2Activity.audioHandler.sendMessage(msg);
    }

    /**
     * Sets both sides to the same level, and does nothing when there is no player.
     */
    public void adjustVolumeUI(float newVal){
        if (backgroundMusic != null)
            backgroundMusic.setVolume(newVal,newVal);
    }

    /**
     * Pauses rather than stops, so the song can be resumed from where it was; unlike pauseSong, it
     * leaves songIsPaused unchanged.
     */
    public void stopSong()
    {
        try
        {
            if (backgroundMusic != null && backgroundMusic.isPlaying())
            {
                backgroundMusic.pause();
            }
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            //reset the MediaPlayer
            resetMediaPlayer();
        }
    }

    /**
     * The same pause as stopSong, used for lifecycle pauses so that songIsPaused keeps the game's
     * own setting.
     */
    public void onPausedPauseSong()
    {
        try
        {
            if (backgroundMusic != null && backgroundMusic.isPlaying())
            {
                backgroundMusic.pause();
            }
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            //reset the MediaPlayer
            resetMediaPlayer();
        }
    }

    /**
     * Marks the song as paused by the game even when the pause failed and the player was reset, so
     * onResume will not restart it.
     */
    public void pauseSong()
    {
        try
        {
            if (backgroundMusic != null && backgroundMusic.isPlaying())
            {
                backgroundMusic.pause();
            }
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            //reset the MediaPlayer
            resetMediaPlayer();
        }
        songIsPaused = true;
    }

    /**
     * After a failure it retries once with a fresh player. If that also fails, the player is
     * released and dropped, and the null checks make later music calls do nothing until startSong.
     */
    public void resumeSong()
    {
        try
        {
            if (backgroundMusic != null && !backgroundMusic.isPlaying())
            {
                backgroundMusic.start();
            }
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            //reset the MediaPlayer
            resetMediaPlayer();
            if (backgroundMusic != null)
            {
                //try to start again
                try
                {
                    backgroundMusic.start();
                }
                catch (IllegalStateException ie)
                {
                    ie.printStackTrace();
                    backgroundMusic.release();
                    backgroundMusic = null;
                }

            }

        }
        // Cleared even when both start attempts failed and no player remains.
        songIsPaused = false;
    }

    public void playSound2D(int channelNum,int effectNum, float leftVolume, float rightVolume, float rate, float gain, boolean loops)
    {
        playSound(channelNum,effectNum, leftVolume, rightVolume, rate, gain,loops);
    }

    /**
     * Posts the value under newVal with msg.what ADJUSTSFXVOLUME; the effects volume changes only
     * when the audio handler processes the message.
     */
    public void adjustSFXVolume(float newVal)
    {
        Message msg = Message.obtain();
        if (msg == null)
            msg = new Message();
        msg.what = ADJUSTSFXVOLUME;
        Bundle data = new Bundle();
        data.putFloat("newVal", newVal);
        msg.setData(data);
        n2Activity.audioHandler.sendMessage(msg);
    }

    /**
     * Stores the new level for later playSound calls and applies it at once to every stream that
     * is still mapped to a channel.
     */
    public void adjustSFXVolumeUI(float newVal)
    {

    	int iter;
    	sfxVolume = newVal;
    	Integer soundID;
    	for (iter = 0; iter < MAX_SOUND_CHANNELS; iter++)
    	{
    		soundID = channelToSoundPoolMap.get(iter);
    		if (soundID != null)
    			mSoundPool.setVolume(soundID, sfxVolume, sfxVolume);
    	}
    	
    }
    public void stopSound(int channel)
    {
        stopSoundByChannel(channel);
    }

    /**
     * A channel whose end time has passed is reset to -1 and marked false; idle channels and
     * channels still playing are marked true. stopSounds is called only when at least one channel
     * expired in this pass. Example: an end time of 1000 at current time 1200 gives false, and an
     * end time of -1 gives true.
     */
    public void soundMaint () {

        //Clear sounds that are over their time

    	boolean retArray = false;
        int iter;
        long currTime = System.currentTimeMillis();
        for (iter = 0; iter < MAX_SOUND_CHANNELS; iter++) {
            if (endOfSFX[iter] != -1 && endOfSFX[iter] < currTime) {
                endOfSFX[iter] = -1;
                channelStatus[iter] = false;
                retArray = true;
            } else {
                channelStatus[iter] = true;
            }
        }
        if (retArray)
        {
            n2Activity.N2View.n2Lib.stopSounds(channelStatus);
        }

    }

    /**
     * Reads the first 44 bytes as a little-endian header and skips the 20 bytes before the format
     * fields. It then reads format, channel count and sample rate, and skips byte rate and block
     * align (6 bytes) to reach bits per sample. Header bytes 36 to 43 are read next as a chunk ID
     * and size; while that is not the data chunk, the chunk body is skipped in the stream and the
     * next 8 bytes are loaded at the start of the buffer. Only header fields are read; no sample
     * data is loaded.
     */
    private wavData readRawWavFile(int resID) throws IOException {

        InputStream is = res.openRawResource(resID);
        //read header
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE);
        header.order(ByteOrder.LITTLE_ENDIAN);
        is.read(header.array(), header.arrayOffset(), header.capacity());
        ((Buffer) header).rewind();
        ((Buffer) header).position(header.position() + 20);
        int format = header.getShort();
        int channels = header.getShort();
        int rate = header.getInt();
        ((Buffer) header).position(header.position() + 6);
        int bits = header.getShort();
        int dataSize = 0;

        // skip chunks until the "data" chunk
        while (true) {
            int chunkID = header.getInt();
            int chunkSize = header.getInt();
            if (chunkID == 1635017060) {
                dataSize = chunkSize;
                break;
            }
            is.skip(chunkSize);
            ((Buffer) header).rewind();
            is.read(header.array(), header.arrayOffset(), 8);
            ((Buffer) header).rewind();
        }
        is.close();
        return new wavData(format, channels, rate, bits, dataSize, is);
    }

    public class wavData {
        int size;
        int channel;
        int rate;
        int bits;
        int format;
        long time; // in ms
        byte[] PCMdata;

        /**
         * If rate, channel or bits is zero, the int divisor is 0, the float division gives
         * infinity, and time becomes Long.MAX_VALUE.
         */
        wavData(int _f, int _c, int _r, int _b, int _s, InputStream data) {
            channel = _c;
            rate = _r;
            bits = _b;
            format = _f;
            size = _s;
            // Bytes per second = rate * channel * bits / 8, so the length in ms is size / that *
            // 1000. At 22050 Hz, mono, 16-bit (44100 B/s), 66150 bytes gives 1500 ms.
            time = (long) ((float)size / (rate * channel * bits / 8) * 1000L);
        }
    }


}
