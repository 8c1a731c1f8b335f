/*
 * Drives each GL frame through a small state machine. After a surface is created it initialises GL
 * and draws the splash, and on the next frame it reinitialises text and calls surfaceCreated on
 * the shared Menu and InGame. It then shows the splash until the hand-off, after which it draws
 * the menu or the race, as TurboFlyGLSurface.state selects. onSurfaceCreated resets the shared
 * static state to initialising, so a new GL context runs the loading path again.
 */
package net.brironix.turbofly;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.brironix.tools.graphics.Brironix2D3D;
import net.brironix.tools.graphics.Sprite;
import net.brironix.tools.text.Text;
import net.brironix.turbofly.models.ShipFactory;

public class TurboFlyRenderer extends Brironix2D3D implements GLSurfaceView.Renderer {
private static final int STATE_INITIALISING = 2;
private static final int STATE_LOADING = 1;
private static final int STATE_DRAW = 0;
private static final int STATE_SPASHSCREEN = 3;
/**
 * Static, so every renderer instance shares one step, moving INITIALISING, LOADING, SPASHSCREEN,
 * DRAW.
 */
static int state = STATE_INITIALISING;
public static EGLConfig configSpec;

private Sprite splashScreen;

int[] textures;

/**
 * Both arguments are ignored.
 */
public TurboFlyRenderer(boolean useTranslucentBackground,TurboFlyGLSurface GLSV) {
}

long iniTime = 0;

public void onDrawFrame(GL10 gl) {
	if(state == STATE_INITIALISING) {
        initGL();         
		setMatrix2D();
		// This first pass draws the splash at y 30, while the later splash pass draws it at 0.
		splashScreen.draw(0, 30);
    
    	state = STATE_LOADING;
    } else if(state == STATE_LOADING) {
    	state = STATE_SPASHSCREEN;

		Text.reInit();
    	TurboFlyGLSurface.menu.surfaceCreated();
    	TurboFlyGLSurface.inGame.surfaceCreated();
    } else if( state == STATE_SPASHSCREEN )
    {
    	// Read before drawing and compared with the iniTime set in surfaceCreated.
    	long time = System.currentTimeMillis();
        initGL();         
		setMatrix2D();
		splashScreen.draw(0, 0);
         
    	// The splash is held 3750 ms only for KOREAN on a fresh start (SPLASH_SCREEN). Otherwise it ends
    	// on its first pass.
    	if( time > iniTime + 3750 || !TurboFlyHDActivity.KOREAN || TurboFlyGLSurface.state != TurboFlyGLSurface.SPLASH_SCREEN ) {
    		state = STATE_DRAW;

    		// After a context loss mid-race (GAME) the track is reloaded, except on PC.
    		if( !TurboFlyHDActivity.PC && TurboFlyGLSurface.state == TurboFlyGLSurface.GAME )
    			TurboFlyGLSurface.inGame.reLoadTrack();
    		// A fresh start reaches MENU here and loads it; on PC the menu is loaded whatever the
    		// state.
    		if( TurboFlyGLSurface.state == TurboFlyGLSurface.SPLASH_SCREEN )
    			TurboFlyGLSurface.state = TurboFlyGLSurface.MENU;
			if( TurboFlyGLSurface.state == TurboFlyGLSurface.MENU ||
					TurboFlyHDActivity.PC)
				TurboFlyGLSurface.menu.load();
    	}
    } else {
           // Only MENU and GAME draw; any other state draws nothing.
           if( TurboFlyGLSurface.state == TurboFlyGLSurface.MENU )  TurboFlyGLSurface.menu.drawFrame();
           else if( TurboFlyGLSurface.state == TurboFlyGLSurface.GAME )  TurboFlyGLSurface.inGame.drawFrame();
   }
}

public int getState() {
	return state;
}

@Override
public void surfaceCreated() 
{
	super.surfaceCreated();
   // Clearing this flag makes ShipFactory count as uninitialised after every new surface.
   ShipFactory.alreadyInitialized = false;
   
   state = STATE_INITIALISING;

   splashScreen = new Sprite(800,420,TurboFlyHDActivity.KOREAN?"logo320480_2.png":"sp10242.png",0);
   
   // Starts the splash timer that onDrawFrame checks against 3750 ms.
   iniTime = System.currentTimeMillis();
}

public void onSurfaceChanged(GL10 gl, int width, int height) {
  sizeChanged(width, height);
}

public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	surfaceCreated();
	configSpec = config;


}
}
