/*
 * Renders text strings into OpenGL textures and draws them with alignment, clip margins and
 * optional auto-scrolling. The constructor lays the text out on an ARGB bitmap with Android Paint
 * and Canvas and uploads it as a Texture. A static list caches instances by trimmed text, and the
 * caching draw overloads reuse an entry whose font size and color match or else build and append a
 * new one. Per frame, begin() clears each cached object's drawn flag, drawText sets it again, and
 * end() releases and removes the entries not drawn in between, so calls should run as begin,
 * draws, then end. Scroll state lives in each instance and advances once per drawText call,
 * calling a listener each time a pass finishes.
 */
package bradeto.engine.lib.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import bradeto.engine.lib.GameInfo;
import bradeto.engine.lib.Texture;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class TextObject {
	// - Data --------------------------------------------------------------------------------------
	// install --------------------------------------------------------
	protected static final String DEBUG_TAG = "*** TextObject ***";
	/**
	 * When true, create() logs line-breaking progress and fills the whole bitmap red before
	 * drawing the text, which makes the texture bounds visible.
	 */
	protected static boolean m_bFlagLog = false;
	
	/**
	 * Kept from construction because release() deletes the texture through this same handle.
	 */
	private GL10 mGL;
	
	/**
	 * Shared by all objects built after setFont; null leaves Paint's default typeface in place.
	 */
	private static Typeface mTypeface = null;
	// draw informaion --------------------------------------------------------
	public class Align {
		/**
		 * Read by drawText. RIGHT moves x left by the full text width, CENTER by half of it, and
		 * LEFT keeps x as the left edge.
		 */
		public static final int LEFT		=	0;
		public static final int RIGHT		=	1;
		public static final int CENTER		=	2;
	}

	// property --------------------------------------------------------
	private boolean m_bIsDraw;
	private Texture mTex;
	private int m_nAlign;
	private float m_fTrans;
	/**
	 * m_fCorrectionX is added to m_fX only by the one-argument drawText, and setDrawInfo resets it
	 * to 0.
	 */
	private float m_fX, m_fCorrectionX, m_fY;
	
	/**
	 * Margins in pixels measured inward from the screen edges: X1 from the left, X2 from the
	 * right, Y1 from the top and Y2 from the bottom. drawText trims the texture so that nothing
	 * shows outside them.
	 */
	private int m_nClipX1, m_nClipX2, m_nClipY1, m_nClipY2;
	
	/**
	 * Used as scroll limits. With SCROLL_AUTO, setScrollSpeed picks 1 pass when the text is wider
	 * than the clip window and otherwise stores 0. SCROLL_UNLIMIT (-1) never stops scrolling,
	 * because the stop check requires limit > -1.
	 */
	public static final int SCROLL_AUTO = 0;
	public static final int SCROLL_UNLIMIT = -1;
	public class ScrollDirection {
		/**
		 * drawText switches to the _LIMIT states once the pass limit is reached. Its switch has no
		 * case for them, so the offsets stay where they were and the text is drawn without moving.
		 * Passing a _LIMIT value to setScrollSpeed makes that call do nothing.
		 */
		public static final int NONE				= 0;
		public static final int HORIZONTAL			= 1;
		public static final int VERTICAL			= 2;
		public static final int HORIZONTAL_LIMIT	= 3;
		public static final int VERTICAL_LIMIT		= 4;
	}
	/**
	 * Parked in both offsets when scrolling starts from speed 0. On the next call, drawText
	 * replaces it with the start offset of the pass.
	 */
	private static final int SCROLL_STANDBY = -9999;
	private int m_nScrollDirection;
	private float m_fScrollSpeed;
	private int m_nScrollDelay;
	/**
	 * 0 means no pause is pending. Any other value is the System.currentTimeMillis() moment at
	 * which the current rest ends.
	 */
	private long m_lScrollTimer;
	/**
	 * Counts finished passes. It is compared with m_nScrollLimit when the text settles at its rest
	 * position, and it is reset by resetScrollCount or by a speed of 0.
	 */
	private int m_nScrollCount;
	private int m_nScrollLimit;
	private float m_fScrollX, m_fScrollY;
	
	/**
	 * create() recomputes the width from the drawn pixels and may recompute the height, so both
	 * can differ from the constructor arguments.
	 */
	private int m_nTextWidth, m_nTextHeight; 
	
	// for shadow --------------------------------------------------------
	private static int SHADOW_STEP = 3;
	/**
	 * Applies only to bitmaps built after setShadow is called; existing textures keep the offset
	 * and color they were drawn with.
	 */
	private static int SHADOW_COLOR = Color.BLACK;  
	public static void setShadow(int step, int color) {
		SHADOW_STEP = step;
		SHADOW_COLOR = color;
	}
	
	// text informaion --------------------------------------------------------
	private String m_strText;
	private float m_fFontSize;
	private int m_nFontColor;
	
	// -- Load Func ----------------------------------------------------------
	public static Typeface loadFont(Context context, String font) {
		// font is a path inside the app's assets.
		return Typeface.createFromAsset(context.getAssets(), font);
	}
	
	public static void setDebug(boolean flag) {
		m_bFlagLog = flag;
	}
	
	public static void setFont(Typeface tf) {
		mTypeface = tf;
	}
	
	// -- Font Texture List ---------------------------------------------------------------------------
	private static List<TextObject> mTextList = null;
	
	/**
	 * Creating the list here matters because the caching draw overloads look up and add entries
	 * only when the list exists.
	 */
	public static void begin() {
		if(mTextList != null) {
			for(int i=0; i<mTextList.size(); i++) {
				if(mTextList.get(i) != null) {
					mTextList.get(i).setLastDraw(false);
				}
			}
		} else {
			mTextList = new ArrayList<TextObject>();
		}
	}
	
	/**
	 * Entries whose drawn flag is still false since begin() lose their GL texture and leave the
	 * cache.
	 */
	public static void end() {
		if(mTextList != null) {
			for(int i=0; i<mTextList.size(); i++) {
				if(mTextList.get(i) != null && !mTextList.get(i).isLastDraw()) {
					mTextList.get(i).release();
					// The i-- keeps the next element from being skipped. Removing index 2 of 5
					// shifts the old index 3 down to 2, and the decrement makes the loop check
					// index 2 again.
					mTextList.remove(i--);
				}
			}
		}
	}
	
	/**
	 * Builds an object with the shared typeface without adding it to the cache, and returns null
	 * for null or blank text. The stored draw info lets the one-argument drawText repeat this
	 * placement.
	 */
	public static TextObject create(GL10 gl, int width, int height, float fontsize, int linespace, int color, String text, float x, float y, int align, float trans, boolean shadow) {
		TextObject mText = null;
		if(text != null && text.trim().length() > 0) {
			mText = new TextObject(gl, width, height, mTypeface, fontsize, linespace, color, text, shadow);
			
			mText.setDrawInfo(x, y, align, trans);
		}
		return mText;
	}
	
	public static List<TextObject> getList() {
		if(mTextList == null) {
			mTextList = new ArrayList<TextObject>();
		}
		return mTextList;
	}
	
	/**
	 * Releases every texture but keeps the list object, so later caching draws still work.
	 */
	public static void clear() {
		if(mTextList != null) {
			for(int i=0; i<mTextList.size(); i++) {
				if(mTextList.get(i) != null)
					mTextList.get(i).release();
			}
			mTextList.clear();
		}
	}
	
	/**
	 * Linear search with trimmed-text equality. The first match is returned whatever its size or
	 * color, so callers check those themselves.
	 */
	public static TextObject contains(String text) {
		if(mTextList != null) {
			for(int i=0; i<mTextList.size(); i++) {
				if(mTextList.get(i) != null) {
					if(mTextList.get(i).compareTo(text) == true)
						return mTextList.get(i); 
				}
			}
		}
		return null;
	}

	/**
	 * Each object is drawn with its stored draw info. Objects built by the caching overloads keep
	 * the constructor defaults (0,0, LEFT, opacity 1) unless setDrawInfo is called.
	 */
	public static void draw(GameInfo info) {
		if(mTextList != null) {
			for(int i=0; i<mTextList.size(); i++)
				if(mTextList.get(i) != null)
					mTextList.get(i).drawText(info);
		}
	}
	
	/**
	 * A lineWidth of 0 makes create() build a single line whose width is estimated from the byte
	 * length. This delegates to the angle overload with LEFT, angle 0, opacity 1, no flip and no
	 * shadow.
	 */
	public static void draw(GL10 gl, GameInfo info, 
			float fontsize, int linespace, int color, String text, 
			float x, float y) {
		TextObject.draw(gl, info, 
				0, 0, fontsize, linespace, color, text, 
				x, y, 0, 0, 1, false, false);
	}

	public static void draw(GL10 gl, GameInfo info, 
			int lineWidth, int lineHeight,
			float fontsize, int linespace, int color, String text, 
			float x, float y) {
		TextObject.draw(gl, info, 
				lineWidth, lineHeight, fontsize, linespace, color, text, 
				x, y, 0, 0, 1, false, false);
	}

	public static void draw(GL10 gl, GameInfo info, 
			int lineWidth, int lineHeight,
			float fontsize, int linespace, int color, String text, 
			float x, float y, int align) {
		TextObject.draw(gl, info, 
				lineWidth, lineHeight, fontsize, linespace, color, text, 
				x, y, align, 0, 1, false, false);
	}

	/**
	 * Delegates with opacity 1, no flip and no shadow.
	 */
	public static void draw(GL10 gl, GameInfo info, 
			int lineWidth, int lineHeight, 
			float fontsize, int linespace, int color, String text, 
			float x, float y, int align,
			int scrollDirect, float scrollSpeed, int scrollDelay, int scrollLimit,
			int cx1, int cy1, int cx2, int cy2) {
		TextObject.draw(gl, info, 
				lineWidth, lineHeight, fontsize, linespace, color, text, 
				x, y, align,
				scrollDirect, scrollSpeed, scrollDelay, scrollLimit,
				cx1, cy1, cx2, cy2, 
				1, false, false); 
	}

	/**
	 * On a cache hit only the scroll settings are refreshed, so the scroll position carries over
	 * between calls. The position, align and opacity given here apply to this draw only and are
	 * not stored.
	 */
	public static void draw(GL10 gl, GameInfo info, 
			int lineWidth, int lineHeight, 
			float fontsize, int linespace, int color, String text, 
			float x, float y, int align,
			int scrollDirect, float scrollSpeed, int scrollDelay, int scrollLimit,
			int cx1, int cy1, int cx2, int cy2,
			float trans, boolean flip, boolean shadow) {
		TextObject mText = null;
		if(mTextList != null) {
			mText = TextObject.contains(text);
			// Size and color must also match. Otherwise a new texture is built for the same text
			// and appended after the old entry.
			if(mText != null && mText.getFontSize() == fontsize && mText.getColor() == color) {
				mText.setScrollSpeed(info, scrollDirect, scrollSpeed, scrollDelay, scrollLimit, cx1, cy1, cx2, cy2);
			} else {
				mText = new TextObject(gl, lineWidth, lineHeight, mTypeface, fontsize, linespace, color, text, shadow);
				mText.setScrollSpeed(info, scrollDirect, scrollSpeed, scrollDelay, scrollLimit, cx1, cy1, cx2, cy2);
				mTextList.add(mText);
			}
		}
		mText.drawText(info, x, y, align, 0, trans, flip);
	}
	
	/**
	 * Like the scroll overload but leaves clip and scroll state alone. It returns the object
	 * drawn, or null when the list does not exist.
	 */
	public static TextObject draw(GL10 gl, GameInfo info, 
			int lineWidth, int lineHeight, 
			float fontsize, int linespace, int color, String text, 
			float x, float y, int align,
			float angle, float trans, boolean flip, boolean shadow) {
		TextObject mText = null;
		if(mTextList != null) {
			mText = TextObject.contains(text);
			if(mText != null && mText.getFontSize() == fontsize && mText.getColor() == color) {
				mText.drawText(info, x, y, align, angle, trans, flip);
			} else {
				mText = new TextObject(gl, lineWidth, lineHeight, mTypeface, fontsize, linespace, color, text, shadow);
				mTextList.add(mText);
				mText.drawText(info, x, y, align, angle, trans, flip);
			}
		}
		return mText;
	}
	
	/**
	 * Clip margins are written on every call, whether the entry was cached or new, before drawing.
	 */
	public static TextObject draw(GL10 gl, GameInfo info, 
			int lineWidth, int lineHeight, 
			float fontsize, int linespace, int color, String text, 
			float x, float y, int align,
			int cx1, int cy1, int cx2, int cy2,
			float angle, float trans, boolean flip, boolean shadow) {
		TextObject mText = null;
		if(mTextList != null) {
			mText = TextObject.contains(text);
			if(mText != null && mText.getFontSize() == fontsize && mText.getColor() == color) {
				mText.setClipArea(cx1, cy1, cx2, cy2);
			} else {
				mText = new TextObject(gl, lineWidth, lineHeight, mTypeface, fontsize, linespace, color, text, shadow);
				mText.setClipArea(cx1, cy1, cx2, cy2);
				mTextList.add(mText);
			}
			mText.drawText(info, x, y, align, angle, trans, flip);
		}
		return mText;
	}
	

	// -- Font Texture Code -------------------------------------------------------------------------------
	
	public TextObject(GL10 gl, int w, int h, Typeface typeface, float fontsize, int linespace, int color, String text, boolean shadow) {
		// Starts idle: no scrolling, no pass limit, left-aligned at 0,0 and fully opaque.
		mGL = gl;
		m_bIsDraw = true;
		m_nAlign = Align.LEFT;
		m_fTrans = 1;
		m_fX = m_fCorrectionX = m_fY = 0;
		m_nScrollDirection = ScrollDirection.NONE;
		m_fScrollSpeed = 0;
		m_nScrollDelay = 0;
		m_lScrollTimer = 0;
		m_nScrollCount = 0;
		m_nScrollLimit = TextObject.SCROLL_UNLIMIT;
		m_fScrollX = 0;
		m_fScrollY = 0;
		
		m_nTextWidth = w;
		m_nTextHeight = h;
		if(text != null)
			m_strText = text;
		else
			m_strText = null;
		m_fFontSize = fontsize;
		m_nFontColor = color;
		
		// create() may overwrite m_nTextWidth and m_nTextHeight, so the w and h assigned above
		// remain only when no bitmap is made. For blank text mTex stays null and drawText draws
		// nothing.
		Bitmap mBmp = create(w, h, typeface, fontsize, linespace, color, m_strText, shadow);
		if(mBmp != null) {
			mTex = new Texture();
			mTex.LoadTexture(mGL, mBmp);
		} else {
			mTex = null;
		}
	}
	
	/**
	 * Setting mTex to null makes repeat calls do nothing and stops drawText, so the drawn flag is
	 * no longer set.
	 */
	public void release() {
		if(mTex != null) {
			mGL.glDeleteTextures(1, mTex.textures, 0);
			mTex = null;
		}
	}

	// -- get member -----------------------------------------------------------------------
	public String getText() { return m_strText; }
	public float getFontSize() { return m_fFontSize; }
	public int getColor() { return m_nFontColor;}
	
	/**
	 * Both sides are trimmed, so "Hi " and " Hi" match the same entry. A null on either side never
	 * matches.
	 */
	public boolean compareTo(String text) {
		return (getText() != null && text != null && getText().trim().compareTo(text.trim()) == 0);
	}
	
	public void setLastDraw(boolean flag) { m_bIsDraw = flag; }
	public boolean isLastDraw() { return m_bIsDraw; }
	
	// -- draw infomation --------------------------------------------------------------------
	public void setDrawInfo(float x, float y, int align, float trans) { m_fX = x; m_fY = y; m_nAlign = align; m_fTrans = trans; m_fCorrectionX=0; }
	public void setX(float x) { m_fX = x; }
	public void setCorrectionX(float x) { m_fCorrectionX = x; }
	public void setY(float y) { m_fY = y; }
	public void setTrans(float trans) { m_fTrans = trans; }
	public float getTrans() { return m_fTrans; }
	
	// -- clipping area ----------------------------------------------------------------------------
	public void setClipArea(int cx1, int cy1, int cx2, int cy2) {
		m_nClipX1 = cx1;
		m_nClipX2 = cx2;
		m_nClipY1 = cy1;
		m_nClipY2 = cy2;
	}
	
	// -- scroll ---------------------------------------------------------------------------
	public float getScrollSpeed() { return m_fScrollSpeed; }
	/**
	 * The direction is applied on every call, but the delay, limit, clip margins and timer are
	 * updated only when the speed differs from the stored one.
	 */
	public void setScrollSpeed(GameInfo info, int direct, float speed, int delay, int limit, int cx1, int cy1, int cx2, int cy2) {
		switch(direct) {
		case ScrollDirection.HORIZONTAL_LIMIT:
		case ScrollDirection.VERTICAL_LIMIT:
			break;
		default:
			if(m_nScrollDirection != direct) {
				m_nScrollDirection = direct;
			}
			if(m_fScrollSpeed != speed) {
				// Starting from rest parks both offsets at the sentinel, so drawText begins the
				// pass at its start position.
				if(m_fScrollSpeed == 0) {
					m_fScrollX = SCROLL_STANDBY;
					m_fScrollY = SCROLL_STANDBY;
				}
				m_fScrollSpeed = speed;
				m_nScrollDelay = delay;
				// Example: ScreenX 800 and margins 10 and 10 give a 780 px window. A text 900 px
				// wide gets a limit of 1; a 500 px text keeps 0, which stops scrolling the first
				// time the text settles.
				if(limit == SCROLL_AUTO && m_nTextWidth > info.ScreenX - (cx1 + cx2))
					m_nScrollLimit = 1;
				else
					m_nScrollLimit = limit;
				m_lScrollTimer = 0;
				setClipArea(cx1, cy1, cx2, cy2);
				
				
				// A speed of 0 turns scrolling off and clears the offsets and the count; the clip
				// margins set just above remain.
				if(speed == 0) {
					m_nScrollDirection = ScrollDirection.NONE;
					m_fScrollX = m_fScrollY = 0;
					m_nScrollCount = 0;
				}
			}
			break;
		}
	}
	
	public int getScrollCount() { return m_nScrollCount; }
	public void resetScrollCount() { m_nScrollCount = 0; }
	public int getScrollLimit() { return m_nScrollLimit; }
	

	// -- Draw Functions ---------------------------------------------------------------------
	public void drawText(GameInfo info) {
		// Repeats the stored placement with the correction added, angle 0 and no flip.
		drawText(info, m_fX+m_fCorrectionX, m_fY, m_nAlign, 0, m_fTrans, false);
	}
	public void drawText(GameInfo info, float x, float y, int align, float angle, float trans, boolean flip) {
		if(mTex != null) {
			// Set before any early return, so text clipped off screen still counts as drawn and
			// end() keeps it cached.
			setLastDraw(true);
			
			int nClipX1 = 0, nClipX2 = 0, nClipY1 = 0, nClipY2 = 0;
			// Pivot at the texture centre, passed unchanged to the Texture draw calls for
			// rotation.
			int nCenterX = -(m_nTextWidth / 2), nCenterY = -(m_nTextHeight / 2);
						
			// Example: width 201, x 400, CENTER gives x = 400 - 100 = 300, because integer
			// division drops the half pixel.
			switch(align) {
			case Align.LEFT:
				break;
			case Align.RIGHT:
				x -= m_nTextWidth;
				break;
			case Align.CENTER:
				x -= m_nTextWidth / 2;
				break;
			}
			
			// These exits test the aligned position without any scroll offset.
			if(m_nTextWidth + x < m_nClipX1) return;		// 스크롤 하는 텍스트가  화면 밖인 경우 표시안함
			if(x > info.ScreenX - m_nClipX2) return;			// 스크롤 하는 텍스트가  화면 밖인 경우 표시안함
			if(m_nTextHeight + y < m_nClipY1) return;		// 스크롤 텍스트 세로표시시 화면 밖으로 넘어가면 표시안함
			if(y > info.ScreenY - m_nClipY2) return;
			
			
			// Visible window between the margins: ScreenX 800 with margins 10 and 10 gives 780.
			int nXsize = (int)info.ScreenX-(m_nClipX1 + m_nClipX2);
			int nYsize = (int)info.ScreenY-(m_nClipY1 + m_nClipY2);
			
			// 가로/세로 클리핑영역 계산
			switch(m_nScrollDirection) {
			// Static text: each trim is how far the texture sticks out past a margin. With y = 5
			// and a top margin of 20, 15 rows are cut, and m_fScrollY = 15 moves the draw to y =
			// 20 so the remainder starts at the margin.
			case ScrollDirection.NONE:
				m_fScrollY = y < m_nClipY1 ? m_nClipY1 - y : 0;
				nClipY1 = (int) (y < m_nClipY1 ? m_nClipY1 - y : 0);
				nClipY2 = (int) (m_nTextHeight + y > info.ScreenY - m_nClipY2 ? 
						(m_nTextHeight + y) - (info.ScreenY - m_nClipY2) : 0);
				
				m_fScrollX = x < m_nClipX1 ? m_nClipX1 - x : 0;
				nClipX1 = (int) (x < m_nClipX1 ? m_nClipX1 - x : 0);
				nClipX2 = (int) (m_nTextWidth + x > info.ScreenX - m_nClipX2 ? 
						(m_nTextWidth + x) - (info.ScreenX - m_nClipX2) : 0);
				
				if(m_nTextHeight + y <= m_nClipY1) 
					return;
				break;
			// Unflipped, the text rests at its aligned x for m_nScrollDelay ms, then moves left by
			// m_fScrollSpeed px per call until it passes the left margin. It restarts at offset
			// nXsize and slides back at five times the speed, e.g. speed 2 moves 10 px per call.
			case ScrollDirection.HORIZONTAL:
				m_fScrollY = 0;
				nClipY1 = (int) (y < m_nClipY1 ? m_nClipY1 - y : 0);
				nClipY2 = (int) (m_nTextHeight + y > info.ScreenY - m_nClipY2 ? 
						(m_nTextHeight + y) - (info.ScreenY - m_nClipY2) : 0);

				// A speed of 0 or less holds the text at offset 0.
				if(m_fScrollSpeed > 0) {
					if(flip == false) {
						// The sentinel becomes 0, so the first pass begins at rest rather than
						// sliding in.
						if(m_fScrollX <= SCROLL_STANDBY) m_fScrollX = 0;						
						if(m_fScrollX - m_fScrollSpeed*5 > 0) {
							m_fScrollX -= m_fScrollSpeed*5;
						} else {
							if(m_lScrollTimer <= 0) {
								m_fScrollX = 0;
								if(getScrollLimit() > TextObject.SCROLL_UNLIMIT && getScrollLimit() <= getScrollCount()) {
									m_nScrollDirection = ScrollDirection.HORIZONTAL_LIMIT;
								} else {
									m_lScrollTimer = System.currentTimeMillis() + m_nScrollDelay;
								}
							} else if(m_lScrollTimer < System.currentTimeMillis()) {
								m_fScrollX -= m_fScrollSpeed;
							}
						}
						// The pass ends once the right edge passes the left margin. The count
						// rises before the listener runs, so the first call reports 1.
						if(m_nTextWidth + x + m_fScrollX < m_nClipX1) {
							m_fScrollX = nXsize;
							m_lScrollTimer = 0;
							m_nScrollCount++;
							if(onScrollFinishListener != null) {
								onScrollFinishListener.onScrollFinish(m_nScrollDirection, m_nScrollCount);
							}
						}
					} else {
						// Flipped runs mirror this: the text rests at nXsize - width, drifts right
						// until it passes the right margin, and then slides in from -width.
						if(m_fScrollX <= SCROLL_STANDBY) m_fScrollX = nXsize - m_nTextWidth;
						if(m_fScrollX + m_fScrollSpeed*5 < nXsize - m_nTextWidth) {
							m_fScrollX += m_fScrollSpeed*5;
						} else {
							if(m_lScrollTimer <= 0) {
								m_fScrollX = nXsize - m_nTextWidth;
								if(getScrollLimit() > TextObject.SCROLL_UNLIMIT && getScrollLimit() <= getScrollCount()) {
									m_nScrollDirection = ScrollDirection.HORIZONTAL_LIMIT;
								} else {
									m_lScrollTimer = System.currentTimeMillis() + m_nScrollDelay;
								}
							} else if(m_lScrollTimer < System.currentTimeMillis()) {
								m_fScrollX += m_fScrollSpeed;
							}
						}
							
						if(m_fScrollX + x > info.ScreenX - m_nClipX2) {
							m_fScrollX = -m_nTextWidth;
							m_lScrollTimer = 0;
							m_nScrollCount++;
							if(onScrollFinishListener != null) {
								onScrollFinishListener.onScrollFinish(m_nScrollDirection, m_nScrollCount);
							}
						}
					}
				} else {
					m_fScrollX = 0;
				}
				
				// Negative offsets are never added to the draw position below; they act only
				// through these trims, measured from nStartX. Unflipped, the left trim is how far
				// nStartX lies left of the left margin, and the right trim is the overflow past
				// the right margin.
				int nStartX = (int) (m_fScrollX + x);
				if(flip == false) {
					if(nStartX < 0) 
						nClipX1 = m_nClipX1 + -nStartX; 
					else if(nStartX < m_nClipX1) 
						nClipX1 = m_nClipX1 - nStartX; 
					else
						nClipX1 = 0;
					
					if(m_nTextWidth + nStartX > info.ScreenX - m_nClipX2) 
						nClipX2 = m_nTextWidth + nStartX - ((int)info.ScreenX - m_nClipX2);
					else
						nClipX2 = 0;
				} else {
					// With flip, the overflow past the right margin goes into nClipX1 and the part
					// left of the left margin goes into nClipX2, the reverse of the unflipped
					// case.
					if(m_nTextWidth + nStartX > info.ScreenX - m_nClipX2) 
						nClipX1 = m_nTextWidth + nStartX - ((int)info.ScreenX - m_nClipX2);
					else
						nClipX1 = 0;
					
					if(nStartX < m_nClipX1) {
						if(nStartX < 0) 
							nClipX2 = -nStartX + m_nClipX1;
						else if(nStartX < m_nClipX1) 
							nClipX2 = m_nClipX1 - nStartX; 
						else
							nClipX2 = 0;
					} else {
						nClipX2 = 0;
					}
				}
				break;
			// Vertical scrolling moves upward with the same rest-and-delay cycle. The approach
			// from below runs at twice the speed, and after the text passes the top margin it
			// restarts at offset nYsize.
			case ScrollDirection.VERTICAL:
				if(m_fScrollSpeed > 0) {
					if(m_fScrollY <= SCROLL_STANDBY) m_fScrollY = 0;
					if(m_fScrollY - m_fScrollSpeed*2 > 0) {
						m_fScrollY -= m_fScrollSpeed*2;
					} else {
						if(m_lScrollTimer <= 0) {
							m_fScrollY = 0;
							if(getScrollLimit() > TextObject.SCROLL_UNLIMIT && getScrollLimit() <= getScrollCount()) {
								m_nScrollDirection = ScrollDirection.VERTICAL_LIMIT;
							} else {
								m_lScrollTimer = System.currentTimeMillis() + m_nScrollDelay;
							}
						} else if(m_lScrollTimer < System.currentTimeMillis()) {
							m_fScrollY -= m_fScrollSpeed;
						}
					}
					if(m_nTextHeight + y + m_fScrollY < m_nClipY1) {
						m_fScrollY = nYsize;
						m_lScrollTimer = 0;
						m_nScrollCount++;
						if(onScrollFinishListener != null) {
							onScrollFinishListener.onScrollFinish(m_nScrollDirection, m_nScrollCount);
						}
					}
				} else {
					m_fScrollY = 0;
				}
				
				// The top trim is how far nStartY lies above the top margin, and the bottom trim
				// is the overflow past the bottom margin.
				int nStartY = (int) (m_fScrollY + y);
				if(nStartY < 0) 
					nClipY1 = m_nClipY1 + -nStartY; 
				else if(nStartY < m_nClipY1) 
					nClipY1 = m_nClipY1 - nStartY; 
				else
					nClipY1 = 0;
				
				if(m_nTextHeight + nStartY > info.ScreenY - m_nClipY2) 
					nClipY2 = (int) (m_nTextHeight + nStartY - (info.ScreenY - m_nClipY2));
				else
					nClipY2 = 0;
				
				// Horizontal placement in vertical mode: flip right-aligns the text in the window
				// when it is narrower than the window, otherwise it stays left.
				if(flip)
					m_fScrollX = nXsize > m_nTextWidth ? nXsize - m_nTextWidth : 0;
				else
					m_fScrollX = 0;
				nClipX1 = (int) (x < m_nClipX1 ? m_nClipX1 - x : 0);
				nClipX2 = (int) (m_nTextWidth + x > info.ScreenX - m_nClipX2 ? 
						(m_nTextWidth + x) - (info.ScreenX - m_nClipX2) : 0);
				break;
			}
			

			// The opacity scales RGB and alpha alike, so trans 0.5 halves all four channels.
			mGL.glColor4f(trans, trans, trans, trans);
			
			if(flip) {
				// The source rectangle starts at (nClipX1, nClipY1) and is the texture size minus
				// both trims; only positive offsets move the draw position.
				mTex.DrawTextureFlip(mGL, 
						x + (m_fScrollX > 0 ? m_fScrollX : 0), y + (m_fScrollY > 0 ? m_fScrollY : 0), 
						nClipX1, nClipY1, 
						m_nTextWidth - (nClipX1 + nClipX2), m_nTextHeight - (nClipY1 + nClipY2), 
						nCenterX, nCenterY, 
						angle, 
						1, 1);
			} else {
				mTex.DrawTexture(mGL, 
						x + (m_fScrollX > 0 ? m_fScrollX : 0), y + (m_fScrollY > 0 ? m_fScrollY : 0), 
						nClipX1, nClipY1, 
						m_nTextWidth - (nClipX1 + nClipX2), m_nTextHeight - (nClipY1 + nClipY2), 
						nCenterX, nCenterY, 
						angle, 
						1, 1);
			}
		}
	}
	
	/**
	 * Called at the end of each scroll pass with the direction state at that moment and the
	 * running pass count, which starts at 1.
	 */
	public interface OnScrollFinishListener {
		public void onScrollFinish(int direction, int cnt);
	}
	
	public void setOnScrollFinishListener(OnScrollFinishListener listener) {
		onScrollFinishListener = listener;
	}
	
	/**
	 * Public, and the same field the setter writes; null means no callback.
	 */
	public OnScrollFinishListener onScrollFinishListener = null;

	/**
	 * Returns null for blank text. Otherwise it lays out the lines, sets the height, draws an
	 * optional shadow and the text, and measures the width actually used.
	 */
	private Bitmap create(int w, int h, 
			Typeface tf,
			float fontsize, int linespace,
			int color, String text, boolean shadow) {
		if(text != null && text.trim().length() > 0) {
			Paint mPaint = new Paint();
			mPaint.setAntiAlias(true);
			
			mPaint.setTextSize(fontsize);
			mPaint.setColor(color);
			
			if(tf != null) mPaint.setTypeface(tf);
			
			List<String> mStrList = new ArrayList<String>();
			// breakText gives how many characters fit in w. The loop ends when it returns 0, which
			// happens once the remainder is empty.
			if(w > 0) {
				int nEnd;
				String strText = new String(text);
				do{
					nEnd = mPaint.breakText(strText, true, w, null);
					if(nEnd > 0) {
						for(int i=0; i<nEnd; i++) {
							if(strText.charAt(i) == '\n') {
								// The newline is kept in this line so the remainder starts after
								// it. For example "AB\nCD" yields "AB" and leaves "CD".
								nEnd = i + 1; 
								break;
							}
						}
						
						// Newlines become spaces before the trim, and underscores become spaces
						// only after it, so "_Hi_" keeps its padding as " Hi ".
						mStrList.add(strText.substring(0, nEnd).replace('\n', ' ').trim().replace('_', ' '));
						strText = strText.substring(nEnd);
					}
					if(m_bFlagLog) Log.i(DEBUG_TAG, "Lines : " +  mStrList.size() + ", nEnd : " + nEnd);
				}while(nEnd > 0);
				
				// Auto height is (int)(fontsize+linespace+2) per line plus 5. For example, size
				// 20, spacing 4 and 3 lines give 26*3+5 = 83.
				if(h > 0)
					m_nTextHeight = h;
				else
					m_nTextHeight = (int) (fontsize+linespace+2) * mStrList.size() + 5;
			} else {
				mStrList.add(text);
				try{
					// Single-line width is estimated as the EUC-KR byte count times the font size,
					// so a 2-byte "AB" at size 20 gets 40 px.
					w = (int) (text.getBytes("EUC-KR").length * fontsize);
					if(h > 0)
						m_nTextHeight = h;
					else
						m_nTextHeight = (int) fontsize + 5;
				} catch(UnsupportedEncodingException e) {; }
			}
			// The shadow adds twice its step to the height, which is 6 px with the default step of
			// 3.
			if(shadow) m_nTextHeight = m_nTextHeight + SHADOW_STEP*2;
			
			Bitmap mFontBitmap = Bitmap.createBitmap(w, m_nTextHeight, Bitmap.Config.ARGB_8888);
			
			Canvas mFontCanvas = new Canvas(mFontBitmap);
			if(m_bFlagLog) {
				mPaint.setColor(Color.RED);
				mFontCanvas.drawPaint(mPaint);
				mPaint.setColor(color);
			}
			
			// First baseline: the block is centred vertically, but the baseline is kept at least
			// fontsize down so the first line stays inside the bitmap. For height 83, size 20,
			// spacing 4 and 3 lines, (83-64-4)/2 = 7.5 gives baselines at 27.5, 51.5 and 75.5.
			float fStartY = (fontsize + ((m_nTextHeight - ((fontsize * mStrList.size()) + linespace) - linespace) / 2));
			if(fStartY < fontsize) fStartY = fontsize;
			// The shadow is drawn first, offset by the step on both axes, so the main text paints
			// over it.
			if(shadow) {
				mPaint.setColor(SHADOW_COLOR);
				for(int i=0; i<mStrList.size(); i++) {
					mFontCanvas.drawText(mStrList.get(i),
							SHADOW_STEP, (fStartY + (i*(fontsize+linespace))) + SHADOW_STEP,	// x, y
							mPaint);
				}
				mPaint.setColor(color);
			}
			
			for(int i=0; i<mStrList.size(); i++) {
				mFontCanvas.drawText(mStrList.get(i),
						 0, (fStartY + (i*(fontsize+linespace))),
						mPaint);
			}
			
			// Measure the width actually covered by drawn pixels.
			m_nTextWidth = 0;
        	// Every pixel is read once, and the width is the rightmost non-transparent column plus
        	// 1: the last pixel at x = 119 gives 120, and a blank bitmap gives 0. The bitmap
        	// itself keeps width w, but drawText aligns and clips with this value.
        	for(int y=0; y<mFontBitmap.getHeight(); y++) {
        		for(int x=0; x<mFontBitmap.getWidth(); x++) {
        			if(mFontBitmap.getPixel(x, y) != 0 && x+1 > m_nTextWidth) {
        				m_nTextWidth = x+1;
        			}
        		}
        	}
        	
        	return mFontBitmap;
		}
		
		return null;
	}
}
