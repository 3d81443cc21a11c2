/*
 * Opens a time series dialog for the day-month sample chart function, with navigation and modifier
 * buttons hidden.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

public class DayMonthSamplePlotDialog extends TimeSeriesDialog {
    public void run(FewsEnvironment fewsEnvironment, String commandLine) {
        // The unzoomed period reaches back 7 × 52 × 40 = 14,560 days and ends at offset 0.
        setConfiguredUnzoomedRelativePeriod(new RelativePeriod(SimpleEquidistantTimeStep.DAY.getStepMillis() * 7 * 52 * 40 * -1 ,0));
        // The commandLine argument is replaced by this fixed command.
        super.run(fewsEnvironment, "chart function nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.sample.DayMonthSampleFunction hideModifierButtons hideNavigationButtons");
    }

}
