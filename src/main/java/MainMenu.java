/*
 * Implicit list that shows the menu labels BaseMidlet builds and reports each selection back to it
 * by index and text.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The only menu in the game.
 */
public class MainMenu extends List implements CommandListener {
	private BaseMidlet owner;

	public MainMenu(BaseMidlet owner) {
		super(owner.getGameName(), List.IMPLICIT);
		this.owner = owner;
		setCommandListener(this);
	}

	/**
	 * Clear all items.
	 */
	public void clearItems() {
		// Deleting from the end keeps the remaining indices valid during the loop.
		for (int i = size() - 1; i >= 0; i--)
			delete(i);
	}

	/**
	 * Add item.
	 */
	public void addItem(String text) {
		append(text, null);
	}

	public void commandAction(Command c, Displayable s) {
		// In an implicit list, choosing an item fires the select command, so this runs once for
		// each item chosen.
		int index = getSelectedIndex();
		owner.onMenuSelect(index, getString(index));
	}
}
