/*
 * Extends GameObject into a touchable, drawable button with two separate input paths. CheckButton
 * keeps a numeric click code per button type: 100 idle, 102 held, 101 released inside, 103 toggled
 * on. checkClick, setTouch, setClick and clickEffect instead step m_nStatus, and two static fields
 * let only one button claim a touch. DrawSprite(GL10, ...) draws by type: gauge types 5 to 9
 * trimmed by energy, drag-scrolled lists 10 and 11, and buttons linked to a target region; it then
 * draws up to five text labels. directUpdate advances the timed shrink and fade effects before
 * each put or draw.
 */
package bradeto.engine.lib;

import javax.microedition.khronos.opengles.GL10;

//=============================================================================
//ButtonObject
//-----------------------------------------------------------------------------
//버튼 객체 클래스
//=============================================================================
public class ButtonObject extends GameObject
{
	protected static final String DEBUG_TAG = "*** ButtonObject ***";

	public static final int MENU_EFFECT_DELAY = 50; // 메뉴 버튼 비트맵 이펙트 딜레이
	public static final int MENU_EFFECT_COUNT = 1; // 메뉴 버튼 비트맵 이펙트 갯수
	/**
	 * Number of text label slots; SetText ignores any index outside 0 to TEXT_MAX - 1.
	 */
	private static final int TEXT_MAX = 5;
	/**
	 * Lower bound for x while a type 11 list scrolls; x is clamped to the range lx to ox.
	 */
	public float lx = 0; // 가로 리스트 스크롤 마지막 좌표
	/**
	 * Lower bound for y while a type 10 list scrolls; y is clamped to the range ly to oy.
	 */
	public float ly = 0; // 세로 리스트 스크롤 마지막 좌표

	/**
	 * Values for direct; checkClick and checkClickRotation accept input only while direct <=
	 * NONE_ACTION, so a running SMALLER, FADE_IN or FADE_OUT effect blocks input.
	 */
	public class ButtonDirect
	{
		public static final int NONE_ACTION    = 20;
		public static final int SMALLER        = 21;
		public static final int FADE_IN        = 22;
		public static final int FADE_OUT       = 23;
	}
	/**
	 * Values for m_nStatus; clickEffect keeps incrementing past CLICK, so values above 2 also
	 * occur.
	 */
	public class ButtonStatus
	{
		public static final int NONE  = 0;
		public static final int TOUCH = 1;
		public static final int CLICK = 2;
	}
	/**
	 * State code for CheckButton; SetButton and ResetButton return it to 100.
	 */
	public int click;
	public int number;       // 아이템 리스트 번호
	/**
	 * Amount taken off speed on each draw of a type 10 or 11 list; with the default 0, a nonzero
	 * speed keeps moving the list until a clamp is reached.
	 */
	public float gravity;    // 중력
	/**
	 * Container button: touches count only inside its mx1..my2 region, and DrawSprite places and
	 * clips this button against it.
	 */
	public ButtonObject target = null; // 연결 대상
	public ButtonObject radio_target = null; // 라디오 버튼 연결 대상
	
	/**
	 * For a linked button, the offset from target set by SetLinkTo; for list types 10 and 11, the
	 * position where the current drag started, to which MoveX or MoveY is added.
	 */
	private float mx = 0; // 연결 대상 가로
	private float my = 0; // 연결 대상 세로

	/**
	 * Slots stay null until SetText fills them, and DrawSprite skips null slots.
	 */
	private ButtonText[] mTextList = new ButtonText[TEXT_MAX];
	class ButtonText
	{
		String mText = "";
		float  x     = 0;
		float  y     = 0;
		float  size  = 0;
		float  red   = 1.0f;
		float  green = 1.0f;
		float  blue  = 1.0f;
	}

