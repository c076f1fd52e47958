/*
 * Draws every screen of a hockey match on a 96-pixel-wide layout from a shared MatchState, and
 * turns keypad and game-action keys into calls on that state. paint stores its Graphics only while
 * state.drawing is set, then picks one screen from the state's flags: summary, advert, menu, end
 * of period, goal, shootout or live play. Most sprites come from a few sheet images, and
 * drawSprite clips to one cell of a sheet. layoutRows works out each team's sheet cell from its
 * ranking before players are drawn. The standings and statistics screens scroll by reading and
 * writing fields of state.banner, so painting also changes that state.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MatchCanvas extends GameScreen {

    /**
     * Holds everything needed to drive one hockey match.
     */
    MatchState state;
    /**
     * Graphics of the paint call in progress; drawCurrentScreen, drawGoal, drawPlayers and
     * drawTeamPanel read it instead of taking a parameter, so they are only meaningful while paint
     * is running.
     */
    Graphics g;
    private static final Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final Font mediumFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private final int keyLeftCode = getKeyCode(Canvas.LEFT);
    private final int keyRightCode = getKeyCode(Canvas.RIGHT);
    private final int keyUpCode = getKeyCode(Canvas.UP);
    private final int keyDownCode = getKeyCode(Canvas.DOWN);
    private final int keyFireCode = getKeyCode(Canvas.FIRE);
    /**
     * Vertical centre used to place the goal pictures and the end-of-period image, which are both
     * centred horizontally at x 48.
     */
    private final int centerY = 35;
    private Display display;
    private boolean colorScreen;
    private boolean active;
    /**
     * True after construction and reset; submitScore clears it, and from then on every key press
     * first hands the stored score to the superclass again.
     */
    private boolean idle;
    // pending score submission
    private long pendingScore;
    /**
     * Filled by submitScore together with pendingScore so that keyPressed can send the same pair
     * again later.
     */
    private String pendingName;
    // player rows
    private int rankVisitor;
    /**
     * layoutRows recomputes the rank and offset fields on every call. A rank is a value from
     * slotColumn (1 to 4) and an offset is 0 or 4, and their sum is used as a one-based cell index
     * into the player sheet.
     */
    private int rankHome;
    private int homeOffset;
    private int awayOffset;
    /**
     * The player sheet's column and row counts (14 and 9) passed to drawSprite; layoutRows
     * assigns them.
     */
    private int sheetColumns;
    private int sheetRows;
    // misc
    private int centerX;
    /**
     * Lower limit for drawText: lines whose top is more than 5 pixels below the canvas are
     * skipped.
     */
    private int bottomY;
    Image scoreImage;
    Image puckImage;
    Image playersImage;
    Image digitsImage;
    Image vehicleImage;
    Image energyImage;
    Image changeImage;
    Image endtimeImage;

    /**
     * Reads the colour capability from the MIDlet's Display, then loads the image resources.
     * Centre and bottom limits are taken from the canvas size last, after the images.
     */
    public MatchCanvas(HockeyProf hockeyProfApp, MatchState state) {
        super(hockeyProfApp);
        colorScreen = Display.getDisplay(app).isColor();
        active = true;
        idle = true;
        centerX = 0;
        bottomY = 0;
        this.state = state;
        // All loads share one try block, so the first failing resource stops the rest, and those
        // images stay null; the error is only printed.
        try {
            puckImage = hockeyProfApp.loadImageProperty("puk");

            puckImage = Image.createImage("/puk.png");

            scoreImage = Image.createImage("/background.png");
            digitsImage = Image.createImage("/small-nums.png");

            playersImage = Image.createImage("/players.png");
            endtimeImage = Image.createImage("/endtime.png");

            energyImage = Image.createImage("/energy.png");
            changeImage = Image.createImage("/change.png");
            vehicleImage = Image.createImage("/brmbrm.png");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // drawText centres lines on this x whenever it is called with x 0.
        centerX = getWidth() / 2;
        bottomY = getHeight() + 5;
    }

    /**
     * Reset for a new match.
     */
    public void reset() {
        // Turning drawing off makes paint clear to white until the state turns it back on; setting
        // idle stops keyPressed from resending a pending score.
        state.drawing = false;
        state.beginPeriod();
        idle = true;
    }

    public void refresh(Object arg) {
        // Schedules a repaint of the whole canvas; the argument is not read.
        repaint();
    }

    private void drawGoal(int index) {
        // Each call loads /goal<index>.png again. A missing image or a failed load is caught, and
        // nothing is drawn.
        String path = "/goal" + index + ".png";
        try {
            Image image = Image.createImage(path);
            // Centres the picture on (48, centerY): a 40-pixel-wide image gets x 28.
            int x = 48 - image.getWidth() / 2;
            int y = centerY - image.getHeight() / 2;
            drawSprite(g, image, x, y, 1, 1, 1, 1);
        } catch (Exception e) {
        }
    }

    private void drawPlayers() {
        // Sets homeAttacking true first, so layoutRows always gives the home team offset 4 and the
        // away team offset 0 on this screen.
        if (!state.homeAttacking) {
            state.homeAttacking = true;
        }

        layoutRows();
        // Writes positions back into the shared sprites. Home stands gap to the right of the
        // middle of the home range, and away stands gap plus spacing to the left of it; for
        // example, range 10..70, gap 5 and spacing 8 give home 45 and away 27.
        state.home.px = (state.home.rangeMin + state.home.rangeMax) / 2 + state.gap;
        state.away.px = (state.home.rangeMin + state.home.rangeMax) / 2 - state.gap - state.home.spacing;
        state.home.py = state.home.anchor;
        // Draws four pairs stacked down the screen. Each pass moves home.py by stepY+1, and the
        // away skater of the pair is drawn 2 pixels lower at the same scaled y.
        for (int i = 0; i < 4; i++) {
            // ix 12 of 14 selects sheet column 2, and the row is rank+offset-1; for example, home
            // rank 3 with offset 4 uses row 6.
            drawSprite(g, playersImage,
                    getPlayerX(state.home),
                    getPlayerY(state.home),
                    sheetColumns + 1 - 3,
                    sheetColumns,
                    sheetRows + 1 - (rankHome + homeOffset),
                    sheetRows);
            drawSprite(g, playersImage,
                    getPlayerX(state.away),
                    getPlayerY(state.home) + 2,
                    sheetColumns + 1 - 3,
                    sheetColumns,
                    sheetRows + 1 - (rankVisitor + awayOffset),
                    sheetRows);
            // home.py keeps this advanced value after the method returns; it is only reset from
            // home.anchor on the next call.
            state.home.py += state.home.stepY + 1;
        }
        state.home.py++;
        // The last pair uses the other orientation: column rank+offset-1 and, because iy is 1, the
        // bottom row 8 of the sheet.
        drawSprite(g, playersImage,
                getPlayerX(state.home),
                getPlayerY(state.home),
                sheetColumns + 1 - (rankHome + homeOffset),
                sheetColumns,
                sheetRows + 1 - (sheetRows),
                sheetRows);
        drawSprite(g, playersImage,
                getPlayerX(state.away),
                getPlayerY(state.home),
                sheetColumns + 1 - (rankVisitor + awayOffset),
                sheetColumns,
                sheetRows + 1 - (sheetRows),
                sheetRows);
    }

    private void drawTeamPanel() {
        // Clears to black and writes a heading, a message and a result line, depending on
        // state.placement, then the continue prompt 15 pixels lower. Placements 6 to 99 skip all
        // three branches, so only the prompt is shown, at y 25.
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        int tempy = 10;
        // Placements 1 to 3 look up a localized key "g1", "g2" or "g3" and append the localized
        // word for medal.
        if (state.placement < 4) {
            g.setFont(mediumFont);
            g.setColor(0xff0000);
            g.setColor(0xABCDEF);
            drawText(g, getLocalized("Team") + " " + state.teamName, tempy, 0);
            // Lines are spaced 13 pixels apart, so in this branch the result line lands at y 36
            // and the prompt at 51.
            tempy += 13;
            g.setFont(smallFont);
            drawText(g, getLocalized("tex001"), tempy, 0);
            tempy += 13;
            g.setColor(0xff0000);
            g.setFont(mediumFont);
            drawText(g, getLocalized("g" + state.placement) + " " + getLocalized("medal"), tempy, 0);
        } else if (state.placement < 6) {
            g.setFont(mediumFont);
            g.setColor(0xABCDEF);
            drawText(g, getLocalized("Team") + " " + state.teamName, tempy, 0);
            g.setFont(smallFont);
            tempy += 13;
            drawText(g, getLocalized("tex002"), tempy, 0);
            tempy += 13;
            g.setColor(0xff0000);
            g.setFont(mediumFont);
            String th = getLocalized("th");
            // The ordinal suffix is kept only when the lookup gives back exactly "th" (no
            // property, or a property equal to its key); any other text drops the suffix, giving
            // for example "5 place".
            if (!th.equals("th")) {
                th = "";
            }
            drawText(g, "" + state.placement + th + " " + getLocalized("place"), tempy, 0);
        } else if (state.placement > 99) {
            g.setFont(mediumFont);
            g.setColor(0xABCDEF);
            drawText(g, getLocalized("Team") + " " + state.teamName, tempy, 0);
            g.setFont(smallFont);
            tempy += 13;
            drawText(g, getLocalized("tex003"), tempy, 0);
            tempy += 13;
            g.setColor(0xff0000);
            g.setFont(mediumFont);
            if (state.placement == 100) {
                drawText(g, getLocalized("text005"), tempy, 0);
            } else {
                drawText(g, getLocalized("text004"), tempy, 0);
            }
        }
        tempy += 15;
        g.setColor(0xFFEEFF);
        g.setFont(mediumFont);
        g.setFont(smallFont);
        drawText(g, getLocalized("Presstocon"), tempy, 0);
        return;
    }

    private void drawCurrentScreen() {
        // The null check returns when no paint call has stored a Graphics yet.
        if (g == null) {
            return;
        }
        // The checks run in order of precedence: summary, then advert, then menu, end of period,
        // goal, shootout, and finally live play. Only the first flag that is set decides the
        // screen.
        if (state.summary) {
            drawTeamPanel();
            return;
        }
        if (state.showAd) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0x000000);
            g.setFont(mediumFont);
            // Ad image
            try {
                // The advert is loaded on every paint and centred at (48, 30). A load failure is
                // ignored, which leaves a white screen.
                Image ad = Image.createImage("/reklama.png");
                g.drawImage(ad, 48, 30, Graphics.HCENTER | Graphics.VCENTER);
            } catch (Exception ex) {
            }
            return;
        }
        if (state.inMenu) {
            drawMatchScreen(false, false, g);
        } else if (state.endScreen) {
            drawMatchScreen(false, false, g);
            g.drawImage(endtimeImage, 48, centerY, Graphics.HCENTER | Graphics.VCENTER);
        } else if (state.goalScreen) {
            drawMatchScreen(false, false, g);
            // Picks the goal picture: 6 for a penalty still counting down, 4 for a penalty without
            // a timer, 5 after a goal, 2 for a faceoff, and 1 otherwise. The penalty check comes
            // first, so it wins over a goal.
            int picture = 1;
            if (state.penaltyHome || state.penaltyAway) {
                if (state.penaltyTimer > 0) {
                    picture = 6;
                } else {
                    picture = 4;
                }
            } else if (state.goalie.goalScored) {
                picture = 5;
            } else if (state.faceoff) {
                picture = 2;
            }
            // Picture 6 reuses goalie pose 4; drawGoalie only receives a pose of 1, 2, 4 or 5
            // here.
            if (picture == 6) {
                drawGoalie(g, 4);
            } else {
                drawGoalie(g, picture);
            }
            drawGoal(picture);
        } else if (state.shootoutScreen) {
            drawMatchScreen(false, true, g);
            if (state.goalie.shotFired) {
                drawGoal(3);
            }
        } else {
            drawMatchScreen(true, false, g);
        }

        g.setColor(0);
        g.setFont(mediumFont);
    }

    /**
     * Any exception while drawing is printed rather than thrown out of paint.
     */
    public void paint(Graphics g) {
        try {
            if (state.drawing) {
                // Stored before drawCurrentScreen so that the helpers reading the field draw on
                // this call's Graphics.
                this.g = g;
                drawCurrentScreen();
            } else {
                g.setColor(0xffffff);
                g.fillRect(0, 0, getWidth(), getHeight());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears idle and keeps the score and name in both branches. The score is passed on at once
     * only on the summary screen with a positive score; otherwise the application goes back to its
     * menu.
     */
    public void submitScore(long score, String name) {
        idle = false;
        pendingScore = score;
        pendingName = name;
        if (state.summary && score > 0) {
            super.submitScore(pendingScore, pendingName);
        } else {
            app.quitToMenu();
        }

    }

    /**
     * The platform calls this when the canvas is hidden, so the match is paused; showNotify
     * resumes it when the canvas is shown again.
     */
    public void hideNotify() {
        state.pause();
    }

    public void showNotify() {
        state.resume();
    }

    private void drawScores(Graphics g) {
        // The digits sheet has 10 cells and drawSprite shows column nx-ix, so the value 10-d
        // selects digit d. A value of 27 gives ix 3 for column 7 and ix 8 for column 2. This works
        // only for values below 100.
        int secondsUnits = 10 - state.clockSeconds % 10;
        int secondsTens = 10 - state.clockSeconds / 10;
        int minutesUnits = 10 - state.clockMinutes % 10;
        int minutesTens = 10 - state.clockMinutes / 10;
        int periodDigit = 10 - state.period;


        int homeGoalsUnits = 10 - state.homeGoals % 10;
        int homeGoalsTens = 10 - state.homeGoals / 10;


        int awayGoalsUnits = 10 - state.awayGoals % 10;
        int awayGoalsTens = 10 - state.awayGoals / 10;

        int y = 2;
        // The clock and the period digit are drawn only when clockMode is 0.
        if (state.clockMode == 0) {
            drawSprite(g, digitsImage, 22, y, secondsUnits, 10, 1, 1);
            drawSprite(g, digitsImage, 18, y, secondsTens, 10, 1, 1);

            drawSprite(g, digitsImage, 12, y, minutesUnits, 10, 1, 1);
            drawSprite(g, digitsImage, 8, y, minutesTens, 10, 1, 1);

            drawSprite(g, digitsImage, 2, y, periodDigit, 10, 1, 1);
        }

        // The away goals at x 90 stay right-aligned: a two-digit value keeps its units at 90 and
        // puts the tens at 86.
        if (state.awayGoals >= 10) {
            drawSprite(g, digitsImage, 90, y, awayGoalsUnits, 10, 1, 1);
            drawSprite(g, digitsImage, 86, y, awayGoalsTens, 10, 1, 1);
        } else {
            drawSprite(g, digitsImage, 90, y, awayGoalsUnits, 10, 1, 1);
        }


        // The home goals stay left-aligned at 76: a two-digit value puts its tens at 76 and its
        // units at 80.
        if (state.homeGoals >= 10) {
            drawSprite(g, digitsImage, 76, y, homeGoalsTens, 10, 1, 1);
            drawSprite(g, digitsImage, 80, y, homeGoalsUnits, 10, 1, 1);
        } else {
            drawSprite(g, digitsImage, 76, y, homeGoalsUnits, 10, 1, 1);
        }
    }

    /**
     * Every match screen starts with a black 96x65 fill and the background image. The standings
     * replace everything else, and otherwise scores, the energy bar and then either statistics or
     * the rink follow.
     */
    private void drawMatchScreen(boolean drawRink, boolean penalties, Graphics g) {

        //load the base background
        g.setColor(0);
        g.fillRect(0, 0, 96, 65);
        g.drawImage(scoreImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        // The standings return early, so neither the score digits nor the energy bar are drawn
        // over them.
        if (state.showStandings) {
            drawStandings(g);
            return;
        }
        drawScores(g);
        if (!state.hideEnergy) {
            drawEnergy(g);
        }

        // Statistics are shown in stats view, when energy is hidden outside the menu, and in the
        // menu. The rink and goalie are drawn only during live play with energy visible; the
        // goalie uses pose 4 during a penalty and pose 3 otherwise.
        if (state.statsView) {
            drawTeamStats(g);
        } else if (state.hideEnergy && !state.inMenu) {
            drawTeamStats(g);
        } else {
            if (!state.inMenu) {
                drawRink(g);
                if (state.penaltyHome || state.penaltyAway) {
                    drawGoalie(g, 4);
                } else {
                    drawGoalie(g, 3);
                }

            } else {
                drawTeamStats(g);
            }
        }
    }

    /**
     * Maps a ranking position from 0 to 15 to a cell number from 1 to 4; for example, position 4
     * gives 2.
     */
    private int slotColumn(int i) {
        switch (i) {
            case 0:
                return 4;
            case 1:
                return 1;
            case 2:
                return 3;
            case 3:
                return 4;
            case 4:
                return 2;
            case 5:
                return 3;
            case 6:
                return 3;
            case 7:
                return 4;
            case 8:
                return 1;
            case 9:
                return 2;
            case 10:
                return 1;
            case 11:
                return 3;
            case 12:
                return 3;
            case 13:
                return 1;
            case 14:
                return 2;
            case 15:
                return 3;
        }
        // Any position outside 0..15 gives 0.
        return 0;
    }

    /**
     * Draws one cell of a sprite sheet split into nx columns and ny rows, with the top-left corner
     * of the cell at (x, y). The selected column is nx-ix and the selected row is ny-iy, so ix=nx
     * picks the leftmost column and ix=1 the rightmost.
     */
    private void drawSprite(Graphics g, Image img, int x, int y, int ix, int nx, int iy, int ny) {
        int cmaxx = getWidth();
        int cmaxy = getHeight();
        // Narrows the existing clip to one cell, so the rest of the sheet is cut off.
        g.clipRect(x, y, img.getWidth() / nx, img.getHeight() / ny);
        // Shifts the whole sheet left and up by the cell's offset; for example, with a 140-pixel
        // sheet, nx 14 and ix 12, the sheet is drawn 20 pixels left of x, which shows column 2.
        g.drawImage(img, x - img.getWidth() / nx * (nx - ix), y - img.getHeight() / ny * (ny - iy), Graphics.LEFT | Graphics.TOP);
        // Restores a full-canvas clip, so each call leaves the clip the same for the next drawing.
        g.setClip(0, 0, cmaxx, cmaxy);
    }

    private int getPlayerX(PlayerSprite sprite) {
        return sprite.px;
    }

    private int getPlayerY(PlayerSprite sprite) {
        // Scales the playfield y by 53/65 with integer division and moves it down 9 pixels: py 0
        // gives 9, py 65 gives 62, and py 40 gives 41.
        return sprite.py * 53 / 65 + 9;
    }

    /**
     * Sends the same key numbers as keyPressed so the state can match each release to its press; 0
     * has no numeric release here.
     */
    protected void keyReleased(int keyCode) {
        if (keyCode == KEY_NUM1) {
            state.releaseKey(1);
        } else if (keyCode == KEY_NUM2) {
            state.releaseKey(2);
        } else if (keyCode == KEY_NUM3) {
            state.releaseKey(3);
        } else if (keyCode == KEY_NUM4) {
            state.releaseKey(4);
        } else if (keyCode == KEY_NUM5) {
            state.releaseKey(5);
        } else if (keyCode == KEY_NUM6) {
            state.releaseKey(6);
        } else if (keyCode == KEY_NUM7) {
            state.releaseKey(7);
        } else if (keyCode == KEY_NUM8) {
            state.releaseKey(8);
        } else if (keyCode == KEY_NUM9) {
            state.releaseKey(9);
        } else {
            // Direction and fire keys use the keypad layout: FIRE is 5, LEFT 4, RIGHT 6, UP 2 and
            // DOWN 8.
            int key = getGameAction(keyCode);
            switch (key) {
                case Canvas.FIRE:
                    state.releaseKey(5);
                    break;
                case Canvas.LEFT:
                    state.releaseKey(4);
                    break;
                case Canvas.RIGHT:
                    state.releaseKey(6);
                    break;
                case Canvas.UP:
                    state.releaseKey(2);
                    break;
                case Canvas.DOWN:
                    state.releaseKey(8);
                    break;
            }
        }
    }

    /**
     * Keys that the superclass handler reports as handled never reach the match state.
     */
    public void keyPressed(int keyCode) {
        // While idle is false (after submitScore), each key press sends the stored score and name
        // to the superclass again.
        if (!idle) {
            super.submitScore(pendingScore, pendingName);
        }
        // if this was a general purpose key, don't do anything else.
        if (handleKeyCode(keyCode)) {
            return;
        }

        // handle app-specific keystrokes
        if (keyCode == KEY_NUM1) {
            state.press1();
        } else if (keyCode == KEY_NUM2) {
            state.press2();
        } else if (keyCode == KEY_NUM3) {
            state.press3();
        } else if (keyCode == KEY_NUM4) {
            state.press4();
        } else if (keyCode == KEY_NUM5) {
            state.press5();
        } else if (keyCode == KEY_NUM6) {
            state.press6();
        } else if (keyCode == KEY_NUM7) {
            state.press7();
        } else if (keyCode == KEY_NUM8) {
            state.press8();
        } else if (keyCode == KEY_NUM9) {
            state.press9();
        } else if (keyCode == KEY_NUM0) {
            state.press0();
        } else {
            // Keys other than digits are turned into game actions and mapped to the same presses
            // as their keypad digits, so FIRE acts as 5 and UP as 2.
            int key = getGameAction(keyCode);
            switch (key) {
                case Canvas.FIRE:
                    state.press5();
                    break;
                case Canvas.LEFT:
                    state.press4();
                    break;
                case Canvas.RIGHT:
                    state.press6();
                    break;
                case Canvas.UP:
                    state.press2();
                    break;
                case Canvas.DOWN:
                    state.press8();
                    break;
            }
        }
    }

    private void drawEnergy(Graphics g) {
        int cmaxx = getWidth();
        int cmaxy = getHeight();
        // The bar width is energy scaled to 96 pixels out of 1000, multiplied before dividing to
        // keep precision: energy 500 gives 48 pixels, and energy 5 gives 0.
        int d = 96 * state.home.energy;
        d = d / 1000;
        // Clipping the full-width bar image to d pixels shows only its left part; the clip is then
        // restored.
        g.clipRect(0, 63, d, energyImage.getHeight());
        g.drawImage(energyImage, 0, 63, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, cmaxx, cmaxy);
    }

    /**
     * Draws the lineup bars showing home and away team composition.
     */
    private void drawSkaters(Graphics g, int homeRow, int awayRow) {
        // Draws up to four lineup markers for each team, taken from a 4-column sheet. The column
        // is row-1, so a team in slot 3 uses column 2.
        int y = 4;

        // A home marker for side k is drawn when specialTeams is positive, the home skater is
        // hidden, or that skater is on another side, and in every case only when home.lockedSide
        // is not k.
        if (state.specialTeams > 0 || !state.home.visible || state.home.side != 1) {
            if (state.home.lockedSide != 1) {
                drawSprite(g, changeImage, 50, y, 5 - homeRow, 4, 1, 1);
            }
        }

        if (state.specialTeams > 0 || !state.home.visible || state.home.side != 2) {
            if (state.home.lockedSide != 2) {
                drawSprite(g, changeImage, 55, y, 5 - homeRow, 4, 1, 1);
            }
        }
        if (state.specialTeams > 0 || !state.home.visible || state.home.side != 3) {
            if (state.home.lockedSide != 3) {
                drawSprite(g, changeImage, 60, y, 5 - homeRow, 4, 1, 1);
            }
        }
        if (state.specialTeams > 0 || !state.home.visible || state.home.side != 4) {
            if (state.home.lockedSide != 4) {
                drawSprite(g, changeImage, 65, y, 5 - homeRow, 4, 1, 1);
            }
        }

        // Away markers go at x 26 to 41 for sides 4, 1, 2 and 3, in that order. Each depends on
        // awayBack and is left out when awayGoalie is on that side, or when awayBack is visible on
        // that side and specialTeams is not negative.
        if (state.specialTeams < 0 || !state.awayBack.visible || state.awayBack.side != 4) {
            if (state.awayGoalie.side != 4) {
                drawSprite(g, changeImage, 26, y, 5 - awayRow, 4, 1, 1);
            }
        }

        if (state.specialTeams < 0 || !state.awayBack.visible || state.awayBack.side != 1) {
            if (state.awayGoalie.side != 1) {
                drawSprite(g, changeImage, 31, y, 5 - awayRow, 4, 1, 1);
            }
        }
        if (state.specialTeams < 0 || !state.awayBack.visible || state.awayBack.side != 2) {
            if (state.awayGoalie.side != 2) {
                drawSprite(g, changeImage, 36, y, 5 - awayRow, 4, 1, 1);
            }
        }
        if (state.specialTeams < 0 || !state.awayBack.visible || state.awayBack.side != 3) {
            if (state.awayGoalie.side != 3) {
                drawSprite(g, changeImage, 41, y, 5 - awayRow, 4, 1, 1);
            }
        }
    }

    private void layoutRows() {
        // Both teams' ranking positions are turned into sheet cells through slotColumn.
        rankHome = state.rankOf(state.teamName);
        rankVisitor = state.rankOf(state.opponentName);
        rankHome = slotColumn(rankHome);
        rankVisitor = slotColumn(rankVisitor);
        /* Force different columns when both teams map to the same column */
        if (rankHome == rankVisitor) {
            // If both teams land on the same cell, the visitor is moved: a shared cell 2 sends it
            // to 3, and any other shared cell sends it to 2.
            if (rankHome == 2) {
                rankVisitor = 3;
            } else if (rankHome != 2) {
                rankVisitor = 2;
            }
        }
        /* Sprite row offsets depend on which way the home team attacks */
        if (state.homeAttacking) {
            homeOffset = 4;
            awayOffset = 0;
        } else {
            awayOffset = 4;
            homeOffset = 0;
        }
        // These are the player sheet's 14 columns and 9 rows, used by every player drawSprite
        // call.
        sheetColumns = 14;
        sheetRows = 9;
    }

    /**
     * Draws the animated players playing on the rink.
     */
    private void drawRink(Graphics g) {
        /* Draw the puck only while it is visible */
        if (state.puck.visible) {
            // The puck is drawn first, so any player overlapping it covers it.
            g.drawImage(puckImage, getPlayerX(state.puck), getPlayerY(state.puck), Graphics.LEFT | Graphics.TOP);
        }
        // Rows are laid out again before the markers because the ranking can change between
        // frames.
        layoutRows();
        drawSkaters(g, rankHome, rankVisitor);

        try {
            // specialTeams decides which groups are drawn: zero or less draws the home pair, zero
            // or more draws the away pair, and exactly zero with a running penalty timer also
            // draws awayGoalie.
            if (state.specialTeams <= 0) {
                if (state.home.visible) {
                    drawSprite(g, playersImage,
                            getPlayerX(state.home),
                            getPlayerY(state.home),
                            sheetColumns + 1 - state.home.column,
                            sheetColumns,
                            sheetRows + 1 - (rankHome + homeOffset),
                            sheetRows);
                }

                // When homeBack.column is 14, it picks the last column, row rank+offset-1.
                // Otherwise column rank+offset-1 of the bottom row is used.
                if (state.homeBack.column == 14) {
                    drawSprite(g, playersImage,
                            getPlayerX(state.homeBack),
                            getPlayerY(state.homeBack),
                            sheetColumns + 1 - state.homeBack.column,//14
                            sheetColumns,
                            sheetRows + 1 - (rankVisitor + awayOffset),
                            sheetRows);
                } else {
                    drawSprite(g, playersImage,
                            getPlayerX(state.homeBack),
                            getPlayerY(state.homeBack),
                            sheetColumns + 1 - (rankVisitor + awayOffset),
                            sheetColumns,
                            sheetRows + 1 - sheetRows,
                            sheetRows);
                }

            }
            // The away skater always uses the home team's cell in the bottom row, while awayBack
            // uses its own column.
            if (state.specialTeams >= 0) {
                drawSprite(g, playersImage,
                        getPlayerX(state.away),
                        getPlayerY(state.away),
                        sheetColumns + 1 - (rankHome + homeOffset),
                        sheetColumns,
                        sheetRows + 1 - sheetRows,
                        sheetRows);

                if (state.awayBack.visible) {
                    drawSprite(g, playersImage,
                            getPlayerX(state.awayBack),
                            getPlayerY(state.awayBack),
                            sheetColumns + 1 - state.awayBack.column,
                            sheetColumns,
                            sheetRows + 1 - (rankVisitor + awayOffset),
                            sheetRows);
                }
            }
            if (state.specialTeams == 0) {
                if (state.penaltyTimer > 0) {
                    drawSprite(g, playersImage,
                            getPlayerX(state.awayGoalie),
                            getPlayerY(state.awayGoalie),
                            sheetColumns + 1 - state.awayGoalie.column,
                            sheetColumns,
                            sheetRows + 1 - (rankVisitor + awayOffset),
                            sheetRows);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void drawGoalie(Graphics g, int offset) {
        // ix 7-offset of 14 gives column 7+offset, so pose 3 is column 10 and pose 4 is column 11.
        // Because iy is 1, the bottom row is used, and the sprite is drawn 4 pixels above the
        // goalie's scaled y.
        drawSprite(g, playersImage,
                getPlayerX(state.goalie),
                getPlayerY(state.goalie) - 4,
                15 - (8 + offset),
                14,
                sheetRows + 1 - sheetRows,
                sheetRows);
    }

    private void drawText(Graphics g, String text, int y, int x) {

        // Lines whose top lies above -15 or below bottomY are skipped, so text scrolled off the
        // screen costs nothing.
        if (y >= -15 && y <= bottomY) {

            // x 0 means centre on the screen; any other x is also used as a horizontal centre,
            // because the anchor is HCENTER.
            if (x == 0) {
                g.drawString(text, centerX, y, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
            }


        }
    }

    /**
     * Draws team statistics for the match.
     */
    private void drawTeamStats(Graphics g) {
        // periodOffset is subtracted from the period number in the heading. It is 1 while the
        // banner vehicle is drawn and 0 when the player rows are drawn instead.
        int periodOffset = 1;
        int vehicleColumn = 0;

        // The vehicle sheet has two frames: a frame value below 1 shows column 1, and any other
        // value shows column 0.
        if (state.banner.visible) {
            if (state.banner.frame < 1) {
                vehicleColumn = 1;
            }
            drawSprite(g, vehicleImage, getPlayerX(state.banner), getPlayerY(state.banner), 2 - vehicleColumn, 2, 1, 1);

        } else {
            drawPlayers();
            periodOffset = 0;
        }
        g.setColor(0xff0000);
        int tempY;
        if (!state.statsView) {
            // The block's first line starts at the screen height minus banner.energy, so raising
            // energy moves the whole list up.
            int tempy = getHeight() - state.banner.energy;

            if (state.overtime && state.period != 4) {
                drawText(g, getLocalized("After") + " " + getLocalized("OTT"), tempy, 0);
            } else {
                // Period 4 is left out of the overtime heading, so that period gets the numbered
                // form.
                drawText(g, getLocalized("After") + " " + (state.period - periodOffset) + ". " + getLocalized("periodaa"), tempy, 0);
            }
            tempy += 20;
            g.setColor(0xff);
            drawText(g, state.opponentName + "           " + state.teamName, tempy, 0);
            tempy += 20;
            g.setColor(0xff0000);
            drawText(g, getLocalized("Goals"), tempy, 0);

            tempy += 20;
            g.setColor(0xff);

            // Scorer lists are dot-separated names, each ending in a dot. homeDot and awayDot are
            // the positions of the first dot, and the loop runs while either list still has one.
            int homeDot = state.homeScorers.indexOf(".", 0);
            int awayDot = state.awayScorers.indexOf(".", 0);

            int max = Math.max(homeDot, awayDot);
            String homeScorers = state.homeScorers;
            String awayScorers = state.awayScorers;

            String home = "         ";
            String away = "         ";

            drawText(g, state.homeGoals + "           " + state.awayGoals, tempy, 0);
            tempy += 22;
            // Each pass takes the text before the first dot and keeps the rest; "A.B." gives "A",
            // then "B", then stops. A list with no more entries shows blanks on its side.
            while (max > -1) {
                g.setFont(smallFont);
                if (homeDot > -1) {
                    home = homeScorers.substring(0, homeScorers.indexOf("."));
                    homeScorers = homeScorers.substring(homeScorers.indexOf(".") + 1, homeScorers.length());
                    homeDot = homeScorers.indexOf(".", 0);
                } else {
                    home = "         ";
                }
                if (awayDot > -1) {
                    away = awayScorers.substring(0, awayScorers.indexOf("."));
                    awayScorers = awayScorers.substring(awayScorers.indexOf(".") + 1, awayScorers.length());
                    awayDot = awayScorers.indexOf(".", 0);
                } else {
                    away = "         ";
                }
                max = Math.max(homeDot, awayDot);
                drawText(g, away + "           " + home, tempy, 0);
                tempy += 18;
            }
            g.setColor(0xff0000);
            g.setFont(mediumFont);
            drawText(g, getLocalized("Penalty"), tempy, 0);
            tempy += 20;
            g.setColor(0xff);
            drawText(g, state.homePenalties + "           " + state.awayPenalties, tempy, 0);
            tempy += 22;
            // The penalty shooting lines appear only when homePenShots is positive.
            if (state.homePenShots > 0) {
                g.setColor(0xff0000);
                g.setFont(mediumFont);
                drawText(g, getLocalized("PnltShooting"), tempy, 0);
                tempy += 20;
                g.setColor(0xff);
                drawText(g, state.awayPenShots + "           " + state.homePenShots, tempy, 0);
                tempy += 22;
            }
            g.setColor(0xff0000);
            drawText(g, getLocalized("Faceoff"), tempy, 0);
            tempy += 20;
            g.setColor(0xff);
            drawText(g, state.homeFaceoffs + "           " + state.awayFaceoffs, tempy, 0);
            tempy += 22;
            g.setColor(0xff0000);
            drawText(g, getLocalized("ShotsonGoal"), tempy, 0);
            tempy += 20;
            g.setColor(0xff);
            drawText(g, state.homeShotsOnGoal + "           " + state.awayShotsOnGoal, tempy, 0);
            // The prompt goes half a screen plus 20 pixels below the last statistic. This makes
            // the pause check below fire when that statistic has scrolled up to y -14.
            tempY = tempy + (20 + getHeight() / 2);
        } else {

            g.setColor(0xffffff);
            // The preview of the next round is drawn on a white background, replacing anything
            // drawn before it.
            g.fillRect(0, 0, getWidth(), getHeight());

            layoutRows();
            // Before phase 40, the right and left figures use the awayBack and awayGoalie
            // columns; from phase 40 on, they use awayGoalie and homeBack. The right figure's x
            // is the width minus 5 minus one sheet column.
            if (state.phase < 40) {
                drawSprite(g, playersImage,
                        getWidth() - 5 - playersImage.getWidth() / 14,
                        10,
                        sheetColumns + 1 - state.awayBack.column,
                        sheetColumns,
                        sheetRows + 1 - (rankHome + homeOffset),
                        sheetRows);
                drawSprite(g, playersImage,
                        5,
                        10,
                        sheetColumns + 1 - state.awayGoalie.column,
                        sheetColumns,
                        sheetRows + 1 - (rankVisitor + awayOffset),
                        sheetRows);

            } else {
                drawSprite(g, playersImage,
                        getWidth() - 5 - playersImage.getWidth() / 14,
                        10,
                        sheetColumns + 1 - state.awayGoalie.column,
                        sheetColumns,
                        sheetRows + 1 - (rankHome + homeOffset),
                        sheetRows);
                drawSprite(g, playersImage,
                        5,
                        10,
                        sheetColumns + 1 - (state.homeBack.column),
                        sheetColumns,
                        sheetRows + 1 - (rankVisitor + awayOffset),
                        sheetRows);

            }

            g.setColor(0xff0000);
            tempY = 10;
            // The round is stored from 0, so round 2 is shown as "3. round".
            g.setColor(0);
            g.setFont(smallFont);
            g.setColor(0xff0000);
            g.setFont(mediumFont);
            drawText(g, " " + (state.round + 1) + ". " + getLocalized("round"), tempY, 0);
            tempY += 13;
            g.setColor(0xff);
            g.setFont(smallFont);
            drawText(g, getLocalized("nextOpponent"), tempY, 0);
            tempY += 13;
            g.setFont(mediumFont);
            // The opponent name is looked up by index in GameSettings.teamNames.
            drawText(g, GameSettings.teamNames[state.opponentIndex], tempY, 0);
            g.setFont(smallFont);
            tempY += 15;

        }
        g.setColor(0);
        g.setFont(smallFont);
        drawText(g, getLocalized("Presstocon"), tempY, 0);
        // When the prompt reaches half the height plus 6 (38 on a 65-pixel screen), a 40-frame
        // pause starts.
        if (tempY == getHeight() / 2 + 6) {
            state.banner.pauseTimer = 40;
        }
        // While the prompt is above that line, each paint counts the pause down and lowers energy
        // by one pixel. When the pause ends, energy -20 puts the block 20 pixels below the screen
        // bottom.
        if (tempY < getHeight() / 2 + 6) {
            if (state.banner.pauseTimer > 0) {
                state.banner.pauseTimer--;
                state.banner.energy--;
            } else {
                state.banner.energy = -20;
            }
        }
    }

    //// DRAW TEAM RESULTS
    private int drawTeamList(Graphics g, int firstRow, String groupName, int y) {

        // Draws one block of the tournament table from y and returns the y for the next block.
        // Column 20 of a row is a team's place, and the outer loop over places prints teams in
        // that order.
        int lineHeight = 10;

        // Rounds 0 to 5 print a heading with the group letter; later rounds show no heading.
        if (state.round <= 5) {
            drawText(g, getLocalized("TAB") + " " + groupName, y, 0);
            y += 20;
        }
        if (state.round <= 2) {
            // Group rounds use four rows starting at firstRow. Each row prints the team code,
            // columns 17 and 18 joined by a colon, and column 19, centred at x 20, width-50 and
            // width-15.
            for (int i = 0; i < 4; i++) {

                for (int j = 0; j < 4; j++) {
                    if (state.table[firstRow + j][20] == i + 1) {
                        drawText(g, GameSettings.teamCodes[firstRow + j] + "  ", y, 20);
                        drawText(g, "" + state.table[firstRow + j][17] + ":" + state.table[firstRow + j][18], y, getWidth() - 50);
                        drawText(g, "" + state.table[firstRow + j][19], y, getWidth() - 15);
                        y += lineHeight;
                    }
                }
            }
        } else if (state.round <= 5) {
            // Rounds 3 to 5 scan eight rows from firstRow, but only places 1 to 6 are printed.
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 8; j++) {
                    if (state.table[firstRow + j][20] == i + 1) {
                        drawText(g, GameSettings.teamCodes[firstRow + j] + "  ", y, 20);
                        drawText(g, "" + state.table[firstRow + j][17] + ":" + state.table[firstRow + j][18], y, getWidth() - 50);
                        drawText(g, "" + state.table[firstRow + j][19], y, getWidth() - 15);
                        y += lineHeight;
                    }
                }
            }
        } else if (state.round == 6 || state.round == 7) {

            // Knockout pairings match place i+1 against place 2*pairs-i over all 16 rows: in round
            // 6, 1 plays 8 and 2 plays 7, and in round 7, 1 plays 4 and 2 plays 3.
            int pairs = 4;
            if (state.round > 6) {
                pairs = 2;
            }
            for (int i = 0; i < pairs; i++) {

                String homeGame = "";
                String awayGame = "";

                for (int j = 0; j < 16; j++) {
                    if (state.table[j][20] == i + 1) {
                        homeGame = GameSettings.teamCodes[j] + "   " + state.table[j][17];
                    } else if (state.table[j][20] == pairs * 2 - i) {
                        awayGame = state.table[j][17] + "   " + GameSettings.teamCodes[j];
                    }
                }
                drawText(g, "" + homeGame + " : " + awayGame, y, 0);
                y += lineHeight;
            }

        } else if (state.round == 8) {

            // Round 8 lists the teams whose column 16 is 1 to 4, numbered by that value.
            for (int i = 0; i < 4; i++) {

                for (int j = 0; j < 16; j++) {
                    if (state.table[j][16] == i + 1) {
                        drawText(g, "" + (i + 1) + ".     " + GameSettings.teamCodes[j], y, 0);
                        y += lineHeight;
                    }

                }
            }
        }

        // Leaves a 12-pixel gap after each block.
        y += (lineHeight + 2);


        return y;
    }

    /**
     * Builds a scrolling standings page: a heading for the round, then blocks chosen by the round.
     * Groups A to D start at rows 0, 4, 8 and 12; groups E and F start at rows 0 and 8; later
     * rounds show one block covering all rows.
     */
    private void drawStandings(Graphics g) {

        int lineHeight = 10;

        g.setColor(0xff0000);
        // As on the statistics screen, banner.energy is the scroll offset from the bottom edge.
        int y = getHeight() - state.banner.energy;

        String pre = "";
        if (state.round <= 5) {
            pre = getLocalized("After") + " " + (state.round + 1) + ". " + getLocalized("rounda") + " ";
        } else if (state.round == 6) {
            pre = getLocalized("Ctvrtfinale");
        } else if (state.round == 7) {
            pre = getLocalized("Semifinale");
        } else if (state.round == 8) {
            pre = getLocalized("Finale");
        }

        drawText(g, pre, y, 0);
        y += 22;
        g.setColor(0xff);
        g.setFont(smallFont);


        // The round chosen here must match drawTeamList's own round checks, because the start rows
        // passed in assume group sizes of 4 or 8.
        if (state.round <= 2) {
            y = drawTeamList(g, 0, "A", y);
            g.setColor(0x11AAFF);
            y = drawTeamList(g, 4, "B", y);
            g.setColor(0xff0000);
            y = drawTeamList(g, 8, "C", y);
            g.setColor(0xFFAA00);
            y = drawTeamList(g, 12, "D", y);

        } else if (state.round <= 5) {

            y = drawTeamList(g, 0, "E", y);
            g.setColor(0x11AAFF);
            y = drawTeamList(g, 8, "F", y);
        } else {
            y = drawTeamList(g, 0, "BUS", y);

        }

        y += lineHeight;

        g.setColor(0);
        g.setFont(smallFont);
        drawText(g, getLocalized("Presstocon"), y, 0);

        // The pause starts when the prompt reaches 22 pixels above the bottom and lasts 80 frames.
        // After it, energy -20 moves the page below the screen.
        if (y == getHeight() - 22) {
            state.banner.pauseTimer = 80;
        }
        if (y < getHeight() - 22) {
            if (state.banner.pauseTimer > 0) {
                state.banner.pauseTimer--;
                state.banner.energy--;
            } else {
                state.banner.energy = -20;
            }
        }
    }

    /**
     * Texts come from the MIDlet's application properties, with the key itself as the fallback;
     * drawTeamPanel depends on that fallback for its "th" check.
     */
    public String getLocalized(String stringId) {
        // read text from app properties
        String text = app.getAppProperty(stringId);

        // if app descriptor property did not have the value for this
        // key, then just return the key itself so we don't display nulls
        // on screen.
        if (text == null) {
            text = stringId;
        }
        return text;
    }
}
