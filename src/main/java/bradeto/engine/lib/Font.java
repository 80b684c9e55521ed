package bradeto.engine.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Caches text rendered into textures, keyed by text and font size. Between BeginFont and EndFont,
 * every entry that is not drawn is dropped from the cache.
 */
public class Font
{
	private GL10 mGL;
	private GameInfo mInfo;
	private List<FontTexture> mFontList;
	private Typeface mTypeface;

	private boolean m_bIsDelay;
	
	private int m_nBufferWidth;
	private int m_nBufferHeight;
	
	/**
	 * Holds one string rendered into a bitmap and loaded as a texture, along with the width and
	 * height used for drawing it.
	 */
	class FontTexture
	{
		private static final String DEBUG_TAG = "*** FontTexture ***";
		private static final boolean m_bFlagLog = false;

		public Texture mTexture;
		private int m_nTextWidth;
		private int m_nTextHeight;
		
		public boolean isShow;
		public boolean isLoad;
		
		public String m_strText;
		public float m_fFontSize;
		
		public FontTexture (GL10 gl, int nMaxWidth, int nMaxHeight, Typeface mTypeface, float fontSize, int lineGap, int color, String text, int nDefaultWidth, int nDefaultHeight)
		{
			isShow = false;
			isLoad = false;

			m_strText = text;
			m_fFontSize = fontSize;

			int i;

			Paint  mPaint = new Paint ();
			mPaint.setAntiAlias (true);
			mPaint.setTextSize (fontSize);
			mPaint.setColor (color);
			if (mTypeface != null) mPaint.setTypeface (mTypeface);
			List <String> mStrList = new ArrayList <String> ();
			int nEnd;
			// With no maximum width, lines break only at '\n'. Otherwise Paint.breakText wraps the
			// text to nMaxWidth, and a '\n' inside the fitted span ends the line early.
			if (nMaxWidth <= 0)
			{
				String strText = new String (text).trim ();
				
				while (true)
				{
					nEnd = strText.length ();
					
					for (i = 0; i < strText.length (); i++)
					{
						if (strText.charAt (i) == '\n') {
							nEnd = i + 1;
							break;
						}
					}
					// The underscore becomes a space only after trim, so a leading or trailing '_'
					// survives as visible padding.
					mStrList.add (strText.substring (0, nEnd).replace ('\n', ' ').trim ().replace ('_', ' '));
					strText = strText.substring (nEnd);
					if (strText.length () > 0) continue;
					if (nDefaultWidth > 0) {
						m_nTextWidth = nDefaultWidth;
					} else {
						try {
							// The width is estimated as EUC-KR byte count times font size, e.g.
							// "ab" at size 20 gives 2 * 20 = 40. If the encoding throws, the width
							// stays 0 and the fallback below applies.
							m_nTextWidth = (int) (text.getBytes ("EUC-KR").length * fontSize);
						} catch (UnsupportedEncodingException e) {}
					} 
					break;
				}											
			} else {
				
				String strText = new String (text);
				
				while (true)
				{					
					// The loop ends when breakText returns 0, which happens once the remaining
					// string is empty.
					nEnd = mPaint.breakText (strText, true, nMaxWidth, null);     
					if (nEnd > 0) 
					{

						try {
							for (i = 0; i < nEnd; i++)
							{
								if (strText.charAt (i) == '\n') {
									nEnd = i + 1;				
									break;
								}
							}
						} catch (StringIndexOutOfBoundsException e) { // 예외 무시
						
						}
						mStrList.add (strText.substring (0, nEnd).replace('\n', ' ').trim ().replace ('_', ' '));
						strText = strText.substring (nEnd);
					}	
					if (nEnd <= 0) break;				
				}
				m_nTextWidth = nMaxWidth;
			}
			// The bitmap cannot be created with a width of 0.
			if (m_nTextWidth <= 0) m_nTextWidth = 200; // 너비가 0인 경우

			if (nMaxHeight > 0) 
			{
				m_nTextHeight = nMaxHeight;
			} else if (nDefaultHeight > 0) {		
				m_nTextHeight = nDefaultHeight;
			} else {
				// Example: size 20, gap 0, 2 lines gives 20 * 2 + 5 = 45.
				m_nTextHeight = (int)((fontSize + lineGap) * mStrList.size ()) + 5;
				// 여백 5 추가함...
			}

			Bitmap mFontBitmap  = Bitmap.createBitmap (m_nTextWidth, m_nTextHeight, Bitmap.Config.ARGB_8888);
			Canvas mFontCanvas = new Canvas (mFontBitmap);			
			
			// drawText takes the baseline, so the first line's baseline sits one font size down.
			float fStartY = fontSize;
						
			// Text is centred vertically only when an explicit height exceeds one line. Example:
			// height 100, size 20, 2 lines, gap 0 gives 20 + (100 - 40 - 0 - 0) / 2 = 50.
			if (nMaxHeight > fStartY + lineGap) {
				fStartY += (m_nTextHeight - (fontSize * mStrList.size () + lineGap) - lineGap) / 2.0f; 
			}
			// This keeps the first line from being pushed above the top edge.
			if (fStartY < fontSize) fStartY = fontSize;
			for (i = 0; i < mStrList.size (); i++)
			{
				mFontCanvas.drawText (mStrList.get (i), 0, fStartY + i * (fontSize + lineGap), mPaint);	
			}
   					
			// 널찍한 공백이 있을 경우 Bitmap의 크기와 폰트의 크기를 Bitmap 안의 문자열(비 투명 픽셀)을 감싸는 크기로 변경함...
			if (nMaxWidth <= 0) // 사용자가 지정한 폰트 너비가 없으면 문자열에 최적화한 너비
			{
				// Each row scans only from the extent found so far. Opaque pixels push the width
				// to x + 5, and a row stops once it is more than fontSize past that extent.
				int x, y;
				m_nTextWidth = 0;
				for (y = 0; y < mFontBitmap.getHeight(); y++) 
				{
					int nstart = m_nTextWidth;
					for (x = nstart; x < mFontBitmap.getWidth (); x++)
					{
						if (mFontBitmap.getPixel (x, y) != Color.TRANSPARENT)
						{
							if (x >= m_nTextWidth) {
								m_nTextWidth = x + 5; // 끝라인 + 5
							}
						} else {
							if (x > m_nTextWidth + fontSize) break; // 더 이상 영역이 없는 경우
						}
					}
				}
				// Blank text has no opaque pixel; the crop below needs a width of at least 1.
				if (m_nTextWidth <= 0) m_nTextWidth = 1;
			}
			
			if (nMaxHeight <= 0) // 사용자가 지정한 폰트 높이가 없으면 문자열에 최적화한 높이
			{
				int x, y;
				// The downward scan starts at the first baseline, so descenders below it are
				// included.
				m_nTextHeight = (int)fStartY;
				
				for (x = 0; x < m_nTextWidth; x++)
				{
					int nstart = m_nTextHeight;
					for (y = nstart; y < mFontBitmap.getHeight(); y++) 
					{
						if (mFontBitmap.getPixel (x, y) != Color.TRANSPARENT)
						{
							if (y >= m_nTextHeight) {
								m_nTextHeight = y + 5; // 끝라인 + 5
							}
						} else {
							if (y > m_nTextHeight + fontSize + lineGap) break; // 더 이상 영역이 없는 경우
						}
					}
				}
			}
			// The +5 margin can run past the bitmap, and createBitmap below would fail on a larger
			// crop.
			if (m_nTextWidth > mFontBitmap.getWidth ()) m_nTextWidth = mFontBitmap.getWidth (); 
			if (m_nTextHeight > mFontBitmap.getHeight ()) m_nTextHeight = mFontBitmap.getHeight (); 
			
			// Only when both width and height are fixed is the full bitmap kept uncropped.
			if (nMaxWidth > 0 && nMaxHeight > 0) 
			{
				// 사용자가 영역을 지정한 경우 영역을 자르지 않고 그대로 mFontBitmap를 사용한다.
				if (mFontBitmap != null)
				{
					mTexture = new Texture();
					mTexture.LoadTexture (gl, mFontBitmap);
				}
			} else {

				// 문자열을 감싸는 크기로 잘라서 Texture를 만듦
				Bitmap mTempBitmap = Bitmap.createBitmap (mFontBitmap, 0, 0, m_nTextWidth, m_nTextHeight);
				mFontBitmap.recycle ();
				
				if (mTempBitmap != null)
				{
					mTexture = new Texture();
					mTexture.LoadTexture (gl, mTempBitmap);
				}
			}
			// Both flags are set so checkFont finds this entry and it survives the current
			// EndFont.
			isLoad = true;
			isShow = true;
		}

