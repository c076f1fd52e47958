/*
 * Plays whole matches and single match situations through the emulated phone. Each test sets
 * choices on the options form, starts a game through newGame, then drives the MatchState by hand
 * with ticks and key presses. newGame pauses the state once the canvas is shown and swaps in a
 * chosen Random, so outcomes follow that source. play alternates between pressing 5 on screens
 * that wait for a key and ticking, until its condition holds. Several tests write MatchState
 * fields directly to force a position, a score or a table before going on.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The match run by the program: options chosen on the form, New game from the menu, keys sent to
 * the match canvas. The test drives the clock itself, one tick at a time, so the timer is paused.
 */
public class MatchTest {
	/**
	 * Both are set afresh before every test; app is the running MIDlet whose closeCommand the
	 * tests send to close forms.
	 */
	private Phone phone;
	private HockeyProf app;

	/** A random source that always gives the middle of the range, so play is predictable. */
	private static class Middle extends Random {
		/**
		 * Only the bounded nextInt is replaced, rounding down: nextInt(10) gives 5 and nextInt(7)
		 * gives 3.
		 */
		public int nextInt(int bound) {
			return bound / 2;
		}
	}

	/** A random source that always gives 0: every chance comes true. */
	private static class Zero extends Random {
		/**
		 * Other Random methods keep their seeded behaviour; only bounded int draws are pinned to
		 * 0.
		 */
		public int nextInt(int bound) {
			return 0;
		}
	}

	/**
	 * Runs before each test, so every test begins with a new MIDlet already showing its main menu.
	 */
	@Before
	public void start() throws Exception {
		phone = new Phone();
		app = phone.start();
	}

	/**
	 * waitFor polls for about two seconds and then casts whatever is current, so a form that never
	 * opens ends the test there.
	 */
	private OptionsScreen options() throws Exception {
		phone.choose("-options");
		return phone.waitFor(OptionsScreen.class);
	}

	/** Closes the options and starts a new game with this random source. */
	private MatchState newGame(Random random) throws Exception {
		// choose works on the current screen as a menu List, so the options form has to be closed
		// back to MainMenu before -new_game can be picked.
		if (phone.current() instanceof OptionsScreen) {
			phone.command(app.closeCommand);
			phone.waitFor(MainMenu.class);
		}
		phone.choose("-new_game");
		MatchState state = phone.waitFor(MatchCanvas.class).state;
		// Lets the events queued by opening the canvas be handled before the test pauses the state
		// and takes over the clock.
		phone.sync();
		state.pause();
		state.random = random;
		return state;
	}

	/**
	 * play ticks only when none of these flags is set; on any of them it sends 5 instead.
	 */
	private static boolean waitsForKey(MatchState state) {
		return state.inMenu || state.hideEnergy || state.showAd || state.showStandings || state.summary;
	}

	/** Ticks the match and presses 5 on every screen that waits for a key, until done. */
	private void play(MatchState state, BooleanSupplier done) throws Exception {
		// The 100000-step cap stops a match that never reaches the condition from hanging; the
		// assertion after the loop then fails.
		for (int i = 0; i < 100000 && !done.getAsBoolean(); i++) {
			if (waitsForKey(state))
				phone.key(Canvas.KEY_NUM5);
			else
				ticks(state, 1);
		}
		assertTrue(done.getAsBoolean());
	}

	private static void ticks(MatchState state, int count) {
		for (int i = 0; i < count; i++) {
			// pause comes before every single tick, so the state is paused again even after keys
			// sent between steps.
			state.pause();
			state.tick();
		}
	}

	/** Leaves the intro and takes the face-off with 5, as the player does. */
	private void faceoff(MatchState state) throws Exception {
		// The first 5 is sent only while the intro menu is still up; the second takes the
		// face-off, and one tick is needed before faceoff clears.
		if (state.inMenu)
			phone.key(Canvas.KEY_NUM5);
		assertTrue(state.faceoff);
		phone.key(Canvas.KEY_NUM5);
		ticks(state, 1);
		assertFalse(state.faceoff);
	}

