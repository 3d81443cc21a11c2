/*
 * Lets a user type a new value for a time series by clicking an element of a schematic display. On
 * a mouse event with the configured button and click count, a new thread reads the series at the
 * display's slider time, shows an input dialog prefilled with the first value and titled with the
 * series period, and writes the entered value to every time step. Cancelling the dialog writes
 * nothing; an invalid number shows a message dialog; a data store error is logged.
 */
package nl.ixvodex.fews.gui.plugin.scada.listeners;

import java.awt.Dimension;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.CancellationException;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.scada.ScadaDisplay;
import nl.ixvodex.fews.gui.plugin.scada.ScadaPanel;
import nl.ixvodex.fews.gui.plugin.scada.ScadaUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MouseEvent;

/**
 * Registered as a DOM event listener, so it receives any event type and filters for mouse events
 * itself.
 */
public final class EnterValueEventListener implements EventListener {
    private static final Logger log = LogManager.getLogger();

    /**
     * Compared with the DOM mouse button number of the event.
     */
    private final short requiredMouseButton;
    private final int requiredClickCount; // 2 => double click, etc
    private final TimeSeriesSet timeSeriesSet;
    private final ScadaPanel scadaPanel;
    private final ScadaDisplay scadaDisplay;
    private final String svgObjectId;
    private final DataStore dataStore;
    private final RegionConfig regionConfig;
    /**
     * Bounds for clamping the entered value; a value outside min and max is replaced by the nearer
     * bound.
     */
    private final float min;
    private final float max;

    /**
     * Rejects a click count below 1 and a null panel, display, data store or region configuration;
     * svgObjectId and timeSeriesSet are not checked.
     */
    public EnterValueEventListener(final short requiredMouseButton,
                                   final int requiredClickCount,
                                   final String svgObjectId,
                                   final float min,
                                   final float max,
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
        this.min = min;
        this.max = max;
        this.timeSeriesSet = timeSeriesSet;
        this.scadaPanel = scadaPanel;
        this.scadaDisplay = scadaDisplay;
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
    }

    /**
     * Returns immediately for events that do not match, and does all reading, dialog work and
     * writing on a new thread.
     */
    @Override
    public void handleEvent(final Event event) {
        // Non-mouse events carry no button or click count, so they are ignored.
        if (!(event instanceof MouseEvent)) return;

        short button = ((MouseEvent) event).getButton();
        // For DOM mouse events, detail holds the click count, so 2 matches a double click.
        int clickCount = ((MouseEvent) event).getDetail();
        if (button == requiredMouseButton && clickCount == requiredClickCount) {
            // Enter value dialog blocks, so handle event in separate thread.
            ThreadUtils.newThread(() -> {
                try {
                    FewsEnvironment fewsEnvironment = scadaDisplay.getFewsEnvironment();
                    // A fresh view is created at the display's current slider time for each click,
                    // so the value shown matches the displayed time.
                    TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(fewsEnvironment.getSession(),
                            regionConfig,
                            scadaDisplay.getSliderTime());
                    TimeSeriesArrays systemSeries = timeSeriesView.read(timeSeriesSet);
                    // Reduces the read result to exactly one array for this panel and object.
                    TimeSeriesArray timeSeries = ScadaUtils.getSingleTimeSeriesArray(systemSeries,
                            scadaPanel.getId(),
                            svgObjectId,
                            "EnterValue");
                    // An empty series has no value to edit, so no dialog is shown.
                    if (timeSeries.isEmpty()) {
                        log.warn("Time series is empty: {}", timeSeriesSet);
                        return;
                    }
                    // Only the first value is shown for editing even when the series has several
                    // time steps.
                    float value = timeSeries.getValue(0);

                    // The period becomes the dialog title.
                    String startTimeText = formatPeriod(timeSeries.getPeriod(), fewsEnvironment.getDateFormat());
                    String message = timeSeries.getHeader().getParameterName() + " : ";

                    // Blocks this thread until the dialog is closed; a cancel surfaces as
                    // CancellationException.
                    float newValue = editValue(value,
                            min, max,
                            ((MouseEvent) event).getClientX(),
                            ((MouseEvent) event).getClientY(),
                            startTimeText,
                            message);

                    // The same entered value overwrites every time step, for example all three
                    // steps of a three-step series.
                    for (int i = 0; i < timeSeries.size(); i++) {
                        timeSeries.setValue(i, newValue);
                    }
                    timeSeriesView.write(timeSeries);
                    // Flushed immediately so the written value is persisted without waiting for
                    // another flush.
                    dataStore.flush();
                } catch (final DataStoreException e) {
                    // Only the message is logged; the user gets no dialog for a data store
                    // failure.
                    log.error(e.getMessage());
                } catch (final CancellationException e) {
                    // Dialog cancelled or closed; nothing is written.
                } catch (final NumberFormatException e) {
                    // Reached when parseFloat rejects the text, for example "abc"; the user is
                    // told and nothing is written.
                    log.warn(e.getMessage());
                    JOptionPane.showMessageDialog(null, "Not a valid number: " + e.getMessage());
                }
            }, "_scada_handle_event").start();
        }
    }

