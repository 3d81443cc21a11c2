/*
 * Lets a user step a time series through a fixed list of enumeration codes by clicking an element
 * of a schematic display. On a mouse event with the configured button and click count, a new
 * thread reads the series at the display's slider time, finds the code after the current first
 * value, and writes it to every time step before flushing the data store. Data store errors are
 * logged; an empty series is left unchanged.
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
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MouseEvent;

/**
 * Receives every DOM event type and acts only on mouse events with the configured button and click
 * count.
 */
public final class EnumerateValuesEventListener implements EventListener {
    private static final Logger log = LogManager.getLogger();

    private final short requiredMouseButton;
    private final int requiredClickCount; // 2 => double click, etc
    private final TimeSeriesValueEnumeration enumerator;
    private final TimeSeriesSet timeSeriesSet;
    private final ScadaPanel scadaPanel;
    private final ScadaDisplay scadaDisplay;
    private final String svgObjectId;
    private final DataStore dataStore;
    private final RegionConfig regionConfig;

    public EnumerateValuesEventListener(final short requiredMouseButton,
                                        final int requiredClickCount,
                                        final String svgObjectId,
                                        final TimeSeriesValueEnumeration enumerator,
                                        final TimeSeriesSet timeSeriesSet,
                                        final ScadaPanel scadaPanel,
                                        final ScadaDisplay scadaDisplay,
                                        final DataStore dataStore,
                                        final RegionConfig regionConfig) {
        if (requiredClickCount < 1) {
            throw new IllegalArgumentException("requiredClickCount should be >= 1, was " + requiredClickCount);
        }
        if (scadaPanel == null) {
            throw new IllegalArgumentException("scadaPanel is null");
        }
        if (scadaDisplay == null) {
            throw new IllegalArgumentException("scadaDisplay is null");
        }
        if (dataStore == null) {
            throw new IllegalArgumentException("dataStore is null");
        }
        if (regionConfig == null) {
            throw new IllegalArgumentException("regionConfig is null");
        }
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

    @Override
    public void handleEvent(final Event event) {
        // Non-mouse events carry no button or click count, so they are ignored.
        if (!(event instanceof MouseEvent)) return;

        short button = ((MouseEvent) event).getButton();
        int clickCount = ((MouseEvent) event).getDetail();
        // For DOM mouse events the detail value is the click count, so a click count of 2 matches
        // a double click.
        if (button == requiredMouseButton && clickCount == requiredClickCount) {
            // Read, update and write the value off the event thread.
            ThreadUtils.newThread(() -> {
                try {
                    FewsEnvironment fewsEnvironment = scadaDisplay.getFewsEnvironment();
                    // A view is created per click at the display's current slider time, so the
                    // cycled value belongs to the displayed time.
                    TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(fewsEnvironment.getSession(),
                            regionConfig,
                            scadaDisplay.getSliderTime());
                    TimeSeriesArrays systemSeries = timeSeriesView.read(timeSeriesSet);
                    TimeSeriesArray timeSeries = ScadaUtils.getSingleTimeSeriesArray(systemSeries,
                            scadaPanel.getId(),
                            svgObjectId,
                            "EnumerateValues");
                    // An empty series has no current value, so nothing is written.
                    if (timeSeries.size() == 0) return;
                    // Only the first value decides the next code.
                    float nextEnumValue = getNextEnumValue(timeSeries.getValue(0));
                    // Every time step receives the same next code.
                    for (int i = 0; i < timeSeries.size(); i++) {
                        timeSeries.setValue(i, nextEnumValue);
                    }
                    timeSeriesView.write(timeSeries);
                    dataStore.flush();
                } catch (final DataStoreException e) {
                    log.error(e.getMessage());
                }
            }, "_scada_handle_event").start();
        }
    }

    /**
     * Returns the code after the one equal to curValue, wrapping to the first code; with codes 0,
     * 1, 2 a value of 1 gives 2, 2 gives 0, and a value not in the list gives 0.
     */
    private float getNextEnumValue(float curValue) {
        // Codes are compared with exact float equality, so a NaN current value never matches and
        // falls through to the first code.
        for (int i = 0; i < enumerator.size(); i++) {
            if (curValue == enumerator.get(i).getCode() && i + 1 < enumerator.size()) {
                return enumerator.get(i + 1).getCode();
            }
        }
        // Reached when the current value is the last code or matches no code.
        return enumerator.get(0).getCode();
    }
}
