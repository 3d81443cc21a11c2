/*
 * Shows rating curves or other lookup tables as read-only PI XML text in a scrollable pane. One
 * constructor takes arrays that were already read and always renders them as rating curves without
 * run samples. The other reads the arrays from the datastore through a time series view and passes
 * the datastore's run samples. Both constructors end in init, which wraps the arrays in export
 * content with a one-to-one id map in GMT, serializes them with the matching PI serializer and
 * shows the text.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Container;
import java.io.IOException;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.pi.PiRatingCurveSerializer;
import nl.ixvodex.fews.pi.PiTableSerializer;
import nl.ixvodex.fews.pi.PiVersion;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.idmap.OneToOneIdMap;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesExportContent;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.XmlSerializer;
import nl.ixvodex.util.swing.JDisposableFrame;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class LookupTableFrame extends JDisposableFrame {
	/**
	 * Always treats the arrays as rating curves and passes no samples.
	 */
	public LookupTableFrame(RegionConfig regionConfig, TimeSeriesArrays aTables) throws IOException {
		init(true, regionConfig, aTables, null);
	}

	LookupTableFrame(boolean ratingCurves, FewsEnvironment environment, Locations filterLocations, long systemTime, boolean displayUnitsUsed, boolean localDatum) throws Exception {

		// read
		TimeSeriesArrays aTables = readTimeSeriesArrays(ratingCurves, systemTime, filterLocations, environment, displayUnitsUsed, localDatum);
		init(ratingCurves, environment.getRegionConfig(), aTables, environment.getDataStore().getRuns().getSamples());
	}

	/**
	 * Configures a view for the system time that covers the current and selected runs, always
	 * overrules the view period, extends irregular time step periods and applies the display unit
	 * and datum choices. It then reads either rating curve headers or available lookup table
	 * headers for the filter locations.
	 */
	private static TimeSeriesArrays readTimeSeriesArrays(boolean ratingCurves, long systemTime, Locations filterLocations, FewsEnvironment environment, boolean displayUnitsUsed, boolean localDatum) throws DataStoreException {

		// create reader
		TimeSeriesView reader = environment.createTimeSeriesView(systemTime);
		reader.setViewMode(TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS);
		reader.setOverruleViewPeriodAlways(true);
		reader.setDisplayUnitsUsed(displayUnitsUsed);
		reader.setLocalDatum(localDatum);
		reader.setExtendIrregularTimeStepPeriod(true);

		// read lookup tables
		if (ratingCurves)
		{
			return reader.read(reader.createReadRatingCurvesHeaders(filterLocations));
		} else
		{
			return reader.read(reader.createAvailableLookupTableHeaders(filterLocations));
		}
	}

	/**
	 * Missing values are exported as Float.NaN and written as the text "NaN". The serializer is
	 * chosen by ratingCurves, and both use PI version 1.12.
	 */
	private void init(boolean ratingCurves, RegionConfig regionConfig, TimeSeriesArrays aTables, Samples samples) throws IOException {
		// location, parameter id mappers
		OneToOneIdMap idMap = new OneToOneIdMap(regionConfig.getLocations(), regionConfig.getParameters(), regionConfig.getQualifiers(), false);
		TimeSeriesExportContent exportData = new TimeSeriesExportContent(aTables, TimeZoneUtils.GMT, null,
				regionConfig.getCustomFlagSources(), regionConfig.getFlagSourceColumns(), null,
				idMap, samples, Float.NaN, "NaN", false, true);

		// to text
		String text;
		if (ratingCurves)
		{
			XmlSerializer serializer = new PiRatingCurveSerializer(PiVersion.VERSION_1_12);
			text = TextUtils.toString(exportData, serializer, "toString");
		} else
		{
			XmlSerializer serializer = new PiTableSerializer(PiVersion.VERSION_1_12);
			text = TextUtils.toString(exportData, serializer, "toString");
		}

		// create text table
		JTextPane textPane = new JTextPane();
		textPane.setText(text);
		textPane.setEditable(false);

		// to frame
		setIconImages(FewsIcons.getFewsIcons());
		Container frameContainer = getContentPane();
		frameContainer.setLayout(new BorderLayout());
		frameContainer.add(new JScrollPane(textPane), BorderLayout.CENTER);
		// The title follows the same ratingCurves flag that chose the serializer.
		setTitle(ratingCurves ? "Rating curves" : "Pi Tables");
		pack();
	}
}
