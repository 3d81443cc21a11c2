/*
 * Holds shared ball icons, each loaded once from a GIF resolved relative to this class's package
 * when the class initialises.
 */
package nl.ixvodex.util.swing;

import javax.swing.ImageIcon;

public class BallIcons {
	/**
	 * Private constructor, so only the static icons are used.
	 */
	private BallIcons() {
	}

	public static final ImageIcon CYAN = new ImageIcon(BallIcons.class.getResource("icons/cyan_ball.gif"));
	public static final ImageIcon GREEN = new ImageIcon(BallIcons.class.getResource("icons/green_ball.gif"));
	public static final ImageIcon MAGENTA = new ImageIcon(BallIcons.class.getResource("icons/magenta_ball.gif"));
	public static final ImageIcon RED = new ImageIcon(BallIcons.class.getResource("icons/red_ball.gif"));
	public static final ImageIcon YELLOW = new ImageIcon(BallIcons.class.getResource("icons/yellow_ball.gif"));
}
