/*
 * Shows rating curves as read-only text in a window, serialised with the PI rating curve
 * serializer into a scrolling text pane. When a system time is given, each array is first reduced
 * to a single curve: the last one at or before that time, or else the first one after it.
 * Long.MIN_VALUE means no time, and the arrays are then shown unchanged.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.pi.PiRatingCurveSerializer;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.data.config.idmap.OneToOneIdMap;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesExportContent;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.XmlSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class RatingCurveFrame extends JFrame {

	public RatingCurveFrame(final RegionConfig regionConfig, final TimeSeriesArrays arrays)
			throws IOException {
		// Long.MIN_VALUE is the marker that init treats as "no system time".
		init(regionConfig, arrays, Long.MIN_VALUE);
	}

	public RatingCurveFrame(final RegionConfig regionConfig, final TimeSeriesArrays arrays, final long systemTime)
			throws IOException {
		init(regionConfig, arrays, systemTime);
	}

	private void init(final RegionConfig regionConfig, TimeSeriesArrays ratingCurveArrays, final long systemTime)
			throws IOException {
		final TimeSeriesArrays arrays =
				(systemTime == Long.MIN_VALUE) ?
						ratingCurveArrays :
						getRatingCurveSeriesForTime(ratingCurveArrays, systemTime);
		// Maps ids one to one over the region's locations, parameters and qualifiers.
		final OneToOneIdMap idMap =
			new OneToOneIdMap(
				regionConfig.getLocations(),
				regionConfig.getParameters(),
				regionConfig.getQualifiers(),
				false);

		final TimeSeriesExportContent content =
			new TimeSeriesExportContent(
				arrays,
				TimeZoneUtils.GMT,
				null,
				regionConfig.getCustomFlagSources(),
				regionConfig.getFlagSourceColumns(),
				null,
				idMap,
				Float.NaN,
				"NaN",
				false,
				true);

		// Serialises the export content to one string with the 1.12 PI rating curve format.
		final String text =
			TextUtils.toString(
				content,
				(XmlSerializer) new PiRatingCurveSerializer(PiVersion.VERSION_1_12),
				"toString");

		final JTextPane pane = new JTextPane();
		pane.setText(text);
		pane.setEditable(false);

		setIconImages(FewsIcons.FEWS_ICONS);

		final Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(new JScrollPane(pane), BorderLayout.CENTER);

		setTitle("Rating curves");
		pack();
	}

	private static TimeSeriesArrays getRatingCurveSeriesForTime(
			final TimeSeriesArrays arrays,
			final long time) {

		final TimeSeriesArrays res =
				new TimeSeriesArrays(arrays.getHeaderClass(), arrays.size());

		// Arrays with no rating curve at all are dropped, so the result can be shorter than the
		// input.
		for (int i = 0, n = arrays.size(); i < n; i++) {
			final TimeSeriesArray array =
					getRatingCurveForTime(arrays.get(i), time);
			if (array != null) {
				res.add(array);
			}
		}

		return res;
	}

	/**
	 * Example: with curves at t1 and t3, a time between them picks t1, and a time before t1 also
	 * picks t1 through the fallback. The chosen curve is copied into a new one-value array under
	 * the same header.
	 */
	private static TimeSeriesArray getRatingCurveForTime(
			final TimeSeriesArray array, final long time) {
		int index = array.lastIndexBeforeOrAtTime(time);
		if (index == -1) {
			index = array.firstIndexAfterTime(time);
		}
		if (index == -1) {
			return null;
		}

		final TimeSeriesArray res =
				new TimeSeriesArray(TimeSeriesArray.Type.RATING_CURVE, array.getHeader());
		res.putValue(array.getTime(index), array.getRatingCurve(index));
		return res;
	}
}
