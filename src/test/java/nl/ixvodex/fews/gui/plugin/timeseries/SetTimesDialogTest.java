package nl.ixvodex.fews.gui.plugin.timeseries;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;
import java.text.SimpleDateFormat;

import javax.swing.JPanel;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

import nl.ixvodex.util.Period;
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
        JSpinner startSpinner = (JSpinner) ((JPanel) dialog.getContentPane().getComponent(0)).getComponent(1);
        startSpinner.setValue(startSpinner.getNextValue());
        assertEquals(new Period(time - HOUR, time + 3 * HOUR), dialog.getPeriod());
        dialog.dispose();
    }
}
