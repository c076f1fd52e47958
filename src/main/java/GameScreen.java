/*
 * Canvas for the running game that repaints whenever refresh is called, forwards a finished game's
 * score to BaseMidlet, and lets GameCanvas map the soft keys back to the menu.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Abstract canvas to render game on.
 */
public abstract class GameScreen extends GameCanvas implements Refreshable {
	/**
	 * (Re)paint the whole screen.
	 */
	public abstract void paint(Graphics g);

	/**
	 * Prepare for new game.
	 */
	public abstract void reset();

	/**
	 * Repaints the screen when the model changes.
	 */
	public void refresh(Object refreshable) {
		// The argument is ignored; every call just schedules a full repaint.
		repaint();
	}
	/**
	 * Default implementation for game without loading.
	 */
	public void update() {
	}

	public GameScreen(BaseMidlet app) {
		super(app);
	}

	/* Score reporter */

	/**
	 * Submit final score and player name to the BaseMidlet.
	 */
	public void submitScore(long score, String playerName) {
		// BaseMidlet then records the score, shows the high-score screen and marks the game as
		// finished.
		app.submitScore(score, playerName);
	}

	/* KeyListener routines */

	/**
	 * On key press.
	 */
	public void keyPressed(int keyCode) {
		// Keys other than the soft keys and the select key fall through here with no effect.
		if (handleKeyCode(keyCode))
			return;
	}
}
