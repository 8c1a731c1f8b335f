/*
 * Loads a Typeface from an asset, which Text draws strings with.
 */
package net.brironix.tools.text;

import android.graphics.Typeface;

import net.brironix.tools.BrironixTools;

public class Font {
	final Typeface typeface;

	public Font(String asset) {
		typeface = Typeface.createFromAsset(BrironixTools.activity.getAssets(), asset);
	}
}
