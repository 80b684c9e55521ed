/*
 * Lays out a list of items inside a clip rectangle that scrolls along one axis, and turns touch
 * drags into movement with a tap threshold, overscroll damping, inertia and rebound. m_nStartX or
 * m_nStartY is the on-screen position of the first item. Horizontal items sit at a fixed pitch
 * from it, and vertical items at running sums of their per-item heights. setTouch moves the start
 * while a finger drags, and setScrollStep, called once per frame, keeps moving it by a decaying
 * step after release; both go through checkStartX/checkStartY, which either clamp the start or set
 * a rebound step. The item list and a parallel height list are kept the same length, and an
 * optional scroll bar object is placed and faded by drawScrollBar.
 */
package bradeto.engine.lib.support;

import android.util.Log;

import bradeto.engine.lib.GameInfo;
import bradeto.engine.lib.GameObject;
import bradeto.engine.lib.Sprite;

import java.util.ArrayList;
import java.util.List;

public abstract class ScrollList {
	protected static final String DEBUG_TAG = "*** ScrollList ***";
	/**
	 * Static, so calling setDebug on any instance switches logging for every ScrollList.
	 */
	protected static boolean m_bFlagLog = false;

	/*********Layer*******************************/
	private int m_nClipX1= 0, m_nClipY1= 0, m_nClipX2= 0, m_nClipY2= 0;
	private int m_nSpace = 0, m_nSpaceHeader = 0, m_nSpaceFooter = 0;
	/**
	 * START_X and START_Y keep the home position passed to setArea; m_nStartX and m_nStartY are
	 * the live positions, which also include the header space along the scroll axis.
	 */
	private int m_nScrollMode, START_X = 0, START_Y = 0;
	private int m_nStartX = 0, m_nStartY = 0;
	private int m_nItemWidth = 0, m_nItemHeight = 0;
	/**
	 * Zero means no limit; a positive value caps getCount and the measured list width or height.
	 */
	private int m_nScrollLimit;

	private boolean m_bIsAnimation = true;
	private boolean m_bIsShow = false;
	private boolean m_bIsTouch = false;
	private boolean m_bIsScrolling = false;
	/**
	 * Largest distance, in pixels, that one drag event may move the list.
	 */
	private static int SCROLL_STEP_MAX = 100;

	/**************付加機能*******************************/
	private GameObject mObjScrollBar;
	private int m_nScrollBarSize;
	/**
	 * Touch-down position along the scroll axis, or -1 when no finger is down; it is used for the
	 * tap threshold.
	 */
	private float m_fFirstTouch = -1;
	/**
	 * Position from the previous touch event, which each drag step is measured from.
	 */
	private float m_fTouch = -1;
	/**
	 * Pixels to move per frame. Drags and rebounds set it, setScrollStep decays it, and it is kept
	 * after release so the list coasts.
	 */
	private float m_fScrollStep = 0;

	/**************ListData*****************************/
	private List<Object> mItemList;
	/**
	 * Per-item heights, parallel to mItemList; only vertical layout reads them.
	 */
	private List<Integer> mItemHeightList;
	/**
	 * -1 means no item is selected.
	 */
	private int m_nClickIndex = -1;

	public class ScrollMode{
		public static final int NONE = 0;
		public static final int HORIZONTAL = 1;
		public static final int VERTICAL = 2;
	}

	public void setDebug(boolean sw){
		m_bFlagLog = sw;
	}
	/**
	 * A null list leaves the current list in place; a limit of zero or less is stored as 0,
	 * meaning unlimited.
	 */
	public void Init(int scrollMode,List<?> list,int limit,boolean isAnimation){
		m_nScrollMode = scrollMode;
		if(list != null){
			setList(list);
		}
		if(limit <=0)m_nScrollLimit=0;
		else m_nScrollLimit = limit;
		setAnimation(isAnimation);
	}
	public int getScrollMode(){return m_nScrollMode;}
	public boolean isAnimation(){return m_bIsAnimation;}
	public void setAnimation(boolean sw){m_bIsAnimation = sw;}
	public boolean isShow(){return m_bIsShow;}
	/**
	 * Hiding drops the touch, drag and inertia state, so a hidden list stops moving.
	 */
	public void setShow(boolean sw){
		m_bIsShow=sw;
		if(!m_bIsShow){
			m_bIsTouch = false;
			m_bIsScrolling = false;
			m_fScrollStep = 0;
		}
	}

