/*
 * Shows calibration progress: a chart of time series in the centre and two read-only fields below
 * for the current iteration and performance. initialize builds a new chart bean each time it is
 * called, with time markers for the run and display times. updateChart and the two setters then
 * refresh the display during the run. updateChart needs initialize to have run first. clear
 * empties only the text fields.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class CalibrationViewPanel extends JPanel {
	private JPanel graphPanel = new JPanel();
	private JTextField iterationFld = new JTextField("");
	private JTextField performFld = new JTextField("");
	/**
	 * Stays null until initialize runs, so calling updateChart earlier throws
	 * NullPointerException.
	 */
	private TimeSeriesChartBean timeSeriesChartBean = null;

	// constructor
	public CalibrationViewPanel() {
		JPanel infoPanel = new JPanel();
		this.setLayout(new BorderLayout());
		graphPanel.setBorder(FewsDialogUtil
				.getTitledEtchBorder(CalibrationDialog.getLanguage().getString(
						"Global.Graph")));
		graphPanel.setLayout(new BorderLayout());

		infoPanel.setBorder(FewsDialogUtil
				.getTitledEtchBorder(CalibrationDialog.getLanguage().getString(
						"Global.ProgressInfo")));
		infoPanel.setLayout(new GridBagLayout());
		JLabel jLabel1 = new JLabel(CalibrationDialog.getLanguage().getString(
				"Global.CurrentIteration"));
		JLabel jLabel2 = new JLabel(CalibrationDialog.getLanguage().getString(
				"Global.CurrentPerformance"));

		// Labels sit in grid column 1 and fields in column 2, on rows 1 and 2. ipadx of 100 with
		// fill NONE keeps each field at a fixed width.
		infoPanel
				.add(
						jLabel1,
						new GridBagConstraints(1, 1, 1, 1, 0.0, 0.1,
								GridBagConstraints.WEST,
								GridBagConstraints.HORIZONTAL, new Insets(5, 5,
										5, 5), 0, 0));
		infoPanel.add(iterationFld, new GridBagConstraints(2, 1, 1, 1, 0.1,
				0.1, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 5), 100, 0));
		infoPanel.add(jLabel2, new GridBagConstraints(1, 2, 1, 1, 0.0, .1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));
		infoPanel.add(performFld, new GridBagConstraints(2, 2, 1, 1, 0.1, 0.1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
						5, 5, 5), 100, 0));

		this.add(graphPanel,BorderLayout.CENTER);
		this.add(infoPanel, BorderLayout.SOUTH);

		// The fields are disabled so the user cannot edit them. The disabled text colour is set
		// explicitly so the values stay readable.
		iterationFld.setEnabled(false);
		performFld.setEnabled(false);
		iterationFld.setDisabledTextColor(PredefinedColor.TEXT_DISABLED.getColor());
		performFld.setDisabledTextColor(PredefinedColor.TEXT_DISABLED.getColor());
		
	}// end of constructor

	// initialize the display of the selected action config
	public void initialize(long displayTime, long runTime, Period warmupPeriod,
			FastDateFormat dateFormat, TimeSeriesArrays timeSeriesArrays) {
		// The previous chart is removed first so repeated calls do not stack charts in graphPanel.
		if (timeSeriesChartBean != null)
			graphPanel.remove(timeSeriesChartBean);
		// These options turn off annotation for every series in the chart.
		DefaultChartOptions chartOptions = new DefaultChartOptions() {
			@Override
			public boolean isSeriesAnnotated(TimeSeriesArray timeSeriesArray) {
				return false;
			}
		};
		timeSeriesChartBean = new TimeSeriesChartBean(warmupPeriod,
				dateFormat, "local datum", "global datum", chartOptions);
		// Both markers are keyed by name; runTime is stored under "systemTime".
		timeSeriesChartBean.putTimeMarker("systemTime", runTime);
		timeSeriesChartBean.putTimeMarker("displayTime", displayTime);
		// With null arrays, an empty chart is added, and updateChart can fill it later.
		if (timeSeriesArrays != null)
			timeSeriesChartBean.init(timeSeriesArrays);
		graphPanel.add(timeSeriesChartBean, BorderLayout.CENTER);
	}// end of initialize

	// update the chart
	public void updateChart(TimeSeriesArrays timeSeriesArrays) {
		// The series are passed to the existing chart bean without rebuilding it.
		timeSeriesChartBean.updateTimeSeriesArrays(timeSeriesArrays);
	}// end of updateChart

	public void setNumberOfIterations(int i) {
		iterationFld.setText(String.valueOf(i));
	}

	public void setPerformanceIndex(double performance) {
		// String.valueOf prints the double as is; for example, 0.5 shows "0.5", and very large or
		// small values switch to exponent form such as "1.0E7".
		performFld.setText(String.valueOf(performance));
	}

	public void clear() {
		// The chart is left as it is.
		iterationFld.setText("");
		performFld.setText("");
	}
}// end of class
