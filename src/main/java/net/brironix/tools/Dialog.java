package net.brironix.tools;

/**
 * The lines and buttons of the menu's message screen. A state of 0 means not set: Menu.show then
 * stays on the current screen for that button.
 */
public class Dialog {
	public String[] lines = { "", "", "", "", "" };
	public String negative = "", positive = "";
	public int negativeState = 0, positiveState = 0;

	public Dialog setMessage(String message) {
		String[] split = message.split("\n");
		for (int i = 0; i < lines.length; i++)
			lines[i] = i < split.length ? split[i] : "";
		return this;
	}

	public Dialog setNegativeButton(String label, int state) {
		negative = label;
		negativeState = state;
		return this;
	}

	public Dialog setPositiveButton(String label, int state) {
		positive = label;
		positiveState = state;
		return this;
	}
}
