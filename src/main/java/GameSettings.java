/**
 * Interface used to query setting definitions from OptionsScreen.
 */
public interface GameSettings extends Settings {
	/** Codes of competing teams */
	String[] teamCodes = {
		"FIN", "CZE", "AUT", "SLO", "GER", "UKR", "JPN", "SVK",
		"RUS", "USA", "SUI", "DEN", "SWE", "CAN", "LAT", "BLR",
	};

	/** Ratings of competing teams */
	int[] teamRatings = {
		2, 4, -1, -1, 1, -1, 0, 2,
		4, 1, 0, -1, 3, 4, -2, -2,
	};

	/** Names of competing teams */
	String[] teamNames = {
		"Finsko", "Ceska republika", "Rakousko", "Slovinsko",
		"Nemecko", "Ukrajina", "Japosko", "Slovensko",
		"Rusko", "USA", "Svycarsko", "Dansko",
		"Svedsko", "Kanada", "Lotyssko", "Belorusko",
	};

	/**
	 * Index of the gameplay speed (fast, normal, slow, ultra slow).
	 */
	int getSpeed();

	/**
	 * Index of choosen team in teamCodes.
	 */
	int getYourCountryIndex();

	/**
	 * Whether the game plays automatically.
	 */
	boolean isAutomatic();

	/**
	 * Index of the selected referee blindness option.
	 */
	int getRefBlindIndex();

	/**
	 * Whether the never-foul option is selected.
	 */
	boolean isNeverFaul();

	/**
	 * Code of choosen team.
	 */
	String getYourCountry();

	/**
	 * Code of opponent team.
	 */
	String getOpponentCountry();

	/**
	 * 0 - Exhibition
	 * 1 - World cup
	 * 2 - Penalty mode
	 */
	int getGameMode();

	/**
	 * Whether the training-only option is selected.
	 */
	boolean isTrainingOnly();
}
