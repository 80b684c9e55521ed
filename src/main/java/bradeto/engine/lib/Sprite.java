package bradeto.engine.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

//=============================================================================
// Sprite
//-----------------------------------------------------------------------------
// 이미지 한 장 + .spr(프레임 영역) + .ani(모션/애니메이션) 데이터와 그리기
//=============================================================================
public class Sprite
{
	protected static final String DEBUG_TAG = "*** Sprite ***";
	protected static boolean m_bFlagLog = false;

	// .spr: frame rectangles in the image
	public int Total = 0;
	public int[] Xpos = new int[0], Ypos = new int[0], Xsize = new int[0], Ysize = new int[0];
	// .ani: motion m plays entries Start[m] .. Start[m] + Count[m] - 1
	public int TotalMot = 0;
	public int[] Start = new int[0], Count = new int[0];
	// .ani: entry = frame number and the offset of the frame's top-left from the object position
	public int TotalAni = 0;
	public int[] Num = new int[0], Sx = new int[0], Sy = new int[0];

	private GL10 mGL;
	private Texture mTexture;

	public Sprite()
	{
	}
	// 리소스 이미지 + assets 의 .spr/.ani
	public Sprite(GL10 gl, Context context, int nResId, String strSpr)
	{
		LoadSprite(gl, context, nResId, strSpr);
	}
	// assets 의 이미지 + .spr/.ani
	public Sprite(GL10 gl, Context context, String strPng, String strSpr)
	{
		Bitmap mImg = null;
		try
		{
			InputStream mIn = context.getAssets().open(strPng);
			mImg = BitmapFactory.decodeStream(mIn);
			mIn.close();
		}
		catch(IOException e)
		{
			if(m_bFlagLog) Log.i(DEBUG_TAG, "image " + strPng + " : " + e);
		}
		LoadSprite(gl, mImg, readAsset(context, strSpr), readAsset(context, aniName(strSpr)));
	}

	public void LoadSprite(GL10 gl, Context context, int nResId, String strSpr)
	{
		// The .spr rectangles are in image pixels, so the drawable must not be density-scaled
		BitmapFactory.Options mOpt = new BitmapFactory.Options();
		mOpt.inScaled = false;
		Bitmap mImg = BitmapFactory.decodeResource(context.getResources(), nResId, mOpt);
		LoadSprite(gl, mImg, readAsset(context, strSpr), readAsset(context, aniName(strSpr)));
	}

	// The whole bitmap as one frame of motion 0, centred on the object position
	public void LoadSprite(GL10 gl, Bitmap bmp)
	{
		LoadSprite(gl, bmp, null, null);
		int w = bmp.getWidth(), h = bmp.getHeight();
		Total = TotalMot = TotalAni = 1;
		Xpos = new int[] { 0 }; Ypos = new int[] { 0 }; Xsize = new int[] { w }; Ysize = new int[] { h };
		Start = new int[] { 0 }; Count = new int[] { 1 };
		Num = new int[] { 0 }; Sx = new int[] { -(w / 2) }; Sy = new int[] { -(h / 2) };
	}

	// Image + .spr + .ani data (SPRITE_FORMAT: little-endian shorts). Missing data leaves no frames.
	public void LoadSprite(GL10 gl, Bitmap bmp, byte[] spr, byte[] ani)
	{
		mGL = gl;
		mTexture = new Texture();
		mTexture.LoadTexture(gl, bmp);
		if(spr == null || ani == null) return;

		ParseUtil mParse = new ParseUtil();
		int idx = 0;
		Total = mParse.GetShort(spr, idx); idx += 2;
		Xpos = new int[Total]; Ypos = new int[Total]; Xsize = new int[Total]; Ysize = new int[Total];
		for(int i = 0; i < Total; i++, idx += 8)
		{
			Xpos[i] = mParse.GetShort(spr, idx);
			Ypos[i] = mParse.GetShort(spr, idx + 2);
			Xsize[i] = mParse.GetShort(spr, idx + 4);
			Ysize[i] = mParse.GetShort(spr, idx + 6);
		}
		idx = 0;
		TotalMot = mParse.GetShort(ani, idx); idx += 2;
		Start = new int[TotalMot]; Count = new int[TotalMot];
		for(int i = 0; i < TotalMot; i++, idx += 4)
		{
			Start[i] = mParse.GetShort(ani, idx);
			Count[i] = mParse.GetShort(ani, idx + 2);
		}
		TotalAni = mParse.GetShort(ani, idx); idx += 2;
		Num = new int[TotalAni]; Sx = new int[TotalAni]; Sy = new int[TotalAni];
		for(int i = 0; i < TotalAni; i++, idx += 6)
		{
			Num[i] = mParse.GetShort(ani, idx);
			Sx[i] = mParse.GetShort(ani, idx + 2);
			Sy[i] = mParse.GetShort(ani, idx + 4);
		}
	}