	/**
	 * The header space from setSpace is added to the start only here, so setSpace must be called
	 * first. The item height h is stored before setList(null), so the rebuilt height list uses it;
	 * setList(null) keeps the current list, so one must already be set.
	 */
	public void setArea(int _clipX1, int _clipY1,int _clipX2,int _clipY2, int startX,int startY,int w ,int h,int space){
		m_nClipX1= _clipX1;m_nClipX2= _clipX2;m_nClipY1= _clipY1;m_nClipY2= _clipY2;
		START_X = startX;START_Y = startY;
		m_nStartX = startX;m_nStartY = startY;
		if(getScrollMode() == ScrollMode.HORIZONTAL) m_nStartX+= getSpaceHeader();
		if(getScrollMode() == ScrollMode.VERTICAL) m_nStartY+= getSpaceHeader();
		m_nItemWidth= w;m_nItemHeight = h;
		setList(null);
		m_nSpace= space;
	}
	/**
	 * Changes only the clip rectangle and leaves start positions and item sizes unchanged.
	 */
	public void setArea(int _clipX1, int _clipY1,int _clipX2,int _clipY2){
		m_nClipX1= _clipX1;m_nClipX2= _clipX2;m_nClipY1= _clipY1;m_nClipY2= _clipY2;
	}
	public void setSpace(int spaceHeader,int spaceFooter){
		m_nSpaceHeader = spaceHeader;m_nSpaceFooter = spaceFooter;
	}
	public int getSpaceHeader(){
		return m_nSpaceHeader;
	}
	public int getSpaceFooter(){
		return m_nSpaceFooter;
	}

	public int getItemWidth(){
		return m_nItemWidth;
	}
	/**
	 * Reads the frame size from the sprite; the stored item size plays no part.
	 */
	public int getItemWidth(Sprite spr,int motionID,int frameID){
		return spr.GetFrameWidth(motionID, frameID);
	}

	/**
	 * Indexes outside the height list are ignored.
	 */
	public void setItemHeight(int index,int height){
		if(index >=0 && index < mItemHeightList.size()){
			mItemHeightList.set(index, height);
		}
	}

	public int getItemHeight(){
		return getItemHeight(-1);
	}

	/**
	 * Any index outside the height list, such as the -1 used by the no-argument form, returns the
	 * default height from setArea.
	 */
	public int getItemHeight(int index){
		if(index >=0 && index < mItemHeightList.size()){
			return mItemHeightList.get(index);
		}
		return m_nItemHeight;
	}

	public int getItemHeight(Sprite spr,int motionID,int frameID){
		return spr.GetFrameHeight(motionID, frameID);
	}

	/**
	 * Offset of item index from the start: the sum of each earlier height plus space. Example:
	 * heights 50 and 60 with space 10 give 130 for index 2; index 3 has no stored height and adds
	 * only space, giving 140.
	 */
	public int getItemHeightToIndex(int index){
		int result = 0;
		for(int i=0;i<index;i++){
			if(i < mItemHeightList.size()){
				result += mItemHeightList.get(i) + getSpace();
			}else{
				result += getSpace();
			}
		}
		return result;
	}
	/**
	 * Horizontal items use a fixed pitch of width plus space. Example: start 0, middle 50, width
	 * 100, space 10 and number 2 give 270. Vertical items use the summed heights instead.
	 */
	public int getItemCenter(int start,int number,int middle){
		int result;
		if(getScrollMode()==ScrollMode.HORIZONTAL)result = start + middle +(getItemWidth()+getSpace())*number;
		else{
			int height = getItemHeightToIndex(number);
			result = start + middle +height;
		}
		return result;
	}

	/**
	 * Space goes only between items, not after the last. Example: heights 50, 60 and 70 with space
	 * 10 give 200. With a limit, limit items are counted, and missing heights add nothing.
	 */
	public int getListHeight(){
		int result = 0,num = 0;
		if(m_nScrollLimit > 0){
			num = m_nScrollLimit;
		}else{
			num = mItemList.size();
		}
		for(int i=0;i < num;i++){
			if(i < mItemHeightList.size()){
				result += mItemHeightList.get(i);
			}
			if(i < num -1){
				result += getSpace();
			}
		}
		return result;
	}

