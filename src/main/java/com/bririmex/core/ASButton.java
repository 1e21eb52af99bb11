/*
 * Image buttons that register themselves in the shared static list `buttons` as they are
 * constructed. Each frame, the list's draw() paints every batch-painted button. A button's draw()
 * recomputes its active flag from the pointer positions held by ASCore.core before painting it.
 * Buttons start hidden, so they neither draw nor become active until made visible, for example
 * with showAll(). Callers then poll active() or isActive() after drawing.
 */
package com.bririmex.core;

public class ASButton {
	static public final ASButtonList buttons = new ASButtonList();
	
	
	static public class ASButtonList
	{
		/**
		 * Kept in registration order. add returns a button's 0-based position here, and get takes
		 * that same index.
		 */
		private ASVector<ASButton>		m_list = new ASVector<ASButton>(ASButton.class);
		
		public int add(String img)
		{
			return add(new ASButton(img));
		}
		
		public int add(ASButton button)
		{
			m_list.push_back(button);
			return m_list.size-1;
		}
		
		public ASButton get(int i)
		{
			return m_list.values[i];
		}
		
		public int count()
		{
			return m_list.size;
		}
		
		public void draw()
		{
			for(int c=0; c<m_list.size; ++c)
			{
				if(m_list.values[c].m_batchPaint)
					m_list.values[c].draw();
			}
		}
		
		public void hideAll()
		{
			for(int c=0; c<m_list.size; ++c)
				m_list.values[c].m_visible=false;
		}
		
		public void showAll()
		{
			for(int c=0; c<m_list.size; ++c)
				m_list.values[c].m_visible=true;
		}
		
		/**
		 * Returns the first active button's position counted from 1, or -1 when none is active.
		 * For example, it returns 3 when the third registered button is pressed, which is one more
		 * than the index get takes for it.
		 */
		public int active()
		{
			for(int c=0; c<m_list.size; ++c)
			{
				if(m_list.values[c].isActive())
					return c+1;
			}
			return -1;
		}
		
		public void resetActiveButtons()
		{
			for(int c=0; c<m_list.size; ++c)
				m_list.values[c].m_active = false;
		}
		
		public void clear()
		{
			m_list.clear();
		}
	}
	
	
	private ASImage 	m_img        	= null;
	/**
	 * Starts off-screen with size 1×1 until set() or the translate/setX/setY calls place it.
	 */
	private ASRectangle  	m_rect       	= new ASRectangle(-100, -100, 1, 1);
	
	private boolean m_active;
	private boolean m_visible;
	private boolean m_enable;
	/**
	 * When false, the list's draw() skips this button, so the owner has to call draw() on it
	 * itself.
	 */
	private boolean m_batchPaint;
	
	
	public ASButton(ASImage img)
	{
		m_img = img;
		setup();
	}
	
	public ASButton(String img)
	{
		m_img = ASCore.core.loadImage(img);
		setup();
	}
	
	
	private void setup()
	{
		m_batchPaint 	= true;
		
		m_active        = false;
		// New buttons are hidden but enabled.
		m_visible       = false;
		m_enable        = true;
		
		buttons.add(this);
	}
	
	
	public boolean isSelected()
	{
		// A button counts as selected only when both the current pointer and the point where the
		// press began lie inside the rectangle, and the current x is above 0.
		return 	m_rect.Contains(ASCore.core.m_mousePos.x, ASCore.core.m_mousePos.y) 
				&& ASCore.core.m_mousePos.x>0
				&& m_rect.Contains(ASCore.core.m_mouseDownPos.x, ASCore.core.m_mouseDownPos.y);
	}
	
	
	public void draw()
	{
		
		// Cleared every frame before the checks, so a hidden or disabled button never keeps an
		// active flag from an earlier frame.
		m_active = false;
		
		if(m_visible)
        {
		
			if(m_enable) m_active = isSelected();
			
            draw(m_img, m_rect, m_active);
        }
	}
	
	
	static public void draw(ASImage img, ASRectangle r, boolean active) {
		
		// An active button is drawn after setAlpha(150). The colour is reset to opaque white
		// afterwards so that later drawing is not tinted.
		if(active)
			ASCore.core.setAlpha(150);
		else
			ASCore.core.setColor(1.0f,1.0f,1.0f,1.0f);
		
		ASCore.core.drawCenterImage(img, r);
		
		ASCore.core.setColor(1.0f,1.0f,1.0f,1.0f);
	}

	
	public void set(int x, int y, int w, int h)
	{
		m_rect.X       	= x;
		m_rect.Y       	= y;
		m_rect.Width  	= w;
		m_rect.Height 	= h;
	}
	
	public void setY(int y)
	{
		m_rect.Y = y;
	}
	
	public void setX(int x)
	{
		m_rect.X = x;
	}
	
	public void translate(int x, int y)
	{
		m_rect.X += x;
		m_rect.Y += y;
	}
	
	public void shrink(int s)
	{
		m_rect.shrink(s);
	}
	
	
	public boolean isActive()
	{
		return m_active && m_visible;
	}
	
	public void setActive(boolean active)
	{
		m_active = active;
	}
	
	public boolean isVisible()
	{
		return m_visible;
	}
	
	public void setVisible(boolean visible)
	{
		m_visible = visible;
	}
	
	public boolean isEnabled()
	{
		return m_enable;
	}
	
	public void setEnable(boolean enable)
	{
		m_enable = enable;
	}
	
	public ASRectangle rect()
	{
		return m_rect;
	}
	
	public void setEnableBatchPaint(boolean enable)
	{
		m_batchPaint = enable;
	}
}