		/**
		 * nDrawAlign 1 anchors tx at the right edge, 2 at the centre, and any other value at the
		 * left. The gaps trim texture edges while keeping the remaining pixels in place.
		 */
		public void Draw (GL10 gl, GameInfo info, float tx, float ty, int nDrawAlign, float fRotationAngle, float fFade, boolean bFlagFlip, int nLeftGap, int nTopGap, int nRightGap, int nBottomGap)
		{
			if (mTexture == null) return;
			int nStartX = 0, nStartY = 0;				
			int nEndX = m_nTextWidth + nStartX;
			int nEndY = m_nTextHeight + nStartY;
			
			switch (nDrawAlign)
			{				
				case Align.RIGHT: // 오른쪽 정렬
					tx -= nEndX;
					break;
					
				case Align.CENTER: // 가운데 정렬
					// Integer division, e.g. width 45 shifts by 22.
					tx -= nEndX / 2;
					break;						
			}
	
			// Text wholly off screen is skipped, and it is then not marked as shown this frame.
			if (nEndX + tx < 0) return;			
			if (tx > info.ScreenX) return;
			if (nEndY + ty < 0) return;			
			if (ty > info.ScreenY) return;
	
			// Fade scales colour and alpha alike. Colour is reset to white afterwards so later
			// draws are not tinted.
			gl.glColor4f (fFade, fFade, fFade, fFade);
			if (bFlagFlip)
			{
				mTexture.DrawTextureFlip (gl, tx + nLeftGap, ty + nTopGap,    nLeftGap, nTopGap, (nEndX - (nLeftGap + nRightGap)), nEndY - ((nTopGap + nBottomGap)), 0, 0, fRotationAngle, 1.0f, 1.0f);
			} else {
				mTexture.DrawTexture (gl, tx + nLeftGap, ty + nTopGap, nLeftGap, nTopGap, (nEndX - (nLeftGap + nRightGap)), nEndY - ((nTopGap + nBottomGap)), 0, 0, fRotationAngle, 1.0f, 1.0f);
			}	
			gl.glColor4f (1.0f, 1.0f, 1.0f, 1.0f);
			// Marks the entry as used this frame so EndFont keeps it.
			isShow = true;
		}
	}

