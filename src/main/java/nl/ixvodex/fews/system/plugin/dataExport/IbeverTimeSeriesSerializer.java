/*
 * Writes all series as semicolon-separated rows under one fixed 13-column header line, with one
 * row for each content time that has an available time. Columns come from the series header
 * (location name and id parts, unit, parameter, qualifiers, first geometry point) and from the
 * current value and its detection-range flag.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class IbeverTimeSeriesSerializer implements TextSerializer<TimeSeriesContent>
{
    private static final String[] HEADER_LINE = new String[]{
        "mpn_mpnomsch",
        "mpn_mpnident",
        "mwa_mwadtmb",
        "mwa_mwatijdb",
        "mwa_mwawrden",
        "mep_domgwcod",
        "mrsinovs_domafkrt",
        "mps_domgwcod",
        "hoe_domgwcod",
        "mco_domgwcod",
        "wtt_cod",
        "mpn_mrfxcoor",
        "mpn_mrfycoor",
    };

    @Override
    public void serialize(TimeSeriesContent content, LineWriter writer, String virtualFileName) throws Exception
    {
        writer.writeLine(HEADER_LINE, ';');
        // Reused for every row; all 13 fields are overwritten each time.
        String[] line = new String[13];
        int n = content.getTimeSeriesCount();
        for (int i = 0; i < n; i++)
        {
            content.setTimeSeriesIndex(i);
            TimeSeriesHeader header = content.getTimeSeriesHeader();
            int m = content.getContentTimeCount();
            for (int j = 0; j < m; j++)
            {
                content.setContentTimeIndex(j);
                // Indices without an available time produce no row.
                if (!content.isTimeAvailable())
                    continue;
                // The location id is split on ';': part 0 fills column 1 and part 1, when present,
                // fills column 10, e.g. "A12;OW" gives "A12" and "OW"; without ';' column 10 is
                // empty.
                String[] locationIdParts = TextUtils.split(header.getLocationId(), ';');
                line[0] = header.getLocationName();
                line[1] = locationIdParts[0];
                // Date and time go in separate columns, both in the content's default zone.
                line[2] = content.getTime(content.getDefaultTimeZone(), "yyyy-MM-dd");
                line[3] = content.getTime(content.getDefaultTimeZone(), "HH:mm:ss");
                line[4] = content.getValue('.');
                line[5] = header.getUnit();
                line[6] = setOutOfDetectionRangeFlag(content.getOutOfDetectionRangeFlag());
                line[7] = header.getParameterId();
                // Defaults to "NVT" with no qualifiers and to "10" with fewer than two.
                line[8] = header.getQualifierCount() == 0 ? "NVT" : header.getQualifierId(0);
                line[9] = header.getQualifierCount() > 1 ? header.getQualifierId(1) : "10";
                line[10] = locationIdParts.length > 1 ? locationIdParts[1] : "";
                // Coordinates are taken from the first point of the header geometry.
                line[11] = Double.toString(header.getGeometry().getX(0));
                line[12] = Double.toString(header.getGeometry().getY(0));

                writer.writeLine(line, ';');
            }
        }
    }

    /**
     * Below range gives "<", above gives ">", and anything else, including null, gives "".
     */
    private static String setOutOfDetectionRangeFlag(OutOfDetectionRangeFlag flag)
    {
        if (flag == OutOfDetectionRangeFlag.BELOW_DETECTION_RANGE)
            return "<";
        if (flag == OutOfDetectionRangeFlag.ABOVE_DETECTION_RANGE)
            return ">";
        return "";
    }
}