	private static String aniName(String strSpr)
	{
		return strSpr.replaceAll("\\.spr$", ".ani");
	}

	private static byte[] readAsset(Context context, String strPath)
	{
		try
		{
			InputStream mIn = context.getAssets().open(strPath);
			ByteArrayOutputStream mOut = new ByteArrayOutputStream();
			byte[] bBuf = new byte[4096];
			int n;
			while((n = mIn.read(bBuf)) > 0) mOut.write(bBuf, 0, n);
			mIn.close();
			return mOut.toByteArray();
		}
		catch(IOException e)
		{
			if(m_bFlagLog) Log.i(DEBUG_TAG, "asset " + strPath + " : " + e);
			return null;
		}
	}

	// Frees the texture; the sprite draws nothing afterwards
	public void Release()
	{
		if(mTexture != null && mGL != null) mGL.glDeleteTextures(1, mTexture.textures, 0);
		mTexture = null;
	}

	public int GetFrame(int motion, int frame) { return Num[Start[motion] + frame]; }
	public int GetFrameWidth(int frame) { return Xsize[frame]; }
	public int GetFrameHeight(int frame) { return Ysize[frame]; }
	public int GetFrameWidth(int motion, int frame) { return Xsize[GetFrame(motion, frame)]; }
	public int GetFrameHeight(int motion, int frame) { return Ysize[GetFrame(motion, frame)]; }

	// Draws the object's current frame (position offset by its rx, ry jitter) and keeps its frame
	// rectangle (x1..y2) for hit tests.
	public void PutAni(GameInfo info, GameObject obj)
	{
		obj.PutSprite(info);
		Draw(info, obj.x + obj.rx, obj.y + obj.ry, obj.motion, (int)obj.frame, obj.scalex, obj.scaley, obj.angle, obj.trans,
				obj.effect, obj.fade, obj.scroll, obj.flip, 0, 0, 0, 0);
	}
	public void PutAni(GameInfo info, float x, float y, int motion, int frame)
	{
		Draw(info, x, y, motion, frame, 1, 1, 0, 1, 0, true, false, false, 0, 0, 0, 0);
	}
	/**
	 * Draws frame Num[Start[motion] + frame] with its top-left at (x + Sx, y + Sy).
	 * @param scalex, scaley : 배율 (프레임 중심 기준)
	 * @param angle : 회전각도 (도, 화면에서 시계방향, 프레임 중심 기준)
	 * @param trans : 불투명도 (1.0 불투명 ~ 0.0 투명)
	 * @param effect : 0 보통, 1 가산 합성 (빛 효과)
	 * @param fade : true 면 화면 페이드(info.Fade)도 곱함
	 * @param scroll : true 면 info.ScrollX/ScrollY 만큼 빼서 그림
	 * @param flip : 좌우반전 (GameObject.PutSprite 와 같이 x 기준으로 뒤집음)
	 */
	public void PutAni(GameInfo info, float x, float y, int motion, int frame, float scalex, float scaley, float angle, float trans,
			int effect, boolean fade, boolean scroll, boolean flip)
	{
		Draw(info, x, y, motion, frame, scalex, scaley, angle, trans, effect, fade, scroll, flip, 0, 0, 0, 0);
	}
	/**
	 * PutAni that leaves out the given number of pixels at the left, top, right and bottom of the
	 * drawn frame (design pixels, e.g. from GameObject.PutSprite's x1..y2); the rest stays
	 * where it would be unclipped.
	 */
	public void PutAniRealClip(GameInfo info, float x, float y, int motion, int frame, int left, int top, int right, int bottom)
	{
		Draw(info, x, y, motion, frame, 1, 1, 0, 1, 0, true, false, false, left, top, right, bottom);
	}
	public void PutAniRealClip(GameInfo info, float x, float y, int motion, int frame, float scalex, float scaley, float angle,
			float trans, int effect, boolean fade, int left, int top, int right, int bottom)
	{
		Draw(info, x, y, motion, frame, scalex, scaley, angle, trans, effect, fade, false, false, left, top, right, bottom);
	}
	public void PutAniRealClip(GameInfo info, float x, float y, int motion, int frame, float scalex, float scaley, float angle,
			float trans, int effect, boolean fade, boolean flip, int left, int top, int right, int bottom)
	{
		Draw(info, x, y, motion, frame, scalex, scaley, angle, trans, effect, fade, false, flip, left, top, right, bottom);
	}