	public static Typeface loadFont (Context context, String fontPath)
	{
		return Typeface.createFromAsset (context.getAssets (), fontPath);
	}
	
	public Font (GL10 gl, GameInfo info)
	{
		mGL    = gl;
		mInfo = info;
		m_nBufferWidth = 0;
		m_nBufferHeight = 0;
		// Delay is on by default, so a newly built text is drawn only from the next call.
		m_bIsDelay = true;
		mFontList = new ArrayList <FontTexture> ();
		mTypeface = null;
	}
	public void setFont (Typeface mTypeface)
	{
		this.mTypeface = mTypeface;
	}
	
	public void setDelay (boolean bIsDelay)
	{
		this.m_bIsDelay = bIsDelay;
	}
	
	public void setBufferSize (int nWidth, int nHeight)
	{
		m_nBufferWidth  = nWidth;
		m_nBufferHeight = nHeight;
	}
	/**
	 * DrawFont ()함수를 사용하기 전에 호출함
	 */
	public void BeginFont ()
	{
		// Must be called before the frame's DrawFont calls, otherwise EndFont keeps stale entries.
		for (int i = 0; i < mFontList.size (); i++)
		{
			FontTexture mTexture = mFontList.get (i);
			if (mTexture != null && mTexture.isLoad) mTexture.isShow = false;
		}
	}
	public void EndFont ()
	{
		FontTexture mTexture;
		for (int i = 0; i < mFontList.size (); i++)
		{
			mTexture = mFontList.get (i);
			if (mTexture != null && (mTexture.isLoad == false || mTexture.isShow == false))
			{
				mTexture.isLoad = false;
				
				// The decrement keeps the loop on the element that shifted into this slot.
				mFontList.remove (i--);

			}
		}
	}
	/**
	 * Returns 0 for text not yet built at this size. It never builds a texture.
	 */
	public int getWidth (float fontSize, String text)
	{
		FontTexture mFont = checkFont (fontSize, text);
		
		if (mFont != null) return mFont.m_nTextWidth; 
		return 0;
	}
	public int getHeight (float fontSize, String text)
	{
		FontTexture mFont = checkFont (fontSize, text);
		
		if (mFont != null) return mFont.m_nTextHeight; 
		return 0;
	}
	
