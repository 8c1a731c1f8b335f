/*
 * Runs in-app purchases through the billing SDK's GameInterface and applies their rewards directly
 * to the game's shared static state. sendMessage posts a purchase id from GameBuyInfo to the
 * activity's handler. payMessage turns that id into a billing-point code with getKey and calls
 * doBilling. payCallback maps the returned code back with getStringKey and routes it through
 * onSendMessageResult to the success or failure handler. The static TurboFly activity must be set
 * by initPaySDK or setTurboFlyHDActivity before payMessage or exitGameJD run, and the static
 * isProcessing flag blocks a second purchase until a result arrives.
 */
package com.brironix.sms;

import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import net.brironix.tools.BrironixTools;
import net.brironix.turbofly.InGame;
import net.brironix.turbofly.Menu;
import net.brironix.turbofly.TurboFlyGLSurface;
import net.brironix.turbofly.TurboFlyHDActivity;
import net.brironix.turbofly.levels.Tracks;
import net.brironix.turbofly.models.Ship;

public class AndroidSMSInfo implements GameBuyInfo {
	// 购买结果 0 购买成功, 1 购买失败
	public static final int SMS_BUYING_SUCCES = 0;
	public static final int SMS_BUYING_FAILED = 1;

	/**
	 * Lazily created by sharedSMSInfo; sendMessage is the only instance method, and every other
	 * member is static.
	 */
	private static AndroidSMSInfo m_smsInfo = null;

	/**
	 * Activity handed to the billing SDK; this class sets it only once, through initPaySDK or
	 * setTurboFlyHDActivity, and never replaces it.
	 */
	public static TurboFlyHDActivity TurboFly = null;

	/**
	 * True from the moment sendMessage posts a purchase until onSendMessageResult clears it; while
	 * true, sendMessage refuses new purchases with a toast.
	 */
	public static boolean isProcessing = false;

	public static AndroidSMSInfo sharedSMSInfo() {
		if (m_smsInfo == null) {
			m_smsInfo = new AndroidSMSInfo();
		}
		return m_smsInfo;
	}

	public void sendMessage(int payID) {
		// Rejects the request while a purchase is pending; otherwise it posts payID as the
		// Message's what field to the activity's handler and marks a purchase as pending.
		if (isProcessing) {
			Toast.makeText(TurboFlyHDActivity.instance, "当前已在付费，请稍后……", 2).show();
			return;
		}
		Message msg = new Message();
		msg.what = payID;
		TurboFlyHDActivity.handler.sendMessage(msg);

		isProcessing = true;

	}

	/**
	 * Starts billing for payID, e.g. SMS_BUY_GOLD110 (3) becomes code "002". The id is also stored
	 * on the activity's m_payID, and the result arrives later in payCallback, so TurboFly must
	 * already be set.
	 */
	public static void payMessage(int payID) {

		String payInfo = getKey(payID);
		String imum = TurboFlyHDActivity.IMEI;
		TurboFly.m_payID = payID;

		boolean isMusicEnabled = true;
		boolean isSoundEnabled = true;

		GameInterface.doBilling(TurboFly, isMusicEnabled, isSoundEnabled,
				payInfo, null, payCallback);
	}

	/**
	 * 初始化PaySDK
	 */
	public static void initPaySDK(TurboFlyHDActivity mhda) {
		// Only the first activity is kept; if setTurboFlyHDActivity already set TurboFly, this
		// returns without calling initializeApp.
		if (TurboFly != null)
			return;

		TurboFly = mhda;
		GameInterface.initializeApp(TurboFly);
		Log.d("CXX", "CXX01");
	}

	/**
	 * 设置TurboFlyHDActivity
	 */
	public static void setTurboFlyHDActivity(TurboFlyHDActivity mhda) {
		// Stores the activity like initPaySDK but never calls GameInterface.initializeApp.
		if (TurboFly != null)
			return;

		TurboFly = mhda;
		Log.d("CXX", "CXX01");
	}

