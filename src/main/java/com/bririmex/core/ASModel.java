/*
 * Holds one textured triangle mesh in native-order direct buffers and draws it through AS3D. The
 * data comes either from importModel, which unpacks a compressed little-endian file and passes its
 * parts to setTexture, setCoordNormalUv and setIndexBuffer, or from callers that use those setters
 * directly. draw needs both the vertex and the index buffer before it does anything.
 */
package com.bririmex.core;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class ASModel 
{
    static final String TAG = "ASModel";
            
	private FloatBuffer m_vertexBuffer; 
    private FloatBuffer m_normalBuffer;
    private FloatBuffer m_uvBuffer;
    private ShortBuffer m_indexBuffer;
    
    /**
     * Number of indices handed to drawTriangles, taken from setIndexBuffer's size argument.
     */
    private int m_count = 0;
    
    private ASGenImage m_texture = null;
    
    private String m_name = "";
    
    public ASModel()
    {            	
    }
    
    public ASModel( String file )
    {            	
    	importModel( file );
    }
    
    public void setCoordNormalUv( float[] buffer, int size )
    {
    	// 8 floats per vertex: position, normal, uv
    	int points = size / 8;    
    	
    	// Integer division drops a trailing partial vertex: size 20 gives 2 vertices, and the last
    	// 4 floats are ignored after the error is logged.
    	if( size % 8 != 0 )
    		ASCore.logE(TAG, "wrong buffer size");
    	
		float[] verts = new float[points*3];
		float[] normals = new float[points*3];
		float[] uvs = new float[points*2];
		
		for( int i = 0;  i < points; i++ )
		{
			// switch z and y
			verts[i*3 + 0] = buffer[i*8];
			// Input (x, y, z) is stored as (x, z, y), so 1, 2, 3 becomes 1, 3, 2; normals get the
			// same swap below.
			verts[i*3 + 2] = buffer[i*8 + 1];
			verts[i*3 + 1] = buffer[i*8 + 2];
			
			// switch z and y
			normals[i*3 + 0] = buffer[i*8 + 3];
			normals[i*3 + 2] = buffer[i*8 + 4];
			normals[i*3 + 1] = buffer[i*8 + 5];
			
			uvs[i*2]     = buffer[i*8 + 6];
			uvs[i*2 + 1] = buffer[i*8 + 7];
		}
		
        // Each call allocates fresh direct buffers in native byte order and rewinds them to
        // position 0, so a reader starts at the first element.
        ByteBuffer vbb = ByteBuffer.allocateDirect(verts.length * 4); // 4 bytes per float
        vbb.order(ByteOrder.nativeOrder());
        m_vertexBuffer = vbb.asFloatBuffer(); 
        m_vertexBuffer.put(verts);           
        m_vertexBuffer.position(0);                                       
         
        ByteBuffer vbb1 = ByteBuffer.allocateDirect(normals.length * 4); // 4 bytes per float
        vbb1.order(ByteOrder.nativeOrder());
        m_normalBuffer = vbb1.asFloatBuffer(); 
        m_normalBuffer.put(normals);           
        m_normalBuffer.position(0);
        
        ByteBuffer vbb2 = ByteBuffer.allocateDirect(uvs.length * 4); // 4 bytes per float
        vbb2.order(ByteOrder.nativeOrder());
        m_uvBuffer = vbb2.asFloatBuffer(); 
        m_uvBuffer.put(uvs);           
        m_uvBuffer.position(0);                                       
        
    }
    
    public void setIndexBuffer( short[] buffer, int size )
    {
        ByteBuffer vbb2 = ByteBuffer.allocateDirect(buffer.length * 2); // 2 bytes per short
        vbb2.order(ByteOrder.nativeOrder());
        m_indexBuffer = vbb2.asShortBuffer();
        m_indexBuffer.put(buffer);
        m_indexBuffer.position(0);   
        
        m_count = size;
    }

    public void setTexture( ASGenImage texture )
    {
    	m_texture = texture;
    }

    public void setTexture( String texture )
    {
    	m_texture = new ASGenImage( texture );
    }
    
    public void draw()
    {    	
    	if( m_vertexBuffer == null || m_indexBuffer == null )
    		return;
    	
        AS3D.setVertexData( m_vertexBuffer );
      
        // Texturing is turned on only when both UVs and a texture exist; otherwise it is
        // explicitly disabled for this draw.
        if( m_uvBuffer != null && m_texture != null )
        {
           	AS3D.enableTexture();
           	AS3D.setTextureData( m_uvBuffer );
           	AS3D.bindTexture( m_texture );
        }
        else
        	AS3D.disableTexture();
        
        AS3D.drawTriangles( m_count, m_indexBuffer );
    }
    
	public void importModel(String name) 
	{		
		byte[] data = ASCore.core.readBinFile( name );
		byte[] sData;
		
		try {
			sData = ASCore.decompress(data);
		} catch (Exception e) {
			ASCore.log(TAG, "Error while loading " + name);
			return;
		}
		ByteBuffer buffer = ByteBuffer.wrap(sData);
		// Layout: an int version that must be 1, an int model count, then for each model a
		// length-prefixed name, a length-prefixed texture name, an int float count followed by
		// that many floats (8 per vertex), and an int index count followed by that many shorts.
		buffer.order(ByteOrder.LITTLE_ENDIAN);

		int version = buffer.getInt();
		if( version != 1 )
		{
			ASCore.logE(TAG, "Unsuported file format");
			return;
		}

		int count = buffer.getInt();
		ASCore.log(TAG, "Count" + String.valueOf(count));

		// load each model
		for (int i = 0; i < count; i++) 
		{
			// Only the first model is read; a count above 1 ends the loop with an error.
			if( i > 0 )
			{
				ASCore.logE(TAG, "we currently only support one model per file");
				break;
			}
			
			// Masking reads the length byte as unsigned, so names can be 0 to 255 bytes long.
			int len = buffer.get() & 0xFF;

			byte[] nameBuffer = new byte[len];

			for (int j = 0; j < len; j++)
				nameBuffer[j] = buffer.get();

			m_name = new String(nameBuffer);

			len = buffer.get() & 0xFF;

			nameBuffer = new byte[len];

			for (int j = 0; j < len; j++)
				nameBuffer[j] = buffer.get();

			String texture = new String(nameBuffer);

			// Extensions are removed before setTexture builds an ASGenImage from the bare name, so
			// wood.png becomes wood.
			texture = texture.replace(".png", "");
			texture = texture.replace(".jpg", "");
			texture = texture.replace(".bmp", "");

			setTexture(texture);

			int verts = buffer.getInt();

			float vertices[] = new float[verts];

			for (int v = 0; v < verts; v++) 
			{
				vertices[v] = buffer.getFloat();
			}

			setCoordNormalUv(vertices, vertices.length);

			int faceCount = buffer.getInt();

			short faces[] = new short[faceCount];

			for (int f = 0; f < faceCount; f++) 
			{
				faces[f] = buffer.getShort();
			}

			setIndexBuffer(faces, faces.length);
		}
	}
    
}
