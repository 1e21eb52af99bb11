package com.bririmex.core;

/**
 * animation as timeline
 * 
 */
public class ASAnimation 
{
	/** rame class / timeline object */
	class Frame
	{
		/** current milliseconds time */
		float ms;
		/** current value */
		float value;
		/** current frame id */
		int id;
			
		/** constructor for Frame */
		public Frame(int inputms, float inputValue, int inputId)
		{
			ms = inputms;
			value = inputValue;
			id = inputId;
		}
	};
	
	/** summary of times */
	double m_sumTime;
	/** start time (system time) of animation.  -1 - never ending; 0-ended*/
	double m_startTime;
	/** timeline frames  */
	ASVector<Frame> m_frames;
	/** internal frame id that is retured, if an animation was played */
	int m_id;

	/** constructor for animation */
	public ASAnimation()
	{
		m_sumTime = 0.0;
		m_startTime = -1;
		m_frames = new ASVector<Frame>(Frame.class);
	}
	
	/** constructor for animation, optionally stopped
	 * @param isStopped - is stopped
	 */
	public ASAnimation(boolean isStopped)
	{
		m_sumTime = 0.0;
		m_startTime = -1;
		m_frames = new ASVector<Frame>(Frame.class);

		if (isStopped)
			m_startTime = 0.0;
	}

	/** sets / set the current value 
	 * @param value value */
	public void setValue(int n, float value)
	{
		// n must be a valid frame index; it is not checked.
		m_frames.values[n].value = value;
	}
	
	/** the current value 
	 * @return value */
	public float value(int n)
	{
		return m_frames.values[n].value;
	}


	/** set the milliseconds of a timeline 
	 * @param inputms milliseconds */
	public void setTime(int n, float inputms)
	{
		m_frames.values[n].ms = inputms;
	}
	

	/** returns the milliseconds of an timeline 
	 * @return milliseconds */
	public float time(int n)
	{
		return m_frames.values[n].ms;
	}
	
	
	/** sets / set the current frame id 
	 * @param frameId frame id */
	public void setFrameId(int n, int frameId)
	{
		m_frames.values[n].id = frameId;
	}
	

	/** the current frame id 
	 * @return frame id */
	public int frameId(int n)
	{
		return m_frames.values[n].id;
	}
	
	
	/** add an timeline 
	 * @param inputms milliseconds
	 * @param inputValue value 
	 */
	public void add(int inputms, float inputValue)
	{
		add(inputms, inputValue, 0);
	}
	
	/** add an timeline 
	 * @param inputms milliseconds
	 * @param inputValue value 
	 * @param id identification 
	 */
	public void add(int inputms, float inputValue, int id)
	{
		Frame newFrame = new Frame(inputms, inputValue, id);
		m_frames.push_back(newFrame);
		// The total counts every frame's ms, the first one too, which sets the loop length.
		m_sumTime += inputms;
	}

	/** create an value object out of animation 
	 * @return value */
	public float value()
	{
		m_id = -1;
		
		if (m_frames.size == 0)	return 0; // no frames
		if (m_startTime == 0.0) return m_frames.values[0].value; // not active - return first frame

		// now search timeline 
		Frame f, nextFrame;

		// For a looping animation m_startTime is -1, so time is the clock plus 1.
		double time = ASCore.core.timef() - m_startTime;
		// looping animation wraps around the whole timeline
		if (m_startTime <= 0.0)
			time = time % m_sumTime;
		
		// Each frame's ms is the length of the segment leading into it; the first frame's ms is
		// never used for lookup.
		for (int i = 0; i < m_frames.size - 1; ++i)
		{
			f = m_frames.values[i];
			nextFrame = m_frames.values[i + 1];
			
			if (time < nextFrame.ms)
			{
				m_id = f.id;
				// Linear step within the segment, e.g. 0 to 10 over 200 ms at time 50 gives 2.5.
				return f.value + (nextFrame.value - f.value) * ((float)time / nextFrame.ms);
			}
			
			time -= nextFrame.ms;
		}
		
		// Past the end, the last frame's value and id are kept.
		m_id = m_frames.values[m_frames.size - 1].id;
		return m_frames.values[m_frames.size - 1].value;
	}
	
	/** current id for the timeline, that is calculate in last call of value
	 * @return id of current status */
	public int currentId()
	{
		return m_id;
	}

	/** starts the animation */
	public void start()
	{
		m_startTime = ASCore.core.timef();
	}
	
	/** starts the animation, that does not end */
	public void startLoop()
	{
		m_startTime = -1.0;
	}
	
	/** stops the animation */
	public void stop()
	{
		// 0 is the stopped state; value() then returns the first frame.
		m_startTime = 0;
	}
	
	/** is the animation active
	 * @return active */
	public boolean isActive()
	{
		// Looping (-1) counts as active.
		return m_startTime != 0;
	}
}
