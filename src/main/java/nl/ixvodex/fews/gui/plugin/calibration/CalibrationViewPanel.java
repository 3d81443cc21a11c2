/*
 * Shows the progress of a calibration run: a time series chart in the centre and two read-only
 * fields below it for the current iteration and performance value. The constructor builds the
 * fixed layout once. Each call to initialize replaces the chart with a new one, and updateChart,
 * setNumberOfIterations, setPerformanceIndex and clear then feed the panel. updateChart depends on
 * initialize having run first, because the chart field starts as null.
 */
package nl.ixvodex.fews.gui.plugin.calibration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultTimeSeriesChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class CalibrationViewPanel extends JPanel
{
	/**
	 * Holds the current chart; this panel and its border stay in place while the chart inside it
	 * is replaced.
	 */
	private JPanel graphPanel = new JPanel();
	private JTextField iterationFld = new JTextField("");
	private JTextField performFld = new JTextField("");
	private TimeSeriesChartBean timeSeriesChartBean = null;

	public CalibrationViewPanel()
	{
		try
		{
			jbInit();
		}
		catch(Exception ex)
		{
			// A layout failure is printed and the panel is left partly built, rather than making
			// construction fail.
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		JPanel infoPanel = new JPanel();
		this.setLayout(new BorderLayout());
		graphPanel.setBorder(FewsDialogUtil.getTitledEtchBorder(CalibrationDialog.getLanguage().getString("Global.Graph")));
		graphPanel.setLayout(new BorderLayout());

		infoPanel.setBorder(FewsDialogUtil.getTitledEtchBorder(CalibrationDialog.getLanguage().getString("Global.ProgressInfo")));
		infoPanel.setLayout(new GridBagLayout());

		JLabel iterationLbl = new JLabel(CalibrationDialog.getLanguage().getString("Global.CurrentIteration"));
		// Labels sit in grid column 1 and fields in column 2, one row each; on the fields, ipadx
		// 100 with fill NONE keeps each field that much wider than its text.
		infoPanel.add(iterationLbl, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));
		infoPanel.add(iterationFld, new GridBagConstraints(2, 1, 1, 1, 0.1, 0.1,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 5), 100, 0));

		JLabel performLbl = new JLabel(CalibrationDialog.getLanguage().getString("Global.CurrentPerformance"));
		infoPanel.add(performLbl, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.1,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));
		infoPanel.add(performFld, new GridBagConstraints(2, 2, 1, 1, 0.1, 0.1,
			GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 5, 5), 100, 0));

		add(graphPanel, BorderLayout.CENTER);
		add(infoPanel, BorderLayout.SOUTH);

		// Disabling the fields stops the user from typing in them, and the black disabled text
		// colour keeps the values readable instead of greyed out.
		iterationFld.setEnabled(false);
		performFld.setEnabled(false);
		iterationFld.setDisabledTextColor(Color.black);
		performFld.setDisabledTextColor(Color.black);
	}

	public void initialize(long timeZero, long systemTime, Period chartViewPeriod, DateFormat dateFormat, TimeSeriesArrays timeSeriesArrays)
	{
		// Removing the old chart keeps only one chart in graphPanel; on the first call the field
		// is null and nothing is removed.
		if(timeSeriesChartBean != null)
			graphPanel.remove(timeSeriesChartBean);

		timeSeriesChartBean = new TimeSeriesChartBean(chartViewPeriod, dateFormat, "local datum", "global datum"); 

		timeSeriesChartBean.putTimeMarker("systemTime",systemTime);
		timeSeriesChartBean.putTimeMarker("displayTime", timeZero);
		
		// The listener reports every series as not annotated.
		DefaultTimeSeriesChartBeanListener chartBeanListener = new DefaultTimeSeriesChartBeanListener() {
			public boolean isSeriesAnnotated(TimeSeriesArray array)
			{
				return false;
			}
		};

		timeSeriesChartBean.addListener(chartBeanListener);

		// With null arrays the chart is still added, but without series.
		if(timeSeriesArrays != null)
		{
			timeSeriesChartBean.init(timeSeriesArrays);
		}

		graphPanel.add(timeSeriesChartBean, BorderLayout.CENTER);
		// The chart is added after the panel may already be visible, so layout and painting have
		// to be redone.
		graphPanel.revalidate();
		graphPanel.repaint();
	}

	public void updateChart(TimeSeriesArrays timeSeriesArrays)
	{
		// Call only after initialize, since the chart field is null until then.
		timeSeriesChartBean.updateTimeSeriesArrays(timeSeriesArrays);
	}

	public void setNumberOfIterations(int iteration)
	{
		iterationFld.setText(String.valueOf(iteration));
	}

	public void setPerformanceIndex(double performanceIndex)
	{
		performFld.setText(String.valueOf(performanceIndex));
	}

	public void clear()
	{
		// Only the two text fields are emptied; the chart keeps what it shows.
		iterationFld.setText("");
		performFld.setText("");
	}
}
