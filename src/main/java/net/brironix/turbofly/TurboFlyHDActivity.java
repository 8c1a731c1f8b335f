/*
 * Hosts the game: onCreate measures the screen, sets up the pay SDK and BrironixTools, builds the
 * GL surface with its renderer plus the shared Menu and InGame objects, and makes the surface the
 * content view. Game code posts messages to the static m_Handler, which opens the redemption
 * dialog, a yes-only or yes/no prompt, or an exit call. The prompts' action codes then change
 * static state in Menu, InGame, Ship and Tracks and raise needSave flags so that those classes
 * persist it. The accelerometer and music follow onResume and onPause, and onPause also runs from
 * finish and onDestroy.
 */
package net.brironix.turbofly;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.brironix.sms.AndroidSMSInfo;

import net.brironix.tools.BrironixTools;
import net.brironix.tools.audio.MusicManager;
import net.brironix.turbofly.levels.Tracks;
import net.brironix.turbofly.models.Ship;
import net.brironix.turbofly.zuixin2015.R;

/**
 * This class is a simple usage of the GLSU class.
 * It put a full screen GL surface on the most outer window.
 */
public class TurboFlyHDActivity extends Activity {
	public static final boolean LANDSCAPE = true;
	/**
	 * Reference layout size: widthScale and heightScale are the real screen size divided by these
	 * values.
	 */
	public static final int resX = 800;
	public static final int resY = 480;
	// screen res class
	public static int sWidth;
	public static int sHeight;
	/**
	 * Example: a 1280x720 display gives a widthScale of 1.6 and a heightScale of 1.5.
	 */
	public static float widthScale;
	public static float heightScale;

