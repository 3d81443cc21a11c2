/*
 * Builds the text of a report summary: one line from a configured map format for a background map,
 * then one overlay line per location, placed on the map and marked with an icon picked by warning
 * severity. createFromCastor drives the work: initMapping reads the time series and their infos,
 * and the map image is either copied from configuration or rendered to a PNG by a grid plot
 * builder. Each location's coordinates are then turned into pixel positions on that image. The
 * fileSystem flag decides whether images go to the output directory or into a zip stream.
 */
package nl.ixvodex.fews.system.plugin.report;

import com.keypoint.PngEncoder;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import javax.swing.ImageIcon;

import nl.ixvodex.fews.castor.AnimationComplexType;
import nl.ixvodex.fews.castor.ReportMapComplexType;
import nl.ixvodex.fews.castor.ReportSummaryFormatComplexType;
import nl.ixvodex.fews.castor.ReportSummaryInstanceComplexType;
import nl.ixvodex.fews.gui.plugin.grid.XmlGridPlotAviBuilder;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ReportImageDescriptor;
import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMaps;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.GeoMapRectangle;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ImageUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the configuration collaborators and the time series view used by one summary;
 * createFromCastor is the entry point and the private helpers serve it.
 */
class ReportSummary {
    private static final Logger log = LogManager.getLogger();
    /**
     * Shared view whose selected threshold groups initMapping changes while infos are read and
     * then resets to thresholdGroups.
     */
    private final TimeSeriesView timeSeriesView;
    private final TaskRunDescriptor taskRunDescriptor;
    private final ValueAttributeMaps valueAttirbuteMaps;
    private final ThresholdGroups thresholdGroups;
    /**
     * Serves two roles: it gives the highest warning level used for z-index layering, and it is
     * the fallback value attribute map for entries with no mapId.
     */
    private final ThresholdWarningLevels thresholdWarningLevels;
    private final ConfigFileSelection<ReportImageDescriptor> reportImageFiles;
    private final Locale locale;


    ReportSummary(TaskRunDescriptor taskRunDescriptor, ValueAttributeMaps valueAttirbuteMaps, ThresholdGroups thresholdGroups, ThresholdWarningLevels thresholdWarningLevels
            , TimeSeriesView timeSeriesView, Locale locale, ConfigFileSelection<ReportImageDescriptor> reportImageFiles) {

        this.taskRunDescriptor = taskRunDescriptor;
        this.valueAttirbuteMaps = valueAttirbuteMaps;
        this.thresholdGroups = thresholdGroups;
        this.thresholdWarningLevels = thresholdWarningLevels;
        this.timeSeriesView = timeSeriesView;
        this.reportImageFiles = reportImageFiles;
        this.locale = locale;
    }

    /**
     * Returns the text from the map format followed by every location overlay, in sorted order.
     * Image files are copied to reportSettings' output directory when fileSystem is true;
     * otherwise they are written into zipOutputStream under outputDirPath.
     */
    public String createFromCastor(ReportSummaryInstanceComplexType summaryInstance, String outputDirPath, ReportSummaryFormatComplexType summaryFormat,
                                   ReportSettings reportSettings, boolean fileSystem, ZipOutputStream zipOutputStream,
                                   Map locationIcons, File iconDir, ConfigFileSelection<IconDescriptor> iconFiles,
                                   ConfigFile reportFile, TimeSeriesDisplayOptions tsDisplayOptions)