    /**
     * Formats a period as "start - end", as a single time when start equals end, or as an empty
     * string for ANY_TIME and NEVER.
     */
    private static String formatPeriod(Period period, FastDateFormat dateFormat) {
        // Compared by identity, so only those two constants give an empty title.
        if (period == Period.ANY_TIME || period == Period.NEVER) {
            return "";
        }

        // Rebuilds a java.time formatter from the FastDateFormat pattern and time zone so Instants
        // can be formatted.
        DateTimeFormatter formatter = DateTimeFormatter
                .ofPattern(dateFormat.toPattern())
                .withZone(dateFormat.getTimeZone().toZoneId());
        StringBuilder buf = new StringBuilder(40);
        // An open start, stored as Long.MIN_VALUE, is shown as "?".
        buf.append(period.getStartTime() != (Long.MIN_VALUE) ? formatter.format(period.getStartDate().toInstant()) : "?");
        // A period with equal start and end is shown as one time without a range.
        if (period.getEndTime() != period.getStartTime()) {
            buf.append(" - ");
            buf.append(period.getEndTime() != (Long.MAX_VALUE) ? formatter.format(period.getEndDate().toInstant()) : "?");
        }
        return buf.toString();
    }

    /**
     * Shows a modal input dialog and returns the entered number clamped to min and max, NaN for
     * empty input, or throws CancellationException when not confirmed with OK.
     */
    private static float editValue(float value, float min, float max, int xPos, int yPos, String startTime, String parameterName) {
        // NaN is shown as an empty field instead of the text "NaN".
        String tempValueString = Float.isNaN(value) ? "" : Float.toString(value);
        // Whole numbers are shown without the trailing ".0", for example 5.0 is prefilled as "5".
        if (tempValueString.endsWith(".0")) {
            tempValueString = tempValueString.replace(".0", "");
        }
        // The message shown is the text passed as parameterName, which the caller builds from the
        // parameter name followed by " : ".
        JOptionPane pane = new JOptionPane(parameterName, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, null, tempValueString);
        // Preset to "" so the value read after the dialog is always a String; an empty result
        // becomes NaN.
        pane.setInputValue("");
        pane.setInitialSelectionValue(tempValueString);
        pane.setWantsInput(true);
        // The dialog title is the formatted period text.
        JDialog dialog = pane.createDialog(startTime);
        // Placed at the click's client coordinates.
        dialog.setLocation(xPos, yPos);
        Dimension size = dialog.getSize();
        // Widens the dialog by a quarter; the int width is truncated, so 301 becomes 376.
        size.width *= 1.25;
        dialog.setSize(size);
        // For the modal dialog from createDialog this blocks until the user closes it.
        dialog.setVisible(true);
        dialog.dispose();
        // OK gives Integer OK_OPTION; Cancel gives another option value and closing the window may
        // give a non-Integer value.
        Object selected = pane.getValue();
        // Any outcome other than OK is treated as cancel, so nothing is written.
        if (!(selected instanceof Integer) || (Integer) selected != JOptionPane.OK_OPTION) {
            throw new CancellationException();
        }
        // The cast holds because the input value was preset to a String.
        String outputString = (String) pane.getInputValue();

        // An empty field clears the value to NaN.
        if (outputString.isEmpty()) {
            return Float.NaN;
        } else {
            // Whitespace-only text also yields NaN; other text goes to parseFloat, which throws
            // NumberFormatException for non-numeric text.
            float updateVal = outputString.trim().isEmpty() ? Float.NaN : Float.parseFloat(outputString);
            // NaN fails both comparisons and is returned unclamped; with min 0 and max 10, an
            // input of 12 becomes 10 and -3 becomes 0.
            if (updateVal < min) updateVal = min;
            if (updateVal > max) updateVal = max;
            return updateVal;
        }
    }
}