	private FontTexture checkFont (float fFontSize, String text)
	{
		FontTexture mFont;
		for (int i = 0; i < mFontList.size (); i++)
		{
			// 문자열과 폰트 크기가 일치하는 경우...
			mFont = mFontList.get (i);
			// Only text and exact float size form the key. Colour, line gap and size limits are
			// not part of it, so the first texture built for a given text and size is reused.
			if (mFont != null && mFont.isLoad == true && mFont.m_strText.equals (text) && mFont.m_fFontSize == fFontSize)
			{
				return mFont;
			}
		}
		return null;	
	}
	/**
	 * 간단한 단일 색상의 문자열 출력
	 * @param tx : 출력위치 X
	 * @param ty : 출력위치 Y
	 * @param fontSize : 폰트 크기
	 * @param text : 출력 문자열
	 */
	public void DrawFont (float tx, float ty, float fontSize, String text)
	{
		DrawFont (tx, ty, 0, 0.0f, 1.0f, false, 1.0f, 1.0f, 1.0f, fontSize, 0, text, 0, 0, 0, 0, 0, 0);
	}
	/**
	 * 간단한 단일 색상의 문자열 출력
	 * @param tx : 출력위치 X
	 * @param ty : 출력위치 Y
	 * @param nDrawAlign : 문자열출력시 정렬위치
	 * @param fFade : 불투명도(1.0 : 불투명 ~ 0.0 : 투명)
	 * @param fontSize : 폰트 크기
	 * @param text : 출력 문자열
	 */
	public void DrawFont (float tx, float ty, int nDrawAlign, float fFade, float fontSize, String text)
	{
		DrawFont (tx, ty, nDrawAlign, 0.0f, fFade, false, 1.0f, 1.0f, 1.0f, fontSize, 0, text, 0, 0, 0, 0, 0, 0);
	}

	public void DrawFont (float tx, float ty, int nDrawAlign, float fFade, float fontSize, String text, int nLeftGap, int nTopGap, int nRightGap, int nBottomGap)
	{
		DrawFont (tx, ty, nDrawAlign, 0.0f, fFade, false, 1.0f, 1.0f, 1.0f, fontSize, 0, text, 0, 0, nLeftGap, nTopGap, nRightGap, nBottomGap);
	}