	// 버튼 객체 대기 메소드
	public ButtonObject()
	{
		Init();
	}
	// 버튼 객체 메소드 (스프라이트, 가로, 세로, 모션 인덱스)
	public ButtonObject(Sprite s_ptn, float s_x, float s_y, int motion)
	{
		SetButton(s_ptn, 0, 0, s_x, s_y, motion);
	}
	public ButtonObject(Sprite s_ptn, int motion)
	{
		SetButton(s_ptn, 0, 0, 0, 0, motion);
	}
	// 버튼 객체 메소드 (스프라이트, 타입, 레이어, 가로, 세로, 모션 인덱스)
	public ButtonObject(Sprite s_ptn, int s_type, int s_layer, float s_x, float s_y, int motion)
	{
		SetButton(s_ptn, s_type, s_layer, s_x, s_y, motion);
	}
	// 버튼 객체 설정 메소드 (스프라이트, 가로, 세로, 모션 인덱스)
	public void SetButton(Sprite s_pat, float s_x, float s_y, int s_motion)
	{
		SetButton(s_pat, 0, 0, s_x, s_y, s_motion);
	}
	// 버튼 객체 설정 메소드 (스프라이트, 타입, 레이어, 가로, 세로, 모션 인덱스)
	public void SetButton(Sprite s_pat, int s_type, int s_layer, float s_x, float s_y, int s_motion)
	{
		Init();
		pattern = s_pat;
		type    = s_type;
		layer   = s_layer;
		motion  = s_motion;
		frame   = 0;
		x       = s_x;
		y       = s_y;
		// ox and oy keep the starting position; for list types they are the upper clamp of
		// scrolling.
		ox      = s_x;
		oy      = s_y;
		mx      = s_x;
		my      = s_y;
		timer   = System.currentTimeMillis();
		click   = 100;
		gravity = 0;
		number  = 0;
		for(int i = 0; i < mTextList.length; i++)
		{
			mTextList[i] = null;
		}
		scroll = false;
		// A negative motion leaves the frame count unchanged; that count decides whether pressing
		// shows frame 1 or zooms the sprite.
		if(pattern != null && motion >= 0)
		{
			this.setFrameCount(pattern.Count[motion]);
		}
	}
	// 버튼 시간 리셋 메소드
	@Override
	public void ResetTimer()
	{
		timer = System.currentTimeMillis();
	}
	// 버튼 상태 체크 메소드 (게임 정보, 클릭 상태, 클릭 가로, 클릭 세로)
	public void CheckButton(GameInfo info, boolean push, float px, float py)
	{
		// ListFlag is set by a list drag in DrawSprite, and it turns off every CheckButton type
		// while it stays set.
		if(info.ListFlag == false)
		{
			// Type 2 is a press-release button: a press inside sets 102 and frame 1, and a release
			// inside gives 101 while a release outside gives 100. It sets info.ClickButton but
			// does not check it before starting.
			if(type == 2)
			{
				if(click == 100 && push)
				{
					// && binds tighter than ||, so the press passes when there is no target or the
					// point lies inside the target's region.
					if(target == null || px >= target.mx1 && py >= target.my1 && px <= target.mx2 && py <= target.my2)
					{
						if(px >= x1 && py >= y1 && px <= x2 && py <= y2)
						{
							info.ClickButton = true;
							click = 102;
							if(pattern.Count[motion] > 1)
							{
								frame = 1;
							}
						}
					}
				}
				else if(click == 102 && !push)
				{
					frame = 0;
					if(px >= x1 && py >= y1 && px <= x2 && py <= y2)
					{
						click = 101;
					}
					else
					{
						click = 100;
					}
					info.ClickButton = false;
				}
			}
			else if(type == 1)
			{
				if(push)
				{
					if(target == null || px >= target.mx1 && py >= target.my1 && px <= target.mx2 && py <= target.my2)
					{
						if(!info.ClickButton)
						{
							if(px >= x1 && py >= y1 && px <= x2 && py <= y2)
							{
								click = 102;
								info.ClickButton = true;
							}
						}
					}
				}
				else if(click == 102)
				{
					frame = (frame != 0)? 0: 1;
					if(frame == 1)
					{
						click = 103;
					}
					else
					{
						click = 100;
					}
					info.ClickButton = false;
				}
			}
			else if(type == 3)
			{
				if(push)
				{
					if(target == null || px >= target.mx1 && py >= target.my1 && px <= target.mx2 && py <= target.my2)
					{
						if(px >= x1 && py >= y1 && px <= x2 && py <= y2)
						{
							click = 102;
							if(pattern.Count[motion] > 1)
							{
								frame = 1;
							}
						}
					}
				}
				else if(click == 102)
				{
					click = 100;
					frame = 0;
				}
			}
			else if(type == 4)
			{
				if(click == 100 && push)
				{
					if(target == null || px >= target.mx1 && py >= target.my1 && px <= target.mx2 && py <= target.my2)
					{
						if(!info.ClickButton)
						{
							if(px >= x1 && py >= y1 && px <= x2 && py <= y2)
							{
								info.ClickButton = true;
								click = 102;
							}
						}
					}
				}
				else if(click == 102 && !push)
				{
					if(px >= x1 && py >= y1 && px <= x2 && py <= y2)
					{
						click = 101;
						radio_target.frame = 0;
						frame = 1;
					}
					else
					{
						click = 100;
					}
					info.ClickButton = false;
				}
			}
		}
	}
	// 버튼 레이어 상태 체크 메소드 (게임 정보, 레이어 번호, 클릭 상태, 클릭 가로, 클릭 세로)
	public void CheckLayerButton(GameInfo info, int s_layer, boolean push, float px, float py)
	{
		// Only buttons on the given layer react to the touch.
		if(layer == s_layer)
		{
			CheckButton(info, push, px, py);
		}
	}
	// 버튼 리셋 메소드
	public void ResetButton()
	{
		click  = 100;
		frame  = 0;
		trans  = 1;
		delay  = 0;
	}
	// 연결 대상 지정 메소드 (연결 대상 버튼)
	public void SetLinkTo(ButtonObject tar)
	{
		// The offset is captured once; from then on DrawSprite recomputes this position each draw
		// as target.x + mx.
		mx = x - tar.x;
		my = y - tar.y;
		target = tar;
	}
	// 오프셋 번호 반환 메소드 (연결 대상이 있으면 대상의 번호)
	public int GetOffset()
	{
		return (target == null)? number: target.number;
	}
	// 텍스트 추가 메소드
	public void SetText(int index, float x, float y, float r, float g, float b, float size, String text)
	{
		// An existing slot is overwritten in place; a null slot is created on first use.
		if(index >= 0 && index < mTextList.length)
		{
			if(mTextList[index] == null)
			{
				mTextList[index] = new ButtonText();
			}
			mTextList[index].x = x;
			mTextList[index].y = y;
			mTextList[index].size = size;
			mTextList[index].mText = text;
			mTextList[index].red = r;
			mTextList[index].green = g;
			mTextList[index].blue = b;
		}
	}
	// 버튼 객체 출력 메소드 (GL, 게임 정보, 레이어 번호, 폰트 데이터)
	public void DrawSprite(GL10 gl, GameInfo info, int layernum, Font font)
	{
		if(pattern != null)
		{
			float size;
			// Gauge types trim the drawn image by width * (1 - energy/100). Types 5 and 7 trim the
			// right side, 6 the left, 8 the top and 9 the bottom, following the left, top, right,
			// bottom clip order of the list calls. Example: x1=0 and x2=99 give width 100; energy
			// 40 gives size 60, so 40 pixels stay visible.
			if(type == 5 || type == 7)
			{
				PutSprite(info);
				size = (x2 - x1 + 1)* (1 - energy / 100.0f);
				if(show == true)
				{
					pattern.PutAniRealClip(info, (int)x, (int)y, motion, (int)frame, 0, 0, (int)size, 0);
				}
			}
			else if(type == 6)
			{
				PutSprite(info);
				size = (x2 - x1 + 1)* (1 - energy / 100.0f);
				if(show == true)
				{
					pattern.PutAniRealClip(info, (int)x, (int)y, motion, (int)frame, (int)(size), 0, 0, 0);
				}
			}
			else if(type == 8)
			{
				PutSprite(info);
				size = (y2 - y1 + 1)*(1 - energy / 100.0f);
				if(show == true)
				{
					pattern.PutAniRealClip(info, (int)x, (int)y, motion, (int)frame, 0, (int)size, 0, 0);
				}
			}
			else if(type == 9)
			{
				PutSprite(info);
				size = (y2 - y1 + 1)*(1 - energy / 100.0f);
				if(show == true)
				{
					pattern.PutAniRealClip(info, (int)x, (int)y, motion, (int)frame, 0, 0, 0, (int)size);
				}
			}
			else if(type == 10)
			{
				// Vertical list: only on the active layer, a drag that began inside the region
				// moves y to my + MoveY and stops inertia. With no movement, my follows y so the
				// next drag starts from the current spot.
				if(layer == layernum)
				{
					if(info.FirstX >= mx1 && info.FirstY >= my1 && info.FirstX <= mx2 && info.FirstY <= my2)
					{
						if(info.MoveY != 0)
						{
							y = my + info.MoveY;
							speed = 0;
							info.ListFlag = true;
						}
						else
						{
							my = y;
						}
					}
					// Inertia: y moves by speed/100 each draw, and gravity pulls speed toward 0
					// without crossing it. Example: speed -500 and gravity 100 move y by -5, -4,
					// -3, -2 and -1, then stop.
					if(this.speed < 0)
					{
						this.y += this.speed / 100;
						this.speed += gravity;
						if(this.speed > 0)
						{
							this.speed = 0;
						}
					}
					if(this.speed > 0)
					{
						this.y += this.speed / 100;
						this.speed -= gravity;
						if(this.speed < 0)
						{
							this.speed = 0;
						}
					}
					// If ly were above oy, the second clamp wins and y ends at ly.
					if(this.y > this.oy)
					{
						this.y = this.oy;
					}
					if(this.y < this.ly)
					{
						this.y = this.ly;
					}
				}
				PutSprite(info);
				// The list is drawn only when its box overlaps the region, and the parts outside
				// are clipped. Example: mx1=100 and x1=80 clip 20 from the left. The return also
				// skips the text labels.
				if(x2 >= mx1 && y2 >= my1 && x1 <= mx2 && y1 <= my2)
				{
					if(show == true)
					{
						pattern.PutAniRealClip(info, (int)x, (int)y, motion, (int)frame, scalex, scaley,
								angle, trans, effect, fade, false, Math.max(0,mx1-x1), Math.max(0,my1-y1),
								Math.max(0,x2-mx2), Math.max(0,y2-my2));
					}
				}
				else
				{
					return;
				}
			}
			else if(type == 11)
			{
				// Horizontal counterpart of type 10, using MoveX, mx, ox and lx.
				if(layer == layernum)
				{
					if(info.FirstX >= mx1 && info.FirstY >= my1 && info.FirstX <= mx2 && info.FirstY <= my2)
					{
						if(info.MoveX != 0)
						{
							x = mx + info.MoveX;
							speed = 0;
							info.ListFlag = true;
						}
						else
						{
							mx = x;
						}
					}
					if(this.speed < 0)
					{
						this.x += this.speed / 100;
						this.speed += gravity;
						if(this.speed > 0)
						{
							this.speed = 0;
						}
					}
					if(this.speed > 0)
					{
						this.x += this.speed / 100;
						this.speed -= gravity;
						if(this.speed < 0)
						{
							this.speed = 0;
						}
					}
					if(this.x > this.ox)
					{
						this.x = this.ox;
					}
					if(this.x < this.lx)
					{
						this.x = this.lx;
					}
				}
				PutSprite(info);
				if(x2 >= mx1 && y2 >= my1 && x1 <= mx2 && y1 <= my2)
				{
					if(show == true)
					{
						pattern.PutAniRealClip(info, (int)x, (int)y, motion, (int)frame, scalex, scaley,
								angle, trans, effect, fade, false, Math.max(0,mx1-x1), Math.max(0,my1-y1),
								Math.max(0,x2-mx2), Math.max(0,y2-my2));
					}
				}
				else
				{
					return;
				}
			}
			else if(target != null)
			{
				// A linked button follows its target each draw and is clipped to the target's
				// region the same way as the list types.
				this.x = target.x + mx;
				this.y = target.y + my;
				PutSprite(info);
				if(x2 >= target.mx1 && y2 >= target.my1 && x1 <= target.mx2 && y1 <= target.my2)
				{
					if(show == true)
					{
						pattern.PutAniRealClip(info, (int)x, (int)y, motion, (int)frame, scalex, scaley,
								angle, trans, effect, fade, false, Math.max(0,target.mx1-x1),
								Math.max(0,target.my1-y1), Math.max(0,x2-target.mx2), Math.max(0,y2-target.my2));
					}
				}
				else
				{
					return;
				}
			}
			else
			{
				PutSprite(info);

				if(show == true)
				{
					pattern.PutAni(info, (int)x, (int)y, motion, (int)frame, scalex, scaley, angle, trans,
						effect, fade, scroll, false);
				}
			}

			// The off-screen tests use the button's bounds, not the label's, so every label is
			// drawn or the loop returns on the first one.
			if(font != null && show)
			{
				for(int i = 0; i < mTextList.length; i++)
				{
					if(mTextList[i] != null && mTextList[i].mText.length() > 0)
					{
						if(scroll)
						{
							// In scroll mode the bounds are shifted by info.ScrollX and
							// info.ScrollY before comparing them with the screen size.
							if(this.x2 - info.ScrollX < 0 || this.y2 - info.ScrollY  < 0)
							{
								return;
							}
							if(this.x1 - info.ScrollX < info.ScreenX && this.y1 - info.ScrollY  < info.ScreenY)
							{
								font.DrawFontOnButton(gl, info, this, mTextList[i].x - info.ScrollX,
										mTextList[i].y - info.ScrollY, mTextList[i].red, mTextList[i].green,
										mTextList[i].blue, mTextList[i].size, mTextList[i].mText);
							}
							else
							{
								return;
							}
						}
						else
						{
							if(this.x2 < 0 || this.y2 < 0)
							{
								return;
							}
							if(this.x1 < info.ScreenX && this.y1 < info.ScreenY)
							{
								font.DrawFontOnButton(gl, info, this, mTextList[i].x, mTextList[i].y,
										mTextList[i].red, mTextList[i].green, mTextList[i].blue,
										mTextList[i].size, mTextList[i].mText);
							}
							else
							{
								return;
							}
						}
					}
				}
			}
		}
	}

//=============================================================================
// MyButtonObject
//-----------------------------------------------------------------------------
// 터치 버튼 객체 모듈
//=============================================================================

