package nl.ixvodex.fews.gui.plugin.forecastmixer;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import nl.ixvodex.fews.gui.plugin.timeseries.table.DefaultTableOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TableOptions;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * One mixing of the forecast mixer: the period at the top, and a table with a row per input series
 * (its forecast name in the row header) and a column per time, holding the weight of the series in
 * percent. The weights can be edited when the mixing has user defined weights. Keeps the inputs and
 * the output sets of the mixing for the save.
 */
public class ForecastMixerTab extends JPanel {

	private final FastDateFormat dateFormat;
	private final JLabel periodLabel = new JLabel();
	private final JTable weightsTable = new JTable();
	private final JTable forecastNameTable = new JTable();
	private TimeSeriesArrays inputTimeSeriesArrays = null;
	private TimeSeriesSets outputTimeSeriesSets = null;
	private TimeSeriesArrays weightsTimeSeriesArrays = null;

	public ForecastMixerTab(final FastDateFormat dateFormat) {
		super(new BorderLayout());
		this.dateFormat = dateFormat;
		weightsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		forecastNameTable.setTableHeader(null);
		final JScrollPane scrollPane = new JScrollPane(weightsTable);
		scrollPane.setRowHeaderView(forecastNameTable);
		add(periodLabel, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
	}

	public void initialize(final boolean editable, final Period period, final TimeSeriesArrays inputTimeSeriesArrays,
	                       final TimeSeriesSets outputTimeSeriesSets, final TimeSeriesArrays weightsTimeSeriesArrays) {
		this.inputTimeSeriesArrays = inputTimeSeriesArrays;
		this.outputTimeSeriesSets = outputTimeSeriesSets;
		this.weightsTimeSeriesArrays = weightsTimeSeriesArrays;
		periodLabel.setText(dateFormat.format(period.getStartTime()) + " - " + dateFormat.format(period.getEndTime()));

		final ForecastMixerTableModel tableModel = new ForecastMixerTableModel(weightsTimeSeriesArrays, period, editable, dateFormat);
		weightsTable.setModel(tableModel);
		// The forecast name: the module instance that made the series, its parameter and location,
		// and its forecast time.
		final TableOptions tableOptions = new DefaultTableOptions() {
			@Override
			public String getColumnCaption(final TimeSeriesArray timeSeries) {
				final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
				return header.getModuleInstanceId() + ' ' + super.getColumnCaption(timeSeries) + ' '
						+ ForecastMixerUtils.forecastTimeAsString(header, dateFormat);
			}
		};
		final ForecastNameColumnModel forecastNameModel = new ForecastNameColumnModel(tableModel, tableOptions);
		forecastNameTable.setModel(forecastNameModel);
		forecastNameTable.getColumnModel().getColumn(0).setCellRenderer(
				new ForecastNameTableCellRenderer(tableOptions, forecastNameModel));
		forecastNameTable.setPreferredScrollableViewportSize(new Dimension(300, 0));
	}

	public TimeSeriesArrays getWeightsTimeSeriesArrays() {
		return weightsTimeSeriesArrays;
	}

	public TimeSeriesArrays getInputTimeSeriesArrays() {
		return inputTimeSeriesArrays;
	}

	public TimeSeriesSets getOutputTimeSeriesSets() {
		return outputTimeSeriesSets;
	}
}
