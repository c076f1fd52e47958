/**
 * The state of one hockey match and of the tournament around it.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MatchState implements GameModel {
	public GameSettings settings;
	public boolean drawing, homeAttacking, summary, showAd, inMenu, endScreen, goalScreen,
		shootoutScreen, penaltyHome, penaltyAway, faceoff, showStandings, hideEnergy, statsView,
		overtime;
	public PlayerSprite home = new PlayerSprite(), away = new PlayerSprite(),
		homeBack = new PlayerSprite(), awayBack = new PlayerSprite(),
		awayGoalie = new PlayerSprite(), goalie = new PlayerSprite(), puck = new PlayerSprite(),
		banner = new PlayerSprite();
	public int gap, penaltyTimer, placement, homeScore, awayScore, period, homeGoals, awayGoals,
		clockMode, specialTeams, homePenalties, awayPenalties, homePenShots, awayPenShots,
		homeFaceoffs, awayFaceoffs, homeShotsOnGoal, awayShotsOnGoal, phase, round, opponentIndex;
	public String teamName = "", opponentName = "", homeScorers = "", awayScorers = "";
	public int[][] table = new int[16][21];
	private GameScreen screen;

	public MatchState(GameSettings settings) {
		this.settings = settings;
	}

	public void setScreen(GameScreen screen) {
		this.screen = screen;
	}

	public void beginPeriod() {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void press0() {}
	public void press1() {}
	public void press2() {}
	public void press3() {}
	public void press4() {}
	public void press5() {}
	public void press6() {}
	public void press7() {}
	public void press8() {}
	public void press9() {}

	public void releaseKey(int key) {
	}

	public int rankOf(String code) {
		return 0;
	}

	public void save(DataOutputStream outputStream) throws IOException {
	}

	public void load(DataInputStream inputStream) throws IOException {
	}
}