	private void Draw(GameInfo info, float x, float y, int motion, int frame, float scalex, float scaley, float angle, float trans,
			int effect, boolean fade, boolean scroll, boolean flip, int left, int top, int right, int bottom)
	{
		if(mTexture == null || motion < 0 || motion >= TotalMot || frame < 0 || frame >= Count[motion]) return;
		if(scalex <= 0 || scaley <= 0) return;
		float fAlpha = trans * (fade ? info.Fade : 1.0f);
		if(fAlpha <= 0) return;

		int a = Start[motion] + frame;
		int n = Num[a];
		int w = Xsize[n], h = Ysize[n];
		if(scroll)
		{
			x -= info.ScrollX;
			y -= info.ScrollY;
		}
		float fLeft = (flip ? x - (w + Sx[a]) : x + Sx[a]) + info.QuakeX;
		float fTop = y + Sy[a] + info.QuakeY;

		// screen margins -> image pixels; a mirrored frame shows its right side on the left
		int l = (int)(left / scalex), r = (int)(right / scalex), t = (int)(top / scaley), b = (int)(bottom / scaley);
		int sw = w - l - r, sh = h - t - b;
		if(sw <= 0 || sh <= 0) return;
		int cx = -(w / 2) + l, cy = -(h / 2) + t;	// clipped area's top-left from the frame centre

		mGL.glColor4f(fAlpha, fAlpha, fAlpha, fAlpha);
		if(effect == 1) mGL.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
		if(flip)
			mTexture.DrawTextureFlip(mGL, fLeft + l, fTop + t, Xpos[n] + r, Ypos[n] + t, sw, sh, cx, cy, angle, scalex, scaley);
		else
			mTexture.DrawTexture(mGL, fLeft + l, fTop + t, Xpos[n] + l, Ypos[n] + t, sw, sh, cx, cy, angle, scalex, scaley);
		if(effect == 1) mGL.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mGL.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	}

	public void drawValue(GameInfo info, int motion, float x, float y, float scalex, float scaley, float gap, int align, int value)
	{
		drawValue(info, motion, x, y, scalex, scaley, gap, align, String.valueOf(value), info.Fade);
	}
	public void drawValue(GameInfo info, int motion, float x, float y, float scalex, float scaley, float gap, int align, String text)
	{
		drawValue(info, motion, x, y, scalex, scaley, gap, align, text, info.Fade);
	}
	public void drawValue(GameInfo info, int motion, float x, float y, float scalex, float scaley, float gap, int align, String text,
			float trans)
	{
		drawValue(info, motion, x, y, scalex, scaley, gap, align, text, trans, 0, 0, 0, 0, 0);
	}
	/**
	 * Draws each character c of text as frame (c - '0') of motion, like PutAni, at x positions
	 * gap * scalex apart (gap <= 0: each character's own frame width). Characters without a frame
	 * are not drawn but keep their space.
	 * @param align : 0 text starts at x, 1 text ends at x, 2 text is centred on x
	 * @param trans : 불투명도 (the screen fade is not added; the forms without trans pass info.Fade)
	 * @param left, top, right, bottom : margins left out of every character, as PutAniRealClip
	 * @param effect : as PutAni
	 */
	public void drawValue(GameInfo info, int motion, float x, float y, float scalex, float scaley, float gap, int align, String text,
			float trans, int left, int top, int right, int bottom, int effect)
	{
		if(motion < 0 || motion >= TotalMot) return;
		float[] fStep = new float[text.length()];
		float fWidth = 0;
		for(int i = 0; i < fStep.length; i++)
		{
			int f = text.charAt(i) - '0';
			fStep[i] = (gap > 0 ? gap : (f >= 0 && f < Count[motion] ? GetFrameWidth(motion, f) : 0)) * scalex;
			fWidth += fStep[i];
		}
		if(align == Align.RIGHT) x -= fWidth;
		else if(align == Align.CENTER) x -= fWidth / 2;
		for(int i = 0; i < fStep.length; i++)
		{
			Draw(info, x, y, motion, text.charAt(i) - '0', scalex, scaley, 0, trans, effect, false, false, false, left, top, right, bottom);
			x += fStep[i];
		}
	}
}
