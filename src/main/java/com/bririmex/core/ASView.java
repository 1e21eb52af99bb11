/*
 * A GLSurfaceView that uses the core as its renderer and hands touch, key and thread-finish events
 * to it on the GL thread through queueEvent. It renders either continuously or only on request,
 * chosen by useRenderLoop. In request mode, touch and key handlers and an optional background
 * UpdateThread ask for frames. The update thread queues a render request every interval and sleeps
 * in chunks of at most one second, so stopUpdateThread, which joins it, waits about a second at
 * most. The interval is stored both in the view and in the running thread.
 */
package com.bririmex.core;

import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

// ASView
//! the OpenGL view which forwards input and triggers rendering
//! @@no_lua
public class ASView extends GLSurfaceView
{
    private ASCore m_core = null;
    static final String TAG = "View";

    static final int MAX_SLEEP_TIME = 1000; // maximum sleep time
    static final int MIN_UPDATE_INTERVAL = 100;

    public ASView(ASCore core)
    {
        super(core.context());
        m_core = core;
        // GLSurfaceView needs setRenderer before setRenderMode, so this order must stay.
        setRenderer(m_core);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        // this enables the keyboard
        setFocusableInTouchMode(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent touch)
    {
        try
        {
            if(m_core != null)
            {
                // the input is handled on the gl thread and protected with a try; it reads a copy,
                // as the framework reuses the event once this returns
                final MotionEvent event = MotionEvent.obtain(touch);
                queueEvent(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            m_core.setInputInt((int)event.getX(), (int)event.getY(), event.getAction());
                            event.recycle();
                            // Renders at once only for an interval of at least 100 ms; with an
                            // interval of 50 ms no render is requested here.
                            if(m_updateIntervall >= MIN_UPDATE_INTERVAL)
                                requestRender();
                        }
                        catch(Exception ex)
                        {
                        }
                    }
                });
            }
        }
        catch(Exception ex)
        {
        }
        // Every touch is reported as consumed, even when no core is set or queuing fails.
        return true;
    }

    //! return -1 if not supported
    public int intKeyCode(int keyCode)
    {
        // maps hardware keys to engine key codes
        int code = -1;
        // Arrow keys and W, A, S, D share engine codes; any other key stays -1, which onKeyUp and
        // onKeyDown use to hand the key to the superclass.
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
        {
            code = ASCore.KEY_OK;
            break;
        }
        case KeyEvent.KEYCODE_BACK:
        {
            code = ASCore.KEY_BACK;
            break;
        }
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_W:
        {
            code = ASCore.KEY_UP;
            break;
        }
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_S:
        {
            code = ASCore.KEY_DOWN;
            break;
        }
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_D:
        {
            code = ASCore.KEY_RIGHT;
            break;
        }
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_A:
        {
            code = ASCore.KEY_LEFT;
            break;
        }
        }
        return code;
    }

    @Override
    public boolean onKeyUp(int keyCode, final KeyEvent event)
    {
        try
        {
            final int engineKeyCode = intKeyCode(keyCode);
            if(engineKeyCode != -1)
            {
                queueEvent(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            m_core.onKeyUp(engineKeyCode);
                        }
                        catch(Exception ex)
                        {
                        }
                        // Runs outside the try, so a frame is still requested in request mode when
                        // the core throws.
                        if(!m_useLoop)
                            requestRender();
                    }
                });
                // Only mapped keys are consumed here; unmapped ones fall through to the default
                // handling below.
                return true;
            }
        }
        catch(Exception ex)
        {
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event)
    {
        try
        {
            final int engineKeyCode = intKeyCode(keyCode);
            if(engineKeyCode != -1)
            {
                queueEvent(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            m_core.onKeyDown(engineKeyCode);
                        }
                        catch(Exception ex)
                        {
                        }
                        if(!m_useLoop)
                            requestRender();
                    }
                });
                return true;
            }
        }
        catch(Exception ex)
        {
        }
        return super.onKeyDown(keyCode, event);
    }

    //!
    //! @@ threadsafe
    public void notifyThreadFinish(final int threadId)
    {
        // Queued so the core receives the notice on the GL thread rather than on the calling
        // thread.
        queueEvent(new Runnable()
        {
            @Override
            public void run()
            {
                m_core.notifyThreadFinish(threadId);
            }
        });
    }

    //!
    public void useRenderLoop(boolean use)
    {
        m_useLoop = use;
        // Windows always uses the render loop
        if(ASCore.core.system() == ASCore.WINDOWS)
            m_useLoop = true;

        if(m_useLoop)
        {
            setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            ASCore.logD("UpdateThread", "use render loop: true");
        }
        else
        {
            // In this mode frames come only from requestRender calls made by input handlers,
            // updateScreen, updateScreenInt or the update thread.
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            ASCore.logD("UpdateThread", "use render loop: false");
        }
    }

    //! requests a render if the update interval is large enough
    //! @@ threadsafe
    public void updateScreen()
    {
        try
        {
            // Needs an interval strictly above 100 ms, so with 100 ms this call requests nothing.
            if(!m_useLoop && m_updateIntervall > MIN_UPDATE_INTERVAL)
                requestRender();
        }
        catch(Exception ex)
        {
        }
    }

    //!
    public void updateScreenInt()
    {
        try
        {
            if(!m_useLoop)
                requestRender();
        }
        catch(Exception ex)
        {
        }
    }

    //!
    //! @@no_lua
    public void startUpdateThread()
    {
        // At most one update thread exists; a second call while one runs does nothing.
        if(m_updateThread == null)
        {
            ASCore.log("UpdateThread", "start");
            try
            {
                // create and start Async Update Thread
                m_updateThread = new UpdateThread();
                m_updateThread.setRunning(true);
                // The thread copies the current interval; later changes reach it through
                // setInterval.
                m_updateThread.setInterval(m_updateIntervall);
                m_updateThread.start();
            }
            catch(Exception ex)
            {
                ASCore.logE("UpdateThread", "can not use the render loop. Switch to continuously mode.");
                // If the thread cannot be created or started, the view falls back to continuous
                // rendering.
                useRenderLoop(true);
            }
        }
    }

    //! @@ threadsafe
    public void stopUpdateThread()
    {
        if(m_updateThread != null)
        {
            // Clearing the flag first lets run() leave its loop, and join then waits for that; an
            // interrupt is swallowed and the join retried, so this call blocks until the thread
            // ends.
            m_updateThread.setRunning(false);
            boolean retry = true;
            while(retry)
            {
                try
                {
                    m_updateThread.join();
                    retry = false;
                }
                catch(InterruptedException ex)
                {
                    //
                }
            }
            m_updateThread = null;
        }
    }

    //! sets the update Interval in milliseconds
    //! @@ threadsafe
    public void setInterval(int ms)
    {
        // Stored even with no thread running, so a later startUpdateThread uses it.
        m_updateIntervall = ms;
        if(m_updateThread != null)
        {
            m_updateThread.setInterval(ms);
        }
    }

    /**
     * Default interval of 1000 ms, also used as the first thread's sleep time.
     */
    int m_updateIntervall = 1000;
    /**
     * Starts true to match the continuous render mode set in the constructor.
     */
    boolean m_useLoop = true;

    // -------- threaded update ---------
    UpdateThread m_updateThread = null;

    //! creates a new Thread which updates the screen in a given update interval
    //! @@ threadsafe
    public class UpdateThread extends Thread
    {
        public UpdateThread()
        {
            // name the thread
            setName("ASUpdateThread");
        }

        public void setRunning(boolean run)
        {
            running = run;
        }

        public boolean isRunning()
        {
            return running;
        }

        public void setInterval(int ms)
        {
            m_sleepTime = ms;
            ASCore.logD("UpdateThread", "set interval: " + String.valueOf(ms) + " ms");
        }

        @Override
        public void run()
        {
            ASCore.logD("UpdateThread", "start loop");
            while(running)
            {
                // Each pass queues updateScreenInt on the GL thread, which renders only in request
                // mode.
                queueEvent(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        updateScreenInt();
                    }
                });
                // Works on a copy so the stored interval is not consumed; e.g. 2500 ms sleeps
                // 1000, 1000, then 500.
                int st = m_sleepTime;
                try
                {
                    // sleep smaller times because it is possible that we want to stop the loop
                    while(st > MAX_SLEEP_TIME)
                    {
                        st -= MAX_SLEEP_TIME;
                        Thread.sleep(MAX_SLEEP_TIME);
                        // Leaves the chunk loop early after a stop request, and the final sleep
                        // below is skipped too.
                        if(!running)  // exit the loop here
                            break;
                    }
                    if(st > 0 && running)
                        Thread.sleep(st);
                }
                catch(InterruptedException ex)
                {
                    //
                }
            }
            ASCore.logD("UpdateThread", "exit loop");
        }

        /**
         * Volatile so a stop request made on another thread is seen by the loop.
         */
        private volatile boolean running = false;
        private int m_sleepTime = 1000;
    }
}
