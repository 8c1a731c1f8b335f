package net.brironix.turbofly;

import net.brironix.turbofly.levels.Tracks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the game under its host and prints what it reached: mvn test -Dtest=StartExample */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() {
		Host.start();
		System.out.println("TurboFlyGLSurface.state = " + TurboFlyGLSurface.state + " (3 = menu)");
		System.out.println("Menu.state = " + Menu.state + " (1 = main menu), gift dialog: " + Menu.showDialog
				+ " \"" + Menu.dialogMsg + "\"");
		System.out.println("gold = " + Menu.gold + ", career levels open = " + Tracks.nbUnlocked);
	}
}
