/*
 * Supplies captions and value labels for the time series table from FEWS headers. Any other header
 * gets its toString as caption, and no labels: null, an empty array or NaN. Labels come from the
 * value enumeration of the parameter's group, looked up for the series location at the given time,
 * and getLabelValue turns a label back into its numeric code.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.config.region.EnumerationValue;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueEnumeration;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class DefaultTableOptions implements TableOptions {
	/**
	 * The short names of the parameter, the qualifier set (left out when it is NONE) and the
	 * location are joined with spaces; for example, parameter "H" at location "L1" gives "H L1".
	 */
	public String getColumnCaption(TimeSeriesArray timeSeries) {
		TimeSeriesHeader header = timeSeries.getHeader();
		if (header instanceof FewsTimeSeriesHeader) {
			FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
			ArrayList<String> list = new ArrayList<String>(3);
			list.add(fewsHeader.getParameter().getShortName());
			if (fewsHeader.getQualifierSet()!= QualifierSet.NONE) {
				list.add(fewsHeader.getQualifierSet().getShortName());	
			}
			list.add(fewsHeader.getLocation().getShortName());
			return TextUtils.join(list.toArray(), ' ');
		} else {
			return header.toString();
		}
	}

	public boolean isLabelsVisible(TimeSeriesArray timeSeries) {
		if (!(timeSeries.getHeader() instanceof FewsTimeSeriesHeader)) {
			return false;
		} else {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries
			.getHeader();
			// Labels are shown only when the parameter group has a value enumeration.
			return header.getParameter()
			.getGroup()
			.getTimeSeriesValueEnumeration() !=
			TimeSeriesValueEnumeration.NONE;
		}
	}

	public String getLabel(TimeSeriesArray timeSeries, long time) {
		if (!(timeSeries.getHeader() instanceof FewsTimeSeriesHeader)) {
			return null;
		} else {
			// No value at that time, or a NaN value, gives null rather than a label.
			int i = timeSeries.indexOfTime(time);
			if (i == -1) {
				return null;
			}
			float value = timeSeries.getValue(i);
			if (Float.isNaN(value)) {
				return null;
			}
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
			TimeSeriesValueEnumeration valueEnumeration = header.getParameter().getGroup().getTimeSeriesValueEnumeration();
			if (valueEnumeration == TimeSeriesValueEnumeration.NONE) {
				// Without an enumeration, or when the value has no entry available at that
				// location and time, the plain number is returned; for example, 2.0 gives "2.0".
				return Float.toString(value);
			}
			EnumerationValue val = valueEnumeration.toValue(value);
			if (val == null || !val.isAvailable(header.getLocation(), time)) {
				return Float.toString(value);
			} else {
				return val.getLabel(header.getLocation(), time);
			}
		}
	}

	/**
	 * Returns every label the enumeration offers for the location and time, to choose from when a
	 * value is entered.
	 */
	public String[] getLabels(TimeSeriesArray timeSeries, long time) {
		if (!(timeSeries.getHeader() instanceof FewsTimeSeriesHeader)) {
			return Clasz.strings.emptyArray();
		} else {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
			TimeSeriesValueEnumeration valueEnumeration = header.getParameter().getGroup().getTimeSeriesValueEnumeration();
			if (valueEnumeration == TimeSeriesValueEnumeration.NONE) {
				return Clasz.strings.emptyArray();
			}
			return valueEnumeration.getLabels(header.getLocation(), time);
		}
	}

	public float getLabelValue(TimeSeriesArray timeSeries, long time, String label) {
		if (!(timeSeries.getHeader() instanceof FewsTimeSeriesHeader)) {
			return Float.NaN;
		} else {
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
			TimeSeriesValueEnumeration valueEnumeration = header.getParameter().getGroup().getTimeSeriesValueEnumeration();
			if (valueEnumeration == TimeSeriesValueEnumeration.NONE) {
				return Float.NaN;
			}
			// Reverses getLabel: a known label yields its code, and an unknown one yields NaN.
			EnumerationValue value = valueEnumeration.toValue(label, header.getLocation(), time);
			return value != null ? value.getCode() : Float.NaN;
		}
	}
}
