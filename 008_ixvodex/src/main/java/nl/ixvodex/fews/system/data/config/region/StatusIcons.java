/*
 * Loads a fixed set of status icons once, when the class is initialised, and exposes them as
 * shared constants; each is read from the "icons" resource folder relative to this class through
 * IconUtils.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.swing.ImageIcon;

import nl.ixvodex.util.IconUtils;

/**
 * Collection of icons that indicate status.
 */
public final class StatusIcons {

    /**
     * The successful-run variants differ by square colour and check colour; the local variants use
     * blue where the others use green.
     */
    public static final ImageIcon RUN_SUCCESSFUL = IconUtils.getIcon(StatusIcons.class, "icons", "green_square.png");
    public static final ImageIcon RUN_SUCCESSFUL_INVALID_RESULTS = IconUtils.getIcon(StatusIcons.class, "icons", "yellow_square_green_check.png");
    public static final ImageIcon RUN_SUCCESSFUL_INVALID_OUTDATED_RESULTS = IconUtils.getIcon(StatusIcons.class, "icons", "grey_square_yellow_check.png");
    public static final ImageIcon RUN_SUCCESSFUL_OUTDATED_RESULTS = IconUtils.getIcon(StatusIcons.class, "icons", "grey_square_green_check.png");

    public static final ImageIcon RUN_SUCCESSFUL_LOCAL = IconUtils.getIcon(StatusIcons.class, "icons", "blue_square.png");
    public static final ImageIcon RUN_SUCCESSFUL_LOCAL_INVALID_RESULTS = IconUtils.getIcon(StatusIcons.class, "icons", "yellow_square_blue_check.png");
    public static final ImageIcon RUN_SUCCESSFUL_LOCAL_OUTDATED_RESULTS = IconUtils.getIcon(StatusIcons.class, "icons", "grey_square_blue_check.png");

    public static final ImageIcon RUN_FAILED = IconUtils.getIcon(StatusIcons.class, "icons", "run_failed.png");
    public static final ImageIcon RUN_FAILED_OUTDATED_RESULTS = IconUtils.getIcon(StatusIcons.class, "icons", "run_failed_incorrect_t0.png");

    public static final ImageIcon PENDING = IconUtils.getIcon(StatusIcons.class, "icons", "hourglass.gif");
    public static final ImageIcon PENDING_LOCALLY = IconUtils.getIcon(StatusIcons.class, "icons", "hourglass_local.gif");
    /**
     * TERMINATED loads the same image file as RUN_FAILED, so the two look identical.
     */
    public static final ImageIcon TERMINATED = IconUtils.getIcon(StatusIcons.class, "icons", "run_failed.png");
    public static final ImageIcon RUNNING = IconUtils.getIcon(StatusIcons.class, "icons", "running.gif");

    public static final ImageIcon LOCAL_DATA_NOT_AVAILABLE = IconUtils.getIcon(StatusIcons.class, "icons", "localdata_not_available.gif");

    /**
     * The private constructor keeps the class from being instantiated; it is used only through its
     * constants.
     */
    private StatusIcons() {
    }
}