	public void DrawFont (float tx, float ty, int nDrawAlign, float fFade, float CR, float CG, float CB, float fontSize, String text)
	{
		DrawFont (tx, ty, nDrawAlign, 0.0f, fFade, false, CR, CG, CB, fontSize, 0, text, 0, 0, 0, 0, 0, 0);
	}
	/**
	 * 문자열 출력 기본함수(RGB색상, 절대 너비/높이 구현, 행간 없음(기본값))
	 * @param tx : 출력위치 X
	 * @param ty : 출력위치 Y
	 * @param nDrawAlign : 출력시 기준위치
	 * @param fFade : 투명도(0.0f ~ 1.0f)
	 * @param fontSize : 문자열 크기
	 * @param text : 출력문자열
	 * @param nMaxWidth : 최대 출력영역 너비(0 = 전체문자열 출력)
	 * @param nMaxHeight : 최대 출력영역 높이(0 = 전체줄 출력)
	 */
	public void DrawFont (float tx, float ty, int nDrawAlign, float fFade, float CR, float CG, float CB, float fontSize, String text, int nMaxWidth, int nMaxHeight)
	{
		DrawFont (tx, ty, nDrawAlign, 0.0f, fFade, false, CR, CG, CB, fontSize, 0, text, nMaxWidth, nMaxHeight, 0, 0, 0, 0);
	}

	public void DrawFont (float tx, float ty, int nDrawAlign, float fFade, float CR, float CG, float CB, float fontSize, String text, int nLeftGap, int nTopGap, int nRightGap, int nBottomGap)
	{
		DrawFont (tx, ty, nDrawAlign, 0.0f, fFade, false, CR, CG, CB, fontSize, 0, text, 0, 0, nLeftGap, nTopGap, nRightGap, nBottomGap);
	}
	/**
	 * 문자열 출력 확장함수(RGB색상, 절대 너비/높이 구현, 행간설정)
	 * @param tx : 출력위치 X
	 * @param ty : 출력위치 Y
	 * @param nDrawAlign : 출력시 기준위치
	 * @param fRotationAngle : 회전각도
	 * @param fFade : 투명도(0.0f ~ 1.0f)
	 * @param bFlagFlip : 상하반전 여부(true - 상하반전, false - default)
	 * @param CR : RED성분(0.0f ~ 1.0f)
	 * @param CG : GREEN성분(0.0f ~ 1.0f)
	 * @param CB : BLUE성분(0.0f ~ 1.0f)
	 * @param fontSize : 문자열 크기
	 * @param text : 출력문자열
	 * @param nMaxWidth : 최대 출력영역 너비(0 = 전체문자열 출력)
	 * @param nMaxHeight : 최대 출력영역 높이(0 = 전체줄 출력)
	 * @param nLeftGap : 왼쪽 여백
	 * @param nTopGap : 위쪽 여백
	 * @param nRightGap : 오른쪽 여백
	 * @param nBottomGap : 아래쪽 여백
	 */
	public void DrawFont (float tx, float ty, int nDrawAlign, float fRotationAngle, float fFade, boolean bFlagFlip, float CR, float CG, float CB, float fontSize, String text, int nMaxWidth, int nMaxHeight, int nLeftGap, int nTopGap, int nRightGap, int nBottomGap)
	{	
		DrawFont (tx, ty, nDrawAlign, fRotationAngle, fFade, bFlagFlip, CR, CG, CB, fontSize, 0, text, nMaxWidth, nMaxHeight, nLeftGap, nTopGap, nRightGap, nBottomGap);
	}
	
