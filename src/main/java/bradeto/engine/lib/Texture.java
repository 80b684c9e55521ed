package bradeto.engine.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

//=============================================================================
// Texture
//-----------------------------------------------------------------------------
// 비트맵 하나를 GL 텍스처로 올리고 그 일부 영역을 그림
//=============================================================================
public class Texture
{
	public int[] textures = new int[1];	// GL texture name

	public int m_nWidth = 0;		// bitmap size
	public int m_nHeight = 0;
	private int m_nTexWidth = 1;	// uploaded size (next powers of two, as GL ES 1.x needs)
	private int m_nTexHeight = 1;

	private FloatBuffer mVertexBuffer = newBuffer();
	private FloatBuffer mTexCoordBuffer = newBuffer();

	private static FloatBuffer newBuffer()
	{
		return ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	private static int pow2(int n)
	{
		int p = 1;
		while(p < n) p <<= 1;
		return p;
	}

	// Uploads the bitmap (padded to power-of-two sides) into a new texture name
	public void LoadTexture(GL10 gl, Bitmap bmp)
	{
		m_nWidth = bmp.getWidth();
		m_nHeight = bmp.getHeight();
		m_nTexWidth = pow2(m_nWidth);
		m_nTexHeight = pow2(m_nHeight);

		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		if(m_nTexWidth != m_nWidth || m_nTexHeight != m_nHeight)
		{
			Bitmap mPot = Bitmap.createBitmap(m_nTexWidth, m_nTexHeight, Bitmap.Config.ARGB_8888);
			new Canvas(mPot).drawBitmap(bmp, 0, 0, null);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mPot, 0);
			mPot.recycle();
		}
		else
		{
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		}
	}

	/**
	 * Draws the bitmap area (sx, sy, w, h) with its top-left at (x, y). Rotation (degrees,
	 * clockwise on screen) and scale are about the pivot (x - cx, y - cy), so cx, cy is the
	 * offset of the area's top-left from the pivot: 0, 0 turns about the top-left and -w/2, -h/2
	 * about the centre. The colour (alpha/fade) is whatever the caller set with glColor4f.
	 */
	public void DrawTexture(GL10 gl, float x, float y, int sx, int sy, int w, int h, int cx, int cy, float angle, float scaleX, float scaleY)
	{
		Draw(gl, x, y, sx, sy, w, h, cx, cy, angle, scaleX, scaleY, false);
	}

	// Same as DrawTexture with the area mirrored left to right
	public void DrawTextureFlip(GL10 gl, float x, float y, int sx, int sy, int w, int h, int cx, int cy, float angle, float scaleX, float scaleY)
	{
		Draw(gl, x, y, sx, sy, w, h, cx, cy, angle, scaleX, scaleY, true);
	}

	private void Draw(GL10 gl, float x, float y, int sx, int sy, int w, int h, int cx, int cy, float angle, float scaleX, float scaleY, boolean bFlip)
	{
		if(w <= 0 || h <= 0) return;

		float u1 = (float)sx / m_nTexWidth, u2 = (float)(sx + w) / m_nTexWidth;
		float v1 = (float)sy / m_nTexHeight, v2 = (float)(sy + h) / m_nTexHeight;
		if(bFlip)
		{
			float t = u1; u1 = u2; u2 = t;
		}
		// triangle strip: top-left, bottom-left, top-right, bottom-right
		mVertexBuffer.put(new float[] { cx, cy, cx, cy + h, cx + w, cy, cx + w, cy + h }).position(0);
		mTexCoordBuffer.put(new float[] { u1, v1, u1, v2, u2, v1, u2, v2 }).position(0);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glPushMatrix();
		gl.glTranslatef(x - cx, y - cy, 0);
		if(angle != 0) gl.glRotatef(angle, 0, 0, 1);
		if(scaleX != 1 || scaleY != 1) gl.glScalef(scaleX, scaleY, 1);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
	}
}
