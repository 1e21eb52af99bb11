/*
 * Reads the accelerometer and passes a smoothed gravity vector to the game. init looks up the
 * sensor, start registers for game-rate events and marks the filter for a reset, and stop
 * unregisters. Each event is copied and queued on the game view, where a low-pass filter runs
 * before the result goes to the app's sensorChanged.
 */
package com.bririmex.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ASSensor implements SensorEventListener
{
	/**
	 * Filter state, read and written only inside the queued Runnable.
	 */
	private float gravity[] = new float[3];
	/**
	 * True after start(), so the first reading after a restart seeds the filter instead of
	 * blending with stale values.
	 */
	private boolean restValues = true;
		
	private SensorManager m_sensorManager;
	private Sensor m_accelerometer;
	
	public void init(ASCore app)
	{
		m_sensorManager = (SensorManager) app.context().getSystemService(Context.SENSOR_SERVICE);
		if ( m_sensorManager != null )
			m_accelerometer = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}
	
	public boolean hasSensor()
	{
		return m_sensorManager != null && m_accelerometer != null;
	}
	
	public void start()
	{
		if ( hasSensor() )
		{
			restValues = true;
			m_sensorManager.registerListener(this, m_accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	public void stop()
	{
		if ( m_sensorManager != null )
			m_sensorManager.unregisterListener(this);		
	}
	
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
	}

	@Override
	public void onSensorChanged(final SensorEvent event) 
	{
		// Events from any sensor other than the accelerometer found in init are ignored.
		if (event.sensor == m_accelerometer) 
		{
			try
			{
				if ( ASCore.core != null && ASCore.core.m_view != null )
				{
					// Events are handled on the view's render thread, so sensorChanged runs on the
					// same thread as the game. Exceptions are swallowed so a sensor event cannot
					// crash it.
					// the values are copied, as the system reuses the event object
					final float[] values = event.values.clone();
					ASCore.core.m_view.queueEvent(new Runnable() {
				        @Override
				        public void run() {
				        	try
				        	{
								// Each step keeps 80% of the old value and takes 20% of the new
								// one. With gravity[0] at 0 and a reading of 10, gravity[0]
								// becomes 2.0, then 3.6 on the next equal reading.
								final float alpha = 0.8f;
				    				
				    			float x = values[0];
				    			float y = values[1];
				    			float z = values[2];
				    				
				    			// low-pass filter, restarted with the raw values after start()
				    			if ( !restValues )
				    			{
				    				gravity[0] = alpha * gravity[0] + (1 - alpha) * x;
				    				gravity[1] = alpha * gravity[1] + (1 - alpha) * y;
				    				gravity[2] = alpha * gravity[2] + (1 - alpha) * z;
				    			}
				    			else
				    			{
				    				restValues = false;
				    				gravity[0] = x;
				    				gravity[1] = y;
				    				gravity[2] = z;
				    			}
				    			
				    			x = gravity[0];
				    			y = gravity[1];
				    			z = gravity[2];
				    				
				    			ASCore.core.m_app.sensorChanged(x, y, z);
				    			
				        	}
				        	catch ( Exception e)
				    		{
				    			
				    		}
				        }
					});
				}
			}
			catch ( Exception e )
			{
				
			}
		}
	}
}