	/**
	 * Example: limit 4, width 100 and space 10 give 430. A positive limit is used as the count
	 * even when fewer items exist.
	 */
	public int getListWidth(){
		int result = 0;
		if(m_nScrollLimit > 0){
			result = m_nScrollLimit*m_nItemWidth + (m_nScrollLimit - 1)*m_nSpace;
		}else{
			result = mItemList.size()*m_nItemWidth + (mItemList.size() - 1)*m_nSpace;
		}
		return result;
	}
	public int getClipX1(){return m_nClipX1;};
	public int getClipY1(){return m_nClipY1;}
	public int getClipX2(){return m_nClipX2;}
	public int getClipY2(){return m_nClipY2;}
	/**
	 * These overloads put the axis at the image centre.
	 */
	public int getClipX1(int imgX,int imgWidth){ return getClipX1(imgX,imgWidth,imgWidth/2);}
	public int getClipY1(int imgY,int imgHeight){ return getClipY1(imgY,imgHeight,imgHeight/2);}
	public int getClipX2(int imgX,int imgWidth){ return getClipX2(imgX,imgWidth,imgWidth/2);}
	public int getClipY2(int imgY,int imgHeight){ return getClipY2(imgY,imgHeight,imgHeight/2);}
	/**
	 * Pixels to trim from the left of an image whose left edge is imgX-axisX. Example: clip 100,
	 * imgX 90, width 40 and axis 20 put the left edge at 70, giving 30. If the right edge lies
	 * left of the clip, the whole width is trimmed; if the image starts inside the clip, nothing
	 * is trimmed.
	 */
	public int getClipX1(int imgX,int imgWidth,int axisX){
		int clip = m_nClipX1-(imgX-axisX);
		if(imgWidth-axisX+imgX < m_nClipX1 )clip = imgWidth;
		else if(clip < 0)clip = 0;
		return clip;
	}
	public int getClipY1(int imgY,int imgHeight,int axisY){
		int clip = m_nClipY1-(imgY-axisY);
		if(imgHeight-axisY+imgY < m_nClipY1)clip = imgHeight;
		else if(clip < 0)clip = 0;
		return clip;
	}
	/**
	 * Treats imgX+axisX as the right edge, which matches the centred default axis. Example: clip
	 * 200, imgX 190, width 40 and axis 20 give 10 to trim. If the left edge lies past the clip,
	 * the whole width is trimmed.
	 */
	public int getClipX2(int imgX	,int imgWidth,int axisX ){
		int clip = imgX+axisX-m_nClipX2;
		if(imgX-(imgWidth-axisX) > m_nClipX2)clip = imgWidth;
		else if(clip < 0)clip = 0;
		return clip;
	}
	public int getClipY2(int imgY,int imgHeight,int axisY){
		int clip = imgY+axisY-m_nClipY2;
		if(imgY-(imgHeight-axisY) > m_nClipY2)clip = imgHeight;
		else if(clip < 0)clip = 0;
		return clip;
	}

	public int getSpace(){return m_nSpace;}

