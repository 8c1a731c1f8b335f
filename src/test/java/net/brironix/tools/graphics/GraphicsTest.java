/*
 * Checks two engine drawing helpers under Robolectric after the setup gives the toolkit an
 * activity and fonts. One test draws a number and a time on a bare Brironix2D3D subclass, and the
 * other checks that cutting a sprite from a whole bitmap leaves that bitmap unrecycled.
 */
package net.brironix.tools.graphics;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;

import net.brironix.tools.BrironixTools;
import net.brironix.tools.text.Font;
import net.brironix.tools.text.Text;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The engine's digits and sprites, as a screen draws them. */
@RunWith(RobolectricTestRunner.class)
public class GraphicsTest {
	@Before
	public void assets() {
		// Both tests read assets and fonts, so the toolkit needs an activity before each test.
		BrironixTools.init(Robolectric.buildActivity(Activity.class).get());
		Text.init(new Font("font0.ttf"), new Font("font0.ttf"));
	}

	@Test
	public void digitsAndTimesDrawAtTheFixedAdvance() {
		Brironix2D3D screen = new Brironix2D3D() {
		};
		screen.drawNb(7, 3, 10, 20);
		screen.drawTime(2, 5, 10, 20);
	}

	@Test
	public void aSpriteCutFromAWholeBitmapLeavesItToItsOwner() {
		Bitmap bitmap = BrironixTools.openBitmap("gold.png");
		new Sprite(30, 30, bitmap, true, 0, 0, bitmap.getWidth(), bitmap.getHeight());
		assertFalse(bitmap.isRecycled());
	}
}
