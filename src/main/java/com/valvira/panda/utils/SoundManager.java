/*
 * Holds one lazily created instance per process, built on the application context so a passed
 * activity is not kept. loadSounds must run before playSound can find anything, because it fills
 * the name-to-id map. The music methods synchronize on the instance, and playMusic stops any
 * current track first, so at most one MediaPlayer is live.
 */
package com.valvira.panda.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The game's sounds (the files under ResManager.getSoundPath() in the assets, by file name) in a
 * SoundPool, and one background music track in a MediaPlayer. onDestroy releases both; the next
 * getInstance makes a new one.
 */
public class SoundManager {
    private static SoundManager instance;
    private final Context context;
    /**
     * Up to 8 sounds play at once, on the music stream.
     */
    private final SoundPool soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
    private final Map<String, Integer> sounds = new HashMap<>();
    private MediaPlayer music;

    private SoundManager(Context context) {
        this.context = context;
    }

    public static synchronized SoundManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundManager(context.getApplicationContext());
        }
        return instance;
    }

    public void loadSounds() {
        try {
            // Keys are bare file names, so playSound takes a name without the sound path in front.
            for (String name : context.getAssets().list(ResManager.getSoundPath())) {
                AssetFileDescriptor fd = ResManager.getAssetsFd(ResManager.getSoundPath() + File.separator + name);
                if (fd != null) {
                    // SoundPool.load works asynchronously, so a sound played right after loading
                    // may not be heard yet.
                    sounds.put(name, soundPool.load(fd, 1));
                    fd.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void playSound(String name) {
        Integer soundId = sounds.get(name);
        if (soundId != null) {
            // Plays at full volume on both channels, with priority 1, no looping and normal rate;
            // unknown names are ignored.
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }

    public synchronized void playMusic(String name) {
        stopMusic();
        AssetFileDescriptor fd = ResManager.getAssetsFd(ResManager.getMusicFilePath(name));
        if (fd == null) {
            return;
        }
        try {
            music = new MediaPlayer();
            music.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // MediaPlayer allows the descriptor to be closed once setDataSource has returned.
            fd.close();
            music.setLooping(true);
            music.prepare();
            music.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Releases the half-prepared player and clears music, so later calls see no track.
            stopMusic();
        }
    }

    public synchronized void pauseMusic() {
        if (music != null && music.isPlaying()) {
            music.pause();
        }
    }

    public synchronized void stopMusic() {
        if (music != null) {
            music.release();
            music = null;
        }
    }

    public synchronized void onDestroy() {
        stopMusic();
        soundPool.release();
        // Cleared under the class lock that the static synchronized getInstance uses, so the next
        // call builds a fresh manager with a new SoundPool.
        synchronized (SoundManager.class) {
            instance = null;
        }
    }
}
