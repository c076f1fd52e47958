import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test helper: runs HockeyProf in MicroEmulator with no window and in-memory RMS, set up as
 * org.microemu.app.Headless does it, so a restart keeps the records.
 */
class Phone {
	private final Common emulator;

	Phone() throws Exception {
		java.lang.reflect.Field field = Headless.class.getDeclaredField("emulator");
		field.setAccessible(true);
		emulator = (Common) field.get(new Headless());
		emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader",
				"system", "--propertiesjad", "HockeyProf.jad", "HockeyProf")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
	}

	/** Starts the MIDlet and waits for its main menu. */
	HockeyProf start() throws Exception {
		emulator.initMIDlet(true);
		waitFor(MainMenu.class);
		return (HockeyProf) MIDletBridge.getCurrentMIDlet();
	}

	DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	Displayable current() {
		return display().getCurrent();
	}

	<T> T waitFor(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 100 && !type.isInstance(current()); i++)
			Thread.sleep(20);
		return type.cast(current());
	}

	/** Chooses a main menu item by its label. */
	void choose(String label) {
		List menu = (List) current();
		for (int i = 0; i < menu.size(); i++)
			if (menu.getString(i).equals(label)) {
				menu.setSelectedIndex(i, true);
				display().commandAction(List.SELECT_COMMAND, menu);
				return;
			}
		throw new AssertionError("no menu item " + label);
	}

	void command(Command command) {
		display().commandAction(command, current());
	}

	/** Presses and releases a key and waits until the MIDlet has handled both. */
	void key(int keyCode) throws InterruptedException {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		sync();
	}

	/** Waits until the MIDlet's event queue has handled what is in it now. */
	void sync() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(done::countDown);
		done.await(5, TimeUnit.SECONDS);
	}

	String[] menuItems() {
		List menu = (List) current();
		String[] items = new String[menu.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = menu.getString(i);
		return items;
	}

	int recordSize(int id) throws Exception {
		RecordStore store = MIDletBridge.getRecordStoreManager().openRecordStore("game", false);
		return store.getRecordSize(id);
	}

	boolean destroyed() {
		return !(MIDletBridge.getCurrentMIDlet() instanceof HockeyProf);
	}
}