	// 计费回调，返回计费点的操作结果
	public static final GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {
		@Override
		public void onResult(int resultCode, String billingIndex, Object obj) {
			String result;
			// Converts the SDK's billing-point code back to a purchase id, e.g. "001" gives
			// SMS_BUY_GOLD50 (2).
			int key = getStringKey(billingIndex);
			// Code 1 is success, 2 is failure, and any other code is handled as a cancellation;
			// failure and cancellation both report SMS_BUYING_FAILED, and every branch ends in
			// onSendMessageResult, which clears isProcessing.
			switch (resultCode) {
			case 1:
				if (!"10".equals(obj.toString())) {
					result = "购买道具：[" + billingIndex + "] 成功！";
				}
				onSendMessageResult(key, SMS_BUYING_SUCCES);
				break;
			case 2:
				onSendMessageResult(key, SMS_BUYING_FAILED);
				result = "购买道具：[" + billingIndex + "] 失败！";
				break;
			default:
				onSendMessageResult(key, SMS_BUYING_FAILED);
				result = "购买道具：[" + billingIndex + "] 取消！";
				break;
			}
		}
	};

	/**
	 * 将计费点字符串转换为对应的id
	 * 
	 * @param str
	 *            计费点对应的字符串
	 * @return 购买数对应的id （详细数据参看GameBuyInfo）
	 */
	public static int getStringKey(String str) {
		// A code not listed below stays -1; neither onSendMessageSuccess nor onSendMessageFailed
		// has a case for it, so only isProcessing is reset.
		int payID = -1;
		// This table must stay the inverse of getKey, e.g. "007" ↔ SMS_BUY_SINGLE_TRACE (0), "008"
		// ↔ SMS_BUY_SHIP_REFIT (1) and "012" ↔ SMS_BUY_TIRO_PACKS (9).
		if (str.equals("001")) {
			payID = 2;
		} else if (str.equals("002")) {
			payID = 3;
		} else if (str.equals("003")) {
			payID = 4;
		} else if (str.equals("004")) {
			payID = 5;
		} else if (str.equals("005")) {
			payID = 6;
		} else if (str.equals("006")) {
			payID = 7;
		} else if (str.equals("007")) {
			payID = 0;
		} else if (str.equals("008")) {
			payID = 1;
		} else if (str.equals("009")) {
			payID = 10;
		} else if (str.equals("010")) {
			payID = 11;
		} else if (str.equals("011")) {
			payID = 12;
		} else if (str.equals("012")) {
			payID = 9;
		}

		return payID;
	}

	/**
	 * 通过payID 获取对应的计费点字符串
	 * 
	 * @param payID
	 *            键值（可参看GameBuyInfo）
	 */
	public static String getKey(int payID) {
		String key = "";
		// An id outside GameBuyInfo's constants matches no case and returns the initial value.
		switch (payID) {
		case SMS_BUY_SHIP_REFIT:
			key = "008";
			break;
		case SMS_BUY_SINGLE_TRACE:
			key = "007";
			break;
		case SMS_BUY_GOLD50:
			key = "001";
			break;
		case SMS_BUY_GOLD110:
			key = "002";
			break;
		case SMS_BUY_GOLD140:
			key = "003";
			break;
		case SMS_BUY_GOLD180:
			key = "004";
			break;
		case SMS_BUY_GOLD235:
			key = "005";
			break;
		case SMS_BUY_GOLD500:
			key = "006";
			break;
		case SMS_BUY_DAREN_PACKS:
			break;
		case SMS_BUY_TIRO_PACKS:
			key = "012";
			break;
		case SMS_BUY_ACE_PACKS:
			key = "009";
			break;
		case SMS_BUY_EQP_PACKS:
			key = "010";
			break;
		case SMS_BUY_STRENGTHEN_PACKS:
			key = "011";
			break;
		}

		return key;
	}

