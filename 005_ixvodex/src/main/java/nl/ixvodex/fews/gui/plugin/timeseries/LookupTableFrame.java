/*
 * Renders lookup tables or rating curves as read-only PI XML text in a frame. The public
 * constructor takes arrays that were already read and always formats them as rating curves without
 * samples. The other constructor reads them through a time series view at a given view time and
 * passes the data store's samples. Both end in init, which maps ids one to one against the region
 * config and wraps the arrays in GMT export content. init then serializes that content with the
 * matching PI 1.12 serializer and shows the text in a scroll pane.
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
     * This constructor always uses the rating curve serializer and passes null samples.
     */
    public LookupTableFrame(final RegionConfig region, final TimeSeriesArrays timeSeriesArrays) throws IOException {
        init(true, region, timeSeriesArrays, null);

    }

    LookupTableFrame(boolean ratingCurves, final FewsEnvironment env, final Locations locations, final long viewTime,
                     final boolean displayUnitsUsed, final boolean localDatum) throws Exception {
        TimeSeriesArrays timeSeriesArrays = readTimeSeriesArrays(ratingCurves, viewTime, locations, env, displayUnitsUsed, localDatum);
        // The arrays are read before init because init only formats data it is given.
        init(ratingCurves, env.getRegionConfig(), timeSeriesArrays, env.getDataStore().getRuns().getSamples());

    }

    private static TimeSeriesArrays readTimeSeriesArrays(boolean ratingCurves, long viewTime, Locations locations, FewsEnvironment env, boolean displayUnitsUsed, boolean localDatum) throws DataStoreException {
        TimeSeriesView timeSeriesView = env.createTimeSeriesView(viewTime);
        // The view reads current and selected runs, always overrules the view period, uses the
        // given units and datum choices and extends irregular time step periods.
        timeSeriesView.setViewMode(TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS);
        timeSeriesView.setOverruleViewPeriodAlways(true);
        timeSeriesView.setDisplayUnitsUsed(displayUnitsUsed);
        timeSeriesView.setLocalDatum(localDatum);
        timeSeriesView.setExtendIrregularTimeStepPeriod(true);
        TimeSeriesArrays timeSeriesArrays;
        // The flag decides which headers are built for the locations: rating curve headers or the
        // available lookup table headers.
        if (ratingCurves) {
            timeSeriesArrays = timeSeriesView.read(timeSeriesView.createReadRatingCurvesHeaders(locations));
        } else {
            timeSeriesArrays = timeSeriesView.read(timeSeriesView.createAvailableLookupTableHeaders(locations));
        }
        return timeSeriesArrays;
    }

    private void init(boolean ratingCurves, final RegionConfig regionConfig, final TimeSeriesArrays timeSeriesArrays, final Samples samples) throws IOException {
        OneToOneIdMap map = new OneToOneIdMap(
                regionConfig.getLocations(), regionConfig.getParameters(),
                regionConfig.getQualifiers(), false);

        // Float.NaN and the text NaN are passed along with GMT, the flag source settings, the id
        // map and the samples, which may be null.
        TimeSeriesExportContent content = new TimeSeriesExportContent(
                timeSeriesArrays, TimeZoneUtils.GMT, null, regionConfig.getCustomFlagSources(), regionConfig.getFlagSourceColumns(), null,
                map, samples,
                Float.NaN, "NaN", false, true);

        String piXml;
        if (ratingCurves) {
            piXml = TextUtils.toString(content, new PiRatingCurveSerializer(PiVersion.VERSION_1_12), "toString");
        } else {
            // Both branches render through TextUtils.toString, calling the serializer's toString
            // method; the table serializer is cast to XmlSerializer here.
            piXml = TextUtils.toString(content, (XmlSerializer) new PiTableSerializer(PiVersion.VERSION_1_12), "toString");
        }
        JTextPane textPane = new JTextPane();
        textPane.setText(piXml);
        // The generated XML is shown read-only.
        textPane.setEditable(false);
        setIconImages(FewsIcons.getFewsIcons());
        final Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(new JScrollPane(textPane), BorderLayout.CENTER);
        setTitle(ratingCurves ? "Rating curves" : "Pi Tables");
        pack();
    }

}
