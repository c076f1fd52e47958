/**
 * Game state kept in record 2 while a game is in progress; it reports changes to its screen.
 */
public interface GameModel extends Persistable {
	void setScreen(GameScreen screen);
}
