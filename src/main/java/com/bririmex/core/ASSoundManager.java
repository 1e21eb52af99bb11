package com.bririmex.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.util.ArrayList;

//! a sound pool which can handle effect sounds
public class ASSoundManager implements SoundPool.OnLoadCompleteListener
{
    /**
     * The lists below are parallel and indexed by the value loadSound returns; they always grow
     * together and are never shortened.
     */
    private SoundPool m_soundPool;
    private ArrayList<Integer> m_sounds;
    private Context m_context;
    private ArrayList<Integer> m_playIds;
    private ArrayList<Integer> m_soundLoading;
    private ArrayList<Float> m_volume;
    private static final String TAG = "SoundManager";

    public ASSoundManager(Context context)
    {
        m_context = context;
        // Create the new SoundPool
        if(Build.VERSION.SDK_INT >= 21)
        {
            // SoundPool.Builder and AudioAttributes exist only from API 21; older systems use the
            // deprecated constructor.
            createNewSoundPool();
        }
        else
        {
            createOldSoundPool();
        }
        m_sounds = new ArrayList<>();
        m_playIds = new ArrayList<>();
        m_soundLoading = new ArrayList<>();
        m_volume = new ArrayList<>();
    }

    @TargetApi(21)
    protected void createNewSoundPool()
    {
        AudioAttributes attributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build();
        m_soundPool = new SoundPool.Builder()
                          .setAudioAttributes(attributes)
                          .setMaxStreams(20)
                          .build();
    }

    protected void createOldSoundPool()
    {
        m_soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
    }


    //! loads a sound and returns its index, -1 on failure
    public int loadSound(String name)
    {
        int id = -1;
        try
        {
            id = m_context.getResources().getIdentifier(name, "raw", m_context.getPackageName());
        }
        catch (Exception t)
        {
            ASCore.logE(TAG, "Can not find sound file '" + name + "'");
        }
        int res = -1;
        // getIdentifier returns 0 for an unknown name
        if(id > 0)
        {
            try
            {
                // Set before load(), so a completion reported at once is received.
                m_soundPool.setOnLoadCompleteListener(this);
                int sampleId = m_soundPool.load(m_context, id, 1);
                // The loading should come to m_sounds but as it is possible that
                // a sound is loaded completey even if it could not be loaded for
                // the next sound so we get a call for the last sound which has not even
                // filed into m_sounds.
                // this case must be handeled we also must prevent that a sound which is in the
                // m_sounds list sould be started
                // Set sound -1 (currently loading)
                m_soundLoading.add(sampleId);
                m_volume.add(1.0f);
                m_sounds.add(-1);
                m_playIds.add(-1);
                // The returned index is the handle for all other methods, not the SoundPool id.
                res = m_sounds.size() - 1;
            }
            catch (Exception t2)
            {
                ASCore.logE(TAG, "Error while loading sound file '" + name + "'");
            }
        }
        return res;
    }

    private float volume(int pid)
    {
        // Negative volumes are clamped to 0.
        return ASCore.max(0.0f, m_volume.get(pid));
    }

    //! not looped sound
    public void playSound(int pid)
    {
        if(m_sounds.size() > pid && pid >= 0)
        {
            int sid = m_sounds.get(pid);
            // Skips sounds still loading or failed to load.
            if(sid >= 0)
            {
                //Play the sound with the correct id
                float streamVolume = volume(pid);
                int id = m_soundPool.play(sid, streamVolume, streamVolume, 1, 0, 1f);
                m_playIds.set(pid, id);
            }
        }
    }

    //! looped sound, started as soon as it is loaded
    public void playLoopedSound(int pid)
    {
        if(m_sounds.size() > pid && pid >= 0)
        {
            int id = m_playIds.get(pid);
            // 0 or less means not playing; a positive stream id means this looped sound is already
            // running, so it is not started twice.
            if(id <= 0)
            {
                int sid = m_sounds.get(pid);
                if(sid < 0)
                {
                    // -2 marks a request made while loading; onLoadComplete starts the sound once
                    // the sample is ready.
                    m_playIds.set(pid, -2);
                }
                else
                {
                    float streamVolume = volume(pid);
                    // Loop count -1 makes SoundPool repeat until stopped.
                    id = m_soundPool.play(sid, streamVolume, streamVolume, 1, -1, 1f);
                    m_playIds.set(pid, id);
                }
            }
        }
    }

    //! stops a playing sound
    public void stopSound(int pid)
    {
        if(m_sounds.size() > pid && pid >= 0)
        {
            int id = m_playIds.get(pid);
            // Only a real stream id is stopped; -1 and -2 are left alone.
            if(id > 0)
            {
                m_soundPool.stop(id);
                m_playIds.set(pid, -1);
            }
        }
    }

    //! volume in %
    public void setVolume(int v)
    {
        for(int i = 0; i < m_sounds.size(); i++)
            setVolume(i, v);
    }

    //! set the volume
    public void setVolume(int pid, int v)
    {
        if(m_sounds.size() > pid && pid >= 0)
        {
            // Stored as a fraction, e.g. 80 becomes 0.8; it also applies to later plays.
            m_volume.set(pid, v/100.0f);
            int id = m_playIds.get(pid);
            if(id > 0)
            {
                float streamVolume = volume(pid);
                m_soundPool.setVolume(id, streamVolume, streamVolume);
            }
        }
    }

    //! stops all sounds
    void pause()
    {
        for(int i = 0; i < m_playIds.size(); i++)
        {
            stopSound(i);
            // Also clears -2, so a looped sound pending its load is not started once loaded.
            m_playIds.set(i, -1);
        }
    }

    //!
    void resume()
    {
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
    {
        // Status 0 means the sample loaded successfully.
        if(status == 0)
        {
            // look in lists for sample
            for(int i = 0; i < m_soundLoading.size(); i++)
            {
                // Unboxed int compared with an Integer, so the comparison is by value.
                if(m_soundLoading.get(i) == sampleId)
                {
                    // Cleared so the same id is not matched again.
                    m_soundLoading.set(i, -1);
                    m_sounds.set(i, sampleId);
                    if(m_playIds.get(i) == -2)
                    {
                        playLoopedSound(i);
                    }
                    return;
                }
            }
            ASCore.logE(TAG, "sound sample not found");
        }
        else
            ASCore.logE(TAG, "loading error Status:"+String.valueOf(status));
    }
}
