/*
 * Reads and writes a caller-supplied byte array through one cursor that both reads and writes
 * advance. Ints are stored big-endian in four bytes. Strings are stored as an int length followed
 * by one byte per char. Running past the array end throws ArrayIndexOutOfBoundsException.
 */
package com.bririmex.core;

public class ASByteBuffer {

    private byte[]      data = null;
    private int         pos = 0;
    
    public ASByteBuffer(byte[] rawData)
    {
        data    = rawData;
        pos     = 0;
    }
    
    
    // read
    public byte readByte()
    {
        ++pos;
        return data[pos-1];
    }
    
    
    public byte[] readBytes(int count)
    {
    	byte ret[] = new byte[count];
    	int c=0;
    	while(c<count)
    	{
    		ret[c] = data[pos];
    		++c;
    		++pos;
    	}
        return ret;
    }
    
    
    public char readChar()
    {
        // Masking maps a signed byte into 0–255, so byte -1 reads back as char 255.
        return (char)(readByte() & 0xFF);
    }
    
    
    public int readInt()
    {
        // Big-endian: bytes 00 00 01 02 give 0x0102 = 258.
        int ret = (data[pos + 3] & 0xFF) | 
                  ((data[pos + 2] & 0xFF) << 8) | 
                  ((data[pos + 1] & 0xFF) << 16) |
                  ((data[pos + 0] & 0xFF) << 24);
        pos += 4;
        return ret;
    }
    
    
    public String readString()
    {
        int len = readInt();
        String ret = "";
        for(int i=0; i<len; ++i)
            ret += readChar();
        return ret;
    }
    
    
    
    // write
    public void writeByte(byte b)
    {
        data[pos] = b;
        ++pos;
    }
    
    
    public void writeChar(char c)
    {
        // Only the low 8 bits are kept, so chars above 255 do not read back as written.
        data[pos] = (byte)c;
        ++pos;
    }
    

    public void writeInt(int v)
    {
    	data[pos] = (byte)((v >> 24) & 0xFF);
    	++pos;
    	data[pos] = (byte)((v >> 16) & 0xFF);
    	++pos;
    	data[pos] = (byte)((v >> 8) & 0xFF);
    	++pos;
    	data[pos] = (byte)((v) & 0xFF);
    	++pos;
    }
    
    
    public void writeString(String s)
    {
        int len = s.length();
        writeInt(len);
        for(int c=0; c<len; ++c)
            writeChar(s.charAt(c));
    }
    
    
    public void writeBytes(byte[] v, int count)
    {
    	int c=0;
    	while(c<count)
    	{
    		data[pos] = v[c];
    		++c;
    		++pos;
    	}
    }
}