	private int m_nFrameCount = 0;
	/**
	 * Set through setTouch and setClick; clickEffect then increments it as effect steps finish.
	 */
	private int m_nStatus     = 0;

	/**
	 * Shared by every button: marks that a touch-down pass has begun, so only the first checkClick
	 * call of a new press clears mBtnClickFirst.
	 */
	private static boolean m_bIsTouchFound    = false;  // 터치 다운 처리 여부
	/**
	 * Button that claimed the current touch; other buttons under the finger are ignored until it
	 * is released.
	 */
	private static ButtonObject mBtnClickFirst = null;   // 최초 터치된 버튼

	/**
	 * Makes the next touch-down call of checkClick clear any earlier claim.
	 */
	public static void resetTouchButtonFound() {
		m_bIsTouchFound = false;
	}
	
	/**
	 * Reports whether some button holds the claim, not the value of m_bIsTouchFound.
	 */
	public static boolean isTouchButtonFound() {
		return mBtnClickFirst != null ? true : false;
	}
	
	public int getFrameCount() {
		return m_nFrameCount;
	}

	public void setFrameCount(int nCount) {
		m_nFrameCount = nCount;
	}

	/**
	 * A negative value keeps the old frame count.
	 */
	public void setMotion(int value, int frame) {
		SetObject(pattern, 0, 0, x, y, value, frame);
		scroll = false;
		if(value >= 0) {
			this.setFrameCount(pattern.Count[value]);
		}
	}
	
