/*
 * Keeps a descending table of scores and player names sized to fit the screen, draws it as ranked
 * names with the newest entry highlighted, and saves or restores it as a count followed by score
 * and name pairs. BaseMidlet adds scores through addScore and then shows this canvas; any key
 * returns to the menu.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen showing the high scores.
 */
public class HighScoresScreen extends GameCanvas
	implements Persistable
{
	private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int backgroundColor = 0xFFFFFF;
	public static int textColor = 0x000000;
	private int entryCount;
	/**
	 * Row to draw inverted; -1 means none, as after a rejected score.
	 */
	public int selectedIndex = -1;
	private long[] scores;
	private String[] names;
	private String title;
	private Image image;
	private int width, height;
	private int lineHeight;
	private int maxEntries;

	public HighScoresScreen(BaseMidlet app) {
		super(app);
		title = app.getText("high_scores.title");
		image = app.loadImageProperty("high_scores.img");

		width = getWidth();
		height = getHeight();
		lineHeight = font.getHeight();
		int headHeight = 0;
		if (title != null)
			headHeight = lineHeight;
		if (image != null)
			headHeight += (1 + image.getHeight());
		else
			headHeight += 2;
		// Example: height 208, lineHeight 13, a title and no image give headHeight 13 + 2 = 15 and
		// (208 - 15) / 13 = 14 entries.
		maxEntries = (height - headHeight) / lineHeight;

		scores = new long[maxEntries];
		names = new String[maxEntries];
	}

	/* Persistable */

	public void save(DataOutputStream outputStream) throws IOException {
		outputStream.writeInt(entryCount);
		for (int i = 0; i < entryCount; i++) {
			outputStream.writeLong(scores[i]);
			outputStream.writeUTF(names[i]);
		}
	}

	public void load(DataInputStream inputStream) throws IOException {
		// A stored count above capacity reads only the first maxEntries pairs and leaves the rest
		// of the stream unread.
		entryCount = Math.min(inputStream.readInt(), maxEntries);
		for (int i = 0; i < entryCount; i++) {
			scores[i] = inputStream.readLong();
			names[i] = inputStream.readUTF();
		}
	}

	/* Paint */

	protected void paint(Graphics g) {
		g.setFont(font);
		g.setColor(backgroundColor);
		g.fillRect(0, 0, width, height);
		g.setColor(textColor);
		int y = 0;
		if (title != null) {
			g.drawString(title, width / 2, 0, Graphics.TOP | Graphics.HCENTER);
			y += lineHeight;
		}
		if (image != null) {
			g.drawImage(image, 0, y, Graphics.TOP | Graphics.LEFT);
			y += 1 + image.getHeight();
		} else {
			g.drawLine(5, y, width - 5, y);
			y += 2;
		}
		for (int i = 0; i < entryCount; i++) {
			g.setColor(textColor);
			// The selected row becomes a filled bar with its text drawn in the background color.
			if (i == selectedIndex) {
				g.fillRect(5, y, width - 10, lineHeight);
				g.setColor(backgroundColor);
			}
			// Only the rank and the name are drawn; the scores themselves are not shown.
			g.drawString("" + (i + 1) + ".", 5, y, Graphics.TOP | Graphics.LEFT);
			g.drawString(names[i], width - 5, y, Graphics.TOP | Graphics.RIGHT);
			y += lineHeight;
		}
	}

	/* KeyListener */

	protected void keyPressed(int keyCode) {
		app.showMenu();
	}

	/* Score editor */

	public void addScore(long score, String player) {
		// When the table is full, a score below the lowest is rejected, while a score equal to the
		// lowest replaces that last entry.
		if (entryCount < maxEntries)
			entryCount++;
		else if (score < scores[maxEntries - 1]) {
			selectedIndex = -1;
			repaint();
			return;
		}
		// Insertion step: with [500, 300, 100], adding 250 grows the count to 4, shifts 100 down
		// and stores 250 at index 2. The strict < keeps an older equal score above the new one.
		int i = entryCount - 1;
		for (; i > 0 && scores[i - 1] < score; i--) {
			scores[i] = scores[i - 1];
			names[i] = names[i - 1];
		}
		scores[i] = score;
		names[i] = player;
		selectedIndex = i;
		repaint();
	}
}
