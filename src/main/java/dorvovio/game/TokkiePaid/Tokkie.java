/*
 * Hosts the game as one Activity. onCreate prepares the database, config, GameMain, the GL surface
 * and the platform, in-app and ad modules, and hands mHandler to them. The handler turns numeric
 * message codes into dialogs, toasts, intents, payments and ad calls. Game transitions end in
 * setAction, reached directly through code 303 or through the interstitial path of code 302.
 * Lifecycle methods share Config's music-off flag so that music stopped in onPause restarts in
 * onResume, and back presses are routed by the current game mode and any open popup.
 */
package dorvovio.game.TokkiePaid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import bradeto.engine.lib.GameInfo;
import bradeto.engine.lib.support.SpriteData;

import com.muzhiwan.sdk.utils.Env;

import java.io.IOException;
import java.io.InputStream;

import galvedor.ads.AdMob.AdFront;
import galvedor.ads.AdView;
import galvedor.common.Info.AdInfo;
import galvedor.common.Info.PlatformInfo;
import galvedor.game.TokkieLib.Info.ChapterInfo;
import galvedor.game.TokkieLib.Info.ItemInfo;
import galvedor.game.TokkieLib.Info.StageInfo;
import galvedor.game.TokkieLib.Main.Config;
import galvedor.game.TokkieLib.Main.DBAdapter;
import galvedor.game.TokkieLib.Main.GLView;
import galvedor.game.TokkieLib.Main.GameMain;
import galvedor.game.TokkieLib.Main.Popup;
import galvedor.game.TokkieLib.Main.SurfaceClass;
import galvedor.game.TokkieLib.Mode.Home;
import galvedor.game.TokkieLib.Part.ChapterSelect;
import galvedor.inapp.InApp;
import galvedor.platform.PlatformU;

public class Tokkie extends Activity {
	
	// Debug flag
	protected static final String DEBUG_TAG = "*** Tokkie ***";
	/**
	 * Gates the debug Log.i calls; the insert log in makeDatabase is written regardless of this
	 * flag.
	 */
	protected static boolean m_bFlagLog = false;
	
	// App Context 
	public static Context mContext = null;
	/**
	 * Returns null until onCreate assigns mContext, so static callers must run after activity
	 * creation.
	 */
	public static Context getContext() { return mContext; }
	
	// 게임
	private GameMain mMain;
	// 게임 환경설정
	private Config mConfig;
	// 커스텀 뷰
	private GLView mGLView;
	// 게임 정보
	private GameInfo mInfo;
	// 진행다이얼로그
	private ProgressDialog mPrgDlg;
	// 토스트
	private Toast mToast;
    
