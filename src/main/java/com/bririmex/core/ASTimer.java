package com.bririmex.core;

// ASTimer
//! a timer which only counts the time between start and update calls
public class ASTimer
{
    //!
    public void update()
    {
        if (m_stopped)
            return;
        long ct = System.nanoTime();
        // Adds only time since the last start() or update(); time while not updating is still
        // counted on the next update unless start() is called again. Nothing is added while
        // stopped.
        m_time += ct - m_lastTime;
        m_lastTime = ct;
    }

    //!
    public void stop()
    {
        update();
        m_stopped = true;
    }

    //!
    public void start()
    {
        m_lastTime = System.nanoTime();
        m_stopped = false;
   }

    //!
    public void reset()
    {
        m_time = 0;
        m_lastTime = System.nanoTime();
   }

    //! time in milliseconds
    public int time()
    {
        // Nanoseconds to milliseconds; the int cast overflows after about 24.8 days.
        return (int)(m_time / 1E06);
   }

    public void setTime(int ms)
    {
        // Long literal keeps the multiplication from overflowing int.
        m_time = ms * 1000000l;
    }

    long m_time = 0;
    long m_lastTime = 0;
    boolean m_stopped = false;
}