	/**
	 * Counts c by deleting it: for "A1. B2." and '.', length 7 minus 5 gives 2.
	 */
	private static int count(String text, char c) {
		return text.length() - text.replace("" + c, "").length();
	}

	@Test
	public void anExhibitionMatchIsPlayedToItsEndAndGoesIntoTheHighScores() throws Exception {
		OptionsScreen options = options();
		options.automaticChoice.setSelectedIndex(0, true);
		options.opponentChoice.setSelectedIndex(2, true);
		MatchState state = newGame(new Random(3));
		assertTrue(state.drawing && state.inMenu);
		assertEquals("CZE", state.teamName);
		assertEquals("AUT", state.opponentName);

		play(state, () -> state.summary);
		assertEquals(4, state.period);
		assertTrue(state.homeGoals > state.awayGoals);
		assertEquals(100, state.placement);
		// Each home goal adds one entry ending in '.', such as " P1.", to homeScorers.
		assertEquals(state.homeGoals, count(state.homeScorers, '.'));
		assertTrue(state.homeShotsOnGoal >= state.homeGoals);
		assertTrue(state.homeFaceoffs + state.awayFaceoffs > 0);

		phone.key(Canvas.KEY_NUM5);
		// A 4-1 win, for example, gives 100 × 3 + 10 × 4 = 340, which must show as the row "340
		// CZE".
		long score = 100 * (state.homeGoals - state.awayGoals) + 10 * state.homeGoals;
		HighScoresScreen scores = phone.waitFor(HighScoresScreen.class);
		assertTrue(ShellTest.table(scores).contains(score + " CZE"));
		phone.key(Canvas.KEY_NUM5);
		phone.waitFor(MainMenu.class);
		assertEquals("-new_game", phone.menuItems()[0]);
	}

	@Test
	public void aWorldCupRoundEndsInItsTableAndPreviewsTheNextOpponent() throws Exception {
		OptionsScreen options = options();
		options.modeChoice.setSelectedIndex(1, true);
		options.automaticChoice.setSelectedIndex(0, true);
		MatchState state = newGame(new Random(5));
		assertTrue(state.statsView);
		assertEquals(0, state.round);
		assertEquals("FIN", state.opponentName);

		play(state, () -> state.showStandings);
		// For each block of four rows the totals must balance: 4 points in all, goals for equal to
		// goals against, and places 1 to 4 each once, since OR-ing 1 << place over 1, 2, 3, 4
		// gives 2 + 4 + 8 + 16 = 0x1e.
		for (int group = 0; group < 16; group += 4) {
			int points = 0, goalsFor = 0, goalsAgainst = 0, places = 0;
			for (int t = group; t < group + 4; t++) {
				points += state.table[t][19];
				goalsFor += state.table[t][17];
				goalsAgainst += state.table[t][18];
				places |= 1 << state.table[t][20];
			}
			assertEquals(4, points);
			assertEquals(goalsFor, goalsAgainst);
			assertEquals(0x1e, places);
		}
		// Row 1 is the home team; a decided result gives it 2 points for a win and 0 for a loss.
		int[] cze = state.table[1];
		assertTrue(cze[17] != cze[18]);
		assertEquals(cze[17] > cze[18] ? 2 : 0, cze[19]);

		phone.key(Canvas.KEY_NUM5);
		assertTrue(state.statsView);
		assertEquals(1, state.round);
		assertEquals("SLO", state.opponentName);
		assertEquals(3, state.opponentIndex);
	}

	@Test
	public void penaltyModeGoesStraightToTheShootout() throws Exception {
		OptionsScreen options = options();
		options.modeChoice.setSelectedIndex(2, true);
		options.automaticChoice.setSelectedIndex(0, true);
		MatchState state = newGame(new Random(1));
		assertTrue(state.shootoutScreen);
		assertFalse(state.inMenu);

		play(state, () -> state.summary);
		assertFalse(state.shootoutScreen);
		// Unequal shootout totals mean there is a winner; placement 100 goes with the home side
		// ahead and 101 with it behind.
		assertNotEquals(state.homePenShots, state.awayPenShots);
		assertEquals(state.homePenShots > state.awayPenShots ? 100 : 101, state.placement);
	}

