/*
 * Base form for settings that BaseMidlet persists in record 1 through load and save. Its close
 * command only returns to the menu, so edits stay in memory and are written when the MIDlet is
 * destroyed.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Abstract form to specify game settings.
 */
public abstract class OptionsForm extends Form implements CommandListener, Persistable, Settings {
	private BaseMidlet app;

	public abstract void load(DataInputStream inputStream) throws IOException;
	public abstract void save(DataOutputStream outputStream) throws IOException;

	public OptionsForm(BaseMidlet app) {
		super(app.getText("options.title"));
		this.app = app;
		addCommand(app.closeCommand);
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable currentDisplay) {
		app.showMenu();
	}
}
