/*
 * Loads a shutter sound and a video sound into a SoundPool and plays them by a small key, only
 * when the ringer is in normal mode. soundPoolMap maps key 0 to the shutter sound and key 1 to the
 * video sound by their SoundPool IDs; onLoadComplete maps a finished load back to its key and
 * records it in loadedSounds. release tears everything down, after which playSound does nothing.
 */
package app.camera;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.oplus.engineercamera.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.log.Logger;

public class CameraSoundPlayer implements SoundPool.OnLoadCompleteListener {
    private SoundPool soundPool = null;
    private Context context = null;
    private HashMap soundPoolMap = null;
    private HashMap loadedSounds = null;
    private AudioManager audioManager;

    public CameraSoundPlayer(Context context) {
        soundPool = null;
        this.context = null;
        soundPoolMap = null;
        loadedSounds = null;
        this.context = context;
        // Up to 10 streams at once.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 1);
        // The listener is set before loadSounds so that no completion is missed.
        soundPool.setOnLoadCompleteListener(this);
        loadedSounds = new HashMap();
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        loadSounds();
    }

    public int getRingerMode() {
        // A null AudioManager makes this report normal mode, so sounds still play.
        if (audioManager != null)
            return audioManager.getRingerMode();
        else
            return AudioManager.RINGER_MODE_NORMAL;

    }

    public void loadSounds() {
        if (soundPoolMap == null) {
            soundPoolMap = (new HashMap());
            soundPoolMap.put(Integer.valueOf(0), soundPool.load(context, R.raw.camera_shutter, 0));
            soundPoolMap.put(Integer.valueOf(1), soundPool.load(context, R.raw.camera_video, 0));
        }
    }

    /**
     * id must be 0 or 1: any other key gets null from the map, and unboxing it throws
     * NullPointerException.
     */
    public void playSound(int id) {
        if(soundPoolMap != null){
            // the sound is only played in AudioManager.RINGER_MODE_NORMAL
            int mode = getRingerMode();
            if(AudioManager.RINGER_MODE_NORMAL == mode)
                soundPool.play(((Integer) soundPoolMap.get(Integer.valueOf(id))).intValue(), 1.0F, 1.0F, 0, 0, 1.0F);
        }
    }

    /**
     * Each field is checked before teardown, so a second call does nothing.
     */
    public void release() {
        if (soundPoolMap != null) {
            soundPoolMap.clear();
            soundPoolMap = null;
        }
        if (soundPool != null) {
            soundPool.setOnLoadCompleteListener(null);
            soundPool.release();
            soundPool = null;
        }
        if (loadedSounds != null) {
            loadedSounds.clear();
            loadedSounds = null;
        }
        audioManager = null;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int soundID, int status) {
        if (status != 0)
            Logger.error("CameraSound", "onLoadComplete, load sound fail for soundId: " + soundID + ", status: " + status);
        if (soundPoolMap == null)
            Logger.error("CameraSound", "onLoadComplete, mSoundPoolMap is null, so return");
        else {
            // Scans both entries for the one whose load ID equals soundID; a non-zero status is
            // logged above, but the scan still runs.
            Iterator iterator = soundPoolMap.entrySet().iterator();
            do {
                if (!iterator.hasNext())
                    break;
                Map.Entry entry = (Map.Entry) iterator.next();
                if (soundID == ((Integer) entry.getValue()).intValue())
                    loadedSounds.put((Integer) entry.getKey(), Boolean.valueOf(true));
            } while (true);
        }
    }
}