	//ACTION CONSTANT
	public static final int ACTION_BACK_MENU = 0;
	public static final int ACTION_BUY_BOOST = 1;
	public static final int ACTION_BUY_MINE = 2;
	public static final int ACTION_BUY_MISSLE1 = 3;
	public static final int ACTION_BUY_MISSLE2 = 4;
	public static final int ACTION_PAY = 5;
	public static final int ACTION_BUY_GOLD = 10;
	public static final int ACTION_BUY_SHIP = 11;
	public static final int ACTION_REPAIR_SHIP = 12;
	public static final int ACTION_BUY_RACE1 = 13;
	public static final int ACTION_BUY_RACE2 = 14;
	public static final int ACTION_REFIT_SHIP = 15;
	public static boolean PC = false;
	public static boolean dev = false;
	public static boolean KEYONLY = false;
	/*
	 * FOR KOREAN */
	public static boolean KOREAN = false;
	/*
	 * FOR CHINESE */
	public static boolean chinese = false;
	/*
	 * FOR JAPANESE */
	public static boolean japanese = false;
	/*
	 * FOR Demo */
	public static boolean isDemo = false;
	// the game instance in use
	public static TurboFlyHDActivity instance;
	public static boolean blackberry = false;
	/**
	 * Set in onCreate to a PayHandler, which is separate from m_Handler.
	 */
	public static Handler handler = null;
	/**
	 * The no-argument Handler binds to the looper of the thread that initialises this class.
	 */
	public static Handler m_Handler= new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Codes: 1 opens a plain prompt, 2 a yes/no prompt, 3 the redemption dialog and 4 the
			// exit call; any other code is ignored. Codes 1 and 2 expect the message Bundle to
			// carry the "msg" text and an "action" code.
			switch(msg.what){
			case 1:
				showDialog(msg);
				break;
			case 2:
				showCompleteDilog(msg);
				break;
			case 3:
				doRedemption();	//兑换码兑换
				break;
			case 4:				//退出游戏
				exitGame();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * doRedemption compares this exactly, case-sensitively, with the text typed into the dialog.
	 */
	public static final String REDEMPTION_CODE = "G93as7ja077V"; //兑换码
	private TurboFlyGLSurface mGLSurfaceView;
	private SensorManager mSensorManager;
	private Sensor mSensor;
	public static String IMEI="";
	/**
	 * 兑换码兑换
	 */
	public static void doRedemption(){
		// The dialog is shown before setContentView so that its window exists to take the custom
		// layout. Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText bring up the keyboard inside
		// the AlertDialog.
		Dialog dl = new AlertDialog.Builder(instance).create();
		dl.show();
		Window window = dl.getWindow();
		window.setContentView(R.layout.game_redemption_layout);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		final EditText ed = (EditText)window.findViewById(R.id.editText1);
		ImageButton btn_ok = (ImageButton)window.findViewById(R.id.imgBtnOk);
		ImageButton btn_no = (ImageButton)window.findViewById(R.id.imgBtnNo);
		btn_ok.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String edContent = ed.getText().toString();
				// Once the stored "redempted" flag is true, every later attempt shows the refusal
				// message, even with the right code.
				boolean redempted = BrironixTools.getBooleanValue("redempted",false);
				if(!redempted){
				if(REDEMPTION_CODE.equals(edContent)){
					Menu.gold += 10000;
					// Besides 10000 gold, this adds one of each prop at indices 0 to 3; the
					// needSave flags leave the saving to Menu.
					for( int i = 0; i<4; i++ )
							InGame.propsNum[i]++;
						Menu.needSaveGold = true;
						Menu.needSaveProps = true;
						BrironixTools.setValue("redempted",true);
						Menu.makeDialog("恭喜获得10000金币，超能加速、双核导弹、毁灭导弹、诡异地雷各1个！",50);
				}else{
					Menu.makeDialog("无效兑换码！",50);
				}
				}else{
					Menu.makeDialog("无法继续兑换！",50);
				}
				// Every OK path closes the dialog after its result message has been queued.
				dl.cancel();
			}

		});
		btn_no.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dl.cancel();
			}

		});
	}
	/**
	 * 发送普通信息消息框
	 * @param msg
	 */
	public static void showDialog(Message msg){
		// Bundle.getInt returns 0 when "action" is absent, and 0 selects ACTION_BACK_MENU.
		final int action = msg.getData().getInt("action");
		final Bundle data = msg.getData();
		Dialog m_dialog = new AlertDialog.Builder(instance).setTitle("游戏提示").setMessage(msg.getData().getString("msg"))
				.setPositiveButton("是",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						normalDialogActionPerformed(action,data);
					}
				}).create();//创建对话框
				m_dialog.show();//显示对话框
	}
	/**
	 * 普通提示点击确定后执行相应操作
	 * @param action:操作标识
	 * @param data:携带数据
	 */
	public static void normalDialogActionPerformed(int action,Bundle data){
		// Each buy adds 10 of one prop index (missile1 0, missile2 1, boost 2, mine 3) and
		// subtracts its fixed gold price. Codes not listed here do nothing.
		switch(action){
		case ACTION_BACK_MENU:
			InGame.paused = false;
			// The switch to the menu happens only if the Menu object exists; otherwise only the
			// pause is cleared.
			if( TurboFlyGLSurface.menu != null) {
				TurboFlyGLSurface.state = TurboFlyGLSurface.MENU;
				TurboFlyGLSurface.menu.load();
			}
			break;
		case ACTION_BUY_BOOST:
			InGame.propsNum[2]+=10;
			Menu.gold -= 1000000;
			Menu.needSaveGold = true;
			Menu.needSaveProps = true;
			break;
		case ACTION_BUY_MINE:
			InGame.propsNum[3]+=10;
			Menu.gold -= 600000;
			Menu.needSaveGold = true;
			Menu.needSaveProps = true;
			break;
		case ACTION_BUY_MISSLE1:
			InGame.propsNum[0]+=10;
			Menu.gold -= 1200000;
			Menu.needSaveGold = true;
			Menu.needSaveProps = true;
			break;
		case ACTION_BUY_MISSLE2:
			InGame.propsNum[1]+=10;
			Menu.gold -= 1200000;
			Menu.needSaveGold = true;
			Menu.needSaveProps = true;
			break;
		case ACTION_PAY:
			Menu.gold += data.getInt("goldNum");
			// hasBuyGold goes from 0 to 1 only on the first payment, so its save flag is raised
			// just that once.
			if(Menu.hasBuyGold==0)
			{
				Menu.hasBuyGold = 1;
				Menu.needSaveHasBuyGold = true;
			}
			Menu.needSaveGold = true;
			break;
		}
	}
	/**
	 * 发送需要确认的系统信息
	 * @param msg
	 */
	public static void showCompleteDilog(Message msg){
		final int action = msg.getData().getInt("action");
		final Bundle b = msg.getData();
		Dialog m_dialog = new AlertDialog.Builder(instance).setTitle("游戏提示").setMessage(msg.getData().getString("msg"))
				.setPositiveButton("是",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						completeDialogActionPerformed(action,b);
					}
				}).setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();//创建对话框
				m_dialog.show();//显示对话框
	}
	/**
	 * Being static and synchronized, concurrent callers take turns on the class lock while they
	 * change gold and the ownership arrays. BUY_GOLD only raises a flag for Menu to open the gold
	 * shop.
	 */
	public static synchronized void completeDialogActionPerformed(int action,Bundle data){
		switch(action){
		case ACTION_BUY_GOLD:
				Menu.needEnterGoldShop = true;
			break;
		case ACTION_BUY_SHIP:
			// needGold and buyShipNum come from the message Bundle; if buyShipNum is missing it
			// reads as 0, so ship 0 is marked as owned.
			Menu.gold -= data.getInt("needGold");
			Menu.needSaveGold = true;
			Ship.shipOwned[data.getInt("buyShipNum")] = 1;
			Menu.needSaveShip = true;
			break;
		case ACTION_REPAIR_SHIP:
			// The price comes from Menu.repairGold for the ship in use, and that ship's wear is
			// then reset to 0.
			Menu.gold -= Menu.repairGold(InGame.vaisseau);
			Menu.needSaveGold = true;
			Ship.shipWearDegree[InGame.vaisseau] = 0;
			Menu.needSaveShipWD = true;
			break;
		case ACTION_BUY_RACE1:
			// Unlocks the current career level and the quick-race track that lvlTrack maps to it,
			// and credits 60000 gold.
			Tracks.careerTracks[ Tracks.currentLvl] = 1;
			Tracks.quickTracks[Tracks.lvlTrack[Tracks.currentLvl]] = 1;
			Menu.gold += 60000;
			Menu.needSaveGold = true;
			Menu.needSaveTracks = true;
			break;
		case ACTION_BUY_RACE2:
			Tracks.quickTracks[Tracks.currentTrack] = 1;
			Menu.gold += 60000;
			Menu.needSaveGold = true;
			Menu.needSaveTracks = true;
			break;
		case ACTION_REFIT_SHIP:
			Menu.doRefitShip();
			break;
		}
	}
	public int m_payID = -1;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TelephonyManager mTelephone = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = mTelephone.getSubscriberId();
		// Pay requests posted to this handler reach the SDK with msg.what as the payment code.
		handler = new PayHandler(); //支付
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();     
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);      
        sWidth = mDisplayMetrics.widthPixels; 
        sHeight = mDisplayMetrics.heightPixels;
        widthScale = (float) (sWidth / 800.0);
        heightScale = (float) (sHeight / 480.0);
		// instance is set before the pay SDK and the static dialogs need it as their Context.
		instance = this;
		// requestWindowFeature must run before the setContentView at the end of this method, or
		// the framework throws.
		if( LANDSCAPE ) setFullscreen();
		AndroidSMSInfo.initPaySDK(TurboFlyHDActivity.this);
		final DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// our GLSurfaceView
		TurboFlyGLSurface.defOrientation = getWindowManager().getDefaultDisplay().getRotation();
		BrironixTools.init(this);
		mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		mGLSurfaceView = new TurboFlyGLSurface(this,metrics.widthPixels,metrics.heightPixels);
		// Starting at SPLASH_SCREEN makes the renderer show the splash first and then move to
		// MENU.
		TurboFlyGLSurface.state = TurboFlyGLSurface.SPLASH_SCREEN;
		// set the renderer responsible for frame rendering
		if( LANDSCAPE ) mGLSurfaceView.setRenderer(new TurboFlyRenderer(false,mGLSurfaceView));
		else mGLSurfaceView.setRenderer(new TurboFlyRenderer(false,mGLSurfaceView));

		//load menu
		TurboFlyGLSurface.inGame = new InGame(false);
		TurboFlyGLSurface.menu = new Menu(false);

		setContentView(mGLSurfaceView);
	}

	@Override
	protected void onPause() {
		MusicManager.onPause();
		// eng may be null, so the stop call is guarded.
		if( InGame.eng != null ) 
			InGame.eng.stop();
		super.onPause();
		// This pairs with the registration in onResume, so no accelerometer events reach the
		// surface while the activity is paused.
		mSensorManager.unregisterListener(mGLSurfaceView);
	}

	public void setFullscreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	public void setNoTitle() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// SENSOR_DELAY_FASTEST delivers readings as often as the device allows, and the GL surface
		// is the listener.
		mSensorManager.registerListener(mGLSurfaceView, mSensor, SensorManager.SENSOR_DELAY_FASTEST);
		MusicManager.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// With KEYONLY, KEYCODE_BUTTON_START is swallowed before the surface sees it.
		return KEYONLY && keyCode == KeyEvent.KEYCODE_BUTTON_START ? true : mGLSurfaceView.onKeyDown(keyCode, msg);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		return KEYONLY && keyCode == KeyEvent.KEYCODE_BUTTON_START ? true : mGLSurfaceView.onKeyUp(keyCode, msg);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		// Called only for touches that no view consumed; returning false leaves them unhandled.
		return false;
	}
	
	/*
	 * 游戏退出
	 */

	@Override
	public void finish(){
		// onPause runs here and again through the lifecycle, so its steps must tolerate repeating.
		// SPLASH_SCREEN makes the renderer route to the menu after the splash.
		onPause();
		TurboFlyGLSurface.state = TurboFlyGLSurface.SPLASH_SCREEN;
		super.finish();
	}

	public static class PayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The current activity is attached again before every payment call.
			AndroidSMSInfo.setTurboFlyHDActivity(instance);
			AndroidSMSInfo.payMessage(msg.what);	//调用SDK
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only logs the call; nothing is written into outState.
		Log.w(getClass().getName(), "SIS called");
	}
	/**
	 * 退出游戏
	 */
	public static void exitGame(){
		AndroidSMSInfo.exitGameJD();
	}
	@Override
	protected void onDestroy(){
		// Calls onPause again, so the music pause, eng.stop and the sensor unregister run once
		// more here.
		onPause();
		super.onDestroy();
	}
}
