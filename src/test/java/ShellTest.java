/*
 * Checks the program's shell through the emulated phone: the main menu, options that survive an
 * exit and restart, the high-score table, the forms' close command, and which records exit and
 * pause leave in the store. Each test starts a new MIDlet; restarts reuse the same Phone, whose
 * in-memory store keeps the records between runs. table reads the high scores back through
 * HighScoresScreen.save, taking the stream as a count followed by that many score and name pairs.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

public class ShellTest {
	private Phone phone;
	private HockeyProf app;

	@Before
	public void start() throws Exception {
		phone = new Phone();
		app = phone.start();
	}

	/**
	 * Varargs lets an expected menu be written as a plain list of labels.
	 */
	private static String[] menu(String... items) {
		return items;
	}

	@Test
	public void startShowsTheMainMenu() {
		assertEquals("Hockey", ((MainMenu) phone.current()).getTitle());
		assertArrayEquals(menu("-new_game", "-options", "-high_scores", "-instructions", "-about", "-exit"),
				phone.menuItems());
	}

	@Test
	public void optionsAreSavedOnExitAndBackOnTheNextStart() throws Exception {
		phone.choose("-options");
		OptionsScreen options = phone.waitFor(OptionsScreen.class);
		assertEquals(8, options.size());
		assertEquals("CZE", options.getYourCountry());
		assertEquals("SVK", options.getOpponentCountry());
		options.speedChoice.setSelectedIndex(3, true);
		options.yourCountryChoice.setSelectedIndex(0, true);
		options.modeChoice.setSelectedIndex(2, true);
		options.refBlindChoice.setSelectedIndex(1, true);
		options.automaticChoice.setSelectedIndex(0, true);
		phone.command(app.closeCommand);
		phone.waitFor(MainMenu.class);
		// Exit stores the options, so the next start on the same Phone reads back the speed,
		// country, mode, referee and automatic choices set here.
		phone.choose("-exit");
		assertTrue(phone.destroyed());

		phone.start();
		phone.choose("-options");
		options = phone.waitFor(OptionsScreen.class);
		assertEquals(3, options.getSpeed());
		assertEquals("FIN", options.getYourCountry());
		assertEquals("SVK", options.getOpponentCountry());
		assertEquals(2, options.getGameMode());
		assertEquals(1, options.getRefBlindIndex());
		assertTrue(options.isAutomatic());
		assertFalse(options.isNeverFaul());
		assertFalse(options.isTrainingOnly());
	}

	@Test
	public void storedWorldCupWithTrainingOnlyComesBackAsExhibition() throws Exception {
		phone.choose("-options");
		OptionsScreen options = phone.waitFor(OptionsScreen.class);
		// World cup mode is stored together with training only, yet on the next start the mode
		// reads back as 0.
		options.modeChoice.setSelectedIndex(1, true);
		options.trainingOnlyChoice.setSelectedIndex(0, true);
		phone.command(app.closeCommand);
		phone.waitFor(MainMenu.class);
		phone.choose("-exit");

		phone.start();
		phone.choose("-options");
		options = phone.waitFor(OptionsScreen.class);
		assertTrue(options.isTrainingOnly());
		assertEquals(0, options.getGameMode());
	}

	/** The high-score table as "score name" rows, read through its own save. */
	static java.util.List<String> table(HighScoresScreen scores) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		scores.save(new DataOutputStream(bytes));
		DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		java.util.List<String> rows = new java.util.ArrayList<String>();
		// The first int is the row count; each row is a long score then a UTF name, joined as "300
		// CZE".
		for (int i = stream.readInt(); i > 0; i--)
			rows.add(stream.readLong() + " " + stream.readUTF());
		return rows;
	}

	@Test
	public void highScoresShowTheStoredTableAndAnyKeyReturns() throws Exception {
		// submitScore opens the high-score screen itself; -6 leaves it, and exit stores the table
		// for the next start.
		app.submitScore(300, "CZE");
		phone.waitFor(HighScoresScreen.class);
		phone.key(-6);
		phone.waitFor(MainMenu.class);
		phone.choose("-exit");

		phone.start();
		phone.choose("-high_scores");
		assertEquals(Arrays.asList("300 CZE"), table(phone.waitFor(HighScoresScreen.class)));
		phone.key(Canvas.KEY_NUM5);
		assertNotNull(phone.waitFor(MainMenu.class));
	}

	@Test
	public void scoresAreInsertedInOrderAndAFullTableRejectsALowerOne() throws Exception {
		// Equal scores keep arrival order, so C's 300 goes after A's, and selectedIndex 2 marks
		// the row just added.
		app.submitScore(300, "A");
		app.submitScore(500, "B");
		app.submitScore(300, "C");
		HighScoresScreen scores = phone.waitFor(HighScoresScreen.class);
		assertEquals(Arrays.asList("500 B", "300 A", "300 C"), table(scores));
		assertEquals(2, scores.selectedIndex);

		java.util.List<String> full = table(scores);
		// Submits 200 until a submit no longer adds a row, so the table is full whatever its size.
		do {
			full = table(scores);
			app.submitScore(200, "D");
		} while (table(scores).size() > full.size());
		full = table(scores);
		app.submitScore(100, "E");
		// A score below every row of a full table changes nothing and sets selectedIndex to -1.
		assertEquals(-1, scores.selectedIndex);
		assertEquals(full, table(scores));
		// A 200 tying the last row of the full table is not turned away like 100: it takes the
		// last place.
		app.submitScore(200, "F");
		assertEquals("200 F", table(scores).get(full.size() - 1));
	}

	@Test
	public void instructionsAndAboutCloseBackToTheMenu() throws Exception {
		for (String item : menu("-instructions", "-about")) {
			phone.choose(item);
			phone.waitFor(Form.class);
			phone.command(app.closeCommand);
			assertNotNull(phone.waitFor(MainMenu.class));
		}
	}

	@Test
	public void exitSavesTheRecordsAndEndsTheMidlet() throws Exception {
		phone.choose("-exit");
		assertTrue(phone.destroyed());
		// Exiting from the menu fills records 1 and 3 and leaves record 2 empty; pausing during a
		// match fills record 2 as well.
		assertTrue(phone.recordSize(1) > 0);
		assertEquals(0, phone.recordSize(2));
		assertTrue(phone.recordSize(3) > 0);
	}

	@Test
	public void pauseSavesTheGameInProgressAndEndsTheMidlet() throws Exception {
		phone.choose("-new_game");
		phone.waitFor(MatchCanvas.class);
		// pauseApp both stores the records and ends the MIDlet.
		org.microemu.MIDletBridge.getMIDletAccess().pauseApp();
		assertTrue(phone.destroyed());
		assertTrue(phone.recordSize(1) > 0);
		assertTrue(phone.recordSize(2) > 0);
		assertTrue(phone.recordSize(3) > 0);
	}

	@Test
	public void newGameAndContinueOpenTheMatchAndSoftKeysReturn() throws Exception {
		phone.choose("-new_game");
		phone.waitFor(MatchCanvas.class);
		// Soft keys -6 and -7 both return from the match to the menu, which then offers -continue
		// first.
		phone.key(-6);
		phone.waitFor(MainMenu.class);
		assertEquals("-continue", phone.menuItems()[0]);
		phone.choose("-continue");
		phone.waitFor(MatchCanvas.class);
		phone.key(-7);
		assertNotNull(phone.waitFor(MainMenu.class));
	}

	@Test
	public void readingAnEmptyRecordLeavesTheObjectAlone() throws Exception {
		// Record 2 is empty at this point, so readRecord returns false without calling load.
		RecordStorage storage = new RecordStorage();
		storage.open();
		final boolean[] loaded = {false};
		assertFalse(storage.readRecord(2, new Persistable() {
			public void load(DataInputStream in) { loaded[0] = true; }
			public void save(DataOutputStream out) {}
		}));
		assertFalse(loaded[0]);
		storage.close();
	}
}