	@Test
	public void continueResumesTheMatchAfterARestart() throws Exception {
		options().speedChoice.setSelectedIndex(3, true);
		MatchState state = newGame(new Random(2));
		faceoff(state);
		ticks(state, 100);
		// Key code -6 leaves the match for the main menu; exit then stores it, and a restart on
		// the same Phone keeps the records, so -continue is offered.
		phone.key(-6);
		phone.waitFor(MainMenu.class);
		phone.choose("-exit");

		phone.start();
		assertEquals("-continue", phone.menuItems()[0]);
		phone.choose("-continue");
		MatchState resumed = phone.waitFor(MatchCanvas.class).state;
		phone.sync();
		resumed.pause();
		// A new MatchState is loaded from the record, so values are compared rather than identity.
		assertNotSame(state, resumed);
		assertEquals(state.clockMinutes * 60 + state.clockSeconds,
				resumed.clockMinutes * 60 + resumed.clockSeconds);
		assertEquals(state.homeFaceoffs, resumed.homeFaceoffs);
		assertEquals(state.home.px, resumed.home.px);
		// One tick takes one second off the clock, for example 270 seconds (4:30) down to 269.
		ticks(resumed, 1);
		assertEquals(state.clockMinutes * 60 + state.clockSeconds - 1,
				resumed.clockMinutes * 60 + resumed.clockSeconds);
	}

	@Test
	public void shotsOnGoalAndGoalsAreCounted() throws Exception {
		MatchState state = newGame(new Middle());
		faceoff(state);
		assertEquals(1, state.homeFaceoffs);

		// With the skater at x 70, y 0 and the goalie at y 18, 5 fires a shot that goes in; in the
		// second setup, with the goalie at y 26, the shot is counted but saved, and goalScreen
		// still comes up.
		state.home.px = 70;
		state.home.py = 0;
		state.goalie.py = 18;
		ticks(state, 1);
		phone.key(Canvas.KEY_NUM5);
		play(state, () -> state.goalScreen);
		assertEquals(1, state.homeShotsOnGoal);
		assertEquals(1, state.homeGoals);
		assertTrue(state.homeScorers.endsWith(" P1."));
		assertTrue(state.goalie.goalScored);

		play(state, () -> state.faceoff);
		faceoff(state);
		state.home.px = 70;
		ticks(state, 1);
		state.goalie.py = 26;
		phone.key(Canvas.KEY_NUM5);
		play(state, () -> state.goalScreen);
		assertEquals(2, state.homeShotsOnGoal);
		assertEquals(1, state.homeGoals);
		assertFalse(state.goalie.goalScored);
	}

	@Test
	public void neverFoulSparesTheHomeSideAndAFoulCalledGivesAPowerPlay() throws Exception {
		options().neverFaulChoice.setSelectedIndex(0, true);
		MatchState state = newGame(new Zero());
		faceoff(state);
		// Zero makes every chance come true, so a refused home foul shows never-foul alone is
		// sparing that side.
		assertFalse(state.foul(true));
		assertEquals(0, state.homePenalties);

		// After the foul the old back line is found on awayGoalie and a different one on awayBack.
		int line = state.awayBack.side;
		assertTrue(state.foul(false));
		assertTrue(state.penaltyAway && state.goalScreen);
		assertEquals(1, state.awayPenalties);
		play(state, () -> !state.goalScreen);
		// specialTeams is -1 while the away side is short; a further away foul is refused then,
		// and once it returns to 0 the penalty count still reads 1.
		assertEquals(-1, state.specialTeams);
		assertEquals(line, state.awayGoalie.side);
		assertNotEquals(line, state.awayBack.side);
		assertFalse(state.foul(false));

		play(state, () -> state.specialTeams == 0);
		assertFalse(state.penaltyAway);
		assertEquals(1, state.awayPenalties);
	}

	@Test
	public void aBlindRefereeMissesEveryFoul() throws Exception {
		// Index 3 of refBlindChoice: even with every chance true, no foul is called for either
		// side and no goal screen appears.
		options().refBlindChoice.setSelectedIndex(3, true);
		MatchState state = newGame(new Zero());
		faceoff(state);
		assertFalse(state.foul(true));
		assertFalse(state.foul(false));
		assertEquals(0, state.homePenalties + state.awayPenalties);
		assertFalse(state.goalScreen);
	}

