/*
 * A stopwatch advanced by poll(). Each call adds the change in ASCore.core.timef() as milliseconds
 * and carries whole seconds into minutes. drawTimer lays the time out from digit images, at least
 * twelve of them (0–9 plus separator images 10 and 11). The layout is an optional two-digit score,
 * three minute digits, a blinking separator, two second digits, a second separator and a tenths
 * digit. sizeChanged must run after setNumbers to size the digits. reset or start must precede the
 * first poll so that the first delta is zero.
 */
package com.bririmex.core;

public class ASGameTimer {

    float       m_scaling			= 1.0f;
    int         m_height			= 32;
    int         m_timerScore		= -1;
    int         m_numberWidth		= 0;
    int         m_dotWidth			= 0;
    boolean     m_showPoins			= true;
    boolean		m_stop				= false;
    
    int         m_milliSec			= 0;
    int         m_sec				= 0;
    int         m_min				= 0;
    
    double			lastTime		= 0;
    /**
     * A double accumulator, so fractional milliseconds between polls are not lost. m_milliSec is
     * only its whole part.
     */
    double			m_milliSecInt	= 0;
    
    ASImage[]   m_numbers = null;
    
    
    public void setNumbers(ASImage[] numbers)
    {
        m_numbers = numbers;
    }
    
    
    public void setTimerScore(int s)
    {
        m_timerScore = s;
    }
   
    
    public int milliSec()
    {
        return m_milliSec;
    }
    
    public void setMilliSec(int ms)
    {
        m_milliSec = ms;
    }
    
    
    public int sec()
    {
        return m_sec;
    }
    
    public void setSec(int s)
    {
        m_sec = s;
    }
    
    
    public int min()
    {
        return m_min;
    }
    
    public void setMin(int m)
    {
        m_min = m;
    }
    
    
    public void sizeChanged(int width, int height)
    {
        if(m_numbers!=null)
        {
            float counter		= 16;
            int maxWidth		= (int) (width*0.9);
            int w               = m_numbers[0].getWidth();
            
            // Sizes digits so 16 digit widths fill 90% of the width. With width 800 and 30-pixel
            // digit images: maxWidth = 720, scaling = 720/16/30 = 1.5, m_numberWidth = 47 and
            // m_dotWidth = 23.
            m_scaling = (maxWidth / counter) / w;
            
            m_numberWidth       = (int) (w*m_scaling) + 2;
            m_dotWidth          = m_numberWidth/2;
        }
    }
    
    public int width()
    {
    	// Six digits plus two separators without a score. With a score, four more digit widths are
    	// added for the two score digits and the gap after them. Returns 1 until digits are set.
    	return m_numbers==null ? 1 : m_timerScore!=-1 ? m_numberWidth*10+m_dotWidth*2 : m_numberWidth*6+m_dotWidth*2;
    }
    
    
    public int height()
    {
    	return m_numbers==null ? 1 : (int)(m_numbers[0].getHeight()*m_scaling);
    }
    
    
    public void poll()
    {
		double t = ASCore.core.timef();
		
		// reset leaves lastTime at -1, so the first poll after it adds a delta of zero.
		if(lastTime<0) lastTime = t;
		
		double d = t - lastTime;
		lastTime = t;
		
		
        if(!m_stop)
        {
        	m_milliSecInt += d;
        	m_milliSec = (int) m_milliSecInt;
        	
            // All whole seconds are carried, so a gap of several seconds counts once.
            if(m_milliSec >= 1000)
            {
                // Example: an accumulator of 2500.7 gives m_milliSec = 2500. This adds 2 seconds,
                // leaves 500.7 in the accumulator and sets m_milliSec to 500.
                m_sec		+= m_milliSec/1000;
                m_milliSecInt   -= m_milliSec/1000*1000;
                m_milliSec   	%= 1000;
                
                if(m_sec >= 60)
                {
                    m_min       += m_sec/60;
                    m_sec      %= 60;
                }
                
                // The separator shows on even seconds and hides on odd ones, so it blinks once per
                // second.
                if(m_sec %2 == 0) 
                    m_showPoins = true;
                else
                    m_showPoins = false;
            }
        }
    }
    
    public void stop() 
    {
        m_stop = true;
    }
    
    
    public void pause()
    {
        m_showPoins = true;
        // Both pause and resume move lastTime to now, so time spent without polling in between is
        // not added at the next poll.
        lastTime = ASCore.core.timef();
    }
    
    public void reset()
    {
        m_milliSec		= 0;
        m_sec			= 0;
        m_min			= 0;
        m_stop			= false;
	    lastTime		= -1;
	    m_milliSecInt	= 0;
    }
    
    public void start()
    {
        reset();
    }
    
    public void resume()
    {
		lastTime = ASCore.core.timef();
    }
    
    
    public void drawTimer(int x, int y)
    {
    	try{
        if(m_numbers!=null)
        {
            // -1 means no score, so the score digits and their gap are left out.
            if(m_timerScore!=-1)
            {
                drawNumber(x,y,m_timerScore / 10);
                x += m_numberWidth;
                drawNumber(x,y,m_timerScore % 10);
                x += m_numberWidth;
                x += m_numberWidth*2;
            }
            
            
            drawNumber(x,y,m_min / 100);
            x += m_numberWidth;
            drawNumber(x,y, (m_min % 100) / 10);
            x += m_numberWidth;
            drawNumber(x,y,m_min % 10);
            x += m_numberWidth;
            
            
            // Image 11 is the blinking separator between minutes and seconds. Image 10 is the
            // fixed separator before the tenths digit.
            if(m_showPoins) drawNumber(x,y,11);
            x += m_dotWidth;
            
            drawNumber(x,y,m_sec / 10);
                      
            x += m_numberWidth;
            drawNumber(x,y,m_sec % 10);
            x += m_numberWidth;
            drawNumber(x,y,10);
            x += m_dotWidth;        
            // Draws only the tenths digit: 570 ms draws 5.
            drawNumber(x,y,(m_milliSec % 1000) / 100);
        }
    	}catch(Exception e){}
    }

    
    private void drawNumber(int x, int y, int number)
    {
        ASCore.core.drawImage(m_numbers[number], x, y, (int)(m_numbers[number].getWidth()*m_scaling), (int)(m_numbers[number].getHeight()*m_scaling));
    }
    
    
    public float getScaling()
    {
        return m_scaling;
    }
}