	public int getStartX(){return m_nStartX;}
	/**
	 * Truncates to int; the bounds check runs only in horizontal mode.
	 */
	public void setStartX(float x){
		m_nStartX = (int)x;
		if(getScrollMode() == ScrollMode.HORIZONTAL) checkStartX();
	}
	public void addStartX(float x){
		m_nStartX += (int)x;
		if(getScrollMode() == ScrollMode.HORIZONTAL) checkStartX();
	}
	/**
	 * With animation on and no finger down, an overscrolled start gets a rebound step of a third
	 * of the gap. Example: START_X 0, no header or footer, clipX2 480, width 1000 and startX -600
	 * give a step of 26. The gap shrinks each frame until the step falls within ±1 and becomes 0.
	 * With animation off, the start is clamped at once.
	 */
	private void checkStartX(){
		int w = this.getListWidth();
		if(m_bIsAnimation){
			if(!this.isTouch()){
				if(m_nStartX-getSpaceHeader() < START_X&&m_nStartX+w+getSpaceFooter() <m_nClipX2 ){
					m_fScrollStep =(-(w+getSpaceFooter())+m_nClipX2-m_nStartX)/3;
				}else if(m_nStartX-getSpaceHeader() > START_X){
					m_fScrollStep =(START_X-(m_nStartX-getSpaceHeader()))/3 -1;
				}
				if(m_fScrollStep <=1 && m_fScrollStep >=-1){
					m_fScrollStep = 0;
				}
			}
		}else{
			if(m_nStartX-getSpaceHeader() < START_X&&m_nStartX+w+getSpaceFooter() <m_nClipX2 ){
				m_nStartX = m_nClipX2-(w+getSpaceFooter());
			}
			if(m_nStartX-getSpaceHeader() > START_X){
				m_nStartX = START_X+getSpaceHeader();
			}
		}
	}
	public int getStartY(){return m_nStartY;}
	public void setStartY(float y){
		m_nStartY = (int)y;
		if(getScrollMode() == ScrollMode.VERTICAL) checkStartY();

	}
	public void addStartY(float y){
		m_nStartY += (int)y;
		if(getScrollMode() ==ScrollMode.VERTICAL) checkStartY();
	}
	/**
	 * Same as checkStartY's horizontal twin, plus 1 on the lower rebound. Example: START_Y 0,
	 * clipY2 800, height 1000 and startY -300 give (100)/3+1 = 34; startY 90 gives -30-1 = -31.
	 */
	private void checkStartY(){
		int h = this.getListHeight();
		if(m_bIsAnimation){
			if(!this.isTouch()){
				if(m_nStartY-getSpaceHeader() < START_Y&&m_nStartY+h+getSpaceFooter() <m_nClipY2 ){
					m_fScrollStep =(-(h+getSpaceFooter())+m_nClipY2-m_nStartY)/3+1;
				}else if(m_nStartY-getSpaceHeader() > START_Y){
					m_fScrollStep =(START_Y-(m_nStartY-getSpaceHeader()))/3 -1;
				}
				if(m_fScrollStep <=1 && m_fScrollStep >=-1){
					m_fScrollStep = 0;
				}
			}
		}else{
			if(m_nStartY-getSpaceHeader() < START_Y&&m_nStartY+h+getSpaceFooter() <m_nClipY2 ){
				m_nStartY = m_nClipY2-(h+getSpaceFooter() );
			}
			if(m_nStartY-getSpaceHeader() > START_Y){
				m_nStartY = START_Y+getSpaceHeader();
			}
		}

	}
	/**
	 * Adds half an item pitch and (index-3) pitches to the current start, then sets the start to
	 * the negation, so the bounds check runs on the result. The vertical branch uses the default
	 * item height, not per-item heights.
	 */
	public void setStartIndex(int index){
		if(getScrollMode()==ScrollMode.HORIZONTAL){
			int dx = (m_nItemWidth+m_nSpace)/2;
			int startX = m_nStartX+dx+(index-3)*(m_nItemWidth+m_nSpace);
			this.setStartX(-startX);
		}else{
			int dy = m_nItemHeight/2;
			int startY = m_nStartY+dy+(index-3)*(m_nItemHeight+m_nSpace);
			this.setStartY(-startY);
		}
	}
	public boolean isDrawArea(int listNumber){
		return isDrawArea(listNumber,0);
	}
	/**
	 * ScrollDirect is an extra offset added to the start. An item counts as drawable when its
	 * leading edge or trailing edge lies within the clip, and its extent includes the trailing
	 * space.
	 */
	public boolean isDrawArea(int listNumber,int ScrollDirect){
		boolean isDraw = false;
		if(listNumber < getCount() && listNumber >= 0){
			if(getScrollMode()==ScrollMode.VERTICAL){
					int y1 = getStartY()+ScrollDirect+getItemHeightToIndex(listNumber);
					int y2 = getStartY()+ScrollDirect+getItemHeightToIndex(listNumber+1);
					if( (y1 >= getClipY1() && y1 < getClipY2())||(y2 <=getClipY2() && y2 > getClipY1())){
						isDraw = true;
					}
			}else{
				int x1 = getStartX()+ScrollDirect+(getItemWidth()+getSpace())*listNumber;
				int x2 = getStartX()+ScrollDirect+(listNumber+1)*(getItemWidth()+getSpace());
				if( (x1 >=getClipX1() && x1 < getClipX2())||(x2 <=getClipX2() && x2 > getClipX1())){
					isDraw = true;
				}
			}
		}
		return isDraw;
	}
	/**
	 * The comparisons are strict, so points on the clip border count as outside.
	 */
	public boolean isDrawArea(float Px,float Py){
		boolean isDraw = false;
		if(Px > getClipX1() && Px < getClipX2() && Py > getClipY1() && Py < getClipY2()){
			isDraw = true;
		}
		return isDraw;
	}
	/**
	 * Repeated calls with Flag true form one gesture: the first records touch-down, the next ones
	 * wait for the tap threshold, and then each call moves the list by the distance since the
	 * previous call. Touching while scrolling shows the scroll bar for 2000 ms unless its direct
	 * is -1.
	 */
	public void setTouch(boolean Flag,float tx,float ty){
		if(Flag){
			if(mObjScrollBar != null && isScrolling()&&mObjScrollBar.direct != -1){
				mObjScrollBar.direct = 1;
				mObjScrollBar.timer = System.currentTimeMillis()+2000;
			}
			if(getScrollMode() == ScrollMode.HORIZONTAL){
				if(!m_bIsTouch){
					m_bIsTouch = true;
					m_bIsScrolling = false;
					m_fFirstTouch = tx;
				}else if(!m_bIsScrolling){
					// Dragging starts only after more than 5 pixels of movement from touch-down,
					// so a tap does not scroll.
					if(Math.abs(m_fFirstTouch - tx) > 5){
						m_bIsScrolling = true;
					}
				}else{
					// The step is halved while the list end is inside the clip or the start lies
					// past clipX1, which damps overscroll; it is then capped at ±SCROLL_STEP_MAX.
					m_fScrollStep = tx - m_fTouch;
					if(getStartX()+getListWidth() < getClipX2()){
						m_fScrollStep/=2;
					}else if(getStartX() >getClipX1()){
						m_fScrollStep/= 2;
					}
					if(m_fScrollStep >SCROLL_STEP_MAX){
						m_fScrollStep = SCROLL_STEP_MAX;
					}else if(m_fScrollStep < -SCROLL_STEP_MAX){
						m_fScrollStep = -SCROLL_STEP_MAX;
					}
					this.addStartX(m_fScrollStep);
				}
				// Updated on every event, touch-down included, so the first drag step is measured
				// from the previous event.
				m_fTouch = tx;
			}else{
				if(!m_bIsTouch){
					m_bIsTouch = true;
					m_bIsScrolling = false;
					m_fFirstTouch = ty;
				}else if(!m_bIsScrolling){
					if(Math.abs(m_fFirstTouch - ty) > 5){
						m_bIsScrolling = true;
					}
				}else{
					m_fScrollStep = ty - m_fTouch;
					if(getStartY()+getListHeight() < getClipY2()){
						m_fScrollStep/=2;
					}else if(getStartY() >getClipY1()){
						m_fScrollStep/= 2;
					}

					if(m_fScrollStep >SCROLL_STEP_MAX){
						m_fScrollStep = SCROLL_STEP_MAX;
					}else if(m_fScrollStep < -SCROLL_STEP_MAX){
						m_fScrollStep = -SCROLL_STEP_MAX;
					}
					this.addStartY(m_fScrollStep);
				}
				m_fTouch = ty;
			}
		}else{
			//離す
			m_bIsTouch = false;
			// m_fScrollStep is left as it is, so setScrollStep carries the last drag speed on as
			// inertia.
			m_bIsScrolling = false;
			m_fFirstTouch = -1;
		}
	}
	public boolean isTouch(){
		return m_bIsTouch;
	}
	public boolean isScrolling(){
		// Stays true after release while inertia or a rebound step is still running.
		return m_bIsScrolling || m_fScrollStep != 0;
	}
	/**
	 * RIGHTへのスクロール処理
	 * @param px
	 * @param speed
	 */
	public void setScrollRight(final int px,final int speed){
		// Jumps to the home position; a background thread then feeds setTouch a drag that moves
		// left from clipX2 by speed pixels every 10 ms until px pixels are covered, and then
		// releases. speed must be positive for the loop to end.
		this.setStartX(START_X);
		new Thread(new Runnable(){
			public void run(){
				for(int i = 0;i < px;i+=speed){
					// The first call is the touch-down, and movement starts once i passes the
					// 5-pixel threshold. Only tx is read in horizontal mode.
					setTouch(true,getClipX2()-i, (getClipY2()- getClipY1())/2);
						try {
						Thread.sleep(10);//10ミリ秒Sleepする
					} catch (InterruptedException e) {
					}
				}
				setTouch(false,0,0);
			}
		}).start();

	}
	/**
	 * スクロール処理(慣性)
	 */
	public void setScrollStep(){
		// Inertia applies only with no finger down: the step shrinks by a factor of 1.05 per call
		// and is applied. Example: a step of 100 reaches ±1 and snaps to 0 after about 95 calls.
		if(!isTouch() && m_fScrollStep !=0){

			if(m_bFlagLog){
				Log.i(DEBUG_TAG,"this.isTouch() : "+isTouch()+", m_fScrollStep : "+m_fScrollStep);
			}
			m_fScrollStep /= 1.05f;
			if(m_fScrollStep <=1 && m_fScrollStep >=-1){
				m_fScrollStep = 0;
			}


			if(m_bFlagLog){
				Log.i(DEBUG_TAG,"this.isTouch() : "+isTouch()+", m_fScrollStep : "+m_fScrollStep);
			}
			// addStartX/addStartY run the bounds check again, which may replace the decayed step
			// with a rebound step.
			if(getScrollMode() == ScrollMode.HORIZONTAL){
				this.addStartX(m_fScrollStep);
			}else{
				this.addStartY(m_fScrollStep);
			}
		}else {
			//移動後処理

			if(getScrollMode() == ScrollMode.HORIZONTAL){
				// Reached while touching or at rest. At rest, an out-of-bounds start gets a
				// rebound step here, or is clamped when animation is off.
				checkStartX();
			}else{
				checkStartY();
			}
		}
	}
	/**********スクロールバー***********************/
	public void setScrollBar(Sprite spr,int motionID,int frameID,int nSize,int margin,boolean autoTrans){
		mObjScrollBar = new GameObject(spr,0,0,motionID,frameID);
		mObjScrollBar.scroll = false;
		if(getScrollMode()== ScrollMode.HORIZONTAL){
			// Stored relative to the start on the cross axis; drawScrollBar adds the start back,
			// which places the bar margin pixels inside the clip's far edge.
			mObjScrollBar.current = this.getClipY2()-margin-getStartY();
		}else{
			mObjScrollBar.current = this.getClipX2()-margin-getStartX();
		}
		// direct 0 fades the bar, 1 shows it until timer, and -1 stops setTouch from changing it.
		if(autoTrans){
			mObjScrollBar.direct = 0;
			mObjScrollBar.trans = 0;
		}else{
			mObjScrollBar.direct = -1;
		}
		// Without an explicit size, the frame's extent along the scroll axis is used.
		if(nSize > 0){
			m_nScrollBarSize = nSize;
		}else if(getScrollMode() == ScrollMode.HORIZONTAL){
			m_nScrollBarSize = spr.GetFrameWidth(motionID, frameID);
		}else{
			m_nScrollBarSize = spr.GetFrameHeight(motionID, frameID);
		}
	}
	public void drawScrollBar(GameInfo info){
		drawScrollBar(info, 0);
	}
	public void drawScrollBar(GameInfo info, int nOffsetScroll){
		if(mObjScrollBar != null){
			if(getScrollMode() == ScrollMode.HORIZONTAL){
				// The track is inset by half the bar plus 2 pixels at each end, so the bar stays
				// inside the clip.
				int x1 = this.getClipX1()+m_nScrollBarSize/2+2;
				int x2 = this.getClipX2()-m_nScrollBarSize/2-2;
				// scrollSize is how far the list can move, namely its extent minus the visible
				// extent; startPos is how far the start has moved past the clip edge.
				int scrollSize = this.getListWidth() - (this.getClipX2()-this.getClipX1());
				int startPos = 0;
				if(this.getStartX() < this.getClipX1()){
					startPos = (this.getStartX()-this.getClipX1())*-1;
				}
				mObjScrollBar.y = this.getStartY()+mObjScrollBar.current+nOffsetScroll;
				mObjScrollBar.x = x1+(float)(x2-x1)/scrollSize*startPos ;
				if(mObjScrollBar.x < x1){
					mObjScrollBar.x = x1;
				}else if(mObjScrollBar.x > x2){
					mObjScrollBar.x = x2;
				}
			}else{
				int y1 = this.getClipY1()+m_nScrollBarSize/2+2;
				int y2 = this.getClipY2()-m_nScrollBarSize/2-2;
				int scrollSize = this.getListHeight() - (this.getClipY2()-this.getClipY1());
				int startPos = 0;
				if(this.getStartY() < this.getClipY1()){
					startPos = (this.getStartY()-this.getClipY1())*-1;
				}
				mObjScrollBar.x = this.getStartX()+mObjScrollBar.current+nOffsetScroll;
				// Example: clip 0 to 800 with bar size 40 gives a track from 22 to 778. Height
				// 1600 gives a scrollSize of 800, and startY -400 gives y = 22 + 756/800*400 =
				// 400. The result is clamped to the track during overscroll.
				mObjScrollBar.y = y1+(float)(y2-y1)/scrollSize*startPos;
				if(mObjScrollBar.y < y1){
					mObjScrollBar.y = y1;
				}else if(mObjScrollBar.y > y2){
					mObjScrollBar.y = y2;
				}
			}
			// While shown, trans rises by 0.05 per draw until it reaches 1, and after the timer
			// passes, direct drops to 0; at 0, trans falls by 0.05 per draw.
			if(mObjScrollBar.direct == 1){
				if(mObjScrollBar.trans < 1){
					mObjScrollBar.trans += 0.05f;
				}else if(mObjScrollBar.timer < System.currentTimeMillis()){
					mObjScrollBar.direct = 0;
				}
			}else if(mObjScrollBar.direct == 0){
				if(mObjScrollBar.trans > 0)mObjScrollBar.trans -=0.05f;
			}
			mObjScrollBar.DrawSprite(info);
		}
	}
	/********タッチ処理********************/
	public int checkClickItem(boolean flagTouch,float ex,float ey){

		// flagTouch is only logged. Returns the index of the item under the point, stores it as
		// the click index, or stores and returns -1 on a miss.
		int nx = (int)ex;
		int ny = (int)ey;
		if(nx > m_nClipX1 && nx < m_nClipX2
		&& ny > m_nClipY1 && ny < m_nClipY2){
			if(m_bFlagLog){
				Log.i(DEBUG_TAG,"touch nx : "+nx+" , ny : "+ny+" , flag "+ flagTouch);
				Log.i(DEBUG_TAG,"m_nClipX2 : "+m_nClipX2+", m_nClipX1 : "+m_nClipX1
				+", m_nClipY2 : "+m_nClipY2 +", m_nClipY1 : "+m_nClipY1);
			}
			// Scans every item, not only up to the getCount limit, skips null slots, and the first
			// hit wins.
			for(int i=0;i < mItemList.size();i++){
				Object item = mItemList.get(i);
				if(item != null ){
					int ItemX1;
					int ItemX2;
					int ItemY1;
					int ItemY2;
					// Across the scroll axis each item spans the whole clip; along the scroll axis
					// its band is cut down to the clip.
					ItemX1 = getClipX1();
					ItemX2 = getClipX2();
					ItemY1 = getClipY1();
					ItemY2 = getClipY2();
					if(getScrollMode() == ScrollMode.VERTICAL){
						ItemY1 = getStartY()+getItemHeightToIndex(i);
						ItemY2 = getStartY()+getItemHeightToIndex(i+1);
						if(ItemY1 < getClipY1()){
							ItemY1 = getClipY1();
						}
						if(ItemY2 > getClipY2()){
							ItemY2 = getClipY2();
						}
					}else{
						ItemX1  =  getStartX()+(getItemWidth()+getSpace())*i;
						ItemX2 = getStartX()+(i+1)*(getItemWidth()+getSpace());
						if(ItemX1 < getClipX1()){
							ItemX1 = getClipX1();
						}
						if(ItemX2 > getClipX2()){
							ItemX2 = getClipX2();
						}
					}
					if(nx > ItemX1 && nx < ItemX2 && ny > ItemY1 && ny < ItemY2){
						m_nClickIndex = i;
						if(m_bFlagLog)Log.i(DEBUG_TAG,"clickIndex : "+i);
						return i;
					}
				}
			}
		}
		m_nClickIndex = -1;
		return -1;
	}