	/**
	 * 当购买结束后 调用此函数，设置结果
	 * 
	 * @param payID
	 *            购买的ID （详细数据参看GameBuyInfo）
	 * @param buyResult
	 *            购买的结果：0成功、1失败
	 */
	public static void onSendMessageResult(int payID, int buyResult) {
		// A buyResult other than the two constants dispatches nothing, but the pending flag is
		// still cleared below so the next purchase can start.
		switch (buyResult) {
		case SMS_BUYING_SUCCES:
			onSendMessageSuccess(payID);
			break;
		case SMS_BUYING_FAILED:
			onSendMessageFailed(payID);
			break;

		default:
			break;
		}
		isProcessing = false;
	}

	/**
	 * 购买成功后 调用此函数，用户在此继续操作
	 * 
	 * @param payID
	 *            购买的ID （详细数据参看GameBuyInfo）
	 */
	private static void onSendMessageSuccess(int payID) {

		// Each case grants its reward by changing Menu, Tracks, InGame, Ship or stored values
		// directly, and cases that change gold, tracks or props set the matching Menu.needSave
		// flag. A gold dialog goes through Menu when TurboFlyGLSurface.state is 3 and through
		// inGame when it is 2; no dialog is shown in any other state.
		switch (payID) {
		case SMS_BUY_SHIP_REFIT:

			Menu.doRefitShip();// 改装飞机

			// 成功改装飞机
			Menu.makeDialog("改装飞机成功，性能整体提升20%!", 50);

			break;
		case SMS_BUY_SINGLE_TRACE:
			// buyTraceType 0 unlocks the current career level and the quick track it maps to
			// through lvlTrack, while type 1 unlocks only Tracks.currentTrack; both also add 60000
			// gold. Any other type grants nothing and shows no dialog.
			if (Menu.buyTraceType == 0) {
				Tracks.careerTracks[Tracks.currentLvl] = 1;// 已经解锁本次赛道
				Tracks.quickTracks[Tracks.lvlTrack[Tracks.currentLvl]] = 1;
				Menu.gold += 60000;
				Menu.needSaveGold = true;
				Menu.needSaveTracks = true;
				Menu.makeDialog("购买赛道成功！", 50);
			} else if (Menu.buyTraceType == 1) {
				Tracks.quickTracks[Tracks.currentTrack] = 1;
				Menu.gold += 60000;
				Menu.needSaveGold = true;
				Menu.needSaveTracks = true;
				// 已购买此赛道
				Menu.makeDialog("购买赛道成功！", 50);
			}

			break;
		case SMS_BUY_GOLD50:

			// The first gold purchase ever doubles the amount and sets hasBuyGold, so later
			// purchases pay face value: GOLD50 gives 1,000,000 the first time and 500,000
			// afterwards. If hasBuyGold holds anything but 0 or 1, no gold is added, though
			// needSaveGold is still set.
			if (Menu.hasBuyGold == 0) {
				Menu.hasBuyGold = 1;// 表示已经购买过金币
				Menu.needSaveHasBuyGold = true;
				Menu.gold += 1000000;
			} else if (Menu.hasBuyGold == 1) {
				Menu.gold += 500000;
			}
			Menu.needSaveGold = true;// 存储金币
			if (TurboFlyGLSurface.state == 3) {
				Menu.makeDialog("购买金币成功！", 50);
			} else if (TurboFlyGLSurface.state == 2) {
				TurboFlyGLSurface.inGame.makeDialog("购买金币成功！", 0);
			}
			break;
		case SMS_BUY_GOLD110:

			if (Menu.hasBuyGold == 0) {
				Menu.hasBuyGold = 1;// 表示已经购买过金币
				Menu.needSaveHasBuyGold = true;
				Menu.gold += 2200000;
			} else if (Menu.hasBuyGold == 1) {
				Menu.gold += 1100000;
			}
			Menu.needSaveGold = true;// 存储金币
			if (TurboFlyGLSurface.state == 3) {
				Menu.makeDialog("购买金币成功！", 50);
			} else if (TurboFlyGLSurface.state == 2) {
				TurboFlyGLSurface.inGame.makeDialog("购买金币成功！", 0);
			}
			break;
		case SMS_BUY_GOLD140:

			if (Menu.hasBuyGold == 0) {
				Menu.hasBuyGold = 1;// 表示已经购买过金币
				Menu.needSaveHasBuyGold = true;
				Menu.gold += 2800000;
			} else if (Menu.hasBuyGold == 1) {
				Menu.gold += 1400000;
			}
			Menu.needSaveGold = true;// 存储金币
			if (TurboFlyGLSurface.state == 3) {
				Menu.makeDialog("购买金币成功！", 50);
			} else if (TurboFlyGLSurface.state == 2) {
				TurboFlyGLSurface.inGame.makeDialog("购买金币成功！", 0);
			}
			break;
		case SMS_BUY_GOLD180:

			if (Menu.hasBuyGold == 0) {
				Menu.hasBuyGold = 1;// 表示已经购买过金币
				Menu.needSaveHasBuyGold = true;
				Menu.gold += 3600000;
			} else if (Menu.hasBuyGold == 1) {
				Menu.gold += 1800000;
			}
			Menu.needSaveGold = true;// 存储金币
			if (TurboFlyGLSurface.state == 3) {
				Menu.makeDialog("购买金币成功！", 50);
			} else if (TurboFlyGLSurface.state == 2) {
				TurboFlyGLSurface.inGame.makeDialog("购买金币成功！", 0);
			}
			break;
		case SMS_BUY_GOLD235:

			if (Menu.hasBuyGold == 0) {
				Menu.hasBuyGold = 1;// 表示已经购买过金币
				Menu.needSaveHasBuyGold = true;
				Menu.gold += 4700000;
			} else if (Menu.hasBuyGold == 1) {
				Menu.gold += 2350000;
			}
			Menu.needSaveGold = true;// 存储金币
			if (TurboFlyGLSurface.state == 3) {
				// Only this pack picks dialog 52 instead of 50 when Menu.state is 13, on both the
				// success and the failure path.
				if (Menu.state == 13) {
					Menu.makeDialog("购买金币成功！", 52);
				} else {
					Menu.makeDialog("购买金币成功！", 50);
				}

			} else if (TurboFlyGLSurface.state == 2) {
				TurboFlyGLSurface.inGame.makeDialog("购买金币成功！", 0);
			}
			break;
		case SMS_BUY_GOLD500:

			// Despite the constant's name, this pack is worth 3,200,000, or 6,400,000 on the first
			// gold purchase, matching the 320w label in GameBuyInfo.
			if (Menu.hasBuyGold == 0) {
				Menu.hasBuyGold = 1;// 表示已经购买过金币
				Menu.needSaveHasBuyGold = true;
				Menu.gold += 6400000;
			} else if (Menu.hasBuyGold == 1) {
				Menu.gold += 3200000;
			}
			Menu.needSaveGold = true;// 存储金币
			if (TurboFlyGLSurface.state == 3) {
				Menu.makeDialog("购买金币成功！", 50);
			} else if (TurboFlyGLSurface.state == 2) {

				TurboFlyGLSurface.inGame.makeDialog("购买金币成功！", 0);
			}
			break;
		case SMS_BUY_DAREN_PACKS:// 达人礼包
			Menu.doDarenPacks();// 购买达人礼包时有相应的操作
			// Reads the stored buyTiro flag, which the tiro-pack case below sets. After-game state
			// becomes 1 when it is unset and Menu.state is 13; packs state becomes 1 when it is
			// unset and Menu.state is 1; each is -1 otherwise.
			boolean hasBuy = BrironixTools.getBooleanValue("buyTiro", false);
			if (!hasBuy && Menu.state == 13) {// 在购买完达人礼包后显示新手礼包的icon
				Menu.setAfterGameState(1);
			} else {
				Menu.setAfterGameState(-1);
			}

			if (!hasBuy && Menu.state == 1) {

				Menu.setPacksState(1);

			} else {
				Menu.setPacksState(-1);
			}
			Menu.makeDialog("购买达人礼包成功！", 50);
			break;

		case SMS_BUY_TIRO_PACKS:
			Menu.doTiroPacks();// 购买新手礼包时有相应的操作
			// 已经买过新手礼包
			BrironixTools.setValue("buyTiro", true);
			Menu.showNRIcon = false;
			BrironixTools.setValue("showNRIcon", Menu.showNRIcon);
			Menu.setAfterGameState(-1);// 在购买完新手礼包后关闭icon
			Menu.setPacksState(-1);// 在购买完新手礼包后关闭packs对话框的显示
			Menu.makeDialog("购买新手礼包成功！", 50);
			break;

		case SMS_BUY_ACE_PACKS: {// 飞行高手礼包
			// packs_ace_count counts purchases: the first unlocks career levels 0–9 and the second
			// levels 10–22, each with its mapped quick track. A third or later purchase unlocks
			// nothing but still adds props. From the second purchase on, showDRIcon is turned off
			// and stored.
			int num = BrironixTools.getIntValue("packs_ace_count", 0);
			if (num == 0) {
				for (int i = 0; i < 10; i++) {
					Tracks.careerTracks[i] = 1;// 解锁0——9赛道
					Tracks.quickTracks[Tracks.lvlTrack[i]] = 1;
				}
			} else if (num == 1) {
				for (int i = 10; i < 23; i++) {
					Tracks.careerTracks[i] = 1;// 解锁10——22赛道
					Tracks.quickTracks[Tracks.lvlTrack[i]] = 1;
				}
			}

			num++;
			BrironixTools.setValue("packs_ace_count", num);
			if (num > 1) {// 飞行高手礼包只能买两次
				Menu.showDRIcon = false;
				BrironixTools.setValue("showDRIcon", Menu.showDRIcon);
			}

			// 将不同类型的道具均加3
			for (int i = 0; i < InGame.propsNum.length; i++) {
				InGame.propsNum[i] += 3;
			}

			Menu.setPacksState(-1);// 在购买完飞行高手礼包后关闭packs对话框的显示

			Menu.needSaveGold = true;// 存储金币
			Menu.needSaveTracks = true;// 存储赛道信息
			Menu.needSaveProps = true;// 存储道具信息

			Menu.makeDialog("购买飞行高手礼包成功！", 50);
		}
			break;

		case SMS_BUY_EQP_PACKS:// 飞行装备礼包

			// Adds one of every prop type plus 300,000 gold, then sets the after-game state from
			// buyTiro the same way as the daren case.
			for (int i = 0; i < InGame.propsNum.length; i++) {// 将不同类型的道具均加1
				InGame.propsNum[i] += 1;
			}
			Menu.gold += 300000;// 将金币数加30w
			Menu.needSaveGold = true;// 保存金币
			Menu.needSaveProps = true;// 保存道具数
			boolean hasBuyP = BrironixTools.getBooleanValue("buyTiro", false);
			if (!hasBuyP && Menu.state == 13) {// 未购买新手礼包时显示新手礼包的icon
				Menu.setAfterGameState(1);
			} else {
				Menu.setAfterGameState(-1);
			}
			Menu.makeDialog("购买飞行装备礼包成功！", 50);
			break;

		case SMS_BUY_STRENGTHEN_PACKS:// 飞行强化礼包
			// Stores canShipDestory as false and STpacks as true through BrironixTools.setValue,
			// and resets every entry of Ship.shipWearDegree to 0; no Menu needSave flag is set
			// here.
			BrironixTools.setValue("canShipDestory", false);// 零件不可损坏
			// 飞机零件状态恢复
			int len = Ship.shipWearDegree.length;
			for (int i = 0; i < len; i++) {// 零件损坏度为0
				Ship.shipWearDegree[i] = 0;
			}
			BrironixTools.setValue("STpacks", true);// 购买了零件强化包
			boolean hasBuyEndLess = BrironixTools
					.getBooleanValue("buyTiro", false);
			if (!hasBuyEndLess && Menu.state == 13) {// 未购买新手礼包时显示新手礼包的icon
				Menu.setAfterGameState(1);
			} else {
				Menu.setAfterGameState(-1);
			}
			Menu.makeDialog("购买飞行强化礼包成功！", 50);
			break;
		}
	}

