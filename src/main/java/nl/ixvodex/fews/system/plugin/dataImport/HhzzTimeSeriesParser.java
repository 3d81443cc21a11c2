/*
 * Parses HHZZ text reports, one observation per line, into rainfall and river height values for
 * the handler. The file name must end with _yyyyMMddHHmmss.HHZZ; its year and month are prefixed
 * to each line's two-digit day and four-digit time, since lines carry nothing more. Each line is
 * matched against one pattern, and its rainfall part (only with period 1) and river height part
 * each become a separate applied value at the same time and location. Reading stops at end of
 * input or at the first empty line, and a line that does not match or holds no usable data ends
 * parsing, although values from earlier lines have already been applied.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HhzzTimeSeriesParser implements TextParser<TimeSeriesContentHandler> {
    private static final Logger log = LogManager.getLogger();

    private static final String DATE_TIME_FORMAT = "yyyyMMddHHmm";

    /**
     * Captures the 8-digit date and 6-digit time before the extension; only the first six date
     * characters, year and month, are used.
     */
    private final Pattern fileNamePattern = Pattern.compile(".*_(?<date>\\d{8})(?<time>\\d{6})\\.HHZZ$");
    /**
     * The station name may contain spaces and extends up to the space before the six-digit id,
     * which splits into a 3-digit district and 3-digit site; the rainfall group must come before
     * the river height group, either may be absent, and the line must end with END.
     */
    private final Pattern dataPattern = Pattern.compile(
            "^HHZZ (?<stationName>.+) (?<rainfallDistrict>\\d{3})(?<siteNumber>\\d{3}) (?<date>\\d{2}) (?<time>\\d{4}) (?<rainfallIndicator>R (?<rainfallAmount>[\\d.]+) (?<rainfallPeriod>\\d+) )?(?<riverHeightIndicator>H (?<riverHeight>[\\d.]+) (?<riverHeightTendency>\\d+) )?END$"
    );

    @Override
    public final void parse(final LineReader reader, final String fileName, final TimeSeriesContentHandler handler) throws Exception {
        Matcher fileNameMatcher = fileNamePattern.matcher(fileName);
        if (!fileNameMatcher.matches()) {
            log.error("Filename: %s does not match the HHZZ file naming format: <id>_yyyyMMddHHmmss.HHZZ", fileName);
            return;
        }

        String fileDate = fileNameMatcher.group("date");
        // An empty line is treated like end of input, so lines after it are never read.
        for (String data = reader.readLine(); data != null && !data.isEmpty(); data = reader.readLine()) {
            Matcher dataMatcher = dataPattern.matcher(data);
            if (!dataMatcher.matches()) {
                log.error(
                        "Data: %s from: %s does not match one of the HHZZ data formats:%n" +
                                "HHZZ <stationName> <stationId> <dateOfObservation> <timeOfObservation> <rainfallObservation> <riverHeightObservation> END%n" +
                                "HHZZ <stationName> <stationId> <dateOfObservation> <timeOfObservation> <rainfallObservation> END%n" +
                                "HHZZ <stationName> <stationId> <dateOfObservation> <timeOfObservation> <riverHeightObservation> END%n" +
                                "(Observation formats are: R x.x 1 or H x.x x for rainfall and river respectively)",
                        data,
                        fileName
                );
                return;
            }

            String rainfallDistrict = dataMatcher.group("rainfallDistrict");
            String siteNumber = dataMatcher.group("siteNumber");
            String time = dataMatcher.group("time");
            String date = dataMatcher.group("date");

            // Only rainfall with period "1" or a river height makes a line usable; a line with
            // neither logs a warning and ends parsing of the whole file.
            if ((dataMatcher.group("rainfallIndicator") == null || !dataMatcher.group("rainfallPeriod").equals("1")) && dataMatcher.group("riverHeightIndicator") == null) {
                log.warn("File: %s contains no river height or 24-hour rainfall period data", fileName);
                return;
            }

            // monthYear is yyyyMM, so monthYear + day + HHmm gives twelve characters, for example
            // yyyyMM + "15" + "0930", matching the yyyyMMddHHmm pattern.
            parseRainfallEvent(handler, time, fileDate.substring(0, 6), date, dataMatcher, rainfallDistrict, siteNumber);
            parseRiverHeightEvent(handler, time, fileDate.substring(0, 6), date, dataMatcher, rainfallDistrict, siteNumber);
        }
    }

    private static void parseRainfallEvent(
            final TimeSeriesContentHandler handler,
            final String time,
            final String monthYear,
            final String date,
            final Matcher dataMatcher,
            final String rainfallDistrict,
            final String siteNumber
    ) {
        // Repeats the usability test so a line carrying only a river height, or rainfall with
        // another period, adds no rainfall value.
        if (dataMatcher.group("rainfallIndicator") == null || !dataMatcher.group("rainfallPeriod").equals("1")) {
            return;
        }
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        // Both events use the six-digit district plus site number as location id, so rainfall and
        // river height of one station share a location.
        header.setLocationId(rainfallDistrict + siteNumber);
        header.setLocationName(dataMatcher.group("stationName"));
        header.setParameterType(ParameterType.INSTANTANEOUS);
        header.setParameterId("R");
        header.setParameterName("Rainfall");
        header.setUnit("mm");

        handler.setTime(handler.getDefaultTimeZone(), DATE_TIME_FORMAT, monthYear + date + time);
        handler.setFlag(Flag.ORIGINAL_RELIABLE);
        // The amount text is handed over as a string with '.' as its decimal separator.
        handler.setValue('.', dataMatcher.group("rainfallAmount"));
        handler.setTimeSeriesHeader(header);
        handler.applyCurrentFields();
    }

    private static void parseRiverHeightEvent(
            final TimeSeriesContentHandler handler,
            final String time,
            final String monthYear,
            final String date,
            final Matcher dataMatcher,
            final String rainfallDistrict,
            final String siteNumber
    ) {
        if (dataMatcher.group("riverHeightIndicator") == null) {
            return;
        }

        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setLocationId(rainfallDistrict + siteNumber);
        header.setLocationName(dataMatcher.group("stationName"));
        header.setParameterType(ParameterType.INSTANTANEOUS);
        header.setParameterId("H");
        header.setParameterName("River Height");
        header.setUnit("m");
        // The river height tendency digits become the header's only qualifier id.
        header.setQualifierIds(new String[] {dataMatcher.group("riverHeightTendency")});

        handler.setTime(handler.getDefaultTimeZone(), DATE_TIME_FORMAT, monthYear + date + time);
        handler.setFlag(Flag.ORIGINAL_RELIABLE);
        handler.setValue('.', dataMatcher.group("riverHeight"));
        handler.setTimeSeriesHeader(header);
        handler.applyCurrentFields();
    }
}