	public boolean checkClick(GameInfo info, boolean bTouch, float fx, float fy) {
		return checkClick(info, bTouch, fx, fy, 0);
	}
	
	/**
	 * With nRange > 0, the hit test is a circle around the integer centre of the box; for example,
	 * x1=10 and x2=51 give centre x 30. Otherwise CheckPos tests the point.
	 */
	public boolean checkClick(GameInfo info, boolean bTouch, float fx, float fy, int nRange) {
		boolean bReturn = false;

		// Input is blocked while dead, while an effect runs, and until atimer, which setClick sets
		// 500 ms ahead.
		if(this.direct <= ButtonDirect.NONE_ACTION && ! this.dead) {
			if(this.atimer <= System.currentTimeMillis()) {
				if(bTouch) {
					if(!m_bIsTouchFound) mBtnClickFirst = null;
					boolean bIsCrash = false;
					if(nRange > 0) {
						int nX = x1 + ((x2 - x1) / 2);
						int nY = y1 + ((y2 - y1) / 2);
						if(info.GetDistance(nX, nY, fx, fy) <= nRange) {
							bIsCrash = true;
						}
					}
					else {
						bIsCrash = this.CheckPos((int)fx, (int)fy);
					}
					
					// 스크린 터치 다운 (이미지 범위안에 있는지 체크)
					if(bIsCrash) {
						// The first button hit claims the touch; the same button keeps it on later
						// frames while the finger is held.
						if(mBtnClickFirst == null || mBtnClickFirst.equals(this)) {
							mBtnClickFirst = this;
							
							this.setTouch(info, true);
						}
						else {
							// Another button owns the touch, so this one returns false and leaves
							// its state as it is.
							return bReturn;
						}
					}
					else {
						this.setTouch(info, false);
					}
					m_bIsTouchFound = true;
				}
				else {
					boolean bIsCrash = false;
					if(nRange > 0) {
						int nX = x1 + ((x2 - x1) / 2);
						int nY = y1 + ((y2 - y1) / 2);
						if(info.GetDistance(nX, nY, fx, fy) <= nRange) {
							bIsCrash = true;
						}
					}
					else {
						bIsCrash = this.CheckPos((int)fx, (int)fy);
					}
					
					// 스크린 터치 업 (최초 터치된 오브젝트와 같은지 확인 후 이벤트 처리)
					if(bIsCrash) {
						this.setTouch(info, false);
						if(mBtnClickFirst!= null && mBtnClickFirst.equals(this)) {
							this.setClick(true, 50);
							mBtnClickFirst = null;
							return true;
						}
					}
					else {
						this.setTouch(info, false);
					}
					
					// After a release that no button claimed, the flag is cleared, so the next
					// press starts a fresh claim.
					m_bIsTouchFound = false;
				}
			}
		}
		return bReturn;
	}
	
