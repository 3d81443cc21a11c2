/*
 * Shared static helpers for report generation. They build HTML table markup, including a
 * scrollable layout that splits the header from the body. They also copy configured resources to
 * the output directory, add streams to zip archives, and turn escapes and comparison tokens in
 * configured text into real characters. Further helpers resolve datum, threshold-group and
 * date-format settings. Finally they check that the single-table-per-crossing-date option is only
 * used in a report that holds nothing else.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.castor.ReportComplexType;
import nl.ixvodex.fews.castor.ReportDateFormatComplexType;
import nl.ixvodex.fews.castor.RowPerLocationHtmlTableComplexType;
import nl.ixvodex.fews.castor.RowPerLocationHtmlTableInstanceComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.UnmodifiableThresholdGroupList;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.FewsCalendar;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public final class ReportUtils {

    private static final Logger log = LogManager.getLogger();

    /**
     * HTML fragments shared by the table writers; the ones ending in OPEN leave the tag unclosed
     * so attributes can be appended before HTML_TAG_CLOSING.
     */
    public static final String TABLE_START_OPEN = "<table";
    public static final String TABLE_END = "</table>\n";
    public static final String ROW_START = "<tr>";
    public static final String ROW_END = "</tr>\n";
    public static final String HEADER_CELL_START = "<th>";
    public static final String HEADER_CELL_START_OPEN = "<th";
    public static final String HEADER_CELL_END = "</th>";
    public static final String DATA_CELL_START = "<td>";
    public static final String DATA_CELL_START_OPEN = "<td";
    public static final String DATA_CELL_END = "</td>";
    public static final String DIV_START_OPEN = "<div";
    public static final String DIV_END = "</div>\n";
    public static final char HTML_TAG_CLOSING = '>';

    public static final String LOCATIONID_TAG = "%LOCATIONID%";

    private ReportUtils() {
    }

    /**
     * Lock shared by all callers of copyResource, so within this JVM only one resource is written
     * to disk at a time.
     */
    private static final Object copyLock = new Object();

    /**
     * A null or blank resourceId copies nothing and returns "". Otherwise the resource is written
     * to targetDir under its own name and that name is returned for linking. An unknown id or any
     * copy failure becomes a WorkflowPluginException.
     */
    public static String copyResource(ConfigFileSelection<?> configFileSelection, String resourceId, File targetDir) throws WorkflowPluginException {
        if (resourceId != null && !resourceId.trim().isEmpty()) {

            ConfigFile resource = configFileSelection.get(resourceId);
            if (resource == null)
                throw new WorkflowPluginException("File resource not found: " + resourceId);
            File destFile = new File(targetDir, resource.getName());
            synchronized (copyLock) {
                try (InputStream inputStream = resource.createInputStream()) {
                    nl.ixvodex.util.FileUtils.writeBytes(destFile, inputStream);
                } catch (Exception e) {
                    throw new WorkflowPluginException("Can not copy resource " + resourceId + " " + ExceptionUtils.getMessage(e), e);
                }
            }
            return resource.getName();
        }
        return "";
    }

    public static String parseControls(String text) {
        // Text without a backslash is returned unchanged and skips the four regex passes.
        if (text.indexOf('\\') == -1) return text;
        // Turns the two-character escapes backslash-n and backslash-t into a real newline and tab.
        // The second and fourth passes restore a doubled backslash: for the three characters
        // backslash, backslash, n, the first pass makes backslash plus newline, and the second
        // turns that back into the literal backslash-n.
        return text.replaceAll("\\\\n", "\n").replaceAll("\\\\\n", "\\\\n").replaceAll("\\\\t", "\t").replaceAll("\\\\\t", "\\\\t");
    }

    /**
     * Returns a vertical offset only for a FewsTimeSeriesHeader whose parameter group has a datum.
     * It uses the z of the location's geo point for time Long.MAX_VALUE, so the latest definition
     * applies, with NaN becoming 0; every other case gives 0.
     */
    public static float getGeoPointHeight(Object timeSeriesHeader) {
        if ((timeSeriesHeader instanceof FewsTimeSeriesHeader)) {
            FewsTimeSeriesHeader h = (FewsTimeSeriesHeader) timeSeriesHeader;
            if (h.getTimeSeriesSet().getParameter().getGroup().hasDatum()) {
                double z = h.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
                return Double.isNaN(z) ? 0 : (float) z;
            }
        }
        return 0;
    }

    /**
     * Chart variables are put after the normal variables, so for a shared id the chart setting
     * wins. The default is true, meaning values stay in the local datum, and only a variable with
     * convertDatum set can change it: convertDatum true gives false.
     */
    public static boolean isInLocalDatum(final String parameterId, final VariableComplexType[] variables, final VariableComplexType[] chartVariables) {
        Map<String, VariableComplexType> parameterCastorMap = new HashMap<>();
        if (variables != null)
            for (int i = 0; i < variables.length; i++) {
                parameterCastorMap.put(variables[i].getVariableId(), variables[i]);
            }
        if (chartVariables != null)
            for (int i = 0; i < chartVariables.length; i++) {
                parameterCastorMap.put(chartVariables[i].getVariableId(), chartVariables[i]);
            }

        boolean isInVdatum = true;
        VariableComplexType var = parameterCastorMap.get(parameterId);
        if (var != null && var.hasConvertDatum()) {
            isInVdatum = !var.getConvertDatum();
        }
        return isInVdatum;
    }

    public static ThresholdGroupList determineSelectedThresholdGroups(String thresholdGroupId, ThresholdGroups thresholdGroups) throws WorkflowPluginException {
        // thresholdGroupId == null means use all thresholdGroups defined in thresholds.xml, otherwise display only specified thresholdGroup.
        if (thresholdGroups == null) throw new IllegalArgumentException("thresholdGroups is null.");
        // A given id narrows the result to an unmodifiable one-element list, and an id missing
        // from the thresholds configuration is treated as a configuration error.
        if (thresholdGroupId != null) {
            ThresholdGroup threshGrp = thresholdGroups.get(thresholdGroupId);
            if (threshGrp == null) {
                throw new WorkflowPluginException("Invalid configuration: thresholdGroup with id '" + thresholdGroupId + "' configured in " +
                        "reports configuration file is not defined in thresholds configuration file.");
            }
            return new UnmodifiableThresholdGroupList(threshGrp);


        }
        return thresholdGroups;
    }

    /**
     * Locale and time zone in the configuration override the defaults. A FewsCalendar in the same
     * zone and locale is set on the format so that it formats with that calendar.
     */
    public static FastDateFormat createDateFormat(final ReportDateFormatComplexType castor, final TimeZone defaultTimeZone, final Locale defaultLocale) throws Exception {
        if (castor == null) throw new IllegalArgumentException("castor == null");
        if (defaultTimeZone == null) throw new IllegalArgumentException("defaultTimeZone == null");

        final Locale locale = castor.getLocale() == null ? defaultLocale : CastorUtils.createLocale(castor.getLocale());
        final TimeZone timeZone = castor.getTimeZone() == null ? defaultTimeZone : CastorUtils.createTimeZoneFromCastor(castor.getTimeZone(), defaultTimeZone, nl.ixvodex.util.ConfigFile.NONE);
        final FastDateFormat fastDateFormat = FastDateFormat.getInstance(castor.getPattern(), timeZone, locale, null);
        fastDateFormat.setCalendar(new FewsCalendar(timeZone, locale));
        return fastDateFormat;
    }

    /**
     * The id is written without quotes, so "t1" gives <table id=t1>; callers must pass ids that
     * need no quoting.
     */
    public static StringBuffer writeTableStartTag(final String id) {
        final StringBuffer tableStart = new StringBuffer(64);
        tableStart.append(TABLE_START_OPEN).append(" id=").append(id).append(HTML_TAG_CLOSING);
        return tableStart;
    }

    /**
     * When scrollable, the content (the header rows) is closed off in its own table, and a second
     * table with the same id opens inside a div named id plus "_scrollable". For "t1" this gives
     * <table id=t1>HEADER</table>, then <div id=t1_scrollable>, then <table id=t1>.
     */
    public static StringBuffer writeTableStart(final String id, final StringBuffer content, boolean scrollable) {
        final StringBuffer start = new StringBuffer(64);
        start.append(writeTableStartTag(id));
        start.append(content);
        if (scrollable) {
            start.append(splitTable(id));
        }
        return start;
    }

    public static StringBuffer writeTableStart(final String id, final String content, boolean scrollable) {
        return writeTableStart(id, new StringBuffer(content), scrollable);
    }

    public static StringBuffer splitTable(final String id){
        final StringBuffer content = new StringBuffer(64);
        content.append(TABLE_END);
        content.append(DIV_START_OPEN).append(" id=").append(id).append("_scrollable").append(HTML_TAG_CLOSING).append('\n');
        content.append(writeTableStartTag(id));
        return content;
    }

    /**
     * The scrollable flag must match the one given to writeTableStart, since only then is the div
     * opened by splitTable closed here.
     */
    public static StringBuffer writeTableEnd(boolean scrollable) {
        final StringBuffer end = new StringBuffer(64);
        end.append(TABLE_END);
        if(scrollable) {
            end.append(DIV_END);
        }
        return end;
    }

    /**
     * A null componentName gives a plain "<td>"; otherwise the class is the prefix and component
     * name joined, so "col_" and "value" give <td class=col_value>.
     */
    public static String getColumnStart(String cssColumnPrefix, String componentName) {
        if (componentName == null) return DATA_CELL_START;
        StringBuilder s = new StringBuilder(DATA_CELL_START_OPEN);
        s.append(" class=");
        s.append(cssColumnPrefix);
        s.append(componentName);
        s.append(HTML_TAG_CLOSING);
        return s.toString();
    }

    /**
     * Lets configured conditions use dot-delimited tokens instead of raw comparison characters, so
     * "x.lt.5.and.y.ge.2" becomes "x<5.and.y>=2"; only these six tokens are replaced.
     */
    public static String replaceComparisonSymbols(String input) {
        return TextUtils.replaceAll(TextUtils.replaceAll(TextUtils.replaceAll(TextUtils.replaceAll(TextUtils.replaceAll(TextUtils.replaceAll(input, ".lt.", "<"), ".gt.", ">"), ".ne.", "!="), ".eq.", "="), ".ge.", ">="), ".le.", "<=");
    }

    /**
     * The extension check ignores case, so "PNG" matches, but only these four exact extensions
     * count; "jpeg", for instance, gives false.
     */
    public static boolean isBitMap(File in) {
        String ext = FileUtils.getFileExt(in);
        if (ext.equalsIgnoreCase("gif")) return true;
        if (ext.equalsIgnoreCase("jpg")) return true;
        if (ext.equalsIgnoreCase("png")) return true;
        if (ext.equalsIgnoreCase("bmp")) return true;
        return false;
    }

    public static void addStreamToZip(InputStream in, String entryName, ZipOutputStream zout) throws IOException {
        // One leading slash is removed so the entry name is relative inside the archive, as zip
        // entry names are expected to be.
        if (entryName.startsWith("/")) {
            entryName = entryName.substring(1);
        }

        // create the output entry
        ZipEntry outEntry = new ZipEntry(entryName);
        try {
            zout.putNextEntry(outEntry);
        } catch (ZipException e) {
            // A ZipException from putNextEntry is treated as a duplicate name. The entry is skipped,
            // and the zip stays usable for later entries. Other I/O errors reach the caller.
            if (log.isDebugEnabled()) log.debug("duplicate entry " + entryName + ", is not included in zip file");
            return;
        }

        // open the input stream and add it to the zipped output
        try (BufferedInputStream inStream = new BufferedInputStream(in)) {
            final byte[] data = new byte[2048];
            int count;
            while ((count = inStream.read(data, 0, 2048)) != -1) {
                zout.write(data, 0, count);
            }
        }
    }

    /**
     * Returns false when no table group enables writeSingleTable, so such reports are not checked
     * further. Otherwise the report must go to the local file system and contain nothing but
     * row-per-location HTML tables, or a ValidationException is thrown.
     */
    public static boolean validateWriteTablePerCrossingDateConfig(
            ReportComplexType castor,
            Map<String, RowPerLocationHtmlTableComplexType> rowPerLocationHtmlTableFormatsMap,
            boolean sendToLocalFileSystem) throws Exception {
        if (!hasWriteTablePerCrossingDate(castor, rowPerLocationHtmlTableFormatsMap)) {
            return false;
        }
        if (!sendToLocalFileSystem)
        {
            throw new ValidationException("Option writeTablePerCrossingDate is only supported if sendToLocalFileSystem = true");
        }
        // check that there are no other components
        if (castor.getRowPerLocationHtmlTableGroupCount() > 1 ||
                castor.getChartCount() > 0 ||
                castor.getRatingCurveChartCount() > 0 ||
                castor.getAviCount() > 0 ||
                castor.getSchematicStatusDisplayPanelAviCount() > 0 ||
                castor.getSchematicStatusDisplayPanelAnimatedGifCount() > 0 ||
                castor.getSchematicStatusDisplayPanelSnapshotsPngCount() > 0 ||
                castor.getSchematicStatusDisplayPanelSnapshotsSvgCount() > 0 ||
                castor.getAnimatedGifCount() > 0 ||
                castor.getSpatialPlotSnapshotsCount() > 0 ||
                castor.getTableCount() > 0 ||
                castor.getHtmlTableCount() > 0 ||
                castor.getRatingCurveTableCount() > 0 ||
                castor.getRowPerLocationCsvTableGroupCount() > 0 ||
                castor.getThresholdsCrossingsTableCount() > 0 ||
                castor.getThresholdCrossingCountsTableCount() > 0 ||
                castor.getFlagCountsTableCount() > 0 ||
                castor.getFlagSourceCountsTableCount() > 0 ||
                castor.getModifierSummariesTableCount() > 0 ||
                castor.getForecastPerformanceTableCount() > 0 ||
                castor.getForecastStatisticsTableCount() > 0 ||
                castor.getEnsembleThresholdsTableCount() > 0  ||
                castor.getMaximumStatusTableCount() > 0  ||
                castor.getMergedPrecipitationTableCount() > 0 ||
                castor.getSummaryCount() > 0 ||
				castor.getStatusCount() > 0 ||
				castor.getSystemStatusTableCount() > 0 ||
				castor.getStatusShapeFileCount() > 0) {
            // A true result from hasWriteTablePerCrossingDate means at least one group exists, so
            // the "> 1" test on the group count together with the zero counts amounts to exactly
            // one table instance.
            throw new ValidationException("Option writeTablePerCrossingDate is only allowed when the report has exactly one rowPerLocationHtmlTableInstance");
        } else {
            return true;
        }
    }

    /**
     * Looks up each group's table instance format by its formatId and reports whether any has
     * writeSingleTable present and enabled; groups without an instance are skipped.
     */
    private static boolean hasWriteTablePerCrossingDate(ReportComplexType castor, Map<String, RowPerLocationHtmlTableComplexType> rowPerLocationHtmlTableFormatsMap) {
        for (int i = 0; i < castor.getRowPerLocationHtmlTableGroupCount(); i++) {
            RowPerLocationHtmlTableInstanceComplexType rowPerLocationHtmlTableInstance = castor.getRowPerLocationHtmlTableGroup(i).getRowPerLocationHtmlTableInstance();
            if (rowPerLocationHtmlTableInstance != null) {
                RowPerLocationHtmlTableComplexType rowPerLocationHtmlTable = rowPerLocationHtmlTableFormatsMap.get(rowPerLocationHtmlTableInstance.getFormatId());
                if (rowPerLocationHtmlTable.getWriteSingleTable() != null && rowPerLocationHtmlTable.getWriteSingleTable().getEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }
}
