package nl.ixvodex.fews.gui.plugin.slide;

import java.util.ArrayList;

import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * The series selected in the slide table of a gate display, kept in the user settings under the
 * display's title so that the display opens again with them selected.
 */
public class GateDisplayUserDefinedSettings {
	private final String subject;

	public GateDisplayUserDefinedSettings(String title) {
		subject = "Gate display " + title;
	}

	/**
	 * The displayed arrays that were selected when the display was closed; empty when none.
	 */
	public TimeSeriesArrays getTimeSeriesSelection(TimeSeriesArrays displayedTimeSeries) {
		ArrayList<TimeSeriesArray> res = new ArrayList<TimeSeriesArray>();
		if (UserSettings.subjectExists(subject)) {
			String[] variables = UserSettings.getVariables(subject);
			for (int i = 0, n = displayedTimeSeries.size(); i < n; i++) {
				String key = getKey(displayedTimeSeries.get(i).getHeader());
				for (String variable : variables) {
					if (key.equals(UserSettings.getString(subject, variable))) {
						res.add(displayedTimeSeries.get(i));
						break;
					}
				}
			}
		}
		return new TimeSeriesArrays(res.toArray(new TimeSeriesArray[res.size()]));
	}

	public void saveTimeSeriesSelection(TimeSeriesArrays selection) {
		remove();
		for (int i = 0, n = selection.size(); i < n; i++) {
			UserSettings.setString(subject, String.valueOf(i), getKey(selection.get(i).getHeader()));
		}
	}

	public void remove() {
		if (UserSettings.subjectExists(subject)) UserSettings.deleteSubject(subject);
	}

	private static String getKey(TimeSeriesHeader header) {
		StringBuilder res = new StringBuilder();
		res.append(header.getModuleInstanceId()).append(' ').append(header.getParameterId()).append(' ').append(header.getLocationId());
		for (int i = 0, n = header.getQualifierCount(); i < n; i++) res.append(' ').append(header.getQualifierId(i));
		return res.toString();
	}
}