	public void resetClickIndex(){
		m_nClickIndex = -1;
	}
	public int getClickIndex(){
		return m_nClickIndex;
	}

	public Object getClickItem(){
		if(mItemList==null || m_nClickIndex < 0 || mItemList.size() <= m_nClickIndex){
			return null;
		}
		return mItemList.get(m_nClickIndex);
	}

	public void setClickIndex(int index){
		if(mItemList != null){
			if(mItemList.size() > index){
				m_nClickIndex = index;
			}
		}

	}
	/***********表示するリスト管理*********************/
	public void setList(List<?> list){
		// Stores the caller's list itself rather than a copy, and resets every height to the
		// default, which discards heights set by setItemHeight.
		if(list!=null)mItemList = (List<Object>)list;
		if(mItemHeightList == null){
			mItemHeightList = new ArrayList<Integer>();
		}else{
			mItemHeightList.clear();
		}

		for(int i=0;i< mItemList.size();i++){
			mItemHeightList.add(m_nItemHeight);
		}
	}


	public Object getItem(int index){
		// Returns null past the end.
		return mItemList.size()>index?mItemList.get(index):null;
	}
	/**
	 * アイテムのセット
	 * @param index
	 * @param o
	 * @return 結果
	 */
	public boolean setItem(int index, Object o){
		// The bound is getCount, so with a limit set, items beyond it cannot be replaced.
		if(index < getCount()){
			mItemList.set(index, o);
			return true;
		}
		return false;
	}
	/**
	 * アイテムの追加
	 * @param o
	 * @return 現在のリスト数
	 */
	public int addItem(Object o){
		try{
			if(o!=null){
				mItemList.add(o);
				// A default height is added only when the height list has not already grown to
				// match.
				if(mItemList.size() >= mItemHeightList.size()){
					mItemHeightList.add(m_nItemHeight);
				}
				if(getScrollMode() == ScrollMode.HORIZONTAL){
					// A zero move just runs the bounds check again for the new list length.
					addStartX(0);
				}else{
					addStartY(0);
				}
			}else{
				return -1;
			}
		}catch(NullPointerException ne){
			return -1;
		}
		return mItemList.size();
	}
	/**
	 * アイテムの削除
	 * @param listNumber
	 * @return 結果
	 */
	public boolean removeItem(int listNumber){
		// The bound is getCount, so with a limit set, items beyond it cannot be removed this way.
		if(listNumber < getCount()){
			mItemList.remove(listNumber);
			// Drops the matching height only while heights outnumber items, which keeps both lists
			// the same length.
			if(mItemList.size() < mItemHeightList.size()){
				mItemHeightList.remove(listNumber);
			}
			if(getScrollMode() == ScrollMode.HORIZONTAL){
				addStartX(0);
			}else{
				addStartY(0);
			}
		}else{
			return false;
		}
		return true;
	}
	/**
	 * リスト全削除
	 * @return 結果
	 */
	public boolean removeAll(){
		// The start position and click index are left as they are.
		if(mItemList != null){
			mItemList.clear();
		}
		if(mItemHeightList != null){
			mItemHeightList.clear();
		}
		return true;
	}
	public List<Object> getItems(){
		return mItemList;
	}
	public int getCount(){
		if(mItemList == null){
			return 0;
		}else{
			if(m_nScrollLimit > 0){
				// Returns the smaller of the limit and the list size.
				if(m_nScrollLimit > mItemList.size()){
					return mItemList.size();
				}
				return m_nScrollLimit;
			}else{
				return mItemList.size();
			}
		}
	}
	/***********リストに必要な自動描画など************************/
	public boolean drawList(){return false;}//Override
}