            throws Exception {
        // Only the first configured time series is read here, to learn the header class, so the
        // summary instance must have at least one time series entry.
        TimeSeriesArrays valueSeries = reportSettings.getTimeSeriesArrays(summaryInstance.getTimeSeries(0).getContent());
        TimeSeriesArrays allTimeSeries = new TimeSeriesArrays(valueSeries.getHeaderClass(), 2048);

        Map headerMapIds = new HashMap();
        List sortedHeaders = new ArrayList();
        List sortedInfos = new ArrayList();

        // Create map of headerId's to mapId's
        initMapping(summaryInstance, reportSettings, allTimeSeries, headerMapIds, sortedHeaders, sortedInfos);

        StringBuilder svgOut = new StringBuilder(50);

        // create the map either by copying a config specified image,
        // or by creating a png
        ReportMapComplexType mapSequence = summaryFormat.getMap();
        final String mapImageName;
        XmlGridPlotAviBuilder xmlGridPlotAviBuilder = null;
        // A configured image sequence means a fixed background image with known corner
        // coordinates; otherwise a plot is rendered and the builder is kept, so it can later
        // convert coordinates to pixels.
        if (mapSequence.getReportMapChoice().getReportImageSequence() != null) {
            if (fileSystem)
                mapImageName = ReportUtils.copyResource(reportImageFiles, mapSequence.getReportMapChoice().getReportImageSequence().getImage().getFile(),
                        reportSettings.getOutputFileDir());
            else
                mapImageName = ReportController.getResourceBytes(reportImageFiles, mapSequence.getReportMapChoice().getReportImageSequence().getImage().getFile(),
                        outputDirPath, zipOutputStream);
        } else {
            final AnimationComplexType xmlMapSequence = mapSequence.getReportMapChoice().getReportPlotSequence().getPlot();
            try {
                // Fits the map extent to every time series that has non-missing data, so all
                // plotted locations fall inside the rendered image.
                GeoMapRectangle geoMapRectangle = ReportTimeSeriesUtils.getMapExtentToShowAllNonMissingTimeSeries(xmlMapSequence, new TimeSeriesInfos((TimeSeriesInfo[]) TimeSeriesInfo.clasz.newArrayFrom(sortedInfos)));
                xmlGridPlotAviBuilder = new XmlGridPlotAviBuilder(this.taskRunDescriptor, reportSettings.getModuleInstanceDescriptor(),
                        reportSettings.getEnsemble(), reportSettings.getTime0(), reportSettings.isDisplayUnitsUsed(), xmlMapSequence, reportSettings.getDataStore(),
                        FastDateFormat.getInstance("yyyy-MM-dd HH:mm", TimeZoneUtils.GMT, locale,null), reportFile,
                        reportSettings.getDataStore().getConfig().getMapLayerResources(), iconFiles, tsDisplayOptions, geoMapRectangle, null, null, this.taskRunDescriptor.getRunTime().getRegionConfig());
                mapImageName = createPng(xmlGridPlotAviBuilder, fileSystem, reportSettings.getTime0(),
                        mapSequence.getReportMapChoice().getReportPlotSequence().getFile(), reportSettings.getOutputFileDir(), outputDirPath, zipOutputStream);

            } catch (Exception e) {
                // Wraps any failure from building or rendering the plot, so callers only see a
                // workflow plugin error.
                throw new WorkflowPluginException(e);
            }
        }
        // The patterns go through ReportUtils.parseControls before use; each MessageFormat's
        // number of format elements later decides how many arguments it receives.
        MessageFormat mapFormat = new MessageFormat(ReportUtils.parseControls(mapSequence.getMapFormat()), locale);
        MessageFormat celLFormat = new MessageFormat(ReportUtils.parseControls(mapSequence.getOverlayFormat()), locale);

        int width, height;
        Object[] arguments;
        // A fixed image takes its size and x0/y0 offset from configuration, while a rendered plot
        // is always placed at 0,0 with the plot's configured size.
        if (mapSequence.getReportMapChoice().getReportImageSequence() != null) {
            width = parseInteger(mapSequence.getReportMapChoice().getReportImageSequence().getImage().getWidth(), reportFile);
            height = parseInteger(mapSequence.getReportMapChoice().getReportImageSequence().getImage().getHeight(), reportFile);
            arguments = getMapFormat(mapFormat, mapImageName, mapSequence.getReportMapChoice().getReportImageSequence().getX0(), mapSequence.getReportMapChoice().getReportImageSequence().getY0(), width, height);
        } else {
            width = parseInteger(mapSequence.getReportMapChoice().getReportPlotSequence().getPlot().getWidth(), reportFile);
            height = parseInteger(mapSequence.getReportMapChoice().getReportPlotSequence().getPlot().getHeight(), reportFile);
            arguments = getMapFormat(mapFormat, mapImageName, 0, 0, width, height);
        }
        svgOut.append(mapFormat.format(arguments));

        // Sorts in ascending severity, so the most severe locations are appended last.
        Collections.sort(sortedInfos, ReportSummary::maxThresholdWarningLevelComparator);
        int maxWarningLevel = this.thresholdWarningLevels.getMaxWarningLevel();

        for (int i = 0, n = sortedInfos.size(); i < n; i++) {
            final TimeSeriesInfo timeSeriesInfo = (TimeSeriesInfo) sortedInfos.get(i);
            final Location location = timeSeriesInfo.getLocation();
            final String mapId = (String) headerMapIds.get(sortedHeaders.get(i));
            final ValueAttributeMap valueAttributeMap;
            // An explicit mapId must exist in the valueAttributeMaps configuration; without one,
            // the threshold warning levels act as the attribute map.
            if (mapId != null) {
                valueAttributeMap = this.valueAttirbuteMaps.getValueAttributeMap(mapId);
                if (valueAttributeMap == null) {
                    throw new WorkflowPluginException("Invalid configuration: valueAttributeMap with id '" + mapId +
                            "' configured in reports configuration file is not defined in valueAttributeMaps configuration file.");
                }
            } else {
                valueAttributeMap = this.thresholdWarningLevels.getAsValueAttributeMap();
            }

            // The severity of the series' highest warning level is the key used to look up
            // description and image; if no attributes match, the overlay gets empty description
            // and file name and no icon.
            int thresholdId = timeSeriesInfo.getMaxWarningLevel().getSeverity();
            ValueAttributeMap.Attributes attributes = valueAttributeMap.getAttributes(thresholdId);
            String description = "";
            String mapIntermediateFileName = "";
            ImageIcon icon = null;
            if (attributes != null) {
                description = attributes.getDescription();
                String image;
                // Above NONE the warning image from the attribute map is shown; at NONE or below
                // the location's own icon is used instead, and getLocationIcon throws if it has
                // none.
                if (thresholdId > ThresholdWarningLevel.NONE.getSeverity())
                    image = attributes.getImage();
                else
                    image = getLocationIcon(location, locationIcons,iconDir, iconFiles);
                // The icon is loaded only to learn its size, for centering below; the copied or
                // zipped file name is what the overlay text refers to.
                icon = getIcon(image, iconFiles);
                if (fileSystem)
                    mapIntermediateFileName = ReportUtils.copyResource(iconFiles, image,reportSettings.getOutputFileDir());
                else
                    mapIntermediateFileName = ReportController.getResourceBytes(iconFiles, image, outputDirPath, zipOutputStream);
            }

            GeoPoint geoPoint = location.getGeoPoint(this.taskRunDescriptor.getTime0());
            double longitude = geoPoint.getLongitude();
            double latitude = geoPoint.getLatitude();
            int x;
            int y;
            // Linear interpolation over the configured bounds, with latitude flipped because pixel
            // y grows downward. Example: left 4, right 6, width 200, longitude 5 gives x = 100 +
            // x0; bottom 50, top 52, height 100, latitude 51.5 gives y = (1 - 0.75) * 100 = 25 +
            // y0.
            if (mapSequence.getReportMapChoice().getReportImageSequence() != null) {
                final double leftLongitude = parseDouble(mapSequence.getReportMapChoice().getReportImageSequence().getLeftLongitude(), reportFile);
                final double rightLongitude = parseDouble(mapSequence.getReportMapChoice().getReportImageSequence().getRightLongitude(), reportFile);
                final double bottomLatitude = parseDouble(mapSequence.getReportMapChoice().getReportImageSequence().getBottomLatitude(), reportFile);
                final double topLatitude = parseDouble(mapSequence.getReportMapChoice().getReportImageSequence().getTopLatitude(), reportFile);
                x = (int) (((longitude - leftLongitude) / (rightLongitude - leftLongitude)) * width) + mapSequence.getReportMapChoice().getReportImageSequence().getX0();
                y = (int) ((1 - (latitude - bottomLatitude) / (topLatitude - bottomLatitude)) * height) + mapSequence.getReportMapChoice().getReportImageSequence().getY0();
            } else {
                // For a rendered plot the builder's own projection maps latitude/longitude to
                // pixels, so it must still exist here.
                if (xmlGridPlotAviBuilder == null)
                    throw new IllegalStateException("Cannot comput x,y for location " + location.getId());
                Point point = xmlGridPlotAviBuilder.getPoint(latitude, longitude);
                x = (int) point.getX();
                y = (int) point.getY();
            }
            // correct x,y for image size
            if (icon != null) {
                x -= 0.5f * icon.getIconWidth();
                y -= 0.5f * icon.getIconHeight();
            }
            Object[] celLArgs = null;
            // Up to five format elements get x, y, image file, description and short name. If
            // either format has exactly six, four more arguments follow: the parent (or own)
            // location's forecastlocation.html link, id, name and description.
            if (celLFormat.getFormats().length <= 5) {
                celLArgs = new Object[]{x, y, mapIntermediateFileName, description, location.getShortName()};
            } else if (mapFormat.getFormats().length == 6 || celLFormat.getFormats().length == 6) {
                String currentParentLocation;
                if (location.getParentLocation() == Location.NONE) {
                    currentParentLocation = location.getId() + "/forecastlocation.html";
                } else {
                    currentParentLocation = location.getParentLocation().getId() + "/forecastlocation.html";
                }
                celLArgs = new Object[]{x, y, mapIntermediateFileName, description, location.getShortName()
                        , currentParentLocation, location.getId(), location.getName(), location.getDescription()};
            }

            String overlayText = celLFormat.format(celLArgs);
            final String xTxt;
            // Text containing '@' is passed through TextAttributeFunction, which resolves it for
            // this location at the task run's time0.
            if (overlayText.contains("@")) { // check if we have dynamic text to resolve
                final RegionConfig regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
                xTxt = new TextAttributeFunction(regionConfig, taskRunDescriptor, overlayText, reportFile, "overlayFormat in summaryFormat with id %1$s in report", summaryFormat.getId()).getText(location, taskRunDescriptor.getTime0());
            } else {
                xTxt = overlayText;
            }

            svgOut.append(adjustZIndex(maxWarningLevel, timeSeriesInfo, xTxt));
        }

        // Disposed only after the loop, since getPoint needs the builder for every location.
        if (xmlGridPlotAviBuilder != null) {
            xmlGridPlotAviBuilder.dispose();
        }
        return svgOut.toString();
    }

