/*
 * Exercises both constructors of SetTimesDialog. In the first, a period is set and the relative
 * start spinner is stepped. In the second, built for the grid display, a display time and a
 * relative period are given before the dialog is first shown.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;
import java.text.SimpleDateFormat;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

class SetTimesDialogTest {

    private static final long HOUR = 3600000L;

    /** After setPeriod the user steps the relative start one hour on with the spinner arrow. */
    @Test
    void relativeStartStepsAfterSetPeriod() {
        SetTimesDialog dialog = new SetTimesDialog((Frame) null, false, new SimpleDateFormat("yyyy-MM-dd HH:mm"), SimpleEquidistantTimeStep.HOUR, true);
        long time = 1000 * HOUR;
        dialog.setDisplayTime(time);
        dialog.setPeriod(new Period(time - 2 * HOUR, time + 3 * HOUR));
        // The start spinner is taken as the component at index 1 of the content pane's first
        // panel, so a change to that layout breaks this lookup.
        JSpinner startSpinner = (JSpinner) ((JPanel) dialog.getContentPane().getComponent(0)).getComponent(1);
        startSpinner.setValue(startSpinner.getNextValue());
        // The start began two hours before the display time; one hourly step makes it one hour
        // before, and the end stays three hours after.
        assertEquals(new Period(time - HOUR, time + 3 * HOUR), dialog.getPeriod());
        dialog.dispose();
    }

    /** The grid display's dialog builds its fields on the first show, before any date was set. */
    @Test
    void panelDialogOpensOnTheGivenDisplayTimeAndPeriod() throws Exception {
        // This dialog is made visible, so the whole case runs on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            SetTimesDialog dialog = new SetTimesDialog(null, new SimpleDateFormat("yyyy-MM-dd HH:mm"), "Set times");
            long time = 1000 * HOUR;
            dialog.updateDisplayTime(time);
            dialog.updateRelativePeriod(new RelativePeriod(-2 * HOUR, 3 * HOUR));
            dialog.setVisible(true);
            assertEquals(time, dialog.getDisplayTime());
            // The relative period from -2 h to +3 h around the display time gives the absolute
            // period asserted here.
            assertEquals(new Period(time - 2 * HOUR, time + 3 * HOUR), dialog.getPeriod());
            dialog.dispose();
        });
    }
}
