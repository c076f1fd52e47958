/**
 * Plugs the hockey options screen, match state and match canvas into BaseMidlet, and saves state
 * and exits whenever the platform pauses it.
 */
public class HockeyProf extends BaseMidlet {
	public OptionsForm initOptions() {
		return new OptionsScreen(this);
	}

	public GameModel initModel(Settings settings) {
		return new MatchState((GameSettings)settings);
	}

	public GameScreen initGameScreen(GameModel model) {
		return new MatchCanvas(this, (MatchState)model);
	}
	
	public void pauseApp() {
		destroyApp(true);
		notifyPaused();
	}
}