	@Test
	public void aDrawGoesToOvertimeAndThenToTheShootout() throws Exception {
		MatchState state = newGame(new Random(4));
		play(state, () -> state.period == 4 && state.hideEnergy);
		assertFalse(state.overtime);
		// The scores are forced level before the key that ends the period, so the state takes the
		// draw path: overtime from 5:00 with a face-off, and after period 5 the shootout instead
		// of the summary.
		state.homeGoals = state.awayGoals = 2;
		phone.key(Canvas.KEY_NUM5);
		assertTrue(state.overtime && state.faceoff);
		assertEquals(5, state.clockMinutes);
		assertEquals(0, state.clockSeconds);

		play(state, () -> state.period == 5 && state.hideEnergy);
		state.homeGoals = state.awayGoals = 2;
		phone.key(Canvas.KEY_NUM5);
		assertTrue(state.shootoutScreen);
		assertFalse(state.summary);
	}

	@Test
	public void groupsRankByPointsThenGoalsAndTheKnockOutSeedsFromThem() throws Exception {
		options().modeChoice.setSelectedIndex(1, true);
		MatchState state = newGame(new Random(6));
		// Teams 0 and 2 both win, and places 1, 4, 2, 3 put team 0's 3-1 above team 2's 1-0, and
		// team 3's 0-1 above team 1's 1-3.
		state.recordResult(0, 1, 3, 1);
		state.recordResult(2, 3, 1, 0);
		state.rankGroups();
		assertEquals(Arrays.asList(1, 4, 2, 3), Arrays.asList(state.table[0][20], state.table[1][20],
				state.table[2][20], state.table[3][20]));

		// Places 1 to 8 are given twice over; advanceCup keeps rows 0-3 and 8-11 with seeds 1, 3,
		// 5, 7 and 2, 4, 6, 8, and gives rows 4-7 and 12-15 the final places 9 to 16 in column 16.
		state.table = new int[16][21];
		state.round = 5;
		for (int t = 0; t < 16; t++)
			state.table[t][20] = t % 8 + 1;
		state.advanceCup();
		assertEquals(6, state.round);
		int[] seeds = new int[16], places = new int[16];
		for (int t = 0; t < 16; t++) {
			seeds[t] = state.table[t][20];
			places[t] = state.table[t][16];
		}
		assertArrayEquals(new int[] {1, 3, 5, 7, 0, 0, 0, 0, 2, 4, 6, 8, 0, 0, 0, 0}, seeds);
		assertArrayEquals(new int[] {0, 0, 0, 0, 9, 11, 13, 15, 0, 0, 0, 0, 10, 12, 14, 16}, places);
		assertEquals("SUI", state.opponentName);

		// Row 1 losing 0-2 in round 6 ends the cup with placement 7, which score() turns into
		// 1000.
		state.recordResult(1, 10, 0, 2);
		state.advanceCup();
		assertTrue(state.summary);
		assertEquals(7, state.placement);
		assertEquals(1000, state.score());
	}

	@Test
	public void saveAndLoadKeepTheWholeState() throws Exception {
		options().modeChoice.setSelectedIndex(1, true);
		MatchState state = newGame(new Random(7));
		// Saving, loading into a new MatchState and saving again must give identical bytes, so
		// load has to read every field save writes, in the same order.
		play(state, () -> state.period == 2);
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		state.save(new DataOutputStream(saved));

		MatchState loaded = new MatchState(state.settings);
		loaded.load(new DataInputStream(new ByteArrayInputStream(saved.toByteArray())));
		ByteArrayOutputStream again = new ByteArrayOutputStream();
		loaded.save(new DataOutputStream(again));
		assertArrayEquals(saved.toByteArray(), again.toByteArray());
		assertTrue(Arrays.deepEquals(state.table, loaded.table));
		assertEquals(state.homeScorers, loaded.homeScorers);
	}
}
