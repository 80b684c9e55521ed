/*
 * Google Play backend for InApp. requestPayment starts a purchase through the wrapped GoogleInApp
 * helper. onActivityResult, fed the activity's result, lets the helper handle it and checks the
 * signature with the same key the helper got. It then grants the bought item by its type: stamina
 * items add their gain to GameMain, and chapter items unlock the chapter chosen in
 * ChapterInfo.m_nBuyChapterIndex and record the order id in the database.
 */
package galvedor.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import dorvovio.game.TokkiePaid.R;

import org.json.JSONException;
import org.json.JSONObject;

import galvedor.game.TokkieLib.Info.ChapterInfo;
import galvedor.game.TokkieLib.Info.ItemInfo;
import galvedor.game.TokkieLib.Main.DBAdapter;
import galvedor.game.TokkieLib.Main.GameMain;
import galvedor.game.TokkieLib.Main.Popup;
import galvedor.inapp.Google.GoogleInApp;
import galvedor.inapp.Google.VerifyPurchase;

public class InAppGoogle extends InApp{

	protected static final String DEBUG_TAG = "*** InAppGoogle ***";
	private String m_strGPK = "Your Public Key Here";
	
	private Context mContext;
	private Handler mHandler;
	private GameMain mMain;
	private GoogleInApp mGoogleInApp;
	public InAppGoogle(Activity a, Handler h, GameMain main, String[] skus) {
		super(InAppType.INAPP_GOOGLE);
		// The application context serves strings and the database, while the Activity itself goes
		// to GoogleInApp, whose alert dialogs are built on it.
		mContext = a.getApplicationContext();
		mHandler = h;
		mMain = main;
		mGoogleInApp = new GoogleInApp(a, m_strGPK, skus);
	}
	
	@Override
	public void setDebug(boolean b){
		super.setDebug(b);
		mGoogleInApp.setDebug(b);
	}
	
	public void release(){
		if(mGoogleInApp != null){
			mGoogleInApp.dispose();
		}
	}
	
	@Override
	public boolean requestPayment(Activity a, String pName, String pId){
		if(m_bFlagLog){
			Log.i(DEBUG_TAG, "pName : " + pName + ", pId : " + pId + ", mGoogleInApp.mPurchaseFinishedListener : " +mGoogleInApp.mPurchaseFinishedListener);
			if(mGoogleInApp.getHelper() != null){
				Log.i(DEBUG_TAG, "mGoogleInApp.getHelper() : " + mGoogleInApp.getHelper());
			} else {
				Log.i(DEBUG_TAG, "mGoogleInApp.getHelper() : null");
			}
		}
		
		// While setup is unfinished or failed, the handler gets message 97 carrying the cannot-buy
		// text and no purchase starts.
		if(mGoogleInApp == null || mGoogleInApp.isBillingSupported() == false){
			mHandler.sendMessage(Message.obtain(mHandler, 97,
					mContext.getString(R.string.billing_itemBuyCant_message)));
			return false;
		}
		
		// An empty product id returns false without notifying the handler.
		if(pId.equals("")){
			return false;
		}
		
		try{
			// Request code 10001 equals GoogleInApp.RC_REQUEST, which onActivityResult requires
			// before granting anything.
			mGoogleInApp.getHelper().launchPurchaseFlow(a, pId, 10001, mGoogleInApp.mPurchaseFinishedListener);
		}catch(NullPointerException ne){
			mGoogleInApp.getHelper().handleActivityResult(10001, -1, null);
			if(m_bFlagLog){
				ne.printStackTrace();
			}
		}catch(IllegalStateException ne){
			mGoogleInApp.getHelper().handleActivityResult(10001, -1, null);
			if(m_bFlagLog){
				ne.printStackTrace();
			}
		}
		
		return true;
	}
	
	@Override
	public void onActivityResult(Activity a, int req, int ret, Intent data){
		// Results the helper doesn't claim, or results arriving after release cleared the helper,
		// stop here.
		if(mGoogleInApp == null || mGoogleInApp.getHelper() == null || mGoogleInApp.getHelper().handleActivityResult(req, ret, data) == false){
			if(m_bFlagLog){
				Log.i(DEBUG_TAG, "onActivityResult default..");
			}
			return;
		}
		
		if(m_bFlagLog){
			Log.i(DEBUG_TAG, "onActivityResult handled by IABUtil.");
		}
		
		if(req != GoogleInApp.RC_REQUEST){
			return;
		}

		if(data == null){
			return;
		}

		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		final boolean bIsVerified =VerifyPurchase.verifyPurchase(m_strGPK, purchaseData, signature);

		if(m_bFlagLog){
			Log.i(DEBUG_TAG, "purchaseData : " + purchaseData + ", signature : " + signature);
			Log.i(DEBUG_TAG, "bIsVerified : " + bIsVerified);
		}
		
		// Canceled or failed results and unverified signatures grant nothing.
		if(ret != Activity.RESULT_OK || bIsVerified == false){
			return;
		}
		
		String itemId = "";
		String orderId = "";
		try{
			JSONObject mJson = new JSONObject(purchaseData);
			if(mJson != null){
				// getString throws when a key is missing. A JSON without productId leaves both ids
				// empty, and one with productId but no orderId keeps only itemId.
				if(mJson.getString("productId") != null){
					itemId = mJson.getString("productId");
				}
				if(mJson.getString("orderId") != null){
					orderId = mJson.getString("orderId");
				}
			}
		}catch(JSONException e){
			if(m_bFlagLog){
				e.printStackTrace();
			}
		}

		if(m_bFlagLog){
			Log.i(DEBUG_TAG, "itemId : " + itemId + ", orderId : " + orderId);
		}
		
		int nItemCode = ItemInfo.getPid2Code(itemId);
		switch(ItemInfo.getCode2Type(nItemCode)){
			case 100 : {
				if(this.mMain.getStamina() != null){
					this.mMain.getStamina().add(ItemInfo.getCode2Gain(nItemCode), true);
				}
			} break;
			case 200 : {
				int nChapterIndex = ChapterInfo.m_nBuyChapterIndex;
				// The index is reset to 0 before the checks, so it is used once whether or not the
				// unlock happens.
				ChapterInfo.m_nBuyChapterIndex = 0;
				if(this.mMain.getChapter(nChapterIndex) == null){
					Log.i(DEBUG_TAG, "buy success.. but chapter not found..");
					break;
				}
				else if(this.mMain.getChapter(nChapterIndex).isLock() == false){
					Log.i(DEBUG_TAG, "buy success.. but chapter is don't locked.. ");
					break;
				}
				
				DBAdapter mDB = new DBAdapter(mContext);
				if(mDB.open() != null){
					// The chapter unlocks in memory and the popup shows only when the database
					// update with the order id succeeds.
					if(mDB.updateChapter(nChapterIndex, orderId)){
						this.mMain.getChapter(nChapterIndex).setLock(false);
						Popup.create(mMain, 1, mContext.getString(R.string.chapter_buySuccess));
					}
					
					mDB.close();
				}
				
				if(m_bFlagLog){
					Log.i(DEBUG_TAG, "buy success.. db update complete..");
				}
			} break;
			
			default: break;
		}
	}
}
