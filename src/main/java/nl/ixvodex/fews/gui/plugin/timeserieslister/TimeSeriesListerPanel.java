package nl.ixvodex.fews.gui.plugin.timeserieslister;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelection;
import nl.ixvodex.fews.gui.explorer.FewsExplorerSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.timeseriestableviewer.TimeSeriesInfoTablePanel;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;

import static nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;

/**
 * Explorer plugin ("time series lister") that lists the time series of the explorer's selection, the selected
 * parameters and locations in the selected filters of every value type, in a time series info table; the table
 * follows each new selection of the explorer.
 */
public class TimeSeriesListerPanel extends JPanel implements FewsExplorerPlugin, FewsExplorerSelectionConsumer {
    private TimeSeriesInfoTablePanel timeSeriesInfoTablePanel = null;
    private TimeSeriesView timeSeriesView = null;
    private boolean alive = true;

    public void run(final FewsEnvironment environment, final String parameters) {
        timeSeriesInfoTablePanel = new TimeSeriesInfoTablePanel(environment, "TimeSeriesLister");
        setLayout(new BorderLayout());
        add(timeSeriesInfoTablePanel, BorderLayout.CENTER);
        try {
            timeSeriesView = environment.createTimeSeriesView();
        } catch (final DataStoreException e) {
            throw new RuntimeException(e);
        }
        timeSeriesView.setDisplayUnitsUsed(environment.isDisplayUnitsUsed());
        // full infos: the table's value columns (start, end, time stamps, minimum, maximum, missings) are filled
        timeSeriesView.setFullTimeSeriesInfos(true);
        timeSeriesView.setViewMode(CURRENT_AND_SELECTED_RUNS);
        setFewsExplorerSelection(environment.getSelection());
    }

    public void setFewsExplorerSelection(final FewsExplorerSelection selection) {
        try {
            timeSeriesInfoTablePanel.setTimeSeriesInfos(
                    timeSeriesView.readInfos(selection.getTimeSeriesSets(true, TimeSeriesValueType.values())),
                    CURRENT_AND_SELECTED_RUNS, false);
        } catch (final DataStoreException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isAlive() {
        return alive;
    }

    public void toFront() {
    }

    public void dispose() {
        alive = false;
        if (timeSeriesInfoTablePanel != null) timeSeriesInfoTablePanel.dispose();
    }
}
