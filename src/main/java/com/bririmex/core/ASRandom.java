package com.bririmex.core;

public class ASRandom 
{
	/**
	 * rand() returns 0 to 32768, so randf() stays below 1.
	 */
	static final int MAX_AS_RAND = 32769;
	
	private int m_rnd = 0;
	
	public ASRandom()
	{   
            if( ASCore.core != null )
                setSeed( (int)ASCore.core.currentSecond() );            
	}
	
	/*! 
	Seeds the randomizer
	*/
	public void setSeed( int seed)
	{
		m_rnd = seed;
	}
	
	/*! 
	  Returns a random number between 0 and 1
	 */
	public float randf()
	{		
	    return rand() / (float)MAX_AS_RAND;    
    }
	
	/*! 
	Returns a random number between min and max
	\param min the minimum number
	\param max the maximum number
	*/
	public int rand(int min, int max)
	{		
		// Both bounds are inclusive: max-min+1 buckets, e.g. rand(1,6) yields 1 to 6.
		return (int)( randf() * (max-min+1) ) + min ;
	}
	
	/*! 
	Returns a random number between 0 and max
	\param max the maximum number
	*/
	public int rand(int max)
	{		
		return (int)( randf() * max );
	}
	/*! 
	  Returns a random number between 0 and MAX_AS_RAND
	 */
	 public int rand()
	 {		 
             // The sequence is fully determined by the seed. It starts from 0 when ASCore.core is
             // null.
             int value = m_rnd;
		
        // integer hash of the previous value
        value = (value ^ 61) ^ (value >> 16);
        value += (value << 3);
        value = (value ^ (value >> 4)) * 668265261;
        value ^= (value >> 15);
         
        if( value < 0 )
                value = -value;
             
		// The full hash becomes the next state; only the returned value is reduced modulo
		// MAX_AS_RAND.
		m_rnd = value; //reseed
       
		return  value%MAX_AS_RAND;
	 }
}
