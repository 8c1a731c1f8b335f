/*
 * Static helpers around one Activity. init must run before any other method, because it stores the
 * activity and opens the private preferences file that every getter and setter reads and writes.
 */
package net.brironix.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Vibrator;

import java.io.IOException;
import java.io.InputStream;

/**
 * The engine's link to the running activity: saved values, asset bitmaps and vibration.
 */
public class BrironixTools {
	public static Activity activity;
	/** The vibration setting; vibrate() does nothing while it is off. */
	public static boolean vibrate = true;
	private static SharedPreferences prefs;

	public static void init(Activity a) {
		activity = a;
		prefs = a.getSharedPreferences("turbofly", Context.MODE_PRIVATE);
		// The vibration flag starts from the saved "vibrate" value and defaults to on.
		vibrate = getBooleanValue("vibrate", true);
	}

	public static int getIntValue(String key, int def) {
		return prefs.getInt(key, def);
	}

	public static boolean getBooleanValue(String key, boolean def) {
		return prefs.getBoolean(key, def);
	}

	public static void setValue(String key, int value) {
		// commit writes synchronously, so the value is stored when this returns.
		prefs.edit().putInt(key, value).commit();
	}

	public static void setValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public static Bitmap openBitmap(String asset) {
		try (InputStream in = activity.getAssets().open(asset)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			// A missing asset becomes an unchecked exception whose message is the asset name.
			throw new RuntimeException(asset, e);
		}
	}

	public static void vibrate() {
		if (vibrate)
			((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(50);
	}
}
