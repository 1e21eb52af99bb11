/*
 * Plays one raw resource as endless background audio on the music stream, using two MediaPlayer
 * instances built from the same resource. The constructor records the file name and adds the
 * object to the core's sound list. start() looks up the resource, creates both players, applies
 * the stored volume and starts the first one; stop() releases both. Each player's completion
 * listener starts the other player and rewinds itself, so playback can pass back and forth between
 * them. The volume is kept in percent and applied to whichever players exist.
 */
package com.bririmex.core;

import android.media.AudioManager;
import android.media.MediaPlayer;

//! a sound which loops infinitly.
public class ASSound
{
    static final String TAG = "Sound";

    //! constructor
    public ASSound(String name)
    {
        m_file = name;
        // Every constructed sound is appended to the core's list; nothing in this class removes it
        // again.
        ASCore.core.m_sounds.push_back(this);
    }

    //! stop the sound
    public void stop()
    {
        if(m_player != null)
        {
            if(m_player.isPlaying())
                m_player.stop();

            // Releasing and nulling each player makes a second stop() a no-op and lets a later
            // start() build fresh players.
            m_player.release();
            m_player = null;
        }

        if(m_playerN != null)
        {
            if(m_playerN.isPlaying())
                m_playerN.stop();

            m_playerN.release();
            m_playerN = null;
        }
    }

    //! starts the sound
    //! @@no_lua
    public void start()
    {
        try
        {
            try
            {
                ASCore.log(TAG, "Load sound '" + m_file + "'");
                // getIdentifier returns 0 for an unknown name, and -1 stays when it throws.
                int id = -1;
                try
                {
                    id = ASCore.core.m_context.getResources().getIdentifier(m_file, "raw", ASCore.core.m_context.getPackageName());
                }
                catch (Exception t)
                {
                    // Sound not found by resources...
                }
                if(id <= 0)
                {
                    ASCore.logE(TAG, " Sound '" + m_file + "'  not found");
                }
                else
                {
                    // MediaPlayer.create returns null when it cannot prepare the resource; the
                    // next call then throws a NullPointerException, which the outer catch logs as
                    // could not be started.
                    m_player = MediaPlayer.create(ASCore.core.m_context, id);
                    m_player.setLooping(true); // Set looping
                    m_player.setAudioStreamType(AudioManager.STREAM_MUSIC);

                    m_playerN = MediaPlayer.create(ASCore.core.m_context, id);
                    m_playerN.setLooping(true); // Set looping
                    m_playerN.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // Applies the volume kept by earlier setVolume() calls, so a volume set before
                    // start() also reaches the new players.
                    setVolume(m_volume);

                    m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mp)
                        {
                            m_playerN.start();
                            m_player.seekTo(0);
                            ASCore.logE(TAG, "change 1");
                        }
                    });

                    m_playerN.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mp)
                        {
                            m_player.start();
                            m_playerN.seekTo(0);
                            ASCore.logE(TAG, "change 2");
                        }
                    });

                    // Only the first player starts here; the second plays only once the first
                    // one's completion listener starts it.
                    m_player.start();
                }
            }
            catch(IllegalArgumentException | IllegalStateException e)
            {
                // do nothing
            }
        }
        catch(Exception ex)
        {
            ASCore.logE(TAG, " Sound '" + m_file + "'  could not be started");
        }
    }

    //! @@no_lua
    public void setVolume(int v)
    {
        m_volume = v;

        if(m_player != null)
        {
            try
            {
                // The percent value is scaled to MediaPlayer's 0 to 1 range for both channels,
                // e.g. 50 becomes 0.5f.
                m_player.setVolume(v / 100.0f, v / 100.0f);
            }
            catch(IllegalStateException e)
            {
                // do nothing
            }
        }

        if(m_playerN != null)
        {
            try
            {
                m_playerN.setVolume( v / 100.0f, v / 100.0f);
            }
            catch(IllegalStateException e)
            {
                // do nothing
            }
        }
    }

    MediaPlayer m_player = null;
    MediaPlayer m_playerN = null;
    String m_file = "";
    int m_volume = 100;
}