    /**
     * Turns a bad width or height into an error reported against the report configuration file,
     * naming the offending value.
     */
    private static int parseInteger(String value, ConfigFile reportFile) throws Exception {
        try {
            return TextUtils.parseInt(value);
        } catch (NumberFormatException e) {
            throw reportFile.error("Value %s specified for width or height is not a integer", value);
        }
    }

    /**
     * Same as parseInteger, for the geographic bounds of a configured map image.
     */
    private static double parseDouble(String value, ConfigFile reportFile) throws Exception {
        try {
            return TextUtils.parseDouble(value);
        } catch (NumberFormatException e) {
            throw reportFile.error("Value %s specified for left/right longitude or bottom/top latitude is not a double", value);
        }
    }

    /**
     * Orders first by forecast warning severity, then by overall warning severity, both ascending.
     */
    private static int maxThresholdWarningLevelComparator(TimeSeriesInfo i1, TimeSeriesInfo i2) {
        int r = Integer.compare(i1.getMaxForecastWarningLevel().getSeverity(), i2.getMaxForecastWarningLevel().getSeverity());
        if (r != 0) return r;
        return Integer.compare(i1.getMaxWarningLevel().getSeverity(), i2.getMaxWarningLevel().getSeverity());
    }

    /**
     * Rewrites the overlay's "Z-index:1" (ignoring case) so more severe locations stack higher.
     * Forecast warnings add maxWarningLevel plus their severity, for example 1 + 4 + 2 = 7;
     * history-only warnings add just their severity, for example 1 + 3 = 4. Locations without any
     * warning keep 1.
     */
    private static String adjustZIndex(int maxWarningLevel, TimeSeriesInfo timeSeriesInfo, String xTxt) {
        int adjustZIndex = 1;
        if (timeSeriesInfo.getMaxWarningLevel().getSeverity() > 0) {
            if (timeSeriesInfo.getMaxForecastWarningLevel().getSeverity() > 0) {
                adjustZIndex += maxWarningLevel + timeSeriesInfo.getMaxForecastWarningLevel().getSeverity();
            } else if (timeSeriesInfo.getMaxHistoryWarningLevel().getSeverity() > 0) {
                adjustZIndex += timeSeriesInfo.getMaxHistoryWarningLevel().getSeverity();
            }
        }

        return TextUtils.replaceAllIgnoreCase(xTxt, "Z-index:1", "Z-index:" + adjustZIndex);
    }