	/**
	 * 购买未成功后
	 * 
	 * @param payID
	 *            购买的ID （详细数据参看GameBuyInfo）
	 */
	private static void onSendMessageFailed(int payID) {

		// Only shows a failure dialog, since nothing is granted before success. Gold failures use
		// the same state 3/2 and dialog 52/50 choice as the success path.
		switch (payID) {
		case SMS_BUY_SHIP_REFIT:

			Menu.makeDialog("改装飞机失败！", 50);

			break;
		case SMS_BUY_SINGLE_TRACE:
			Menu.makeDialog("购买赛道失败！", 50);

			break;
		case SMS_BUY_GOLD50:

			if (TurboFlyGLSurface.state == 3) {
				Menu.makeDialog("购买金币失败！", 50);
			} else if (TurboFlyGLSurface.state == 2) {
				TurboFlyGLSurface.inGame.makeDialog("购买金币失败！", 0);
			}
			break;
		case SMS_BUY_GOLD110:

			if (TurboFlyGLSurface.state == 3) {
				Menu.makeDialog("购买金币失败！", 50);
			} else if (TurboFlyGLSurface.state == 2) {
				TurboFlyGLSurface.inGame.makeDialog("购买金币失败！", 0);
			}
			break;
		case SMS_BUY_GOLD140:

			if (TurboFlyGLSurface.state == 3) {
				Menu.makeDialog("购买金币失败！", 50);
			} else if (TurboFlyGLSurface.state == 2) {
				TurboFlyGLSurface.inGame.makeDialog("购买金币失败！", 0);

			}
			break;
		case SMS_BUY_GOLD180:

			if (TurboFlyGLSurface.state == 3) {
				Menu.makeDialog("购买金币失败！", 50);
			} else if (TurboFlyGLSurface.state == 2) {
				TurboFlyGLSurface.inGame.makeDialog("购买金币失败！", 0);
			}
			break;
		case SMS_BUY_GOLD235:

			if (TurboFlyGLSurface.state == 3) {
				if (Menu.state == 13) {
					Menu.makeDialog("购买金币失败！", 52);
				} else {
					Menu.makeDialog("购买金币失败！", 50);
				}

			} else if (TurboFlyGLSurface.state == 2) {
				TurboFlyGLSurface.inGame.makeDialog("购买金币失败！", 0);
			}
			break;
		case SMS_BUY_GOLD500:

			if (TurboFlyGLSurface.state == 3) {
				Menu.makeDialog("购买金币失败！", 50);
			} else if (TurboFlyGLSurface.state == 2) {
				TurboFlyGLSurface.inGame.makeDialog("购买金币失败！", 0);
			}
			break;
		case SMS_BUY_DAREN_PACKS:
			Menu.makeDialog("购买达人礼包失败！", 50);
			break;
		case SMS_BUY_TIRO_PACKS:
			Menu.makeDialog("购买新手礼包失败！", 50);
			break;
		case SMS_BUY_ACE_PACKS:
			Menu.makeDialog("购买飞行高手礼包失败！", 50);
			break;
		case SMS_BUY_EQP_PACKS:

			Menu.makeDialog("购买飞行装备礼包失败！", 50);
			break;
		case SMS_BUY_STRENGTHEN_PACKS:
			Menu.makeDialog("购买飞行强化礼包失败！", 50);
			break;
		}
	}

	// 退出时调用此方法，弹出是否确认退出，如果用户点击确认，则调用onConfirmExit这个回调方法，游戏在这个方法中结束自身。
	public static void exitGameJD() {
		// Hands the exit decision to the billing SDK. On confirmation the activity is finished and
		// the process ends with System.exit(0); on cancellation nothing happens. TurboFly must
		// already be set.
		GameInterface.exit(TurboFly, new GameInterface.GameExitCallback() {
			@Override
			public void onConfirmExit() {
				// 用户选择退出
				TurboFly.finish();
				System.exit(0);
			}

			@Override
			public void onCancelExit() {
				// 用户取消退出
			}
		});
	}
}
