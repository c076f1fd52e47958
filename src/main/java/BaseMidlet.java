/*
 * Runs the application shell. It opens record storage, builds the options, model, game, high-score
 * and text screens, reloads each from its record, and switches screens through the Display.
 * Subclasses supply the concrete options, model and game screen through the three abstract
 * factories, which initGame calls in that order so the model can be built from the loaded options.
 * Menu choices come back by label into onMenuSelect. gameInProgress is set by newGame and cleared
 * by submitScore or quitToMenu; it decides both the Continue item and whether destroyApp saves or
 * clears the stored game.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Base class for menu MIDlet.
 *
 * Owns the MainMenu, the OptionsForm, HighScoresScreen, instructions and
 * about forms and one GameScreen.
 * Subclasses decide what OptionsForm, GameModel and GameScreen
 * derived classes should be used.
 */
public abstract class BaseMidlet extends MIDlet implements CommandListener {
	/**
	 * Close command that should be added to all helper forms.
	 */
	public final Command closeCommand = new Command(getText("cmd.close"), Command.BACK, 0);

	/* Texts for the MainMenu. */
	private String continueLabel = getText("menu.continue");
	/**
	 * Each label is both the menu text shown and the string onMenuSelect matches on, so equal
	 * texts would dispatch to the first matching branch.
	 */
	private String newGameLabel = getText("menu.new_game");
	private String optionsLabel = getText("menu.options");
	private String highScoresLabel = getText("menu.high_scores");
	private String instructionsLabel = getText("menu.instructions");
	private String aboutLabel = getText("menu.about");
	private String exitLabel = getText("menu.exit");

	/**
	 * MIDP RecordStore wrapper handles safe storage.
	 */
	private RecordStorage storage;

	/**
	 * Options, stored in record 1.
	 */
	private OptionsForm optionsScreen;

	/**
	 * Game model, stored in record 2 while a game is in progress.
	 */
	private GameModel model;

	/**
	 * Routines evaluating current model and rendering it.
	 */
	private GameScreen gameScreen;

	/**
	 * List of high scores, stored in record 3.
	 */
	private HighScoresScreen highScoresScreen;

	/**
	 * Screen with user instructions.
	 */
	private Form instructionsForm;

	/**
	 * About box.
	 */
	private Form aboutForm;

	/**
	 * Root of all screens.
	 */
	private MainMenu menu;

	/**
	 * System display used to switch screens.
	 * (Initialized in startApp.)
	 */
	private Display display;

	/**
	 * Whether serialized model is valid.
	 */
	private boolean gameInProgress;

	/**
	 * Whether a game is in progress and can be continued.
	 */
	private boolean isGameInProgress() {
		return gameInProgress;
	}

	/**
	 * Read text from the application properties; when missing, returns "-"
	 * followed by the key without its prefix.
	 */
	public String getText(String s) {
		String str = getAppProperty(s);
		if (str == null) {
			String id = s;
			// For a missing key "menu.new_game" this yields "-new_game"; a key without a dot, such
			// as "fast", yields "-fast", so the result is never null.
			int firstDot = id.indexOf('.');
			if (firstDot >= 0)
				id = id.substring(firstDot + 1);
			str = "-" + id;
		}
		return str;
	}