    /**
     * For each summary time series entry, reads its arrays and maps every header to the entry's
     * mapId. A header that appears twice keeps the later mapId. Infos are read with the entry's
     * own threshold groups, so warning levels reflect that selection.
     */
    private void initMapping(ReportSummaryInstanceComplexType summaryInstance, ReportSettings reportSettings, TimeSeriesArrays allTimeSeries, Map headerMapIds, List<FewsTimeSeriesHeader> sortedHeaders, List<TimeSeriesInfo> sortedInfos) throws Exception {

        for (int i = 0; i < summaryInstance.getTimeSeriesCount(); i++) {
            // Read time series arrays
            final String id = summaryInstance.getTimeSeries(i).getContent();
            String mapId = summaryInstance.getTimeSeries(i).getMapId();

            final TimeSeriesArrays timeSeriesArrays = reportSettings.getTimeSeriesArrays(id);
            // Collect all time series
            allTimeSeries.addAll(timeSeriesArrays);

            // Resolves the entry's thresholdGroupId against all configured threshold groups.
            final ThresholdGroupList selectedThresholdGroups = ReportUtils.determineSelectedThresholdGroups(summaryInstance.getTimeSeries(i).getThresholdGroupId(), this.thresholdGroups);

            FewsTimeSeriesHeader[] headers = new FewsTimeSeriesHeader[timeSeriesArrays.size()];
            int n = timeSeriesArrays.size();
            for (int j = 0; j < n; j++) {
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArrays.get(j).getHeader();
                headers[j] = header;
                headerMapIds.put(header, mapId);
                sortedHeaders.add(header);
            }
            try {
                // The view must point at the entry's groups before readInfos runs; it is then set
                // back to the full groups for the next entry.
                this.timeSeriesView.setSelectedThresholdGroups(selectedThresholdGroups);
                TimeSeriesInfos timeSeriesInfos = this.timeSeriesView.readInfos(new FewsTimeSeriesHeaders(headers));
                this.timeSeriesView.setSelectedThresholdGroups(this.thresholdGroups);
                for (int j = 0, s = timeSeriesInfos.size(); j < s; j++) {
                    sortedInfos.add(timeSeriesInfos.get(j));
                }
            } catch (Exception e) {
                throw new WorkflowPluginException("Error reading Time Series Infos from data store " + ExceptionUtils.getMessage(e), e);
            }
        }
    }