    // Handler
  	@SuppressLint("HandlerLeak")
    public final Handler mHandler = new Handler() {
        // Dispatches on msg.what; the meaning of arg1, arg2 and obj depends on the code, and
        // several codes cast obj to String without checking.
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what)
        	{
            case 31:	// 챕터 열기
            {
            	// When the stamina left is below the chapter price, only a formatted toast is
            	// queued through code 99. Otherwise a dialog is shown whose OK button only
            	// dismisses it.
            	if (mMain.getStamina().getLeft() < ItemInfo.CHAPTER_BUY_CARROT)
                	mHandler.sendMessage(Message.obtain(mHandler, 99, 
                		String.format(Tokkie.getContext().getString(R.string.chapter_buyNoStamina), 
                				ItemInfo.CHAPTER_BUY_CARROT)));
                else
                {
              		new AlertDialog.Builder(Tokkie.this)
                		.setIcon(R.drawable.ic_launcher)
                		.setTitle(R.string.text_alertTitle)
              			.setMessage(getString(R.string.chapter_buyChapter))
              			.setPositiveButton(android.R.string.ok, new OnClickListener() {
              				public void onClick(DialogInterface dialog, int whichButton) {
              					dialog.dismiss();
              					return;
              				}
            			})
            			.setCancelable(false)
            			.show();
				}
            }
            	break;
            	
            case 32:
            {
            	// arg1 carries the buy code, which is mapped to a pair of product strings.
            	int nBuyCode = msg.arg1;
            	
            	// 인앱결제
				if( InApp.getInApp() != null )
				{
					String[] strPID = ItemInfo.getCode2Pid(nBuyCode);
					// Payment is requested only when both the in-app module exists and the code
					// maps to a pair. Element 0 and element 1 are passed in that order, with
					// mMain's context cast to Activity.
					if (strPID != null)
					InApp.getInApp().requestPayment(
							(Activity)(mMain.getContext()), 
							strPID[0], strPID[1]
							);
				}
            }
            	break;
            	
            case 33:	// 힌트 당근 부족
            {
          		// Informational only; no purchase flow is started from this dialog.
          		new AlertDialog.Builder(Tokkie.this)
          		.setTitle(R.string.carrot_buyCarrotTitle)
          		.setMessage(R.string.carrot_buyCarrot)
          		.setPositiveButton(android.R.string.ok, new OnClickListener() {
          			public void onClick(DialogInterface dialog, int whichButton) {
          				dialog.dismiss();
          			}
        		})
        		.show();
            }
            	break;
            	
            case 41:	// Facebook Login
            {
            	// Login is sent only when the first platform exists and is not already logged in,
            	// so repeated messages are harmless.
            	if( PlatformInfo.getFirst() != null 
            		&& PlatformInfo.getFirst().isLogin() == false )
            	{
            		PlatformInfo.getFirst().sendLogin(
            			(Activity)mMain.getContext()
            			);
            	}
            }
            	break;
            	
            case 42:	// Facebook Logout
            {
            	if (PlatformInfo.getFirst() != null
            		&& PlatformInfo.getFirst().isLogin())
            	{
					// Logout needs confirmation; the click handler checks the platform for null
					// again because it may have changed while the dialog was open.
					new AlertDialog.Builder(Tokkie.this)
					.setTitle(R.string.text_alertTitle)
					.setMessage(R.string.facebook_logout)
					.setPositiveButton(R.string.text_yes, new OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if (PlatformInfo.getFirst() != null)
								PlatformInfo.getFirst().sendLogout();
							dialog.dismiss();
						}
					})
					.setNegativeButton(R.string.text_no, new OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.cancel();
						}
					})
					.setCancelable(true)
					.show();
            	}
            }
            	break;
            	
            case 43:	// google+ login
            {
            	// Same rule as code 41 but for the second platform.
            	if (PlatformInfo.getSecond() != null
            		&& PlatformInfo.getSecond().isLogin() == false)
            	{
            		PlatformInfo.getSecond().sendLogin(
            			(Activity)mMain.getContext()
            			);
            	}
            }
            	break;
            	
            case 44:	// google+ logout
            {
            	if (PlatformInfo.getSecond() != null
            		&& PlatformInfo.getSecond().isLogin())
            	{
            		// Same confirmation flow as code 42, applied to the second platform.
            		new AlertDialog.Builder(Tokkie.this)
					.setTitle(R.string.text_alertTitle)
					.setMessage(R.string.googlePlus_signout)
					.setPositiveButton(R.string.text_yes, new OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							if (PlatformInfo.getSecond() != null)
								PlatformInfo.getSecond().sendLogout();
							dialog.dismiss();
						}
					})
					.setNegativeButton(R.string.text_no, new OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.cancel();
						}
					})
					.setCancelable(true)
					.show();
            	}
            }
            	break;
            	
            case 45:	// achievement
            {
            	if (PlatformInfo.getSecond() != null)
        			PlatformInfo.getSecond().openAchievement();
            }
            	break;
            	
            case 46:	// achievement Unlock
            {
            	// arg1 and arg2 are forwarded unchanged to the achievement update.
            	if (PlatformInfo.getSecond() != null)
            		PlatformInfo.getSecond().updateAchievement(
        				msg.arg1, msg.arg2);
            }
            	break;
            	
            case 81:	// 플랫폼(버전) 불일치
            {
            	if( PlatformInfo.getFirst() != null )
            	{
	            	// Neither button leaves the activity running: OK opens the platform's market
	            	// URL and then finishes, and Cancel just finishes. The dialog cannot be
	            	// dismissed any other way.
	            	new AlertDialog.Builder(Tokkie.this)
	            	.setTitle(R.string.text_alertTitle)
	            	.setMessage(R.string.main_errorNotVersion)
	            	.setPositiveButton(R.string.text_goMarket, new OnClickListener()
	            	{
						public void onClick(DialogInterface dialog, int which)
						{
							Intent mIntent = 
							new Intent(   
								Intent.ACTION_VIEW, 
								Uri.parse( PlatformInfo.getFirst().getMarketUrl(Tokkie.this) )
							);  
							
							// The market intent is started before finish() so the store opens as
							// this activity closes.
							startActivity(mIntent); 	
							finish();
							dialog.dismiss();
						}
	            	})
		            .setNegativeButton(android.R.string.cancel, new OnClickListener()
		        	{
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
							dialog.cancel();
						}
		        	})
		        	.setCancelable(false)
	        		.show();
            	}
            }
            	break;
            	
            case 83:	// 약관 보기
            {
          		// The dialog body is the full text of the raw terms resource, read on the handler
          		// thread.
          		new AlertDialog.Builder(Tokkie.this)
          		.setTitle(R.string.text_terms_read)
          		.setMessage( Config.getRawTextFile(Tokkie.this, R.raw.terms) )
          		.setPositiveButton(android.R.string.ok, new OnClickListener() {
          			public void onClick(DialogInterface dialog, int whichButton) {
          				dialog.dismiss();
          				return;
          			}
        		})
        		.setCancelable(false)
        		.show();
            }
            	break;
            	
            case 85:	// 앱 종료
            	finish();
            	break;
            	
            case 86:	// 안내 웹사이트 열기
            	// Opens a fixed information page in an external viewer.
            	startActivity(new Intent( Intent.ACTION_VIEW,
    	    		Uri.parse("http://203.0.113.10/info.asp?no=") ));
            	break;
            	
            case 87:	// 외부 링크 열기
            {
            	Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Games"));
            	startActivity(mIntent);
            }
            	break;
            	
            case 88:	// 외부 링크 열기
            {
            	Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage"));
            	startActivity(mIntent);
            }
            	break;
            	
            case 89:	// 외부 링크 열기
            {
            	Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.game"));
            	startActivity(mIntent);
            }
            	break;
            	
            case 93:	// 진행 다이얼로그
            	// obj must be the String message to show.
            	PrgDialog(true, (String)msg.obj);
            	break;
            case 94:	// 진행 다이얼로그 숨김
            	PrgDialog(false, null);
            	break;
            	
            case 96:	// 종료 확인
            {
            	// Confirming this dialog finishes the activity; it cannot be cancelled.
            	new AlertDialog.Builder(Tokkie.this)
        		.setIcon(R.drawable.ic_launcher)
        		.setTitle(R.string.text_alertTitle)
      			.setMessage((String)msg.obj)
      			.setPositiveButton(android.R.string.ok, new OnClickListener() {
      				public void onClick(DialogInterface dialog, int whichButton) {
      					finish();
      					dialog.dismiss();
      					return;
      				}
    			})
    			.setCancelable(false)
    			.show();
            }
            	break;
            	
            case 97:	// 알림 메세지
            {
            	// Same layout as code 96, but OK only dismisses it.
            	new AlertDialog.Builder(Tokkie.this)
        		.setIcon(R.drawable.ic_launcher)
        		.setTitle(R.string.text_alertTitle)
      			.setMessage((String)msg.obj)
      			.setPositiveButton(android.R.string.ok, new OnClickListener() {
      				public void onClick(DialogInterface dialog, int whichButton) {
      					dialog.dismiss();
      					return;
      				}
    			})
    			.setCancelable(false)
    			.show();
            }
            	break;
            	
            case 99:	// 토스트 메세지
            {
            	// A single Toast is kept and reused, so a new message replaces the current text
            	// instead of queueing another toast.
            	if(  mToast == null )
            		mToast = Toast.makeText( Tokkie.this, (String)msg.obj, Toast.LENGTH_LONG );
            	else
            	{
            		mToast.setDuration( Toast.LENGTH_LONG );
            		mToast.setText( (String)msg.obj );
            	}
            	
            	mToast.show();
            }
            	break;
            	
            case 303:	// 게임 액션 수행
            {
            	// Runs the game action in arg1 at once, with no interstitial.
            	setAction(msg.arg1, msg.obj);
            }
            	break;
            	
            case 301:	// 전면 광고 불러오기
            {
            	if( m_bFlagLog )
    	    		Log.i(DEBUG_TAG, "AD_FRONT_LOAD .. ");
            	// Preloads the interstitial so a later code 302 can show it without waiting.
            	if( AdView.getAd(AdInfo.AdType.AD_ADMOB_FRONT) != null )
					AdView.getAd(AdInfo.AdType.AD_ADMOB_FRONT).loadAd();
            }
            	break;
            	
            case 302:	// 전면 광고 출력
            {
            	if( m_bFlagLog )
    	    		Log.i(DEBUG_TAG, "AD_FRONT_SHOW .. ");
            	
            	// arg1 is the action to run once the ad step is done; obj goes along with it to
            	// setAction.
            	int nAction = msg.arg1;
                switch( nAction )
                {
                case AdInfo.ActionAD.GAME_TO_NEXT:	// Next Stage
                // For next and retry, only every second request reaches the ad. Count 0 becomes 1
                // and the action runs at once; the next request finds 1, resets it to 0 and breaks
                // out to show the ad; the third runs at once again.
                case AdInfo.ActionAD.GAME_TO_RETRY:	// Retry
                	// 두 번에 한 번만 광고 출력
                    if( nAdSkipCount < 1 )
                    	nAdSkipCount++;
                    else
                    {
                    	nAdSkipCount = 0;
                    	break;
                    }
                    
                    // 광고 없이 바로 처리
                    setAction(nAction, msg.obj);
                    // Returning here keeps the action from running a second time in the ad path
                    // below.
                    return;		// 반드시 빠져나가야 한다.
                }
                
                AdInfo mAd = AdView.getAd(AdInfo.AdType.AD_ADMOB_FRONT);
                if( mAd != null )
                {
                	// When the ad is shown, the action and object are stored in AdFront's static
                	// fields for the ad side to run later. When the ad is not shown, or there is
                	// no ad, the action runs now.
                	if( mAd.showAd() )
                	{
                		AdFront.m_nNextAction   = nAction;
                		AdFront.mNextObject = msg.obj;
                	}
                	else
                		setAction(nAction, msg.obj);
                }
                else
                	setAction(nAction, msg.obj);
            }
             	break;
            	
            default:
            	// Unknown codes reach Toast's int overloads, which treat msg.what as a string
            	// resource id, so such a code must name an existing string resource.
            	if( mToast == null )
            		mToast = Toast.makeText( Tokkie.this, msg.what, Toast.LENGTH_LONG );
            	else
            	{
            		mToast.setDuration( Toast.LENGTH_LONG );
            		mToast.setText( msg.what );
            	}
            	
            	mToast.show();
            	break;
        	}
        }
    };
    
    // 광고 전면 처리용
    private int nAdSkipCount = 0;
	
	//
    // 액티비티 관리
    //
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Env.checkSign(this);
        
        // 수면 방지
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // These flags keep the screen on while the activity is in front; the title feature is
        // requested before setContentView, as the platform requires.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        
        // 상태바 제거
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 타이틀바 제거
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // 하드웨어 볼륨키와 게임볼륨조절을 연동시켜 놓는다.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		// Puzzle 데이터 설정
		if(DBAdapter.checkDatabase(this) == false)
		{
			// DB File Copy (DB가 없는 경우)
			DBAdapter.copyDatabase(this);
			
			// A missing database is copied in, while an existing one is only checked for its hint
			// column.
			if( m_bFlagLog )
    			Log.i(DEBUG_TAG, "db file not found.. copy now...");
		}
		else
		{
        	// DB칼럼 변경 검사
        	DBAdapter.checkColumnHint(this);
        	if( m_bFlagLog )
    			Log.i(DEBUG_TAG, "db file found.. ");
		}
        
        // 설정정보 초기화
        mContext = this;
        // Assigned before Config and GameMain are built, so getContext() returns this activity
        // from here on.
        mConfig = new Config( this );
        
        // 게임 정보 초기화
        mInfo = new GameInfo(800, 480);
        
        // 게임 논리/운영
        mMain = new GameMain( this, mHandler, mInfo, mConfig
        		// 폰트 설정
        	    , "fonts/nanumgothicbold.ttf");

        // 인트로 정보 설정
        mMain.setIntro(
        	// 인트로 이미지
      	    new SpriteData[] {
        		new SpriteData(R.drawable.logo,   "sprite/logo.spr")
          	},
          	// 인트로 이미지 유지 주기
     	    new int[] {
     	        0,
              })
        ;
        
        // OpenGL Surface 설정
        mGLView = new GLView( this, mMain, mInfo );
        
        // openGL 설정
        mGLView.setRenderer( new SurfaceClass(this, mMain, mInfo, true) );
        
        // 화면 설정
        setContentView(R.layout.main);
        
        // 서프페이스 추가
        LinearLayout mLayout = (LinearLayout)findViewById(R.id.surfaceLayout);
        // setContentView must run first, or findViewById finds no surfaceLayout to hold the GL
        // view.
        mLayout.addView(mGLView);
        
        // Platform, in-app and ad setup follow the GL view, and each receives the same handler for
        // its callbacks.
        if( m_bFlagLog )
    		Log.i(DEBUG_TAG, "current Time : " + System.currentTimeMillis());
        
        // 플랫폼 생성
        PlatformU.initPlatformU(this, mHandler, mMain, savedInstanceState);
        
        // 인앱 결제 생성
        InApp.initInApp(this, mHandler, mMain);
        
        // 광고 생성
        AdView.initAdView(this, mHandler, (LinearLayout)findViewById(R.id.banner_ad) );
        
		// 전면 광고 불러오기
		if( AdView.getAd(AdInfo.AdType.AD_ADMOB_FRONT) != null )
			AdView.getAd(AdInfo.AdType.AD_ADMOB_FRONT).loadAd();
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
    	// Passes the saved state to the platform layer, which also received the restored bundle in
    	// onCreate.
    	PlatformU.setSaveInstanceState(savedInstanceState);
    }
    
    @SuppressLint("NewApi")
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
               super.onWindowFocusChanged(hasFocus);
               // Immersive sticky mode is applied again on every focus change, gained or lost, on
               // KitKat and later.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
               {
               		((RelativeLayout)findViewById(R.id.main_layout))
               			.setSystemUiVisibility(
               					View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
               					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
               					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN 
               					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
               					| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
               					// Sticky 모드
               					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );
               }
    }
    
    /**
     * The game is released first. If music is still playing it is stopped and the music-off flag
     * cleared, so the flag is not left set. Platform, in-app and ad teardown come before
     * super.onDestroy.
     */
    @Override
    protected void onDestroy()
    {
    	// 게임 소멸자 수행    	
    	mMain.release();
    	
    	// 게임 음악 중지
    	if(mMain.getMusic().isPlaying())
        {
        	mMain.getMusic().stop();
        	// 소리 끔 플래그 해제
        	mConfig.setMusicOff(false);
        }
    	
    	// 플랫폼/광고 소멸자 수행
    	PlatformU.destroy();
    	InApp.destroy();
    	AdView.destroy();
    	
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
    	if(mMain.getMusic().isPlaying())
        {
    		// The flag records that pausing stopped the music, so onResume knows to restart it;
    		// music that was already silent leaves the flag untouched.
    		mConfig.setMusicOff(true);
    		mMain.getMusic().stop();
        }
    	
    	switch( mMain.getMode() )
		{
		// The puzzle is paused only while its game is not over; other modes need no pause.
		case Config.GameMode.PUZZLE:	// 퍼즐
			if( mMain.getPuzzle() != null )
				if( !mMain.getPuzzle().isGameOver() )
					// 전면 일시 정지 설정
			    	mMain.getPuzzle().setPause(true);
			break;
			
    	default:
    		break;
		}
    	
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
    	// Nothing restarts unless onPause stopped the music. Title plays track 0, puzzle plays 2,
    	// cartoon stays silent, and every other mode plays 1.
    	if(mConfig.isMusicOff())
        {
        	// The flag is cleared before playing, so a second onResume without an onPause between
        	// them does not restart the track.
        	mConfig.setMusicOff(false);
        	switch (mMain.getMode())
        	{
        	case Config.GameMode.TITLE:	// 타이틀
        		mMain.getMusic().play(0);
        		break;
        		
        	case Config.GameMode.CARTOON:	// 카툰
        		break;
        		
        	case Config.GameMode.PUZZLE:	// 퍼즐
        		mMain.getMusic().play(2);
        		break;
        		
        	default:
        		mMain.getMusic().play(1);
        		break;
        	}
        }
    	
        super.onResume();
    }
    
    @Override
    public void onBackPressed()
    {
    	// Back 처리
    	int nMode = mMain.getMode();
    	// Each mode either handles the key and returns, or breaks out to the shared popup and quit
    	// handling at the end.
    	switch( nMode )
    	{
    	case Config.GameMode.HOME:	// 홈
    		if (mMain.getHome() != null)
    		{
    			switch (mMain.getHome().getSubMode())
    			{
    			// The chapter screen is the home root, so it falls through to the popup and quit
    			// handling below.
    			case Home.Mode.CHAPTER:
	            	break;
	            	
	            case Home.Mode.STAGE:
	            	// From a stage list, Back returns to the chapter list.
	            	mMain.getHome().setSubMode(Home.Mode.CHAPTER);
	            	return;
	            	
	            case Home.Mode.TUTORIAL:	// 튜토리얼
	            	if (mMain.getHome().getTutorialPart() != null)
	            		mMain.getHome().getTutorialPart().setFinish();
	            	return;		// 바로 빠져야 한다.
	            	
    			default:
    				mMain.getHome().setSubMode(Home.Mode.CHAPTER);
    				return;		// 바로 빠져야 한다.
    			}
    			
    		}
    		// Also reached when there is no home object, which leads to the shared handling.
    		break;
    		
    	case Config.GameMode.CARTOON:	// 카툰
    		if (mMain.getCartoon() != null)
    			mMain.getCartoon().setShow(false);
    		// Cartoon mode always consumes Back, even when no cartoon object exists.
    		return;		// 바로 빠져야 한다.
    		
    	case Config.GameMode.PUZZLE:	// 퍼즐
    		// While the puzzle runs, Back closes the last popup or pauses the game. When the game
    		// is over or the puzzle is null, Back does nothing.
    		if( mMain.getPuzzle() != null )
    			if( !mMain.getPuzzle().isGameOver() )
    			{
    				// 전면 팝업 존재 시 해당 팝업 해제
    		    	if(Popup.getCount() > 0)
    				{
    					// A last popup of type 5 stays open; one of type 3 also clears the pause
    					// before hiding.
    					if (Popup.getTypeLast() == 5)
    						return;	// 초과 팝업은 해제하지 않고 빠져 나간다.
    						
    		      	// 일시 정지 해제 처리
    		      	if (Popup.getTypeLast() == 3)
    					// 일시정지 상태 해제
    	    			mMain.getPuzzle().setPause(false);
    		      		
    		      	// 전면 해제
    		      	Popup.setHide();
    		      	
    		      	return;
    				}
    				
    				// 일시 정지 설정
    		    	mMain.getPuzzle().setPause(true);
    			}
        	return;
        	
    	case Config.GameMode.CHAPTER_CLEAR:	// 챕터 클리어
        	// Hides the chapter-clear screen and consumes the key.
        	if (mMain.getChapterClear() != null)
        		mMain.getChapterClear().setShow(false);
        	return;
        	
        default:
        	break;
    	}
    	
    	// 전면 팝업 존재 시 해당 팝업 해제
    	// 종료 메세지 처리를 명확하게 구분 (팝업 존재 시 종료 미처리)
    	if(Popup.getCount() >  0)
    	{
    		Popup.setHide();
    		return;
    	}
    	
    	// 게임 종료 메세지는 팝업이 없을 경우에만 처리 - 종료 확인 메세지 출현
    	GameMain.sendMessage( 302, 
    		AdInfo.ActionAD.MAIN_TO_QUIT, -1, null );
    }
    
    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event ) 
    {
    	if( m_bFlagLog )
			Log.i(DEBUG_TAG, "keyCode : " + keyCode);
    	
    	if( keyCode == KeyEvent.KEYCODE_MENU ) 
    	{
    	    // The menu key is consumed and ignored.
    	    return true;
    	}
    	
    	return super.onKeyUp(keyCode, event);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// The GL view is redrawn after returning from another activity. The result then goes to
    	// the platform layer and, when present, to the in-app module.
    	if( m_bFlagLog )
    		Log.i(DEBUG_TAG, "onActivityResult.. requestCode : " + requestCode + ", resultCode : " + resultCode + ", data : " + data);
    	
    	// Draw Surface
    	mGLView.postInvalidate();
    	
    	// 플랫폼 설정
    	PlatformU.onActivityResult(this, 
		    		requestCode, resultCode, data);
    	
    	// 인앱결제 결과 처리, RESULT CODE, DATA 설정
		if( InApp.getInApp() != null )
			InApp.getInApp().onActivityResult(this, 
		    		requestCode, resultCode, data);
    	
		super.onActivityResult(requestCode, resultCode, data);
    }
    
    // 진행 다이얼로그
    private void PrgDialog( boolean bFlag, String strMsg )
    {
    	// Keeps one progress dialog. Hiding dismisses it and drops the reference, so the next show
    	// builds a new one; show or hide failures, such as a window that is already gone, are
    	// ignored.
    	try
    	{
	    	if( bFlag )
	    	{
	    		if( mPrgDlg == null )
	    			mPrgDlg = new ProgressDialog(Tokkie.this);
	    		
	    		mPrgDlg.setMessage(strMsg);
	    		mPrgDlg.setIndeterminate(true);
	    		mPrgDlg.setCancelable(false);
	    		mPrgDlg.show();
	    	}
	    	else
	    	{
	    		if( mPrgDlg != null )
	    		{
	    			mPrgDlg.dismiss();
	    			mPrgDlg = null;
	    		}
	    	}
    	}
    	catch(WindowManager.BadTokenException e)
    	{
    		// 다이얼로그 표시/해제 실패는 무시
    	}
    	catch(IllegalStateException e)
    	{
    		// 다이얼로그 표시/해제 실패는 무시
    	}
    }
    
    // 퍼즐 데이터 불러오기
 	// { chapter: (1, 2, 3, ...), stage: (1, 2, 3, ...) }
 	private String LoadPuzzleData(int chapter, int stage)
 	{
 		// Reads asset chapN/stageM.txt and keeps only ASCII digit bytes, each digit becoming one
 		// comma-separated value. For example the bytes "3 0\n7" give "3,0,7", and "12" gives
 		// "1,2".
 		String strData = "";
 		
 		try
 		{
 			InputStream mIS = getAssets().open(String.format("chap%d/stage%d.txt", chapter, stage));
 			// The whole file is sized with available() and read in a single call.
 			int nSize = mIS.available();
 			byte[] bBuffer = new byte[nSize];
 			mIS.read(bBuffer);
 			mIS.close();
 			for(int i=0; i<nSize; i++)
 			{
 				if( bBuffer[i] >= '0' && bBuffer[i] <= '9' )
 				{
 					if( strData.length() > 0 )
 						strData = strData + ",";
 					strData = strData + (bBuffer[i] - '0');
 				}
 			}
 		}
 		catch (IOException e)
 		{
 			// On a read error the string built so far is returned, which is empty when opening the
 			// asset fails.
 			if( m_bFlagLog )
 	    		Log.i(DEBUG_TAG, "Error : " + e.getMessage());
 		}
 		
 		return strData;
 	}
    
    private void makeDatabase()
	{
    	// The existing database is deleted before every stage row is inserted again.
    	DBAdapter.removeDatabase(this);
    	
		// 4개 챕터 데이터를 전부 초기화한다.
        DBAdapter mDB = new DBAdapter(this);
        mDB.open();
		// One row is inserted for each chapter and stage pair. The stage file number runs on
		// across chapters as n*MAX_STAGE+i+1, so chapter 2, index 1 loads
		// chap2/stage(MAX_STAGE+1).txt; four zero fields follow the puzzle digits.
		for(int n=0; n<ChapterSelect.MAX_CHAPTER; n++)
		for(int i=0; i<ChapterInfo.MAX_STAGE; i++)
		{
			StageInfo mStage = new StageInfo();
			mStage.setChapter(n + 1);
			mStage.setIndex  (i + 1);
			mStage.setPuzzle (
				String.format("%s,%d,%d,%d,%d",
		 			LoadPuzzleData(n + 1, n * ChapterInfo.MAX_STAGE + i + 1),
		 			0, 0, 0, 0
		 			)
	 		);
			// 주의 : 여기서 최종 값은 stage 값이 들어간다~
			// stage = (chap-1) * 30 + index
			mDB.insertStage(mStage);
			// Logged on every insert, whatever the value of m_bFlagLog.
			Log.i(DEBUG_TAG, "insert StageInfo in DB : " + mStage.getPuzzle());
		}
    	// The database is closed before the backup copy is made.
    	mDB.close();
    	
    	// Backup file
    	DBAdapter.backupDatabase(
			this, 
			String.format(
				Environment.getExternalStorageDirectory().getPath()
				+ "/%s_%d", 
				DBAdapter.getDatabaseName(),
				System.currentTimeMillis()
			)
		);
	}
    
    //
    // 게임 액션 처리
    //    
    private void setAction(int action, Object obj)
    {
     	// Each handled action ends by queueing code 301 to preload the next interstitial. Unknown
     	// actions return early without that preload.
     	switch( action )
     	{
     	case AdInfo.ActionAD.INTRO_TO_MAIN:
     		// Switches from the current mode to HOME.
     		mMain.setMode(mMain.getMode(), Config.GameMode.HOME);
     		break;
     		
     	case AdInfo.ActionAD.MAIN_TO_QUIT:	// 앱 종료 확인
     		// Opens the quit-confirmation popup (type 2) rather than finishing at once.
     		Popup.create(mMain, 2, getString(R.string.main_quitMessage));
     		break;
     		
     	case AdInfo.ActionAD.GAME_TO_RESTART_BY_PAUSE:
     		// No game change is made, but the ad preload below still runs.
     		break;
     		
     	case AdInfo.ActionAD.GAME_TO_NEXT:	// Next Stage
     		// Assumes a puzzle exists, which holds when this comes from the puzzle's next or retry
     		// request.
     		mMain.getPuzzle().nextStage();
     		break;
     	
     	case AdInfo.ActionAD.GAME_TO_RETRY:	// Retry
     		mMain.getPuzzle().restartStage();
     		break;
     	
     	case AdInfo.ActionAD.GAME_TO_MAIN:
     		mMain.getPuzzle().setFinish(true);
     		break;
     		
     	default:
     		// Returning skips the ad preload below for actions this switch does not handle.
     		return;	// 반드시 빠져 나가야 한다.
     	}
     
     	// 전면 광고 불러오기
     	GameMain.sendEmptyMessage(301);
    }
}
