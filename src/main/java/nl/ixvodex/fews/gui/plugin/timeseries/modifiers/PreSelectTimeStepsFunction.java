/*
 * Strategy contract for proposing which time steps of a series to preselect, with a shared NONE
 * instance that proposes nothing and never auto-selects.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.modifiers;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.NotNone;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public interface PreSelectTimeStepsFunction extends NotNone {
    /**
     * Shared null object that is recognisable through isNone, so holders can keep NONE instead of
     * null.
     */
    PreSelectTimeStepsFunction NONE = new PreSelectTimeStepsFunction() {
        public boolean isNone() {
            return true;
        }

        @Override
        public long[] providePreSelectedTimeSteps(TimeSeriesArray timeSeries, Period period) {
            return Clasz.longs.emptyArray();
        }

        @Override
        public void clear() {}

        @Override
        public void setApplicableModifierAvailable(boolean availability) {

        }

        @Override
        public boolean autoSelect() {
            return false;
        }
    };

    /**
     * The period's meaning differs by implementation: the peaks strategy treats it as the mouse
     * period, while the periodic one stores it as the analysed period.
     */
    long[] providePreSelectedTimeSteps(TimeSeriesArray timeSeries, Period period);

    /**
     * In the shown implementations, this resets the memory of what was already proposed, so the
     * next call can propose the same times again.
     */
    void clear();

    void setApplicableModifierAvailable(boolean availability);

    boolean autoSelect();
}
