/*
 * Full-screen canvas base that maps the Nokia soft keys and select key onto overridable handlers;
 * both soft keys go back to the main menu by default, while the select key stays unhandled.
 */
import com.nokia.mid.ui.FullCanvas;

/**
 * Base class for game canvas, that can switch to menu on a soft key.
 */
public abstract class GameCanvas extends FullCanvas {
	protected BaseMidlet app;

	public GameCanvas(BaseMidlet app) {
		this.app = app;
	}

	/**
	 * Switches to menu.
	 * @return if key handled, if returned false, default KeyListener routine is used.
	 */
	protected boolean goBack() {
		app.showMenu();
		return true;
	}

	protected boolean onLeftKey() {
		return goBack();
	}
	
	protected boolean onRightKey() {
		return goBack();		
	}

	protected boolean onFireKey() {
		return false;
	}

	/**
	 * Returns true only when a handler consumed the key; every other code returns false, so
	 * subclasses can handle it themselves.
	 */
	protected boolean handleKeyCode(int keyCode) {
		// Nokia key codes: -6 left soft key, -7 right soft key, -5 select key
		if (keyCode == -6)
			return onLeftKey();
		if (keyCode == -7)
			return onRightKey();
		if (keyCode == -5)
			return onFireKey();
		return false;
	}
}
