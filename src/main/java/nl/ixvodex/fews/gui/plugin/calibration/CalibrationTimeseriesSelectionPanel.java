package nl.ixvodex.fews.gui.plugin.calibration;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Holds one shared period and time step for both series. The observed and simulated definitions
 * differ only in their location, parameter and module selections.
 */
public class CalibrationTimeseriesSelectionPanel extends JPanel {

    private CalibrationTimeseriesDefinitionPanel tmsObservedPanel;
    private CalibrationTimeseriesDefinitionPanel tmsSimulatedPanel;

    private DateField startTimeFld = new DateField();
    private DateField endTimeFld = new DateField();
    private JComboBox timestepUnitFld = new JComboBox();
    private NumberField timestepMultiplierFld;

    /**
     * Constructor
     */
    public CalibrationTimeseriesSelectionPanel() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Initialize components.
     *
     * @throws Exception
     */
    private void jbInit() throws Exception {
        // The multiplier feeds CalibrationUtil.createTimeStep, which returns a span of 0 for a
        // multiplier of 0 or less.
        timestepMultiplierFld = new NumberField(1, 1, 99999, 1);
        this.setLayout(new BorderLayout());
        tmsObservedPanel = new CalibrationTimeseriesDefinitionPanel();
        tmsSimulatedPanel = new CalibrationTimeseriesDefinitionPanel();
        tmsObservedPanel.setBorder(FewsDialogUtil.getTitledEtchBorder(
            CalibrationDialog.getLanguage().getString("Global.Observed")));
        tmsSimulatedPanel.setBorder(FewsDialogUtil.getTitledEtchBorder(
            CalibrationDialog.getLanguage().getString("Global.Simulated")));

        JPanel tmsContentPanel = new JPanel();
        // The default GridLayout is a single row, so the observed and simulated panels get equal
        // widths side by side.
        tmsContentPanel.setLayout(new GridLayout());
        tmsContentPanel.add(tmsObservedPanel, null);
        tmsContentPanel.add(tmsSimulatedPanel, null);


        startTimeFld.setBounds(new Rectangle(80, 8, 179, 21));
        JLabel startTimeLbl = new JLabel(
            CalibrationDialog.getLanguage().getString("Global.StartTime"));
        startTimeLbl.setBounds(new Rectangle(4, 10, 66, 17));
        endTimeFld.setBounds(new Rectangle(80, 32, 179, 21));
        JLabel endTimeLbl = new JLabel(
            CalibrationDialog.getLanguage().getString("Global.EndTime"));
        endTimeLbl.setBounds(new Rectangle(4, 34, 63, 17));
        JLabel timestepLbl = new JLabel(
            CalibrationDialog.getLanguage().getString("Global.Timestep"));
        timestepLbl.setBounds(new Rectangle(3, 60, 73, 17));
        timestepUnitFld.setBounds(new Rectangle(80, 56, 112, 21));
        timestepMultiplierFld.setBounds(new Rectangle(205, 56, 53, 21));

        JPanel periodPanel = new JPanel();
        // With a null layout the panel has no size of its own. A height of 85 fits the lowest row,
        // the time step, which ends at 56 + 21 = 77. The width of 1 is overridden because
        // BorderLayout.NORTH stretches the panel across.
        periodPanel.setMinimumSize(new Dimension(1, 85));
        periodPanel.setPreferredSize(new Dimension(1, 85));
        // Absolute positioning: every child relies on the setBounds calls above.
        periodPanel.setLayout(null);
        periodPanel.add(startTimeLbl, null);
        periodPanel.add(startTimeFld, null);
        periodPanel.add(endTimeFld, null);
        periodPanel.add(timestepUnitFld, null);
        periodPanel.add(timestepMultiplierFld, null);
        periodPanel.add(timestepLbl, null);
        periodPanel.add(endTimeLbl, null);

        add(periodPanel, BorderLayout.NORTH);
        add(tmsContentPanel, BorderLayout.CENTER);
    }

    /**
     * Initialize date field and configure the timeseries definition panels.
     *
     * @param dateFormat
     * @param systemTime
     * @param regionConfig
     */
    public void initialize(SimpleDateFormat dateFormat, long systemTime, RegionConfig regionConfig) {
        startTimeFld.customize(dateFormat, SimpleEquidistantTimeStep.MINUTE);
        // Both fields start at the system time, giving a zero-length period. That passes
        // createRelativePeriod because end >= start.
        startTimeFld.setTime(systemTime);
        endTimeFld.customize(dateFormat, SimpleEquidistantTimeStep.MINUTE);
        endTimeFld.setTime(systemTime);
        HashMap moduleIdsFiltered = new HashMap();
        moduleIdsFiltered.put("EAImport", "EAImport");
        tmsObservedPanel.initialize(regionConfig, moduleIdsFiltered);
        moduleIdsFiltered = new HashMap();
        moduleIdsFiltered.put("GeneralAdapter", "GeneralAdapter");
        tmsSimulatedPanel.initialize(regionConfig, moduleIdsFiltered);
        // Filled last. Until this call the unit box is empty and createTimeStep would yield a span
        // of 0.
        CalibrationUtil.displayTimeUnits(timestepUnitFld);
    }

