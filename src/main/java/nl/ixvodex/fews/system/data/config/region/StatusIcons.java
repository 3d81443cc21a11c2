/*
 * Holds the run-status icons that SegmentNode.getIcon returns, each loaded once from an image
 * resource beside this class; the private constructor blocks instances.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.swing.ImageIcon;

public class StatusIcons {
	public static final ImageIcon RUN_SUCCESSFUL = new ImageIcon(StatusIcons.class.getResource("icons/green_square.png"));
	public static final ImageIcon RUN_FAILED = new ImageIcon(StatusIcons.class.getResource("icons/run_failed.png"));
	public static final ImageIcon PENDING = new ImageIcon(StatusIcons.class.getResource("icons/hourglass.gif"));
	public static final ImageIcon RUNNING = new ImageIcon(StatusIcons.class.getResource("icons/running.gif"));

	private StatusIcons() {
	}
}