	/**
	 * Hit-tests the button as if turned 90 degrees about (x, y), without the shared claim.
	 * Example: x=100, y=50, box 80..140 by 40..60 gives the area 90..110 by 30..90; edges are
	 * excluded because the tests are strict.
	 */
	public boolean checkClickRotation(boolean bTouch, float fx, float fy)
	{
		boolean bReturn = false;
		
		if(this.direct <= ButtonDirect.NONE_ACTION && ! this.dead) {
			if(this.atimer <= System.currentTimeMillis()) {
				// 회전된 버튼의 터치 영역
				float x1 = this.x - (this.y - this.y1);
				float x2 = this.x + (this.y2 - this.y);
				float y1 = this.y - (this.x - this.x1);
				float y2 = this.y + (this.x2 - this.x);
				if(bTouch) {
					if(fx > x1 && fx < x2 && fy > y1 && fy < y2) {
						if(this.getFrameCount() > 1) {
							frame = 1;
						}
					}
					else {
						m_nStatus = ButtonStatus.NONE;
						frame = 0;
					}
				}
				else {
					if(fx > x1 && fx < x2 && fy > y1 && fy < y2) {
						frame = 0;
						this.setClick(true, 50);
						bReturn = true;
					}
					else {
						m_nStatus = ButtonStatus.NONE;
						frame = 0;
					}
				}
			}
		}
		return bReturn;
	}

