/*
 * The match and the world cup around it. A clock (java.util.Timer, its rate from the speed option)
 * moves the game on one tick at a time and asks the screen to repaint; keys arrive as keypad
 * digits. The flags and sprites are what MatchCanvas draws: each stage of the match sets the flags
 * of its screen. Playfield positions are 96 x 65 pixels; the home side attacks the goal on the
 * right and the away side the goal on the left, and the one goalie shown stands in the goal under
 * attack.
 *
 * The figures: home carries the puck for the home side and homeBack, in the opponent's colours,
 * marks it; awayBack carries it for the away side and away, in the home colours, marks it. The
 * player steers home while the home side has the puck and away while defending. A penalised side
 * loses its pair (specialTeams 1: home penalised, -1: away penalised) until penaltyTimer runs out.
 *
 * The scoreboard's left digits are the period and the clock left in it (clockMinutes and
 * clockSeconds); the goals are homeGoals and awayGoals.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MatchState implements GameModel {
	/* Stages; each shows one screen of MatchCanvas. */
	private static final int INTRO = 0, FACEOFF = 1, PLAY = 2, PICTURE = 3, PERIOD_END = 4,
		STATS = 5, AD = 6, SHOOTOUT = 7, STANDINGS = 8, PREVIEW = 9, SUMMARY = 10;
	/* Why a picture is shown, which decides what follows it. */
	private static final int SAVE = 0, GOAL = 1, PENALTY = 2, PENALTY_OVER = 3;
	/** Tick length in milliseconds for fast, normal, slow and ultra slow. */
	private static final int[] TICK_MILLIS = {40, 60, 90, 140};
	/** Share of fouls the referee misses, in percent, for each referee blindness option. */
	private static final int[] REF_BLIND = {0, 30, 60, 100};
	/** Direction of each keypad digit. */
	private static final int[] KEY_DX = {0, -1, 0, 1, -1, 0, 1, -1, 0, 1};
	private static final int[] KEY_DY = {0, -1, -1, -1, 0, 0, 0, 1, 1, 1};
	/** Period and overtime length in game seconds; the clock runs one second a tick. */
	static final int PERIOD_SECONDS = 1200, OVERTIME_SECONDS = 300;
	/** Penalty length in ticks. */
	static final int PENALTY_TICKS = 120;
	/** Goal lines of the left and right goal, and the goal mouth, in puck coordinates. */
	static final int LEFT_GOAL = 8, RIGHT_GOAL = 86, MOUTH_TOP = 24, MOUTH_BOTTOM = 40;
	/** Percent of checks that are fouls. */
	static final int FOUL_CHANCE = 10;

	public GameSettings settings;
	public boolean drawing, homeAttacking, summary, showAd, inMenu, endScreen, goalScreen,
		shootoutScreen, penaltyHome, penaltyAway, faceoff, showStandings, hideEnergy, statsView,
		overtime;
	public PlayerSprite home = new PlayerSprite(), away = new PlayerSprite(),
		homeBack = new PlayerSprite(), awayBack = new PlayerSprite(),
		awayGoalie = new PlayerSprite(), goalie = new PlayerSprite(), puck = new PlayerSprite(),
		banner = new PlayerSprite();
	public int gap, penaltyTimer, placement, clockSeconds, clockMinutes, period, homeGoals,
		awayGoals, clockMode, specialTeams, homePenalties, awayPenalties, homePenShots,
		awayPenShots, homeFaceoffs, awayFaceoffs, homeShotsOnGoal, awayShotsOnGoal, phase, round,
		opponentIndex;
	public String teamName = "", opponentName = "", homeScorers = "", awayScorers = "";
	public int[][] table = new int[16][21];

	Random random = new Random();
	private GameScreen screen;
	private Timer timer;
	private int stage, countdown, pictureReason;
	/** Game seconds left in the period. */
	private int clock;
	/** 1 while the home side carries the puck, -1 the away side, 0 while a shot flies. */
	private int possession;
	private boolean shotRight;
	private int shotTargetY;
	private int keyX, keyY;
	private boolean playerReacted;
	private int homeReaction, awayReaction;
	private int[] homeEnergy = new int[4], awayEnergy = new int[4];
	private boolean adShown;
	/** 1 while the home side shoots in the shootout, -1 the away side. */
	private int turn;
	private int homeAttempts, awayAttempts;
	/** Goals for and against in the result, the shootout winner's extra goal included. */
	private int goalsFor, goalsAgainst;
	/** World cup: the player's row in table and in GameSettings.teamCodes. */
	private int player;

	public MatchState(GameSettings settings) {
		this.settings = settings;
	}

	public void setScreen(GameScreen screen) {
		this.screen = screen;
	}

	/**
	 * Sets up a new game from the current settings and starts it: the world cup's first preview,
	 * the shootout in penalty mode, or the intro of an exhibition match.
	 */
	public synchronized void beginPeriod() {
		summary = showStandings = statsView = false;
		if (settings.getGameMode() == 1) {
			table = new int[16][21];
			round = 0;
			player = settings.getYourCountryIndex();
			rankGroups();
			showPreview();
		} else {
			player = settings.getYourCountryIndex();
			setupMatch(indexOf(settings.getOpponentCountry()));
			if (settings.getGameMode() == 2)
				startShootout();
		}
		drawing = true;
	}

	public synchronized void pause() {
		if (timer != null)
			timer.cancel();
		timer = null;
	}

	public synchronized void resume() {
		if (!drawing || timer != null)
			return;
		final Timer owner = new Timer();
		timer = owner;
		int millis = TICK_MILLIS[Math.max(0, Math.min(3, settings.getSpeed()))];
		owner.schedule(new TimerTask() {
			public void run() {
				synchronized (MatchState.this) {
					if (timer == owner)
						tick();
				}
			}
		}, millis, millis);
	}

	/** Moves the game on one step and asks the screen to show it. */
	synchronized void tick() {
		if (!drawing)
			return;
		phase = (phase + 1) % 80;
		banner.frame = phase / 4 % 2;
		switch (stage) {
		case INTRO:
			if (gap > 5)
				gap--;
			banner.energy++;
			break;
		case FACEOFF:
			faceoffTick();
			break;
		case PLAY:
			playTick();
			break;
		case PICTURE:
			clockMode = pictureReason == GOAL ? countdown / 4 % 2 : 0;
			if (--countdown <= 0)
				afterPicture();
			break;
		case PERIOD_END:
			if (--countdown <= 0)
				showStats();
			break;
		case STATS:
			banner.energy++;
			banner.px++;
			if (banner.px > 96) {
				banner.px = -16;
				banner.py = (banner.py + 12) % 55;
			}
			break;
		case STANDINGS:
			banner.energy++;
			break;
		case SHOOTOUT:
			shootoutTick();
			break;
		}
		if (screen != null)
			screen.refresh(this);
	}

	/* Keys */

	public void press0() {
		if (stage == PLAY)
			changeLine();
		else
			anyKey();
	}

	public void press1() { direction(1); }
	public void press2() { direction(2); }
	public void press3() { direction(3); }
	public void press4() { direction(4); }
	public void press6() { direction(6); }
	public void press7() { direction(7); }
	public void press8() { direction(8); }
	public void press9() { direction(9); }

	/** Fire: shoots with the puck, checks without it, takes the face-off. */
	public synchronized void press5() {
		if (stage == FACEOFF)
			playerReacted = true;
		else if (stage == PLAY && !settings.isAutomatic()) {
			if (possession == 1)
				shoot(true);
			else if (possession == -1)
				check(true);
		} else if (stage == SHOOTOUT && turn == 1 && possession == 1 && !goalie.shotFired) {
			if (!settings.isAutomatic())
				shoot(true);
		} else if (stage != SHOOTOUT)
			anyKey();
	}

	private synchronized void direction(int key) {
		if (stage == PLAY || stage == SHOOTOUT) {
			if (KEY_DX[key] != 0)
				keyX = KEY_DX[key];
			if (KEY_DY[key] != 0)
				keyY = KEY_DY[key];
		} else
			anyKey();
	}

	/** Stops the movement that the press of this digit started. */
	public synchronized void releaseKey(int key) {
		if (key < 0 || key > 9)
			return;
		if (KEY_DX[key] != 0 && keyX == KEY_DX[key])
			keyX = 0;
		if (KEY_DY[key] != 0 && keyY == KEY_DY[key])
			keyY = 0;
	}

	/** A key on a screen that waits for one. */
	private synchronized void anyKey() {
		switch (stage) {
		case INTRO:
			inMenu = false;
			startPeriod();
			break;
		case STATS:
			leaveStats();
			break;
		case AD:
			showAd = false;
			startPeriod();
			break;
		case STANDINGS:
			advanceCup();
			break;
		case PREVIEW:
			statsView = false;
			setupMatch(opponentIndex);
			break;
		case SUMMARY:
			if (screen != null)
				screen.submitScore(score(), teamName);
			break;
		}
	}

	/* Match set-up and periods */

	private void setupMatch(int opponent) {
		opponentIndex = Math.max(0, opponent);
		teamName = GameSettings.teamCodes[player];
		opponentName = GameSettings.teamCodes[opponentIndex];
		homeGoals = awayGoals = homePenalties = awayPenalties = homePenShots = awayPenShots = 0;
		homeFaceoffs = awayFaceoffs = homeShotsOnGoal = awayShotsOnGoal = 0;
		homeScorers = awayScorers = "";
		period = 1;
		overtime = adShown = false;
		endPenalty();
		home.rangeMin = 4;
		home.rangeMax = 82;
		home.spacing = 10;
		home.anchor = 2;
		home.stepY = 11;
		home.side = awayBack.side = 1;
		home.visible = puck.visible = true;
		awayBack.visible = !settings.isTrainingOnly();
		PlayerSprite[] all = {home, away, homeBack, awayBack, awayGoalie, goalie};
		for (int i = 0; i < all.length; i++)
			all[i].column = 1;
		resetClock();
		gap = 40;
		banner.visible = false;
		banner.energy = 0;
		inMenu = true;
		stage = INTRO;
	}

	private void resetClock() {
		clock = overtime ? OVERTIME_SECONDS : PERIOD_SECONDS;
		showClock();
	}

	private void showClock() {
		clockMinutes = clock / 60;
		clockSeconds = clock % 60;
	}

	private void startPeriod() {
		for (int i = 0; i < 4; i++)
			homeEnergy[i] = awayEnergy[i] = 1000;
		home.energy = 1000;
		hideEnergy = endScreen = banner.visible = false;
		resetClock();
		startFaceoff();
	}

	private void endPeriod() {
		goalScreen = faceoff = false;
		endScreen = true;
		countdown = 30;
		stage = PERIOD_END;
	}

	/** The statistics page with the resurfacing vehicle; the period is counted as ended. */
	private void showStats() {
		endScreen = false;
		period++;
		hideEnergy = banner.visible = true;
		banner.energy = 0;
		banner.px = -16;
		banner.py = 0;
		stage = STATS;
	}

	private void leaveStats() {
		int played = period - 1;
		if (played < 3) {
			if (!adShown) {
				adShown = true;
				showAd = true;
				stage = AD;
			} else
				startPeriod();
		} else if (homeGoals != awayGoals || settings.isTrainingOnly())
			finishMatch(homeGoals, awayGoals);
		else if (played == 3) {
			overtime = true;
			startPeriod();
		} else
			startShootout();
	}

	/* Face-off */

	private void startFaceoff() {
		place(home, 40, 22);
		place(homeBack, settings.isTrainingOnly() ? -20 : 50, 22);
		place(away, 40, 32);
		place(awayBack, 50, 32);
		place(puck, 48, 32);
		place(goalie, 82, 26);
		possession = 0;
		keyX = keyY = 0;
		playerReacted = false;
		homeReaction = 5 + random.nextInt(15) - rating(player) / 2;
		awayReaction = 5 + random.nextInt(15) - rating(opponentIndex) / 2;
		countdown = 0;
		goalScreen = faceoff = true;
		stage = FACEOFF;
	}

	/** Counts the face-off time; the first side to react takes the puck. */
	private void faceoffTick() {
		countdown++;
		int side = 0;
		if (settings.isTrainingOnly() || specialTeams < 0)
			side = 1;
		else if (specialTeams > 0)
			side = -1;
		else if (settings.isAutomatic() ? countdown >= homeReaction : playerReacted) {
			side = 1;
			homeFaceoffs++;
		} else if (countdown >= awayReaction) {
			side = -1;
			awayFaceoffs++;
		}
		if (side == 0)
			return;
		goalScreen = faceoff = false;
		possession = side;
		stage = PLAY;
	}

	/* Live play */

	private void playTick() {
		clock--;
		showClock();
		if (clock <= 0) {
			endPeriod();
			return;
		}
		if (specialTeams != 0 && --penaltyTimer <= 0) {
			penaltyTimer = 0;
			picture(PENALTY_OVER);
			return;
		}
		tire();
		boolean automatic = settings.isAutomatic();
		if (possession == 1) {
			homeAttacking = true;
			if (automatic) {
				follow(home, 74, 20, 60 + 4 * rating(player));
				if (home.px >= 60 && random.nextInt(8) == 0)
					shoot(true);
			} else
				steer(home);
			if (possession == 1 && !settings.isTrainingOnly()) {
				follow(homeBack, home.px + 6, home.py, 50 + 4 * rating(opponentIndex));
				homeBack.column = near(homeBack, home) ? 14 : 1;
				if (near(homeBack, home) && random.nextInt(20) == 0)
					check(false);
			}
			follow(away, 24, 44, 50);
			follow(awayBack, 34, 44, 50);
		} else if (possession == -1) {
			homeAttacking = false;
			follow(awayBack, 10, 22 + random.nextInt(8), 60 + 4 * rating(opponentIndex));
			if (awayBack.px <= 14 || awayBack.px <= 34 && random.nextInt(8) == 0)
				shoot(false);
			if (automatic) {
				follow(away, awayBack.px + 6, awayBack.py, 50 + 4 * rating(player));
				if (near(away, awayBack) && random.nextInt(20) == 0)
					check(true);
			} else
				steer(away);
			follow(home, 60, 8, 50);
			follow(homeBack, 70, 8, 50);
		} else
			flyPuck();
		carryPuck();
		goalieTick(false);
	}

	/** Lines on the ice tire, lines on the bench rest; a tired away line changes. */
	private void tire() {
		for (int i = 0; i < 4; i++) {
			homeEnergy[i] = Math.min(1000, homeEnergy[i] + 2);
			awayEnergy[i] = Math.min(1000, awayEnergy[i] + 2);
		}
		int moving = keyX != 0 || keyY != 0 || possession == 1 ? 4 : 3;
		homeEnergy[home.side - 1] = Math.max(0, homeEnergy[home.side - 1] - moving);
		awayEnergy[awayBack.side - 1] = Math.max(0, awayEnergy[awayBack.side - 1] - 4);
		home.energy = homeEnergy[home.side - 1];
		if (awayEnergy[awayBack.side - 1] < 300)
			awayBack.side = nextLine(awayBack.side, awayGoalie.side);
		if (settings.isAutomatic() && home.energy < 300)
			changeLine();
	}

	/** Sends the next rested line on; the line serving a penalty stays off. */
	private synchronized void changeLine() {
		if (stage != PLAY)
			return;
		home.side = nextLine(home.side, home.lockedSide);
		home.energy = homeEnergy[home.side - 1];
	}

	private static int nextLine(int side, int locked) {
		int next = side % 4 + 1;
		if (next == locked)
			next = next % 4 + 1;
		return next;
	}

	/** Moves the player's figure by the keys held; a tired line moves every other tick. */
	private void steer(PlayerSprite sprite) {
		if (home.energy < 250 && phase % 2 == 0)
			return;
		move(sprite, keyX, keyY);
	}

	/** Moves a figure one pixel toward a point, on chance percent of the ticks. */
	private void follow(PlayerSprite sprite, int x, int y, int chance) {
		if (random.nextInt(100) < chance)
			move(sprite, sign(x - sprite.px), sign(y - sprite.py));
	}

	private void move(PlayerSprite sprite, int dx, int dy) {
		if (dx == 0 && dy == 0)
			return;
		sprite.px = Math.max(home.rangeMin, Math.min(home.rangeMax, sprite.px + dx));
		sprite.py = Math.max(0, Math.min(53, sprite.py + dy));
		sprite.column = sprite.column % 12 + 1;
	}

	private static int sign(int value) {
		return value > 0 ? 1 : value < 0 ? -1 : 0;
	}

	private static boolean near(PlayerSprite a, PlayerSprite b) {
		return Math.abs(a.px - b.px) <= 8 && Math.abs(a.py - b.py) <= 8;
	}

	private static void place(PlayerSprite sprite, int x, int y) {
		sprite.px = x;
		sprite.py = y;
	}

	/** The puck sits at the carrier's stick; the goalie stands in the goal under attack. */
	private void carryPuck() {
		if (possession == 1)
			place(puck, home.px + 9, home.py + 10);
		else if (possession == -1)
			place(puck, awayBack.px - 2, awayBack.py + 10);
		goalie.px = homeAttacking ? 82 : 2;
	}

	/** The goalie follows the puck; the player moves it for the away shootout attempts. */
	private void goalieTick(boolean playerMoves) {
		if (playerMoves)
			goalie.py += keyY;
		else if (random.nextInt(100) < 60 + 3 * rating(homeAttacking ? opponentIndex : player))
			goalie.py += sign(puck.py - 6 - goalie.py);
		goalie.py = Math.max(18, Math.min(34, goalie.py));
	}

	/**
	 * A check on the carrier: a foul the referee sees gives a penalty; otherwise the puck may
	 * change sides.
	 */
	private void check(boolean byHome) {
		PlayerSprite checker = byHome ? away : homeBack;
		PlayerSprite carrier = byHome ? awayBack : home;
		if (!near(checker, carrier) || foul(byHome))
			return;
		int carrierEnergy = byHome ? awayEnergy[awayBack.side - 1] : home.energy;
		int chance = 50 + (carrierEnergy < 300 ? 20 : 0)
			+ 3 * (rating(byHome ? player : opponentIndex) - rating(byHome ? opponentIndex : player));
		if (random.nextInt(100) < chance)
			turnover(byHome ? 1 : -1);
	}

	/** Whether this check is a foul that the referee calls; a called foul starts the penalty. */
	boolean foul(boolean byHome) {
		if (byHome && settings.isNeverFaul() || specialTeams != 0 || penaltyHome || penaltyAway)
			return false;
		if (random.nextInt(100) >= FOUL_CHANCE)
			return false;
		if (random.nextInt(100) < REF_BLIND[settings.getRefBlindIndex()])
			return false;
		penaltyHome = byHome;
		penaltyAway = !byHome;
		penaltyTimer = PENALTY_TICKS;
		if (byHome)
			homePenalties++;
		else
			awayPenalties++;
		place(awayGoalie, 44, 0);
		picture(PENALTY);
		return true;
	}

	/**
	 * The side takes the puck where the other side's figures stood. A side that is short of a
	 * player only clears it, and the other side starts again from its own end.
	 */
	private void turnover(int side) {
		if (side == 1 && (specialTeams > 0 || settings.isTrainingOnly())) {
			regroup(-1);
			return;
		}
		if (side == -1 && (specialTeams < 0 || settings.isTrainingOnly())) {
			regroup(1);
			return;
		}
		int x = home.px, y = home.py;
		if (side == 1) {
			place(home, away.px, away.py);
			place(homeBack, awayBack.px, awayBack.py);
		} else {
			place(awayBack, homeBack.px, homeBack.py);
			place(away, x, y);
		}
		possession = side;
		homeAttacking = side == 1;
	}

	private void regroup(int side) {
		if (side == 1 && specialTeams > 0)
			side = -1;
		if (side == -1 && (specialTeams < 0 || settings.isTrainingOnly()))
			side = 1;
		if (side == 1) {
			place(home, 20, 22);
			place(homeBack, settings.isTrainingOnly() ? -20 : 34, 22);
		} else {
			place(awayBack, 70, 30);
			place(away, 56, 30);
		}
		possession = side;
		homeAttacking = side == 1;
		carryPuck();
	}

	/** The carrier shoots at a point of the goal mouth; a tired skater aims worse. */
	void shoot(boolean byHome) {
		PlayerSprite shooter = byHome ? home : awayBack;
		int energy = byHome ? home.energy : awayEnergy[awayBack.side - 1];
		int spread = 2 + (1000 - energy) / 150;
		shotTargetY = MOUTH_TOP + random.nextInt(MOUTH_BOTTOM - MOUTH_TOP + 1)
			+ random.nextInt(2 * spread + 1) - spread;
		shotRight = byHome;
		shooter.column = 13;
		possession = 0;
	}

	/** Moves a shot on; at the goal line it is wide, saved or a goal. */
	private void flyPuck() {
		int goalX = shotRight ? RIGHT_GOAL : LEFT_GOAL;
		int steps = Math.max(1, Math.abs(goalX - puck.px) / 3);
		puck.py += (shotTargetY - puck.py) / steps;
		puck.px += shotRight ? 3 : -3;
		if (shotRight ? puck.px < goalX : puck.px > goalX)
			return;
		puck.py = shotTargetY;
		boolean onTarget = shotTargetY >= MOUTH_TOP && shotTargetY <= MOUTH_BOTTOM;
		if (stage == SHOOTOUT) {
			boolean scored = onTarget && !saved();
			if (scored) {
				if (turn == 1)
					homePenShots++;
				else
					awayPenShots++;
			}
			goalie.shotFired = true;
			goalie.goalScored = scored;
			countdown = 20;
		} else if (!onTarget)
			regroup(shotRight ? -1 : 1);
		else {
			if (shotRight)
				homeShotsOnGoal++;
			else
				awayShotsOnGoal++;
			if (saved())
				picture(SAVE);
			else
				goal(shotRight);
		}
	}

	/** Whether the goalie reaches the shot: the nearer its middle, the likelier. */
	private boolean saved() {
		int reach = 2 + random.nextInt(4) + rating(shotRight ? opponentIndex : player) / 3;
		return Math.abs(shotTargetY - (goalie.py + 6)) <= reach;
	}

	private void goal(boolean byHome) {
		int elapsed = (overtime ? OVERTIME_SECONDS : PERIOD_SECONDS) - clock;
		String scorer = two(elapsed / 60) + ":" + two(elapsed % 60) + " P" + period + ".";
		if (byHome) {
			homeGoals++;
			homeScorers += scorer;
		} else {
			awayGoals++;
			awayScorers += scorer;
		}
		// A goal against the side short of a player ends its penalty.
		if (byHome ? specialTeams < 0 : specialTeams > 0)
			endPenalty();
		goalie.goalScored = true;
		picture(GOAL);
	}

	private static String two(int value) {
		return value < 10 ? "0" + value : "" + value;
	}

	private void picture(int reason) {
		pictureReason = reason;
		goalScreen = true;
		countdown = 25;
		stage = PICTURE;
	}

	private void afterPicture() {
		goalScreen = false;
		clockMode = 0;
		if (pictureReason == PENALTY_OVER) {
			endPenalty();
			stage = PLAY;
		} else if (pictureReason == PENALTY) {
			specialTeams = penaltyHome ? 1 : -1;
			if (penaltyHome)
				home.lockedSide = home.side;
			else
				awayGoalie.side = awayBack.side;
			if (penaltyHome)
				home.side = nextLine(home.side, home.lockedSide);
			else
				awayBack.side = nextLine(awayBack.side, awayGoalie.side);
			startFaceoff();
		} else if (pictureReason == GOAL) {
			goalie.goalScored = false;
			if (overtime)
				endPeriod();
			else
				startFaceoff();
		} else
			startFaceoff();
	}

	private void endPenalty() {
		penaltyHome = penaltyAway = false;
		penaltyTimer = specialTeams = 0;
		home.lockedSide = awayGoalie.side = 0;
	}

	private int rating(int team) {
		return team >= 0 && team < 16 ? GameSettings.teamRatings[team] : 0;
	}

	/* Shootout */

	private void startShootout() {
		hideEnergy = inMenu = false;
		shootoutScreen = true;
		homePenShots = awayPenShots = homeAttempts = awayAttempts = 0;
		turn = 1;
		stage = SHOOTOUT;
		setupAttempt();
	}

	private void setupAttempt() {
		goalie.shotFired = goalie.goalScored = false;
		keyX = keyY = 0;
		countdown = 0;
		specialTeams = -turn;
		if (turn == 1) {
			place(home, 30, 22);
			place(homeBack, -20, 22);
		} else {
			place(awayBack, 60, 22);
			place(away, -20, 22);
		}
		possession = turn;
		homeAttacking = turn == 1;
		place(goalie, 0, 26);
		carryPuck();
	}

	private void shootoutTick() {
		if (goalie.shotFired) {
			if (--countdown <= 0)
				nextAttempt();
			return;
		}
		countdown++;
		if (possession == 0)
			flyPuck();
		else if (turn == 1) {
			if (settings.isAutomatic())
				follow(home, 70, 20, 80);
			else
				move(home, keyX, keyY);
			if (home.px >= 74 || countdown > 150 || settings.isAutomatic() && home.px >= 64)
				shoot(true);
		} else {
			follow(awayBack, 10, 20 + random.nextInt(8), 70);
			if (awayBack.px <= 30 && random.nextInt(6) == 0 || awayBack.px <= 20)
				shoot(false);
		}
		carryPuck();
		goalieTick(turn == -1 && !settings.isAutomatic());
	}

	private void nextAttempt() {
		if (turn == 1)
			homeAttempts++;
		else
			awayAttempts++;
		int homeLeft = Math.max(0, 5 - homeAttempts), awayLeft = Math.max(0, 5 - awayAttempts);
		if (homePenShots > awayPenShots + awayLeft || awayPenShots > homePenShots + homeLeft
			|| homeAttempts == awayAttempts && homeAttempts >= 5 && homePenShots != awayPenShots) {
			shootoutScreen = false;
			specialTeams = 0;
			goalie.shotFired = false;
			boolean won = homePenShots > awayPenShots;
			if (settings.getGameMode() == 2)
				finishMatch(homePenShots, awayPenShots);
			else
				finishMatch(homeGoals + (won ? 1 : 0), awayGoals + (won ? 0 : 1));
			return;
		}
		turn = -turn;
		setupAttempt();
	}

	/* End of a match */

	private void finishMatch(int goalsFor, int goalsAgainst) {
		this.goalsFor = goalsFor;
		this.goalsAgainst = goalsAgainst;
		hideEnergy = banner.visible = false;
		if (settings.getGameMode() == 1) {
			playRound(goalsFor, goalsAgainst);
			banner.energy = 0;
			showStandings = true;
			stage = STANDINGS;
		} else
			showSummary(goalsFor > goalsAgainst ? 100 : 101);
	}

	private void showSummary(int placement) {
		this.placement = placement;
		showStandings = statsView = hideEnergy = false;
		summary = true;
		stage = SUMMARY;
	}

	/**
	 * The high score of the game: a world cup scores by its place, a won match by its goals; a
	 * lost match and a training scores nothing.
	 */
	long score() {
		if (settings.isTrainingOnly())
			return 0;
		if (settings.getGameMode() == 1)
			return (17 - placement) * 100;
		if (goalsFor <= goalsAgainst)
			return 0;
		return 100 * (goalsFor - goalsAgainst) + 10 * goalsFor;
	}

	/* World cup */

	/**
	 * The team's opponent in this round: rounds 0-2 within its group of four, rounds 3-5 three of
	 * the four teams of the other half of its group of eight, then by seed (column 20): 1 v 8 in
	 * the quarter-finals, 1 v 4 in the semi-finals, 1 v 2 in the final and 3 v 4 for bronze.
	 * -1 when the team is out.
	 */
	int opponentOf(int team) {
		if (round <= 2)
			return team / 4 * 4 + ((team % 4) ^ (round + 1));
		if (round <= 5) {
			int half = team / 8 * 8, i = team % 8, k = round - 3;
			return i < 4 ? half + 4 + (i + k) % 4 : half + (i - 4 + 4 - k) % 4;
		}
		int seed = table[team][20];
		if (seed == 0)
			return -1;
		int other = round == 8 ? seed + (seed % 2 == 1 ? 1 : -1) : (round == 6 ? 9 : 5) - seed;
		for (int t = 0; t < 16; t++)
			if (table[t][20] == other)
				return t;
		return -1;
	}

	/** Records the player's match and decides the round's other matches from the ratings. */
	private void playRound(int goalsFor, int goalsAgainst) {
		int opponent = opponentOf(player);
		recordResult(player, opponent, goalsFor, goalsAgainst);
		for (int t = 0; t < 16; t++) {
			int o = opponentOf(t);
			if (o > t && t != player && o != player) {
				int rt = rating(t), ro = rating(o);
				int gt = Math.max(0, random.nextInt(5) + (rt - ro) / 2);
				int go = Math.max(0, random.nextInt(5) + (ro - rt) / 2);
				if (gt == go) {
					if (random.nextInt(6) < 3 + rt - ro)
						gt++;
					else
						go++;
				}
				recordResult(t, o, gt, go);
			}
		}
		if (round <= 5)
			rankGroups();
		else if (round == 8)
			for (int t = 0; t < 16; t++) {
				int seed = table[t][20];
				if (seed > 0)
					table[t][16] = (seed <= 2 ? 1 : 3) + (table[t][17] > table[t][18] ? 0 : 1);
			}
	}

	/** Group rounds add goals and 2 points a win; a knock-out round keeps just its score. */
	void recordResult(int a, int b, int goalsA, int goalsB) {
		if (round <= 5) {
			table[a][17] += goalsA;
			table[a][18] += goalsB;
			table[b][17] += goalsB;
			table[b][18] += goalsA;
			table[goalsA > goalsB ? a : b][19] += 2;
		} else {
			table[a][17] = goalsA;
			table[a][18] = goalsB;
			table[b][17] = goalsB;
			table[b][18] = goalsA;
		}
	}

	/** Places within the groups of four (rounds 0-2) or eight (3-5): points, goal difference, goals. */
	void rankGroups() {
		int size = round <= 2 ? 4 : 8;
		for (int t = 0; t < 16; t++) {
			int start = t / size * size, place = 1;
			for (int u = start; u < start + size; u++)
				if (u != t && better(u, t))
					place++;
			table[t][20] = place;
		}
	}

	private boolean better(int u, int t) {
		int[] a = table[u], b = table[t];
		if (a[19] != b[19])
			return a[19] > b[19];
		if (a[17] - a[18] != b[17] - b[18])
			return a[17] - a[18] > b[17] - b[18];
		if (a[17] != b[17])
			return a[17] > b[17];
		return u < t;
	}

	/**
	 * After the standings: seeds the next round and gives the teams that are out their final
	 * place (column 16); the cup ends when the player is out or the final is played.
	 */
	void advanceCup() {
		if (round == 5)
			for (int t = 0; t < 16; t++) {
				int place = table[t][20], f = t >= 8 ? 1 : 0;
				if (place <= 4)
					table[t][20] = 2 * place - 1 + f;
				else {
					table[t][16] = 9 + 2 * (place - 5) + f;
					table[t][20] = 0;
				}
			}
		else if (round == 6 || round == 7) {
			int[] seeds = new int[16];
			for (int t = 0; t < 16; t++) {
				int seed = table[t][20];
				if (seed == 0)
					continue;
				boolean won = table[t][17] > table[t][18];
				int pair = Math.min(seed, (round == 6 ? 9 : 5) - seed);
				if (round == 7)
					seeds[t] = won ? pair : pair + 2;
				else if (won)
					seeds[t] = pair;
				else
					table[t][16] = 4 + pair;
			}
			for (int t = 0; t < 16; t++)
				table[t][20] = seeds[t];
		}
		if (round >= 5)
			for (int t = 0; t < 16; t++)
				table[t][17] = table[t][18] = 0;
		if (round == 8 || round >= 5 && table[player][20] == 0) {
			showSummary(table[player][16]);
			return;
		}
		round++;
		showPreview();
	}

	private void showPreview() {
		showStandings = false;
		opponentIndex = opponentOf(player);
		teamName = GameSettings.teamCodes[player];
		opponentName = GameSettings.teamCodes[opponentIndex];
		hideEnergy = statsView = true;
		banner.visible = false;
		stage = PREVIEW;
	}

	/** A team's position in GameSettings.teamCodes, 0 when it is not there. */
	public int rankOf(String code) {
		return Math.max(0, indexOf(code));
	}

	private static int indexOf(String code) {
		for (int i = 0; i < GameSettings.teamCodes.length; i++)
			if (GameSettings.teamCodes[i].equals(code))
				return i;
		return -1;
	}

	/* Persistable */

	public synchronized void save(DataOutputStream out) throws IOException {
		boolean[] flags = {drawing, homeAttacking, summary, showAd, inMenu, endScreen, goalScreen,
			shootoutScreen, penaltyHome, penaltyAway, faceoff, showStandings, hideEnergy, statsView,
			overtime, shotRight, playerReacted, adShown};
		for (int i = 0; i < flags.length; i++)
			out.writeBoolean(flags[i]);
		int[] ints = {gap, penaltyTimer, placement, clockSeconds, clockMinutes, period, homeGoals,
			awayGoals, clockMode, specialTeams, homePenalties, awayPenalties, homePenShots,
			awayPenShots, homeFaceoffs, awayFaceoffs, homeShotsOnGoal, awayShotsOnGoal, phase, round,
			opponentIndex, stage, countdown, pictureReason, clock, possession, shotTargetY,
			homeReaction, awayReaction, turn, homeAttempts, awayAttempts, goalsFor, goalsAgainst,
			player};
		for (int i = 0; i < ints.length; i++)
			out.writeInt(ints[i]);
		out.writeUTF(teamName);
		out.writeUTF(opponentName);
		out.writeUTF(homeScorers);
		out.writeUTF(awayScorers);
		PlayerSprite[] sprites = {home, away, homeBack, awayBack, awayGoalie, goalie, puck, banner};
		for (int i = 0; i < sprites.length; i++) {
			PlayerSprite s = sprites[i];
			int[] values = {s.px, s.py, s.rangeMin, s.rangeMax, s.spacing, s.anchor, s.stepY,
				s.column, s.side, s.lockedSide, s.energy, s.frame, s.pauseTimer};
			for (int j = 0; j < values.length; j++)
				out.writeInt(values[j]);
			out.writeBoolean(s.visible);
			out.writeBoolean(s.goalScored);
			out.writeBoolean(s.shotFired);
		}
		for (int i = 0; i < 4; i++) {
			out.writeInt(homeEnergy[i]);
			out.writeInt(awayEnergy[i]);
		}
		for (int t = 0; t < 16; t++)
			for (int c = 0; c < 21; c++)
				out.writeInt(table[t][c]);
	}

	public synchronized void load(DataInputStream in) throws IOException {
		drawing = in.readBoolean();
		homeAttacking = in.readBoolean();
		summary = in.readBoolean();
		showAd = in.readBoolean();
		inMenu = in.readBoolean();
		endScreen = in.readBoolean();
		goalScreen = in.readBoolean();
		shootoutScreen = in.readBoolean();
		penaltyHome = in.readBoolean();
		penaltyAway = in.readBoolean();
		faceoff = in.readBoolean();
		showStandings = in.readBoolean();
		hideEnergy = in.readBoolean();
		statsView = in.readBoolean();
		overtime = in.readBoolean();
		shotRight = in.readBoolean();
		playerReacted = in.readBoolean();
		adShown = in.readBoolean();
		gap = in.readInt();
		penaltyTimer = in.readInt();
		placement = in.readInt();
		clockSeconds = in.readInt();
		clockMinutes = in.readInt();
		period = in.readInt();
		homeGoals = in.readInt();
		awayGoals = in.readInt();
		clockMode = in.readInt();
		specialTeams = in.readInt();
		homePenalties = in.readInt();
		awayPenalties = in.readInt();
		homePenShots = in.readInt();
		awayPenShots = in.readInt();
		homeFaceoffs = in.readInt();
		awayFaceoffs = in.readInt();
		homeShotsOnGoal = in.readInt();
		awayShotsOnGoal = in.readInt();
		phase = in.readInt();
		round = in.readInt();
		opponentIndex = in.readInt();
		stage = in.readInt();
		countdown = in.readInt();
		pictureReason = in.readInt();
		clock = in.readInt();
		possession = in.readInt();
		shotTargetY = in.readInt();
		homeReaction = in.readInt();
		awayReaction = in.readInt();
		turn = in.readInt();
		homeAttempts = in.readInt();
		awayAttempts = in.readInt();
		goalsFor = in.readInt();
		goalsAgainst = in.readInt();
		player = in.readInt();
		teamName = in.readUTF();
		opponentName = in.readUTF();
		homeScorers = in.readUTF();
		awayScorers = in.readUTF();
		PlayerSprite[] sprites = {home, away, homeBack, awayBack, awayGoalie, goalie, puck, banner};
		for (int i = 0; i < sprites.length; i++) {
			PlayerSprite s = sprites[i];
			s.px = in.readInt();
			s.py = in.readInt();
			s.rangeMin = in.readInt();
			s.rangeMax = in.readInt();
			s.spacing = in.readInt();
			s.anchor = in.readInt();
			s.stepY = in.readInt();
			s.column = in.readInt();
			s.side = in.readInt();
			s.lockedSide = in.readInt();
			s.energy = in.readInt();
			s.frame = in.readInt();
			s.pauseTimer = in.readInt();
			s.visible = in.readBoolean();
			s.goalScored = in.readBoolean();
			s.shotFired = in.readBoolean();
		}
		for (int i = 0; i < 4; i++) {
			homeEnergy[i] = in.readInt();
			awayEnergy[i] = in.readInt();
		}
		for (int t = 0; t < 16; t++)
			for (int c = 0; c < 21; c++)
				table[t][c] = in.readInt();
		keyX = keyY = 0;
	}
}
