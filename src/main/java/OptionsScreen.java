/*
 * Builds the options form from localized texts, exposes the chosen values as GameSettings, and
 * stores them as eight fields of one byte or boolean each. The order of the choice groups on the
 * form follows the append calls, while the stored order is fixed by save and load, which must stay
 * in step. Both team choices list GameSettings.teamCodes, so a selected index maps directly to a
 * team code.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;

/**
 * Screen to edit the game options.
 */
public class OptionsScreen extends OptionsForm implements GameSettings {
	ChoiceGroup yourCountryChoice;
	ChoiceGroup opponentChoice;
	ChoiceGroup speedChoice;
	ChoiceGroup modeChoice;
	ChoiceGroup automaticChoice;
	ChoiceGroup refBlindChoice;
	ChoiceGroup neverFaulChoice;
	ChoiceGroup trainingOnlyChoice;

	OptionsScreen(HockeyProf app) {
		super(app);
		// These keys have no dot, so a missing property shows as "-" plus the whole key, for
		// example "-fast".
		String fastName = app.getText("fast");
		String normalName = app.getText("normal");
		String slowName = app.getText("slow");
		String ultraSlowName = app.getText("ultraSlow");
		String exhibitionName = app.getText("exhibition");
		String worldCupName = app.getText("worldCup");
		String modName = app.getText("modName");
		String penaltyModName = app.getText("penaltyMod");
		String p0Name = app.getText("p0");
		String p30Name = app.getText("p30");
		String p60Name = app.getText("p60");
		String p100Name = app.getText("p100");

		// Array positions become the stored indices: game mode 0 is exhibition, 1 world cup and
		// 2 penalty mode, matching getGameMode.
		String[] modeNames = {exhibitionName, worldCupName, penaltyModName};
		String[] speedNames = {fastName, normalName, slowName, ultraSlowName};
		String[] refBlindNames = {p0Name, p30Name, p60Name, p100Name};

		String speedLabel = app.getText("speedNames");
		speedChoice = new ChoiceGroup(
			speedLabel, Choice.EXCLUSIVE, speedNames, null
		);
		append(speedChoice);

		modeChoice = new ChoiceGroup(
			modName, Choice.EXCLUSIVE, modeNames, null
		);
		append(modeChoice);

		String refBlindLabel = app.getText("refBlind");
		refBlindChoice = new ChoiceGroup(
			refBlindLabel, Choice.EXCLUSIVE, refBlindNames, null
		);
		append(refBlindChoice);

		// Each flag is a one-item MULTIPLE group, so item 0 toggles on and off independently.
		neverFaulChoice = new ChoiceGroup("", Choice.MULTIPLE);
		neverFaulChoice.append(app.getText("neverFaul"), null);
		append(neverFaulChoice);

		automaticChoice = new ChoiceGroup("", Choice.MULTIPLE);
		automaticChoice.append(app.getText("automatic"), null);
		append(automaticChoice);

		trainingOnlyChoice = new ChoiceGroup("", Choice.MULTIPLE);
		trainingOnlyChoice.append(app.getText("trainingOnly"), null);
		append(trainingOnlyChoice);

		String yourCountryLabel = app.getText("YourCountry");
		yourCountryChoice = new ChoiceGroup(
			yourCountryLabel, Choice.EXCLUSIVE, GameSettings.teamCodes, null
		);
		append(yourCountryChoice);
		String opponentLabel = app.getText("OponentCountry");
		opponentChoice = new ChoiceGroup(
			opponentLabel, Choice.EXCLUSIVE, GameSettings.teamCodes, null
		);
		append(opponentChoice);

		// Default teams come from the YourCountryChoice and OponentCountryChoice properties; a
		// missing or unknown code gives -1 and leaves the group's default selection.
		int index = indexOfCountry(app.getText("YourCountryChoice"));
		if (index != -1)
			yourCountryChoice.setSelectedIndex(index, true);
		index = indexOfCountry(app.getText("OponentCountryChoice"));
		if (index != -1)
			opponentChoice.setSelectedIndex(index, true);
	}

	public String getYourCountry() {
		// The index always falls within teamCodes because this group lists exactly those codes.
		return GameSettings.teamCodes[yourCountryChoice.getSelectedIndex()];
	}

	public String getOpponentCountry() {
		return GameSettings.teamCodes[opponentChoice.getSelectedIndex()];
	}

	public void save(DataOutputStream stream) throws IOException {
		// Example: normal speed, FIN against CZE, exhibition, not automatic, second referee
		// option, never-foul off and training off are written as the bytes 1, 0, 1, 0, 0, 1, 0, 0.
		stream.writeByte(speedChoice.getSelectedIndex());
		stream.writeByte(yourCountryChoice.getSelectedIndex());
		stream.writeByte(opponentChoice.getSelectedIndex());
		stream.writeByte(modeChoice.getSelectedIndex());
		stream.writeBoolean(isAutomatic());
		stream.writeByte(refBlindChoice.getSelectedIndex());
		stream.writeBoolean(isNeverFaul());
		stream.writeBoolean(isTrainingOnly());
	}

	public void load(DataInputStream inputStream) throws IOException {
		// Fields are read in the exact order save writes them; reordering either side shifts every
		// later field.
		speedChoice.setSelectedIndex(inputStream.readByte(), true);
		yourCountryChoice.setSelectedIndex(inputStream.readByte(), true);
		opponentChoice.setSelectedIndex(inputStream.readByte(), true);
		modeChoice.setSelectedIndex(inputStream.readByte(), true);
		// Passing false clears the box, so each stored boolean sets the flag both on and off
		// rather than only adding a selection.
		if (inputStream.readBoolean()) {
			automaticChoice.setSelectedIndex(0, true);
		} else {
			automaticChoice.setSelectedIndex(0, false);
		}
		refBlindChoice.setSelectedIndex(inputStream.readByte(), true);
		if (inputStream.readBoolean()) {
			neverFaulChoice.setSelectedIndex(0, true);
		} else {
			neverFaulChoice.setSelectedIndex(0, false);
		}
		if (inputStream.readBoolean()) {
			trainingOnlyChoice.setSelectedIndex(0, true);
		} else {
			trainingOnlyChoice.setSelectedIndex(0, false);
		}
		// World cup mode is not allowed together with training only
		if (isTrainingOnly() && modeChoice.getSelectedIndex() == 1)
			modeChoice.setSelectedIndex(0, true);
	}

	public int getSpeed() {
		return speedChoice.getSelectedIndex();
	}

	/**
	 * 0 - Exhibition
	 * 1 - World cup
	 * 2 - Penalty mode
	 */
	public int getGameMode() {
		return modeChoice.getSelectedIndex();
	}

	public boolean isAutomatic() {
		return automaticChoice.isSelected(0);
	}

	public boolean isNeverFaul() {
		return neverFaulChoice.isSelected(0);
	}

	public boolean isTrainingOnly() {
		return trainingOnlyChoice.isSelected(0);
	}

	/**
	 * Index of the selected referee blindness option.
	 */
	public int getRefBlindIndex() {
		return refBlindChoice.getSelectedIndex();
	}

	public int getYourCountryIndex() {
		return yourCountryChoice.getSelectedIndex();
	}

	private int indexOfCountry(String country) {
		// A code that is not found gives -1.
		for (int i = 0; i < GameSettings.teamCodes.length; i++)
			if (GameSettings.teamCodes[i].equals(country))
				return i;
		return -1;
	}
}
