/*
 * Cycles the value of a time series through a configured enumeration when an SVG object on a scada
 * panel gets the configured mouse button and click count. On each matching click, reading and
 * writing run on a new thread. A view at the display's slider time reads the set, and ScadaUtils
 * reduces the result to one array. Every value is then replaced by the enumeration code that
 * follows the first value, the array is written back and the data store is flushed.
 */
package nl.ixvodex.fews.gui.plugin.scada.listeners;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.scada.ScadaDisplay;
import nl.ixvodex.fews.gui.plugin.scada.ScadaPanel;
import nl.ixvodex.fews.gui.plugin.scada.ScadaUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueEnumeration;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MouseEvent;

public final class EnumerateValuesEventListener implements EventListener {
    private static final Logger log = LogManager.getLogger();
    private final short requiredMouseButton;
    private final int requiredClickCount;
    private final TimeSeriesValueEnumeration enumerator;
    private final TimeSeriesSet timeSeriesSet;
    private final ScadaPanel scadaPanel;
    private final ScadaDisplay scadaDisplay;
    private final String svgObjectId;
    private final DataStore dataStore;
    private final RegionConfig regionConfig;

    public EnumerateValuesEventListener(short requiredMouseButton, int requiredClickCount, final String svgObjectId,
            TimeSeriesValueEnumeration enumerator,
            TimeSeriesSet timeSeriesSet,
            ScadaPanel scadaPanel, ScadaDisplay scadaDisplay,
            DataStore dataStore, RegionConfig regionConfig) {
        // svgObjectId, enumerator and timeSeriesSet are stored without null checks; the other
        // references must be non-null and the click count must be at least 1.
        if (requiredClickCount < 1) throw new IllegalArgumentException("requiredClickCount should be >= 1, was " + requiredClickCount);
        if (scadaPanel == null) throw new IllegalArgumentException("scadaPanel is null");
        if (scadaDisplay == null) throw new IllegalArgumentException("scadaDisplay is null");
        if (dataStore == null) throw new IllegalArgumentException("dataStore is null");
        if (regionConfig == null) throw new IllegalArgumentException("regionConfig is null");
        this.requiredMouseButton = requiredMouseButton;
        this.requiredClickCount = requiredClickCount;
        this.svgObjectId = svgObjectId;
        this.enumerator = enumerator;
        this.timeSeriesSet = timeSeriesSet;
        this.scadaPanel = scadaPanel;
        this.scadaDisplay = scadaDisplay;
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
    }

    public void handleEvent(Event currentEvent) {
        if (!(currentEvent instanceof MouseEvent))
            return;

        short button = ((MouseEvent)currentEvent).getButton();
        // For DOM mouse events getDetail gives the click count, so a double click matches only
        // when requiredClickCount is 2.
        int detail = ((MouseEvent)currentEvent).getDetail();
        if (button == requiredMouseButton && detail == requiredClickCount) {
            // Perform writing data to data store in separate thread  (off event dispatcher thread)
            Runnable writeDataRunnable = () -> {
                try {
                    FewsEnvironment fewsEnvironment = scadaDisplay.getFewsEnvironment();
                    TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(fewsEnvironment.getSession(), regionConfig, scadaDisplay.getSliderTime());

                    TimeSeriesArray timeSeries = ScadaUtils.getSingleTimeSeriesArray(timeSeriesView.read(timeSeriesSet), scadaPanel.getId(), svgObjectId, "EnumerateValues");
                    // Only the value at index 0 decides the next code; every later value is
                    // overwritten with it, so the whole series ends up constant.
                    float value = getNextEnumValue(timeSeries.getValue(0));
                    for (int i=0; i<timeSeries.size(); i++)
                        timeSeries.setValue(i, value);

                    timeSeriesView.write(timeSeries);
                    dataStore.flush();
                } catch (DataStoreException dse) {
                    log.error(dse.getMessage());
                }
            };
            new Thread(writeDataRunnable).start();
        }
    }

    /**
     * Returns the code following oldValue in the enumeration, wrapping to the first code when
     * oldValue is the last code or matches none. With codes 0, 1, 2: 1 gives 2, 2 gives 0 and 7
     * gives 0. NaN never compares equal, so it also gives 0.
     */
    private float getNextEnumValue(float oldValue) {
        for (int i=0; i<enumerator.size(); i++) {
            if (oldValue == enumerator.get(i).getCode()) {
                if (i+1 < enumerator.size())
                    return enumerator.get(i + 1).getCode();
            }
        }
        // Reached when no matching code had a successor.
        return enumerator.get(0).getCode();
    }
}
