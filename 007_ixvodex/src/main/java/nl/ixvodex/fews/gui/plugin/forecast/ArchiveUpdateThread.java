/*
 * Runs a background loop that, while the panel's alive flag stays true, wakes once a second. When
 * the panel is on screen, it first consumes a reload request to refetch archive data, then a
 * filter request. The filter step passes the loaded task runs through the list box's filters in
 * order, stores the result on the panel and sets the dirty flag. The three flags are atomic
 * booleans shared with the panel: other code requests work by setting them, and getAndSet(false)
 * lets a single pass consume each request.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import java.util.ArrayList;

class ArchiveUpdateThread extends Thread {
    final ForecastArchivePanel panel;

    ArchiveUpdateThread(ForecastArchivePanel forecastArchivePanel, String name) {
        super(name);
        this.panel = forecastArchivePanel;
    }

    @Override
    public void run() {
        // Force an initial reload of the Forecast Archive
        panel.reloadDataFromArchive.set(true);

        while (panel.alive) {
            // Skip update if gui panel is not visible
            if (!panel.isShowing()) {
                try {
                    sleep(1000);
                } catch (InterruptedException ignore) {
                }
                continue;
            }

            try {

                // Reload data from Forecast Archive
                if (panel.reloadDataFromArchive.getAndSet(false)) {
                    panel.updateForecastArchivePanel();
                    // A reload always triggers refiltering, so the filtered array never lags
                    // behind freshly loaded data.
                    panel.applyFiltersToArchiveData.set(true);
                }

                // Apply filter settings
                if (panel.applyFiltersToArchiveData.getAndSet(false)) {
                    ForecastArchiveTaskRun[] filteredList = (ForecastArchiveTaskRun[]) panel.loadedForecastArchiveTaskRuns
                            .toArray(new ForecastArchiveTaskRun[panel.loadedForecastArchiveTaskRuns.size()]);
                    ArrayList<ForecastArchiveTaskRunFilter> filters = panel.topListBox.getFilters();
                    for (int i = 0; i < filters.size(); i++) {
                        ForecastArchiveTaskRunFilter filter = (ForecastArchiveTaskRunFilter) filters.get(i);
                        // Each filter gets the previous filter's output; with no filters the
                        // result is simply an array copy of the loaded runs.
                        filteredList = filter.applyFilter(filteredList);
                    }

                    // Set filtered data
                    panel.filteredForecastArchiveTaskRuns = filteredList;
                    panel.guiDirty.set(true);
                }

                sleep(1000);

            } catch (InterruptedException ignore) {
            } catch (Exception e) {
                // Other failures are logged and the loop keeps running; the flags were already
                // cleared, so the failed request is not retried until set again.
                ForecastArchivePanel.log.error("An error occurred when the forecast archive panel tried to update the data in this panel", e);
            }

        }
    }
}
