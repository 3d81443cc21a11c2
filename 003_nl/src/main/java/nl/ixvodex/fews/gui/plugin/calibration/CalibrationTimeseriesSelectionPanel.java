/*
 * Collects one time window and one time step and attaches them to two time series definitions,
 * observed and simulated, each edited in its own sub-panel. initialize must run before either
 * getter: it configures both date fields, passes the region config to both sub-panels and fills
 * the unit combo. Each getter reads its sub-panel's definition and adds the shared relative
 * period, time step and end time as time zero. When the start and end times are invalid, the
 * getter shows a message and returns null. The setters push stored definitions, dates or a time
 * step back into the fields.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.swing.NumberField;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

public class CalibrationTimeseriesSelectionPanel extends JPanel {
	private CalibrationTimeseriesDefinitionPanel tmsObservedPanel;
	private CalibrationTimeseriesDefinitionPanel tmsSimulatedPanel;
	private DateField startTimeFld = new DateField();
	private DateField endTimeFld = new DateField();
	private JComboBox timestepUnitFld = new JComboBox();
	/**
	 * Multiplier of the selected unit; a value of zero or less makes
	 * createSpanFromUnitAndMultiplier return a span of 0.
	 */
	private NumberField timestepMultiplierFld = new NumberField(1,1,99999,1);

	public CalibrationTimeseriesSelectionPanel() {
		setLayout(new BorderLayout());
		tmsObservedPanel = new CalibrationTimeseriesDefinitionPanel();
		tmsSimulatedPanel = new CalibrationTimeseriesDefinitionPanel();
		tmsObservedPanel.setBorder(FewsDialogUtil.getTitledEtchBorder(CalibrationDialog.getLanguage().getString("Global.Observed")));
		tmsSimulatedPanel.setBorder(FewsDialogUtil.getTitledEtchBorder(CalibrationDialog.getLanguage().getString("Global.Simulated")));

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new GridLayout());
		centerPanel.add(tmsObservedPanel, null);
		centerPanel.add(tmsSimulatedPanel, null);

		// Layout the time series options
		startTimeFld.setBounds(new Rectangle(80, 8, 179, 21));
		JLabel lblStart = new JLabel(CalibrationDialog.getLanguage().getString("Global.StartTime"));
		lblStart.setBounds(new Rectangle(4, 10, 66, 17));
		endTimeFld.setBounds(new Rectangle(80, 32, 179, 21));
		JLabel lblEnd = new JLabel(CalibrationDialog.getLanguage().getString("Global.EndTime"));
		lblEnd.setBounds(new Rectangle(4, 34, 63, 17));
		JLabel lblTimestep = new JLabel(CalibrationDialog.getLanguage().getString("Global.Timestep"));
		lblTimestep.setBounds(new Rectangle(3, 60, 73, 17));
		timestepUnitFld.setBounds(new Rectangle(80, 56, 112, 21));
		timestepMultiplierFld.setBounds(new Rectangle(205, 56, 53, 21));

		// Add the panel at North of this dialog
		JPanel northPanel = new JPanel();
		// The height of 85 pixels leaves room for the three rows, whose lowest field ends at 56 +
		// 21 = 77. The width of 1 does not matter because BorderLayout stretches a NORTH component
		// across the full width.
		northPanel.setMinimumSize(new Dimension(1, 85));
		northPanel.setPreferredSize(new Dimension(1, 85));
		// With no layout manager, the setBounds rectangles above are the only thing that places
		// these components.
		northPanel.setLayout(null);
		northPanel.add(lblStart, null);
		northPanel.add(startTimeFld, null);
		northPanel.add(endTimeFld, null);
		northPanel.add(timestepUnitFld, null);
		northPanel.add(timestepMultiplierFld, null);
		northPanel.add(lblTimestep, null);
		northPanel.add(lblEnd, null);
		this.add(northPanel, BorderLayout.NORTH);

		// Add the panel at Center of this dialog
		this.add(centerPanel, BorderLayout.CENTER);
	}// end of constructor

	/**
	 * Both date fields start at timeZero, which is a zero-length window until the user edits them.
	 * Call this once: each call appends the four units to the combo again.
	 */
	public void initialize(FastDateFormat dateFormat, long timeZero, RegionConfig regionConfig) {
		// First setup the date time fields
		startTimeFld.customize(dateFormat, SimpleEquidistantTimeStep.MINUTE);
		startTimeFld.setTime(timeZero);

		endTimeFld.customize(dateFormat, SimpleEquidistantTimeStep.MINUTE);
		endTimeFld.setTime(timeZero);

		tmsObservedPanel.initialize(regionConfig);
		tmsSimulatedPanel.initialize(regionConfig);

		// Add values to timestep unit fld
		CalibrationUtil.displayTimeUnits(timestepUnitFld);
	}// end of initialize

	// ======observed TimeSeriesSet part=================================================================
	public CalibrationTimeseriesDefinitionData getObservedTmsDefinitionData() {
		// The definition returned by the sub-panel is modified in place. createRelativePeriod runs
		// on every call, so calling both getters with a bad range shows the message twice.
		CalibrationTimeseriesDefinitionData tmsDef = tmsObservedPanel.getCalibrationTimeseriesDefinitionData();
		RelativePeriod relativePeriod = createRelativePeriod();
		if (relativePeriod != null) {
			tmsDef.setRelativePeriod(relativePeriod);
			// If no unit is selected or the multiplier is not positive, a span of 0 is passed to
			// SimpleEquidistantTimeStep.getInstance.
			tmsDef.setTimeStep(CalibrationUtil.createTimeStep(timestepUnitFld, timestepMultiplierFld));
			// The period is relative to the end time. For example, start 10:00 and end 12:00 give
			// RelativePeriod(-2h, 0) anchored at 12:00.
			tmsDef.setTimeZero(endTimeFld.getTime());
			return tmsDef;
		} else
			return null;
	}// end of getObservedTmsDefinitionData

	public void setObservedTmsDefinitionData(TimeSeriesSet defData) {
		tmsObservedPanel.setCalibrationTimeseriesDefinitionData(defData);
	}// end of setObservedTmsDefinitionData

	// ==simulated time series set part===============================================
	public CalibrationTimeseriesDefinitionData getSimulatedTmsDefinitionData() {
		// Same as getObservedTmsDefinitionData, but uses the simulated sub-panel; both definitions
		// receive identical period, step and time zero.
		CalibrationTimeseriesDefinitionData tmsDef = tmsSimulatedPanel.getCalibrationTimeseriesDefinitionData();
		RelativePeriod relativePeriod = createRelativePeriod();
		if (relativePeriod != null) {
			tmsDef.setRelativePeriod(relativePeriod);
			tmsDef.setTimeStep(CalibrationUtil.createTimeStep(timestepUnitFld, timestepMultiplierFld));
			tmsDef.setTimeZero(endTimeFld.getTime());
			return tmsDef;
		} else
			return null;
	}// end of getSimulatedTmsDefinitionData

	public void setSimulatedTmsDefinitionData(TimeSeriesSet defData) {
		tmsSimulatedPanel.setCalibrationTimeseriesDefinitionData(defData);
	}// end of setSimulatedTmsDefinitionData

	// ==Create RelativePeriod=====================================================
	private RelativePeriod createRelativePeriod() {
		RelativePeriod relativePeriod = null;
		long startTime = startTimeFld.getTime();
		long endTime = endTimeFld.getTime();
		// Both times must be positive, and the end may equal the start but not precede it. Equal
		// times give a zero-length period of (0, 0).
		if (startTime> 0 && endTime > 0 && endTime >= startTime)
			relativePeriod = new RelativePeriod(startTime -endTime, 0);
		else // alert user
			JOptionPane.showMessageDialog(this, CalibrationDialog.getLanguage()
					.getString("CalibrationTimeseriesSelectionPanel.0"), CalibrationDialog
					.getLanguage().getString("Global.Calibration"),
					JOptionPane.INFORMATION_MESSAGE);
		// This is null after the message has been shown, and each getter turns that into a null
		// result.
		return relativePeriod;
	}// end of createRelativePeriod

	/**
	 * Passing a null date throws NullPointerException.
	 */
	public void setStartDate(Date timeZero) {
		startTimeFld.setTime(timeZero.getTime());
	}

	/**
	 * Sets the end time, which the getters also use as time zero. A null date throws
	 * NullPointerException.
	 */
	public void setEndDate(Date timeZero) {
		endTimeFld.setTime(timeZero.getTime());
	}

	public void setTimeStep(TimeStep timeStep) {
		// Only the unit combo is changed here; the multiplier field keeps its value. Steps that
		// are not equidistant in milliseconds are ignored. If the returned unit is not one of the
		// combo's items, the selection stays as it was.
		if(timeStep.isEquidistantMillis()) {
			TimeUnit tu = TimeUnit.getLargestUnit(timeStep.getStepMillis(), TimeUnit.HOUR);
			timestepUnitFld.setSelectedItem(tu);
		}
	}
}// end of class
