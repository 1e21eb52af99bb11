/*
 * An RGBA colour held as float components. The int constructors and setters divide by 255, so 255
 * becomes 1.0. setHSV overwrites only red, green and blue. The mix overloads all funnel into the
 * five-float version, and the overloads without an alpha mix toward alpha 1.
 */
package com.bririmex.core;

public class ASColor {
	
	public float r,g,b,a;
	
	public ASColor()
	{
		r = 1.0f;
		g = 1.0f;
		b = 1.0f;
		a = 1.0f;
	}
	
	
	public ASColor(float _r, float _g, float _b)
	{
		r = _r;
		g = _g;
		b = _b;
		a = 1.0f;
	}
	
	
	public ASColor(float _r, float _g, float _b, float _a)
	{
		r = _r;
		g = _g;
		b = _b;
		a = _a;
	}
	
	
	public ASColor(int _r, int _g, int _b)
	{
		r = _r / 255.0f;
		g = _g / 255.0f;
		b = _b / 255.0f;
		a = 1.0f;
	}
	
	
	public ASColor(int _r, int _g, int _b, int _a)
	{
		r = _r / 255.0f;
		g = _g / 255.0f;
		b = _b / 255.0f;
		a = _a / 255.0f;
	}
	
	
	public ASColor(ASColor src)
	{
		r = src.r;
		g = src.g;
		b = src.b;
		a = src.a;
	}
	
	
	public void set(ASColor src)
	{
		r = src.r;
		g = src.g;
		b = src.b;
		a = src.a;
	}
	
	
	public void set(float _r, float _g, float _b, float _a)
	{
		r = _r;
		g = _g;
		b = _b;
		a = _a;
	}
	
	
	public void set(int _r, int _g, int _b, int _a)
	{
		r = _r / 255.0f;
		g = _g / 255.0f;
		b = _b / 255.0f;
		a = _a / 255.0f;
	}
	
	
	/**
	 * Takes alpha first and forwards it in last position, so argb(128, 255, 0, 0) is red at alpha
	 * about 0.5.
	 */
	static public ASColor argb(int _a, int _r, int _g, int _b)
	{
		return new ASColor(_r, _g, _b, _a);
	}
	
	
	public void setHSV(int h, int s1, int v1) {
		
		float v = v1 / 100f;
		float s = s1 / 100f;
		
		float p, q, t, ff;
		long i;
		
		// Zero or negative saturation gives grey at brightness v. For example, v1 = 50 sets r, g
		// and b to 0.5.
		if (s <= 0.0) {
			r = v;
			g = v;
			b = v;
			return;
		}
		
		float hh = h;

		if (hh >= 360.0) hh = 0.0f;
		// The hue is divided into six 60-degree sectors. Example with h = 120, s1 = 100, v1 = 100:
		// hh = 2, i = 2 and ff = 0, so p = 0 and t = 0. Case 2 then gives pure green (0, 1, 0).
		hh /= 60.0;
		i = (long) hh;
		ff = hh - i;
		p = v * (1.0f - s);
		q = v * (1.0f - (s * ff));
		t = v * (1.0f - (s * (1.0f - ff)));
		
		switch ((int) i) {
		case 0:
			r = v;
			g = t;
			b = p;
			break;
		case 1:
			r = q;
			g = v;
			b = p;
			break;
		case 2:
			r = p;
			g = v;
			b = t;
			break;

		case 3:
			r = p;
			g = q;
			b = v;
			break;
		case 4:
			r = t;
			g = p;
			b = v;
			break;
		case 5:
		default:
			r = v;
			g = p;
			b = q;
			break;
		}
	}
		
	
	public void mix(int _r, int _g, int _b, float m)
	{
		mix(_r / 255.0f, _g / 255.0f, _b / 255.0f, 1, m);
	}
	
	public void mix(int _r, int _g, int _b, int _a, float m)
	{
		mix(_r / 255.0f, _g / 255.0f, _b / 255.0f, _a / 255.0f, m);
	}
	
	public void mix(float _r, float _g, float _b, float m)
	{
		mix(_r, _g, _b, 1, m);
	}
	
	public void mix(ASColor c, float m)
	{
		mix(c.r, c.g, c.b, c.a, m);
	}
	
	public void mix(float _r, float _g, float _b, float _a, float m)
	{
		// m is the weight kept from the current colour. Mixing white into black with m = 0.25
		// gives r = 0·0.25 + 1·0.75 = 0.75.
		float im = 1.0f - m;
		r = r*m + _r*im;
		g = g*m + _g*im;
		b = b*m + _b*im;
		a = a*m + _a*im;
	}
}
