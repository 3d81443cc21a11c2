/*
 * Names the icon files for run and data status indicators and loads them by name through
 * IconUtils, passing this class and "icons" as the lookup location. All members are static and the
 * constructor is private, so no instance is ever made.
 */
package nl.ixvodex.fews.system.data.config.region;

import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.IconUtils;

public final class StatusIcons {

    public static final String RUN_SUCCESSFUL = "green_square.svg";
    public static final String RUN_SUCCESSFUL_INVALID_RESULTS = "yellow_square_green_check.svg";
    public static final String RUN_SUCCESSFUL_INVALID_OUTDATED_RESULTS = "grey_square_yellow_check.svg";
    public static final String RUN_SUCCESSFUL_OUTDATED_RESULTS = "grey_square_green_check.svg";
    public static final String RUN_SUCCESSFUL_LOCAL = "blue_square.svg";
    public static final String RUN_SUCCESSFUL_LOCAL_INVALID_RESULTS = "yellow_square_blue_check.svg";
    public static final String RUN_SUCCESSFUL_LOCAL_OUTDATED_RESULTS = "grey_square_blue_check.svg";
    public static final String RUN_FAILED = "run_failed.svg";
    public static final String RUN_FAILED_OUTDATED_RESULTS = "run_failed_incorrect_t0.svg";
    public static final String PENDING = "hourglass.gif";
    public static final String PENDING_LOCALLY = "hourglass_local.gif";
    /**
     * Terminated runs share the failed-run icon, so both states look the same in the display.
     */
    public static final String TERMINATED = RUN_FAILED;
    public static final String RUNNING = "running.gif";
    public static final String LOCAL_DATA_NOT_AVAILABLE = "localdata_not_available.gif";

    /**
     * Pass one of the constants above; each name includes its extension, .svg or .gif.
     */
    public static BufferedImageIcon getIcon(final String name) {
        return IconUtils.getIcon(StatusIcons.class, "icons", name);
    }

    private StatusIcons() {
    }
}
