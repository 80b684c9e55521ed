/*
 * Base class and static registry for the payment backend. initInApp hands the item tables to
 * GameMain and builds the shared instance that getInApp returns, for the backend chosen by the
 * static INAPP field. The base methods do nothing or refuse payment, so subclasses such as
 * InAppGoogle supply the real behavior. destroy releases the shared instance.
 */
package galvedor.inapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import galvedor.game.TokkieLib.Info.ItemInfo;
import galvedor.game.TokkieLib.Main.GameMain;

public class InApp {
	
	public enum InAppType{
		INAPP_NONE,
		INAPP_GOOGLE,
		INAPP_SKT
	}
	
	protected static final String DEBUG_TAG = "*** InApp ***";
	public static InAppType INAPP = InAppType.INAPP_NONE;
	private static InApp mInApp;
	/**
	 * Static, so each constructor call with a type overwrites the type that getType reports for
	 * every instance.
	 */
	public static InAppType mType;
	public boolean m_bFlagLog = false;
	
	public InApp(){}
	public InApp(InAppType inapp){
		mType = inapp;
	}
	
	public static InApp getInApp(){
		return mInApp;
	}
	
	public static void initInApp(Activity a, Handler h, GameMain main){
		String[][] mDB_ItemExplain = new String[][]{
				{"당근 10개", "toki_5"},
				{"당근 55개", "toki_3"},
				{"당근 120개", "toki_2"},
				{"당근 400개", "toki_1"}};
				
		// Item types 100 and 200 are the values InAppGoogle.onActivityResult switches on when
		// granting a purchase.
		int[][] mDB_ItemData = new int[][]{
				//{ 아이템 타입, 아이템 코드, 아이템 습득량, 아이템 게임 재화 가격, 아이템 RW 가격 },
				{ 100, 101, 10, 1100, 99 },
				{ 100, 102, 55, 5500, 468 },
				{ 100, 103, 120, 9900, 842 },
				{ 100, 104, 400, 38500, 3276 },
				{ 100, 105, 0, 55000, 4999 },
				{ 200, 201, 1, 20, 20},
				{ 300, 301, 1, 5, 5},
				};
		
		main.setItemList(mDB_ItemExplain, mDB_ItemData);
		
		switch(INAPP){
			case INAPP_GOOGLE: {
				String[] SKU_RUBYS = new String[ItemInfo.getPidMax()];
				
				for(int i=0; i<SKU_RUBYS.length; i++){
					SKU_RUBYS[i] = ItemInfo.getPidByInApp(i);
				}
				
				mInApp = new InAppGoogle(a, h, main, SKU_RUBYS);
			} break;
			// This case assigns nothing, so mInApp keeps whatever it held before.
			case INAPP_SKT: {
				
			} break;
			default: {
				mInApp = null;
			} break;
		}
		
		if(mInApp != null)	mInApp.setDebug(false);
	}
	
	public static void destroy(){
		if(mInApp != null){
			mInApp.release();
		}
	}
	
	public void setDebug(boolean b){
		m_bFlagLog = b;
	}
	
	public void release(){
		
	}
	
	public InAppType getType(){
		return mType;
	}
	
	public void onActivityResult(Activity a, int req, int ret, Intent data){
		
	}
	
	public boolean requestPayment(Activity a, String pName, String pId){
		return false;
	}
}
