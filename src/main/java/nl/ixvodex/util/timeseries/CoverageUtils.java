package nl.ixvodex.util.timeseries;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.io.Parser;
import nl.ixvodex.util.io.Serializer;

/**
 * Reads and writes single grids (and other coverages) with the time series parsers and
 * serializers of grid file formats.
 */
public final class CoverageUtils {

    private CoverageUtils() {
    }

    /**
     * The first coverage in file; coordinates without a datum of their own are in geoDatum.
     */
    public static Coverage read(File file, Parser<TimeSeriesContentHandler> parser, GeoDatum geoDatum) throws IOException {
        SimpleTimeSeriesContentHandler handler = createHandler(geoDatum);
        FileUtils.parse(file, parser, handler);
        return getFirstCoverage(handler, file.getPath());
    }

    public static Coverage read(InputStream inputStream, String virtualFileName, Parser<TimeSeriesContentHandler> parser, GeoDatum geoDatum) throws IOException {
        SimpleTimeSeriesContentHandler handler = createHandler(geoDatum);
        IOUtils.parse(inputStream, virtualFileName, parser, handler);
        return getFirstCoverage(handler, virtualFileName);
    }

    private static SimpleTimeSeriesContentHandler createHandler(final GeoDatum geoDatum) {
        return new SimpleTimeSeriesContentHandler(TimeSeriesArray.Type.COVERAGE, IrregularTimeStep.INSTANCE, Flag.Bytes.ORIGINAL_RELIABLE, nl.ixvodex.util.DateUtils.GMT, Period.ANY_TIME) {
            @Override
            public GeoDatum getDefaultGeoDatum() {
                return geoDatum;
            }
        };
    }

    private static Coverage getFirstCoverage(SimpleTimeSeriesContentHandler handler, String virtualFileName) throws IOException {
        TimeSeriesArrays arrays = handler.getTimeSeriesArrays();
        for (int i = 0; i < arrays.size(); i++) {
            TimeSeriesArray array = arrays.get(i);
            for (int j = 0; j < array.size(); j++) {
                if (!array.isMissingValue(j)) return array.getCoverage(j);
            }
        }
        throw new IOException("No grid in " + virtualFileName);
    }

    /**
     * Writes the coverage as the only value of a series to file; missing cells are written as
     * missingValue.
     */
    public static void write(File file, Coverage coverage, Serializer<TimeSeriesContent> serializer, float missingValue) throws IOException {
        TimeSeriesArray<TextHeader> array = new TimeSeriesArray<>(TimeSeriesArray.Type.COVERAGE, new TextHeader(file.getName()), IrregularTimeStep.INSTANCE, 1);
        // A grid file holds no time, so the coverage stands at time 0.
        array.putValue(0L, coverage);
        SimpleTimeSeriesContent content = new SimpleTimeSeriesContent(new TimeSeriesArrays<>(array));
        content.setDefaultMissingValue(missingValue);
        FileUtils.write(file, content, serializer);
    }
}
