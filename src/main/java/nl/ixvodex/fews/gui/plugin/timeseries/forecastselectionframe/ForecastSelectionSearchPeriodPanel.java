/*
 * Builds a Swing panel that collects forecast search criteria: an optional start/end period, an
 * optional count of recent forecasts, and two flags for including historical runs and persisting
 * the selection. The constructor creates every widget once through initSwing and seeds both date
 * choosers from the given period. The public getters read the live widget state on each call and
 * return neutral values when a criterion's checkbox is cleared. The search button does nothing
 * itself; it forwards its event to the listener the owner registers with
 * setUpdateListActionListener.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.forecastselectionframe;

import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import nl.ixvodex.fews.gui.plugin.timeseries.SpinnerTimeStepDateModel;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.util.FewsSpinnerDateEditor;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

public class ForecastSelectionSearchPeriodPanel extends JPanel {

    private static final Messages MESSAGES = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");
    /**
     * Seeds the count field at construction and is exposed through getDefaultNrForecasts so
     * callers can restore the same starting value.
     */
    private static final int defaultNrForecasts = 5;

    /**
     * Stays null until setUpdateListActionListener is called, and the search button handler calls
     * it without a check, so the owner must register it before the button can be pressed.
     */
    private ActionListener updateListActionListener = null;

    private NumberField nrForecasts;
    private JCheckBox periodCheckbox, nrForecastCheckBox;
    private JDateChooser startPeriod;
    private JDateChooser endPeriod;
    /**
     * Fixed preferred size applied to the search button only.
     */
    private final Dimension buttonSize = new Dimension(90, 27);
    private JCheckBox persistSelectionCheckBox;
    private JCheckBox includeHistoricalRunCheckBox;

    public boolean includeHistoricalRuns() {
        return includeHistoricalRunCheckBox.isSelected();
    }

    public boolean persistSelection() {
        return persistSelectionCheckBox.isSelected();
    }

    /**
     * Returns 0 when the count checkbox is cleared, whatever number the field still shows;
     * otherwise returns the field's current integer.
     */
    public int getNrForecasts() {
        if (!nrForecastCheckBox.isSelected())
            return 0;
        return nrForecasts.getIntNumber();
    }

    public static int getDefaultNrForecasts() {
        return defaultNrForecasts;
    }

    /**
     * Writes through the field's model so the displayed number changes along with the stored
     * value.
     */
    public void setNrForecasts(int nrForecastsValue) {
        nrForecasts.getModel().setValue(nrForecastsValue);
    }

    /**
     * With the period checkbox cleared this returns Period.ANY_TIME instead of the dates still
     * held by the choosers, so stale dates do not restrict the search.
     */
    public Period getSearchPeriod() {
        if (!periodCheckbox.isSelected())
            return Period.ANY_TIME;
        else
            return new Period(startPeriod.getDate(),
                              endPeriod.getDate());
    }

    public ForecastSelectionSearchPeriodPanel(FastDateFormat format, long time, Period period) {
        initSwing(format, time, period);
    }

    public void setUpdateListActionListener(ActionListener updateListActionListener) {
        this.updateListActionListener = updateListActionListener;
    }

    /**
     * Keeps both date choosers' enabled state in step with the checkbox; it runs only on user
     * clicks, not on the programmatic setSelected calls in initSwing.
     */
    private void periodCheckBoxActionListener(ActionEvent e) {
        startPeriod.setEnabled(periodCheckbox.isSelected());
        endPeriod.setEnabled(periodCheckbox.isSelected());
    }

    /**
     * Same pattern as the period checkbox: the count field is editable only while its criterion is
     * active.
     */
    private void nrForecastCheckBoxActionListener(ActionEvent e) {
        nrForecasts.setEnabled(nrForecastCheckBox.isSelected());
    }

    /**
     * Reuses the button's own event, so the registered listener sees the search button as the
     * source.
     */
    private void searchButtonActionListener(ActionEvent e) {
        updateListActionListener.actionPerformed(e);
    }

    /**
     * Creates the widgets, wires their listeners, and places them with SpringLayout in four rows:
     * period, count, historical runs, then persist selection.
     */
    private void initSwing(FastDateFormat format, long time, Period period) {
        periodCheckbox = new JCheckBox();
        includeHistoricalRunCheckBox = new JCheckBox();
        periodCheckbox.addActionListener(this::periodCheckBoxActionListener);

        nrForecastCheckBox = new JCheckBox();
        nrForecastCheckBox.addActionListener(this::nrForecastCheckBoxActionListener);

        persistSelectionCheckBox = new JCheckBox();

        // Both criteria start active, which matches the default enabled state of their inputs,
        // because setSelected does not fire the action listeners registered above.
        periodCheckbox.setSelected(true);
        nrForecastCheckBox.setSelected(true);

        JLabel searchPeriodLabel = new JLabel(MESSAGES.getString("ForecastSearchDialog.searchPeriod"));
        JLabel startTimeLabel = new JLabel(MESSAGES.getString("ForecastSearchDialog.startTime"));
        JLabel endTimeLabel = new JLabel(MESSAGES.getString("ForecastSearchDialog.endTime"));
        JLabel nrRecentForecastsLabel = new JLabel(MESSAGES.getString("ForecastSearchDialog.nrRecentForecasts"));
        JButton searchButton = new JButton(MESSAGES.getString("ForecastSearchDialog.searchButton"));
        JLabel persistSelectionLabel = new JLabel(MESSAGES.getString("ForecastSearchDialog.persistSelection"));
        JLabel includeHistoricalRunLabel = new JLabel(MESSAGES.getString("ForecastSearchDialog.includeHistoricalRun"));

        searchButton.addActionListener(this::searchButtonActionListener);

        nrForecasts = new NumberField(defaultNrForecasts, 1, 100, 1);
        searchButton.setPreferredSize(buttonSize);

        // Each chooser gets its own editor and fifteen-minute spinner model, so adjusting the
        // start date cannot move the end date through a shared model.
        FewsSpinnerDateEditor startEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.FIFTEEN_MINUTES), format);
        // The chooser's text pattern comes from the same format as the spinner editor, so typed
        // and displayed dates follow one pattern.
        startPeriod = new JDateChooser(null, null, format.toPattern(), startEditor);

        startPeriod.setDate(period.getStartDate());

        FewsSpinnerDateEditor endEditor = new FewsSpinnerDateEditor(new SpinnerTimeStepDateModel(SimpleEquidistantTimeStep.FIFTEEN_MINUTES), format);
        endPeriod = new JDateChooser(null, null, format.toPattern(), endEditor);

        endPeriod.setDate(period.getEndDate());

        JPanel panel = new JPanel();
        SpringLayout layout = new SpringLayout();
        panel.setLayout(layout);
        layout.putConstraint(SpringLayout.WEST, periodCheckbox, 5, SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.NORTH, periodCheckbox, 5, SpringLayout.NORTH, panel);
        layout.putConstraint(SpringLayout.WEST, searchPeriodLabel, 5, SpringLayout.EAST, periodCheckbox);
        layout.putConstraint(SpringLayout.NORTH, searchPeriodLabel, 5, SpringLayout.NORTH, periodCheckbox);
        // The start label is anchored to the right of the count label, the longer left-hand label,
        // so the date fields begin past both row labels; every row-one NORTH edge is offset from
        // periodCheckbox.
        layout.putConstraint(SpringLayout.WEST, startTimeLabel, 5, SpringLayout.EAST, nrRecentForecastsLabel);
        layout.putConstraint(SpringLayout.NORTH, startTimeLabel, 5, SpringLayout.NORTH, periodCheckbox);
        layout.putConstraint(SpringLayout.WEST, startPeriod, 5, SpringLayout.EAST, startTimeLabel);
        layout.putConstraint(SpringLayout.NORTH, startPeriod, 5, SpringLayout.NORTH, periodCheckbox);
        layout.putConstraint(SpringLayout.WEST, endTimeLabel, 5, SpringLayout.EAST, startPeriod);
        layout.putConstraint(SpringLayout.NORTH, endTimeLabel, 5, SpringLayout.NORTH, periodCheckbox);
        layout.putConstraint(SpringLayout.WEST, endPeriod, 5, SpringLayout.EAST, endTimeLabel);
        layout.putConstraint(SpringLayout.NORTH, endPeriod, 5, SpringLayout.NORTH, periodCheckbox);
        layout.putConstraint(SpringLayout.WEST, searchPeriodLabel, 5, SpringLayout.EAST, periodCheckbox);
        layout.putConstraint(SpringLayout.NORTH, searchPeriodLabel, 5, SpringLayout.NORTH, periodCheckbox);
        layout.putConstraint(SpringLayout.WEST, nrForecastCheckBox, 5, SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.NORTH, nrForecastCheckBox, 5, SpringLayout.SOUTH, periodCheckbox);
        layout.putConstraint(SpringLayout.WEST, nrRecentForecastsLabel, 5, SpringLayout.EAST, nrForecastCheckBox);
        layout.putConstraint(SpringLayout.NORTH, nrRecentForecastsLabel, 5, SpringLayout.NORTH, nrForecastCheckBox);
        // Anchoring the count field to the start label's east edge places it in the same column as
        // the start date chooser above it.
        layout.putConstraint(SpringLayout.WEST, nrForecasts, 5, SpringLayout.EAST, startTimeLabel);
        layout.putConstraint(SpringLayout.NORTH, nrForecasts, 5, SpringLayout.NORTH, nrForecastCheckBox);
        // Pins the search button to the panel's right edge with its bottom 5 pixels above the
        // bottom of the persist checkbox, aligning it with the last row.
        layout.putConstraint(SpringLayout.EAST, searchButton, -5, SpringLayout.EAST, panel);
        layout.putConstraint(SpringLayout.SOUTH, searchButton, -5, SpringLayout.SOUTH, persistSelectionCheckBox);

        // The historical-runs row sits below the count row, and the persist row below it, each
        // with its label just right of its checkbox.
        layout.putConstraint(SpringLayout.WEST, includeHistoricalRunCheckBox, 5, SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.NORTH, includeHistoricalRunCheckBox, 5, SpringLayout.SOUTH, nrForecastCheckBox);
        layout.putConstraint(SpringLayout.WEST, includeHistoricalRunLabel, 5, SpringLayout.EAST, includeHistoricalRunCheckBox);
        layout.putConstraint(SpringLayout.NORTH, includeHistoricalRunLabel, 5, SpringLayout.NORTH, includeHistoricalRunCheckBox);

        layout.putConstraint(SpringLayout.WEST, persistSelectionCheckBox, 5, SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.NORTH, persistSelectionCheckBox, 5, SpringLayout.SOUTH, includeHistoricalRunCheckBox);
        layout.putConstraint(SpringLayout.WEST, persistSelectionLabel, 5, SpringLayout.EAST, persistSelectionCheckBox);
        layout.putConstraint(SpringLayout.NORTH, persistSelectionLabel, 5, SpringLayout.NORTH, persistSelectionCheckBox);

        // Constraints registered before the components are added still apply, because SpringLayout
        // keys them by component.
        panel.add(periodCheckbox);
        panel.add(searchPeriodLabel);
        panel.add(nrForecastCheckBox);
        panel.add(nrRecentForecastsLabel);
        panel.add(nrForecasts);
        panel.add(startTimeLabel);
        panel.add(startPeriod);
        panel.add(endTimeLabel);
        panel.add(endPeriod);
        panel.add(searchButton);
        panel.add(persistSelectionCheckBox);
        panel.add(persistSelectionLabel);
        panel.add(includeHistoricalRunCheckBox);
        panel.add(includeHistoricalRunLabel);

        // Set layout
        this.setLayout(new BorderLayout());
        // Only the search button is tied to a panel edge on the right and none to the bottom, so
        // the panel's preferred size is fixed here at 200 by 120 rather than derived from its
        // children.
        panel.setPreferredSize(new Dimension(200, 120));
        this.add(panel, BorderLayout.CENTER);
    }
}