	/**
	 * 문자열 출력 최종함수(RGB색상, 절대 너비/높이 구현, 행간설정)
	 * @param tx : 출력위치 X
	 * @param ty : 출력위치 Y
	 * @param nDrawAlign : 출력시 기준위치
	 * @param fRotationAngle : 회전각도
	 * @param fFade : 투명도(0.0f ~ 1.0f)
	 * @param bFlagFlip : 상하반전 여부(true - 상하반전, false - default)
	 * @param CR : RED성분(0.0f ~ 1.0f)
	 * @param CG : GREEN성분(0.0f ~ 1.0f)
	 * @param CB : BLUE성분(0.0f ~ 1.0f)
	 * @param fontSize : 문자열 크기
	 * @param nLineGap : 행간
	 * @param text : 출력문자열
	 * @param nMaxWidth : 최대 출력영역 너비(0 = 전체문자열 출력)
	 * @param nMaxHeight : 최대 출력영역 높이(0 = 전체줄 출력)
	 * @param nLeftGap : 왼쪽 여백
	 * @param nTopGap : 위쪽 여백
	 * @param nRightGap : 오른쪽 여백
	 * @param nBottomGap : 아래쪽 여백
	 */
	public void DrawFont (float tx, float ty, int nDrawAlign, float fRotationAngle, float fFade, boolean bFlagFlip, float CR, float CG, float CB, float fontSize, int nLineGap, String text, int nMaxWidth, int nMaxHeight, int nLeftGap, int nTopGap, int nRightGap, int nBottomGap)
	{	
		if (text == null || text.length () <= 0) return;
		
		FontTexture mFont = checkFont (fontSize, text);
		
		if (mFont == null)
		{
		  // Packs opaque ARGB, e.g. (1, 0.5, 0) gives 0xFFFF7F00.
		  int nColor  = 0xFF000000 | ((int)(0xFF * CR) << 16) | ((int)(0xFF * CG) << 8) | (int)(0xFF * CB);
		  
			// The buffer size set by setBufferSize serves as the default width and height.
			mFont = new FontTexture (mGL, nMaxWidth, nMaxHeight, mTypeface, fontSize, nLineGap, nColor, text, m_nBufferWidth, m_nBufferHeight);
			mFontList.add (mFont);
			if (m_bIsDelay == true)
			{
				return; // 딜레이 설정이 되어있다면 새로 만든 폰트는 이번에 그리지 않음
			}
		}		
		if (mFont != null) mFont.Draw (mGL, mInfo, tx, ty, nDrawAlign, fRotationAngle, fFade, bFlagFlip, nLeftGap, nTopGap, nRightGap, nBottomGap);		
	}

	private float mx1 = -1;
	private float my1 = -1;
	private float mx2 = -1;
	private float my2 = -1;

	public void SetArea (int nLeftX, int nTopY, int nRightX, int nBottomY)
	{
		mx1 = nLeftX;
		my1 = nTopY;
		mx2 = nRightX;
		my2 = nBottomY;
	}
	
	public void DrawFontOnButton (GL10 gl, GameInfo info, ButtonObject mButton, float fGapX,  float fGapY, float CR, float CG, float CB, float fFontSize, String strTitle)
	{
		float pre_mx1, pre_my1, pre_mx2, pre_my2;
		boolean bIsDrawArea = false;	
		pre_mx1 = mx1;
		pre_my1 = my1;
		pre_mx2 = mx2;
		pre_my2 = my2;			
		// 버튼에 영역이 지정되어 있으면 영역을 적용함...			
		if (mButton.mx1 + mButton.my1 + mButton.mx2 + mButton.my2 > 0) 
		{
			bIsDrawArea = true;
		}
		gl.glColor4f (info.Fade * CR, info.Fade * CG, info.Fade * CB, 1.0f);
		if (bIsDrawArea  == true) SetArea (mButton.mx1, mButton.my1, mButton.mx2, mButton.my2); 
		DrawFont (mButton.x1 + fGapX, mButton.y1 + fGapY, 0, info.Fade, CR, CG, CB, fFontSize, strTitle);
		// Restores the area saved above so later draws are not clipped to this button.
		if (bIsDrawArea  == true) SetArea ((int)pre_mx1, (int)pre_my1, (int)pre_mx2, (int)pre_my2);
		gl.glColor4f (1.0f, 1.0f, 1.0f, 1.0f); // 색상 초기화
	}		
}
