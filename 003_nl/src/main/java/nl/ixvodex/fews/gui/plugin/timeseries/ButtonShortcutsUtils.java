package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.event.ActionListener;

import javax.swing.Timer;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;

/**
 * Utils for updating show displays and graphs buttons.
 */
public final class ButtonShortcutsUtils {

    /**
     * Static utility; not instantiable.
     */
    private ButtonShortcutsUtils() {
    }

    /**
     * Hides or shows the tool windows or the data viewer, depending on the display options.
     *
     * @param hideAllDisplays Is all displays being hidden.
     *
     * @param timeSeriesDisplayOptions display options
     * @param fewsEnvironment fews environment
     * @param hideDefaultDataViewer hide default data viewer
     */
    public static void updateShortcutDisplays(final boolean hideAllDisplays,
                                              final TimeSeriesDisplayOptions timeSeriesDisplayOptions,
                                              final FewsEnvironment fewsEnvironment,
                                              final boolean hideDefaultDataViewer) {
        // The option picks the mode. When it is set, tool windows are hidden or restored. When it
        // is not, the data viewer is hidden or shown, but only if hideDefaultDataViewer is true.
        // Either way the work runs later on the timer, not during this call.
        if (hideAllDisplays) {
            handleShowDisplays(e -> {
                if (!timeSeriesDisplayOptions.isShowDisplayGroupsHideAllToolWindows()) {
                    if (hideDefaultDataViewer) {
                        fewsEnvironment.hideDataViewer();
                    }
                }
                if (timeSeriesDisplayOptions.isShowDisplayGroupsHideAllToolWindows()) {
                    fewsEnvironment.hideOpenToolWindows();
                }
            });
        } else {
            handleShowDisplays(e -> {
                if (timeSeriesDisplayOptions.isShowDisplayGroupsHideAllToolWindows()) {
                    fewsEnvironment.showHiddenToolWindows();
                }
                if (!timeSeriesDisplayOptions.isShowDisplayGroupsHideAllToolWindows()) {
                    if (hideDefaultDataViewer) {
                        fewsEnvironment.showDataViewer();
                    }
                }
            });
        }
    }

    /**
     * Runs the listener once after a delay of 200ms.
     */
    private static void handleShowDisplays(ActionListener listener) {
        // A Swing Timer fires on the event dispatch thread, and setRepeats(false) makes each call
        // run the listener exactly once, 200 ms later. The options are read when it fires, not
        // when it is scheduled.
        Timer timer = new Timer(200, listener);
        timer.setRepeats(false);
        timer.start();
    }

}
