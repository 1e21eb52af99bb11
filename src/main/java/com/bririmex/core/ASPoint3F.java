package com.bririmex.core;

public class ASPoint3F
{
    public float x;
    public float y;
    public float z;

    public ASPoint3F()
    {
        x = 0;
        y = 0;
        z = 0;
    }

    public ASPoint3F(float sX, float sY, float sZ)
    {
        x = sX;
        y = sY;
        z = sZ;
    }

    public ASPoint3F( ASPoint3F src )
    {
        x = src.x;
        y = src.y;
        z = src.z;
    }

    /*! 
    	Calcultes a point on a quadratic bezier curve 
    	\param p1 point of the curve
    	\param p2 second point of the curve
    	\param pa intermediate point
    	\param t an value between 0 and 1
    	*/
    static public ASPoint3F calcBezierPoint( ASPoint3F p1, ASPoint3F p2, ASPoint3F pa, float t )
    {
    	// de casteljau
    	return getLinePos( getLinePos( p1, pa, t ), getLinePos( pa, p2, t ), t );
    }
    
    /*! 
    	Calcultes a point on a cubic bezier curve 
    	\param p1 point of the curve
    	\param p1a intermediate point 1
    	\param p2 second point of the curve
    	\param p2a intermediate point 2
    	\param t an value between 0 and 1
    	*/
    static public ASPoint3F calcBezierPoint( ASPoint3F p1, ASPoint3F p1a, ASPoint3F p2, ASPoint3F p2a, float t )
    {
    	// the 3 directive points
    	ASPoint3F t1 = getLinePos( p1a, p2a, t );
    	
    	// the 2 directive points
    	ASPoint3F t2 = getLinePos( getLinePos( p1, p1a, t ), t1, t );
    	// Curve order is p1, p1a, p2a, p2. The end point is the third argument, and its control
    	// point is the fourth. In the quadratic version the control point pa comes last.
    	ASPoint3F t3 = getLinePos( t1, getLinePos( p2a, p2, t ), t );
    		
    	// de casteljau
    	return getLinePos( t2, t3, t );
    }
    
    /*! 
    	Returns one point on a line between start point and an end point 
    	\param p1 point of the curve
    	\param p2 second point of the curve
    	\param t an value between 0 and 1
    	*/
    static public ASPoint3F getLinePos( ASPoint3F p1, ASPoint3F p2, float t )
    {
        // t = 0 gives p1 and t = 1 gives p2. t is not clamped, so values outside 0..1 extrapolate.
        // Example: (0,0,0) to (10,20,0) at t = 0.25 gives (2.5,5,0). A new point is returned and
        // the inputs are left unchanged.
        return new ASPoint3F(  p1.x+(p2.x-p1.x)*t,  p1.y+(p2.y-p1.y)*t,  p1.z+(p2.z-p1.z)*t );
     }   
}
