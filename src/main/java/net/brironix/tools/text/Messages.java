/*
 * Looks up string resources through the activity set by BrironixTools.init; the second form fills
 * format arguments.
 */
package net.brironix.tools.text;

import net.brironix.tools.BrironixTools;

/** The app's string resources. */
public class Messages {
	public static String getString(int id) {
		return BrironixTools.activity.getString(id);
	}

	public static String getString(int id, Object... args) {
		return BrironixTools.activity.getString(id, args);
	}
}