    /**
     * Never returns null. A null name, an unknown file or a read failure all give an empty
     * ImageIcon; a missing file is logged unless its name is blank.
     */
    private static ImageIcon getIcon(String icon, ConfigFileSelection<IconDescriptor> iconFiles) {
        if (icon == null) return new ImageIcon("");
        ConfigFile iconFile = iconFiles.get(icon);
        if (iconFile == null) {
            if (!icon.trim().isEmpty()) {
                log.error("ReportSummary.Error: Icon " + icon + " not found");
            }
            return new ImageIcon("");
        }
        try (InputStream is = iconFile.createInputStream()) {
            return new BufferedImageIcon(ImageUtils.read(is, iconFile.getShortUrl()));
        } catch (Exception e) {
            log.error("ReportSummary.Error: Error reading icon {} {}", icon, e);
            return new ImageIcon("");
        }
    }

    /**
     * Looks up the icon configured for the location's id, adds ".gif" when it has no extension and
     * prefixes iconDir. For example, "pump" with iconDir "icons" becomes "icons" + separator +
     * "pump.gif". The result must exist in iconFiles, or a WorkflowPluginException is thrown.
     */
    private static String getLocationIcon(Location location, Map locationIcons, File iconDir, ConfigFileSelection<IconDescriptor> iconFiles) throws Exception {
        String icon = (String) locationIcons.get(location.getId());
        if (icon == null) throw new WorkflowPluginException("No icon specified for location " + location.getId());
        String extension = FileUtils.getFileExt(icon);
        if (extension.isEmpty()) icon += ".gif";
        if (iconDir != null) {
            icon = new File(iconDir.getPath(), icon).getPath();
        }

        if (iconFiles.get(icon) == null)
            throw new WorkflowPluginException("Can not find location icon for " + location.getId() + "\n" + icon);
        return icon;
    }

