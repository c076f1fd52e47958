/*
 * Runs on its own thread started from startApp. It waits in 100 ms steps while the image is shown,
 * then drops the image and hands control to BaseMidlet.initGame, which replaces this screen with
 * the menu. Without an image it starts the game at once.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the splash image for up to three seconds or until a key is pressed,
 * then initializes the game.
 */
public class SplashScreen extends GameCanvas implements Runnable {
	private Image splashImage;
	private boolean skipRequested = false;

	public SplashScreen(BaseMidlet app) {
		super(app);
		splashImage = app.loadImageProperty("splash.screen");
	}

	public void paint(Graphics g) {
		// Read once, as the splash thread may clear the field between the check and the draw.
		Image image = splashImage;
		if (image == null)
			return;
		g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
	}

	public void keyPressed(int keyCode) {
		skipRequested = true;
	}

	public void run() {
		if (splashImage != null) {
			// Thirty steps of 100 ms give the three-second limit; a key press ends the wait at the
			// next step.
			for (int i = 0; i < 30 && !skipRequested; i++) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ex) {
				}
			}
			// Releasing the image before initGame lets its memory be reclaimed while the other
			// screens are built.
			splashImage = null;
			System.gc();
		}
		app.initGame();
	}
}
