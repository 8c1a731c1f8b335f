/*
 * Stand-in for the carrier billing SDK (cn.cmgame.billing.api), which can't be had here. It bills
 * nothing: every payment answers unpaid. Only the members the game calls.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;

public class GameInterface {
	/** 1 paid, 2 failed, anything else cancelled. */
	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public static void initializeApp(Activity activity) {
	}

	public static void doBilling(Activity activity, boolean musicEnabled, boolean soundEnabled,
			String billingIndex, String cpParam, IPayCallback callback) {
		callback.onResult(2, billingIndex, "failed");
	}

	/** Asks the player to confirm, then tells the game. */
	public static void exit(Activity activity, GameExitCallback callback) {
		new AlertDialog.Builder(activity).setMessage("确定退出游戏？")
				.setPositiveButton("确定", (dialog, which) -> callback.onConfirmExit())
				.setNegativeButton("取消", (dialog, which) -> callback.onCancelExit())
				.show();
	}
}