	public boolean isTouch() {
		return (this.m_nStatus == ButtonStatus.TOUCH ? true : false);
	}

	/**
	 * Multi-frame sprites show frame 1 when pressed; single-frame sprites shrink to 0.9 instead,
	 * but only when info is given.
	 */
	public void setTouch(GameInfo info, boolean bTouch) {
		if(bTouch) {
			// 터치 상태
			if(this.getFrameCount() > 1) {
				frame = 1;
			}
			else if(info != null) {
				this.SetZoom(info, 0.9f, 0.9f);
			}
			m_nStatus = ButtonStatus.TOUCH;
		}
		else {
			// 터치 취소
			if(this.getFrameCount() > 1) {
				frame = 0;
			}
			else if(info != null) {
				this.SetZoom(info, 1.0f, 1.0f);
			}
			m_nStatus = ButtonStatus.NONE;
		}
	}

	public boolean isClick() {
		return (this.m_nStatus == ButtonStatus.CLICK ? true : false);
	}

	/**
	 * Ignored during the lockout; timer holds back the first clickEffect step by nDelay, and
	 * atimer blocks input for 500 ms.
	 */
	public void setClick(boolean bClick, int nDelay) {
		if(bClick) {
			// 클릭 상태
			if(this.atimer <= System.currentTimeMillis()) {
				m_nStatus = ButtonStatus.CLICK;

				// 클릭 지연시간
				this.timer  = System.currentTimeMillis() + nDelay;
				this.atimer = System.currentTimeMillis() + 500;
			}
		}
		else {
			// 클릭 취소 (대기 상태)
			m_nStatus = ButtonStatus.NONE;
		}
	}

