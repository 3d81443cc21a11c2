/*
 * Holds the resource names of the what-if status icons and loads them by name from the icons
 * folder next to this class; the private constructor prevents instances.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.IconUtils;

public final class WhatIfIcons {

    public static final String RUN_SUCCESSFUL = "whatif_green_square.png";
    public static final String RUN_SUCCESSFUL_LOCAL = "whatif_blue_square.png";
    public static final String RUN_SUCCESSFUL_INVALID_RESULTS = "whatif_yellow_square_green_tools.png";
    public static final String RUN_SUCCESSFUL_INVALID_OUTDATED_RESULTS = "whatif_grey_square_yellow_tools.png";
    public static final String RUN_SUCCESSFUL_OUTDATED_RESULTS = "whatif_grey_square_green_check.png";
    public static final String RUN_SUCCESSFUL_LOCAL_INVALID_RESULTS = "whatif_yellow_square_blue_tools.png";
    public static final String RUN_SUCCESSFUL_LOCAL_OUTDATED_RESULTS = "whatif_grey_square_blue_tools.png";
    public static final String RUN_FAILED = "whatif_run_failed.png";
    public static final String RUN_FAILED_OUTDATED_RESULTS = "whatif_run_failed_incorrect.png";
    public static final String RERUN = "whatif.png";

    /**
     * Looks the name up in the icons resource folder relative to WhatIfIcons, so it should be one
     * of the constants above or another file in that folder.
     */
    public static BufferedImageIcon getIcon(String name) {
        return IconUtils.getIcon(WhatIfIcons.class, "icons", name);
    }

    private WhatIfIcons() {
    }
}