    /**
     * Renders the plot at time0 and encodes it as PNG, keeping alpha only for ARGB images and
     * using compression level 9. It returns just the file name when writing to disk, but the full
     * outputDirPath-prefixed entry path when writing into the zip.
     */
    private static String createPng(XmlGridPlotAviBuilder builder, boolean fileSystem, long time0, String file, File outputDir, String outputDirPath, ZipOutputStream zipOutputStream) throws IOException {
        BufferedImage snapShot = builder.createSnapshot(time0, false);
        PngEncoder pngEncoder = new PngEncoder(snapShot, snapShot.getType() == BufferedImage.TYPE_INT_ARGB, 0, 9);

        byte[] bytes = pngEncoder.pngEncode();

        if (fileSystem) {
            File outputFile = new File(outputDir, file);
            FileUtils.writeBytes(outputFile, bytes);
            return outputFile.getName();
        } else {
            final String zipPath = outputDirPath + "/" + file;
            ZipUtils.copy(new ByteArrayInputStream(bytes), zipPath, System.currentTimeMillis(), zipOutputStream, new byte[1024]);
            return zipPath;
        }
    }

    /**
     * Five or fewer format elements get x0, y0, width, height and the image name; exactly six also
     * get the "#clickmap" link target; any other count gives null arguments.
     */
    private static Object[] getMapFormat(MessageFormat mapFormat, String mapIntermediateFileName, int x0, int y0, int width, int height) {
        if (mapFormat.getFormats().length <= 5)
            return new Object[]{x0, y0, width, height, mapIntermediateFileName};
        else if (mapFormat.getFormats().length == 6) {
            String currentParentLocation = "#clickmap";
            return new Object[]{x0, y0, width, height, mapIntermediateFileName, currentParentLocation};
        }
        return null;
    }
}