	/**
	 * Called each frame after a click. A multi-frame sprite flashes frame 1 then frame 0, nDelay
	 * ms apart, and m_nStatus rises by one on each return to 0; for example, one flash moves CLICK
	 * (2) to 3. A single-frame sprite rises on every call.
	 */
	public int clickEffect(int nDelay) {
		// 버튼 터치 이펙트
		if(this.getFrameCount() > 1) {
			if(this.timer < System.currentTimeMillis()) {
				if(frame == 0) {
					frame = 1;
					this.timer = System.currentTimeMillis() + nDelay;
				}
				else {
					frame = 0;
					m_nStatus++;
					this.timer = System.currentTimeMillis() + nDelay;
				}
			}
		}
		else {
			m_nStatus++;
		}

		return m_nStatus;
	}

//=============================================================================
// MyDrawObject
//-----------------------------------------------------------------------------
// 드로우 객체 모듈
//=============================================================================

	public void reset(GameInfo info) {
		// Revives the object and sets direct to 0, which is below NONE_ACTION, so input is
		// accepted again.
		this.dead   = false;
		this.current = 0;
		this.direct  = 0;
		this.trans   = 1.0f;
		this.SetZoom(info, 1.0f, 1.0f);
	}

	@Override
	public boolean PutSprite(GameInfo info)
	{
		// 자동 스프라이트 운동 & 오브젝트 상태 변경 (이펙트)
		this.directUpdate(info);

		// The effect step runs first; a dead object is then not put and false is returned.
		return (this.dead ? false : super.PutSprite(info));

	}

	@Override
	public void DrawSprite(GameInfo info)
	{
		DrawSprite(info, 0, 0, 0, 0);
	}

	public void DrawSprite(GameInfo info, int cx1, int cy1, int cx2, int cy2)
	{
		// directUpdate runs here and in PutSprite, so an object passed through both advances its
		// effect twice in that frame.
		if(pattern != null) {
			// 자동 스프라이트 운동 & 오브젝트 상태 변경 (이펙트)
			this.directUpdate(info);
			
			// 소멸 상태면 출력 안함
			if(this.dead) {
				return;
			}
			
			// 출력 영역 설정
			this.SetClip(cx1, cy1, cx2, cy2);

			// 스프라이트 출력
			super.DrawSprite(info);
		}
	}

	// 게임 오브젝트 일부 동작 & 상태 설정하기
	private void directUpdate(GameInfo info) {
		// 오브젝트 타입별 자동 처리
		switch(this.direct)
		{
			// 작아지는 팝업
			case ButtonDirect.SMALLER:
				// Effects wait until timer passes, then step on every call. SMALLER lowers scale
				// by 0.05 and trans by 0.02 per step, so from scale 1.0 it takes about 16 steps to
				// reach 0.2 and become dead.
				if(this.timer < System.currentTimeMillis()) {
					if(scalex > 0.2f) {
						this.Zoom(info, -0.05f, -0.05f);
						this.trans -= 0.02f;
					}
					else {
						// 작아진 상태로 소멸 처리
						this.direct = ButtonDirect.NONE_ACTION;
						this.dead = true;
					}
				}
				break;

			// FADE-IN 팝업
			case ButtonDirect.FADE_IN:
				// FADE_IN revives the object and raises trans by 0.05 per step, about 20 steps
				// from 0 to 1.
				if(this.dead) this.dead = false;
				if(this.timer < System.currentTimeMillis()) {
					if(trans < 1.0f) {
						this.trans += 0.05f;
					}
					else {
						this.direct = ButtonDirect.NONE_ACTION;
					}
				}
				break;

			// FADE-OUT 팝업
			case ButtonDirect.FADE_OUT:
				// FADE_OUT lowers trans by 0.05 per step and marks the object dead once trans
				// reaches 0 or below.
				if(this.timer < System.currentTimeMillis()) {
					if(this.trans > 0.0f) {
						this.trans -= 0.05f;
					}
					else {
						// 흐릿한 상태로 소멸처리
						this.direct = ButtonDirect.NONE_ACTION;
						this.dead = true;
					}
				}
			break;
		}
	}
}
