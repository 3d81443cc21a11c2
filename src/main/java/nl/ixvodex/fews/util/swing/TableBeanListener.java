/*
 * Supplies column captions, header colours, editability and number precision for a time series
 * table, and keeps a linked chart and table refreshed after edits. Both beans are optional and
 * attached through setters: when the chart is missing there is no header colour, and when the
 * table is missing no column is editable. Captions and precision read the FewsTimeSeriesHeader of
 * each series. Display options, when given, take precedence for the module instance description
 * and the precision, with values from the header as the fallback.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.Color;
import java.text.DateFormat;
import java.util.Date;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBeanListener;
import nl.ixvodex.fews.system.data.config.region.HistoricalEventHeader;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class TableBeanListener implements TimeSeriesTableBeanListener {

    private TimeSeriesDisplayOptions displayOptions;
    /**
     * Default locale date/time format, replaced only when the constructor is given a non-null
     * format.
     */
    private DateFormat dateFormat = DateFormat.getInstance();
    private TimeSeriesChartBean chartBean;
    private TimeSeriesTableBean tableBean;

    public TableBeanListener(TimeSeriesDisplayOptions displayOptions, DateFormat dateFormat) {
        this.displayOptions = displayOptions;
        if (dateFormat != null) {
            this.dateFormat = dateFormat;
        }
    }

    public void setChartBean(TimeSeriesChartBean chartBean) {
        this.chartBean = chartBean;
    }

    public void setTableBean(TimeSeriesTableBean tableBean) {
        this.tableBean = tableBean;
    }

    /**
     * The header is cast without a check, so each column must carry a FewsTimeSeriesHeader.
     * Historical events get a one-line "parameter - location - event" caption. Other series get a
     * multi-line caption built from parameter, unit, qualifier, location name and id, module
     * instance, forecast time and ensemble details.
     */
    public String getColumnCaption(TimeSeriesArray timeSeriesArray) {
        StringBuffer res = new StringBuffer(20);
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
        Parameter parameter = header.getParameter();
        Location location = header.getLocation();

        if (header instanceof HistoricalEventHeader) {
            String eventName = ((HistoricalEventHeader) header).getName();

            return parameter.getShortName() + " - " + location.getShortName() + " - " + eventName; 
            
        } else {
            String moduleInstanceId;
            // A group index of -1 takes the first module instance descriptor of the series set.
            // Otherwise the module instance id comes from the group.
            if (header.getTimeSeriesGroup().getIndex() == -1) {
                moduleInstanceId = header.getTimeSeriesSet().getModuleInstanceDescriptors().get(0).getId();
            } else {
                moduleInstanceId = header.getTimeSeriesGroup().getModuleInstanceId();
            }
            String moduleInstanceName = null;
            if (displayOptions != null) {
                moduleInstanceName = displayOptions.getModuleInstanceDescription(moduleInstanceId);
            }
            if (moduleInstanceName == null) {
                // Without a description from the display options, the name is looked up among the
                // set's descriptors by the module instance id chosen above.
                moduleInstanceName = header.getTimeSeriesSet().getModuleInstanceDescriptors().get(moduleInstanceId).getName();
            }
            if (moduleInstanceName.length() == 0) {
                moduleInstanceName = " ";
            }

            res.append(parameter.getShortName() + "\n");
            res.append("(" + header.getUnit() + ")\r");
            if (header.getQualifierSet() != QualifierSet.NONE) {
                res.append(header.getQualifierSet().getShortName() + "\r");
            }
            res.append(location.getName() + "\n");
            res.append(location.getId() + "\r");

            long time;
            // Only external forecasts show a forecast time. Long.MIN_VALUE marks the other series
            // so that the date lines below are skipped.
            if (header.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
                time = timeSeriesArray.getForecastTime();
            } else {
                time = Long.MIN_VALUE;
            }
            res.append(moduleInstanceName + "\n");

            if (time != Long.MIN_VALUE) {
                String timeText = dateFormat.format(new Date(time));
                // The formatted time is split on spaces and each piece goes on its own line; a
                // text with two spaces therefore adds three lines.
                String[] strings = TextUtils.split(timeText, ' ');
                for (int i = 0; i < strings.length; i++) {
                    res.append(strings[i] + "\n");
                }
            }

            // Ensemble id and member index are added for every member other than MAIN.
            if( header.getEnsembleMember() != EnsembleMember.MAIN ){
                res.append(header.getEnsembleId());
                res.append( "\n" + header.getEnsembleMemberIndex() + " " );
            }

            // Drops the last character, which is the separator or trailing space added by the
            // final append.
            return res.substring(0, res.length() - 1);
        }
    }

    /**
     * Uses the chart's colour for the series so a column header matches its curve.
     */
    public Color getColumnHeaderColor(TimeSeriesArray timeSeriesArray) {
        if (chartBean == null) {
            return null;
        } else {
            return chartBean.getTimeSeriesArrayColor(timeSeriesArray);
        }
    }

    public boolean isColumnEditable(TimeSeriesArray timeSeriesArray, long start) {
        // Editability is decided per series and start time by the table bean; with no table bean,
        // no column is editable.
        return tableBean != null && tableBean.isSeriesEditable(timeSeriesArray, start);
    }

    public void selectionChanged(TimeSeriesArrays timeSeriesArrays) {
    }

    /**
     * Refreshes the chart for the changed series and then redraws the whole table.
     */
    public void changed(TimeSeriesArray timeSeriesArray) {
        if (chartBean != null) {
			chartBean.update(timeSeriesArray);
		}
        if (tableBean != null) {
            tableBean.update();
        }
    }

    /**
     * Returns null for headers that are not FewsTimeSeriesHeader. Otherwise display options are
     * asked first, keyed on parameter, qualifier set, regular time step and ensemble member. The
     * parameter group's display fraction digit count is used when no options exist or they give
     * null.
     */
    public Integer getPrecision(TimeSeriesArray timeSeriesArray) {
        TimeSeriesHeader header = timeSeriesArray.getHeader();
        if (!(header instanceof FewsTimeSeriesHeader)) {
            return null;
        } else {
            FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
            Parameter parameter = fewsHeader.getParameter();
            if (displayOptions != null) {
                Integer res = displayOptions.getPrecision(parameter, fewsHeader.getQualifierSet(), timeSeriesArray.getTimeStep().isRegular(), fewsHeader.getEnsembleMember());
                if (res != null) {
					return res;
				}
            }
            return parameter.getGroup().getDisplayFractionDigitCount(0);
        }
    }
}
