package nl.ixvodex.fews.gui.plugin.timeseries;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import nl.ixvodex.util.Period;

class DurationCurveNumberFormatTest {

    /** A duration axis label of a short period: one second and fifty milliseconds. */
    @Test
    void millisecondsArePaddedToThreeDigits() {
        DurationCurveNumberFormat format = new DurationCurveNumberFormat();
        format.setPeriod(new Period(0L, 3600000L));
        assertEquals("00:00:01.050", format.format(1050L));
    }
}
