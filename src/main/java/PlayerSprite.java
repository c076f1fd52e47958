/**
 * One figure of the match as MatchCanvas draws it: a skater, goalie, the puck or the scrolling
 * banner. Positions are in playfield pixels; column picks the sprite sheet column.
 */
public class PlayerSprite {
	/** Playfield position; py is scaled by 53/65 when drawn. */
	public int px, py;
	/** Horizontal range the figure moves in, and the spacing between paired figures. */
	public int rangeMin, rangeMax, spacing;
	/** Starting y of a column of figures and the step between them. */
	public int anchor, stepY;
	/** Sprite sheet column, 1..14. */
	public int column;
	/** Line or position, 1..4, and the line that is locked on the ice. */
	public int side, lockedSide;
	/** Energy 0..1000 for a skater; the scroll offset for the banner. */
	public int energy;
	/** Animation frame and pause counter. */
	public int frame, pauseTimer;
	public boolean visible, goalScored, shotFired;
}