	/**
	 * Load image from resource path, null on failure.
	 */
	public Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException ex) {
			return null;
		}
	}

	/**
	 * Load image from resource path read from JAD.
	 */
	public Image loadImageProperty(String s) {
		String str = getAppProperty(s);
		// Returns null both when the property is absent and when loadImage fails, so callers must
		// handle null.
		if (str == null)
			return null;
		return loadImage(str);
	}

	/**
	 * Return MIDlet-Name from manifest.
	 */
	public String getGameName() {
		return getAppProperty("MIDlet-Name");
	}

	/**
	 * Add item to MainMenu.
	 */
	private void addMenuItem(String menuItem) {
		menu.addItem(menuItem);
	}

	/**
	 * Create list of menu items adjusted to game state and available screens.
	 */
	public void buildMenu() {
		// Items are rebuilt from scratch each time, so Continue appears only while a game is
		// running or restored; Exit is always added last, and its index shifts with the other
		// items.
		menu.clearItems();
		if (isGameInProgress())
			addMenuItem(continueLabel);
		if (gameScreen != null)
			addMenuItem(newGameLabel);
		if (optionsScreen != null)
			addMenuItem(optionsLabel);
		if (highScoresScreen != null)
			addMenuItem(highScoresLabel);
		if (instructionsForm != null)
			addMenuItem(instructionsLabel);
		if (aboutForm != null)
			addMenuItem(aboutLabel);
		addMenuItem(exitLabel);
	}

	/**
	 * Override to change or disable (return null) the splash screen.
	 */
	public SplashScreen createSplash() {
		return new SplashScreen(this);
	}

	/**
	 * Override to use derived high scores.
	 */
	public HighScoresScreen createHighScores() {
		return new HighScoresScreen(this);
	}

	private Form buildTextForm(String titleKey, String textKey) {
		Form form = new Form(getText(titleKey));
		form.append(getText(textKey));
		form.addCommand(closeCommand);
		form.setCommandListener(this);
		return form;
	}

	public Form createInstructions() {
		return buildTextForm("instructions.title", "instructions.text");
	}

	public Form createAbout() {
		return buildTextForm("about.title", "about.text");
	}

	/**
	 * Override to use derived menu.
	 */
	public MainMenu createMenu() {
		return new MainMenu(this);
	}

	/**
	 * Initialize all game screens, build MainMenu and display it.
	 * Called on first startApp or when splash finishes.
	 */
	public void initGame() {
		// Any exception stops the remaining setup, but the menu is still shown afterwards.
		try {
			// Setup storage
			storage = new RecordStorage();
			storage.open();

			// Create miscellaneous
			optionsScreen = initOptions();
			// A false result leaves the form on its constructor defaults.
			storage.readRecord(1, optionsScreen);

			// The model is created after the options are loaded because it receives the options
			// form as its settings.
			model = initModel(optionsScreen);
			// True only if record 2 held data that loaded without an IOException, which enables
			// Continue in the menu.
			gameInProgress = storage.readRecord(2, model);

			gameScreen = initGameScreen(model);

			highScoresScreen = createHighScores();
			storage.readRecord(3, highScoresScreen);

			instructionsForm = createInstructions();
			aboutForm = createAbout();

			// Create menu
			menu = createMenu();
			// Must run after every screen field is assigned, since buildMenu adds an item only for
			// screens that are not null.
			buildMenu();

			// Setup displayer
			if (model != null)
				model.setScreen(gameScreen);
		} catch (Exception ex) {
			ex.printStackTrace();
			// A failure before the menu was made still shows one, with the screens built so far.
			if (menu == null) {
				menu = createMenu();
				buildMenu();
			}
		}
		showMenu();
	}

	private void showScreen(Displayable screen) {
		display.setCurrent(screen);
	}

	public void showMenu() {
		showScreen(menu);
	}

	public void startApp() {
		// display is null only on the first call; later calls, as when the platform resumes the
		// MIDlet, just show the menu.
		if (display == null) {
			display = Display.getDisplay(this);
			SplashScreen splashScreen = createSplash();
			if (splashScreen != null) {
				showScreen(splashScreen);
				// The splash thread calls initGame when it finishes, so storage and screens are
				// not ready until then.
				new Thread(splashScreen).start();
			} else
				initGame();
		} else
			showMenu();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		try {
			// Record 2 is cleared when no game is running, so a finished or abandoned game is not
			// offered as Continue on the next launch.
			if (isGameInProgress()) {
				storage.writeRecord(2, model);
			} else {
				storage.clearRecord(2);
			}
			// Options and high scores are written on every exit, whether or not they changed.
			storage.writeRecord(1, optionsScreen);
			storage.writeRecord(3, highScoresScreen);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Storage is not yet opened while the splash screen is shown
		if (storage != null)
			storage.close();
		notifyDestroyed();
	}

	public void submitScore(long score, String playerName) {
		if (highScoresScreen != null) {
			// Recording a score ends the game, so the rebuilt menu loses Continue and the next
			// destroyApp clears record 2.
			highScoresScreen.addScore(score, playerName);
			showScreen(highScoresScreen);
			gameInProgress = false;
			buildMenu();
		}
	}

	public void quitToMenu() {
		gameInProgress = false;
		buildMenu();
		showMenu();
	}

	public void continueGame() {
		// update lets the screen prepare its state before it is shown; the default in GameScreen
		// does nothing.
		gameScreen.update();
		showScreen(gameScreen);
	}

	public void newGame() {
		if (gameScreen != null)
			gameScreen.reset();
		showScreen(gameScreen);
		// Set after showing the screen, so the Continue item is present on the next return to the
		// menu.
		gameInProgress = true;
		buildMenu();
	}

	/* Abstract API */
	public abstract OptionsForm initOptions();
	public abstract GameModel initModel(Settings settings);
	public abstract GameScreen initGameScreen(GameModel model);

	/* Reaction methods */

	/**
	 * Override upon MainMenu to add new game items.
	 */
	public void onCustomCommand(int index, String cmd) {}

	public void commandAction(Command cmd, Displayable disp) {
		// Any command, such as closeCommand on the instructions and about forms, returns to the
		// menu.
		showMenu();
	}

	/**
	 * On menu item select.
	 */
	public void onMenuSelect(int index, String cmd) {
		// Dispatch is by label text rather than index because buildMenu shifts item positions;
		// labels with no match go to onCustomCommand.
		if (cmd.equals(continueLabel)) {
			continueGame();
		} else if (cmd.equals(newGameLabel)) {
			newGame();
		} else if (cmd.equals(optionsLabel)) {
			showScreen(optionsScreen);
		} else if (cmd.equals(highScoresLabel)) {
			showScreen(highScoresScreen);
		} else if (cmd.equals(instructionsLabel)) {
			showScreen(instructionsForm);
		} else if (cmd.equals(aboutLabel)) {
			showScreen(aboutForm);
		} else if (cmd.equals(exitLabel)) {
			// Exiting goes through destroyApp, so the game, options and high scores are saved
			// before notifyDestroyed.
			destroyApp(true);
		} else {
			onCustomCommand(index, cmd);
		}
	}
}