    /**
     * Gets the definition data, like location, parameter and module
     * instance descriptor of the observed timeseries.
     * The definition data is completed with the relative period, time step
     * and time zero taken from this panel.
     *
     * @return {@link CalibrationTimeseriesDefinitionData}, or null if the period is invalid
     */
    public CalibrationTimeseriesDefinitionData getObservedTmsDefinitionData() {
        CalibrationTimeseriesDefinitionData data = tmsObservedPanel.getCalibrationTimeseriesDefinitionData();
        // Shows a message and returns null when the period is invalid. Each getter call shows the
        // message once more.
        RelativePeriod relPeriod = createRelativePeriod();
        if (relPeriod != null) {
            data.setRelativePeriod(relPeriod);
            data.setTimeStep(CalibrationUtil.createTimeStep(timestepUnitFld, timestepMultiplierFld));
            // The end time is time zero, so the relative period counts back from it.
            data.setTimeZero(endTimeFld.getTime());
            return data;
        } else {
            return null;
        }
    }

    /**
     * Fill the panel with data from the given {@link TimeSeriesSet}.
     *
     * @param timeSeriesSet Contains data for this panel.
     */
    public void setObservedTmsDefinitionData(TimeSeriesSet timeSeriesSet) {
        tmsObservedPanel.setCalibrationTimeseriesDefinitionData(timeSeriesSet);
    }

    /**
     * Gets the definition data, like location, parameter and module
     * instance descriptor of the simulated timeseries.
     * The definition data is completed with the relative period, time step
     * and time zero taken from this panel.
     *
     * @return {@link CalibrationTimeseriesDefinitionData}, or null if the period is invalid
     */
    public CalibrationTimeseriesDefinitionData getSimulatedTmsDefinitionData() {
        CalibrationTimeseriesDefinitionData data = tmsSimulatedPanel.getCalibrationTimeseriesDefinitionData();
        RelativePeriod relPeriod = createRelativePeriod();
        if (relPeriod != null) {
            data.setRelativePeriod(relPeriod);
            data.setTimeStep(CalibrationUtil.createTimeStep(timestepUnitFld, timestepMultiplierFld));
            data.setTimeZero(endTimeFld.getTime());
            return data;
        } else {
            return null;
        }
    }

    /**
     * Fill the panel with data from the given {@link TimeSeriesSet}.
     *
     * @param timeSeriesSet Contains data for this panel.
     */
    public void setSimulatedTmsDefinitionData(TimeSeriesSet timeSeriesSet) {
        tmsSimulatedPanel.setCalibrationTimeseriesDefinitionData(timeSeriesSet);
    }

    /**
     * Creates a {@link RelativePeriod} based on the two date/time fields
     * of this panel, relative to the end time.
     * The RelativePeriod is only returned if both times are positive and the
     * endtime is not before the starttime; otherwise a message is shown.
     *
     * @return {@link RelativePeriod}, or null
     */
    private RelativePeriod createRelativePeriod() {
        RelativePeriod relativePeriod = null;
        long start = startTimeFld.getTime();
        long end = endTimeFld.getTime();
        // Zero or negative times are rejected, as is an end before the start. An equal start and
        // end is accepted.
        if (start > 0 && end > 0 && end >= start) {
            // The length is zero or negative because the period is relative to the end time. For
            // example, start 10:00 and end 12:00 give -7,200,000 ms, i.e. from -2 h up to 0.
            long len = start - end;
            relativePeriod = new RelativePeriod(len, 0);
        } else {
            JOptionPane.showMessageDialog(this,
                                          CalibrationDialog.getLanguage().
                                              getString("CalibrationTimeseriesSelectionPanel.0"),
                                          CalibrationDialog.getLanguage().
                                              getString("Global.Calibration"),
                                          JOptionPane.INFORMATION_MESSAGE);
        }
        return relativePeriod;
    }

    /**
     * Set the selected date in the view start time.
     *
     * @param date
     */
    public void setStartDate(Date date) {
        startTimeFld.setTime(date.getTime());
    }

    /**
     * Set the selected date in the view end time.
     *
     * @param date
     */
    public void setEndDate(Date date) {
        endTimeFld.setTime(date.getTime());
    }

    /**
     * Set the time step in the timestepUnitFld drop-down.
     * The time step is converted to a {@link TimeUnit}.
     * @param timeStep
     */
    public void setTimeStep(TimeStep timeStep) {
        // Only equidistant steps are shown. A unit that is not among the box's items leaves the
        // current selection unchanged.
        if (timeStep.isEquidistantMillis()) {
            TimeUnit largestUnit = TimeUnit.getLargestUnit(timeStep.getStepMillis(), TimeUnit.HOUR);
            timestepUnitFld.setSelectedItem(largestUnit);
        }
    }
}
