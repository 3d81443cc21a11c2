package nl.ixvodex.timeseriesparsers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.coverage.PointGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * Reads a SWAN spectral file with 2D spectra (.sp2) into one scalar map series per location. The
 * series has the quantity of the file (e.g. VaDens) as parameter, the file name and the location
 * number as location id ("wave_1" for the first location in wave.sp2), the location as geometry
 * and the frequencies and directions as domain axes; its values run over the directions for each
 * frequency. Lines starting with '$' are comments. Times use time coding option 1
 * (yyyyMMdd.HHmmss) in the default time zone of the handler; LONLAT locations are latitude and
 * longitude, LOCATIONS are x and y in the default geo datum of the handler. A NODATA block is a
 * missing spectrum, ZERO a spectrum of zeros; values equal to the exception value are missing.
 */
public class SwanSpectrumTimeSeriesParser implements TextParser<TimeSeriesContentHandler> {

    private LineReader reader = null;

    @Override
    public void parse(LineReader reader, String virtualFileName, TimeSeriesContentHandler handler) throws Exception {
        this.reader = reader;
        reader.setCommentLinePrefix('$');
        reader.setSkipEmptyLines(true);

        if (!"SWAN".equals(readKeyword())) throw new IOException("Not a SWAN spectral file");
        if (!"TIME".equals(readKeyword()))
            throw new IOException("SWAN spectra without TIME (stationary) not supported");
        int timeCoding = readInt();
        if (timeCoding != 1) throw new IOException("SWAN time coding option " + timeCoding + " not supported, only 1");

        String locationKeyword = readKeyword();
        if (!"LONLAT".equals(locationKeyword) && !"LOCATIONS".equals(locationKeyword))
            throw new IOException("LONLAT or LOCATIONS expected instead of " + locationKeyword);
        int locationCount = readInt();
        GeoDatum geoDatum = handler.getDefaultGeoDatum();
        GeoPoint[] points = new GeoPoint[locationCount];
        for (int i = 0; i < locationCount; i++) {
            String[] xy = readTokens();
            if (xy.length < 2) throw new IOException("Two coordinates expected for location " + (i + 1));
            double x = Double.parseDouble(xy[0]);
            double y = Double.parseDouble(xy[1]);
            points[i] = "LONLAT".equals(locationKeyword) ? geoDatum.createLatLongZ(y, x, 0d) : geoDatum.createXYZ(x, y, 0d);
        }

        String frequencyKeyword = readKeyword();
        if (!"AFREQ".equals(frequencyKeyword) && !"RFREQ".equals(frequencyKeyword))
            throw new IOException("AFREQ or RFREQ expected instead of " + frequencyKeyword);
        float[] frequencies = readFloats(readInt());
        String directionKeyword = readKeyword();
        if (!"NDIR".equals(directionKeyword) && !"CDIR".equals(directionKeyword))
            throw new IOException("Only 2D spectra supported, NDIR or CDIR expected instead of " + directionKeyword);
        float[] directions = readFloats(readInt());

        if (!"QUANT".equals(readKeyword())) throw new IOException("QUANT expected");
        int quantityCount = readInt();
        if (quantityCount != 1) throw new IOException("One quantity expected in a 2D spectrum file, found " + quantityCount);
        String quantity = readKeyword();
        String unit = readKeyword();
        float exceptionValue = readFloats(1)[0];

        String fileName = FileUtils.getNameWithoutExt(new File(virtualFileName));
        for (int i = 0; i < locationCount; i++) {
            DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
            String locationId = fileName + '_' + (i + 1);
            header.setLocationId(locationId);
            header.setParameterId(quantity);
            header.setUnit(unit);
            header.setDomainParameterIds("frequency", "direction");
            header.setDomainUnits("Hz", "degree");
            header.setGeometry(new PointGeometry(points[i], locationId));
            handler.createTimeSeriesHeaderAlias(i, header);
        }
        handler.addMissingValue(exceptionValue);
        handler.setDomainAxesValues(frequencies, directions);

        FastDateFormat dateFormat = FastDateFormat.getInstance("yyyyMMdd.HHmmss", handler.getDefaultTimeZone(), Locale.US, null);
        int valueCount = frequencies.length * directions.length;
        for (String[] dateLine = readTokensOrNull(); dateLine != null; dateLine = readTokensOrNull()) {
            long time = dateFormat.parseToMillis(dateLine[0]);
            for (int i = 0; i < locationCount; i++) {
                float[] values = new float[valueCount];
                String keyword = readKeyword();
                if ("FACTOR".equals(keyword)) {
                    float factor = readFloats(1)[0];
                    float[] counts = readFloats(valueCount);
                    for (int j = 0; j < valueCount; j++) values[j] = factor * counts[j];
                } else if ("NODATA".equals(keyword)) {
                    Arrays.fill(values, Float.NaN);
                } else if (!"ZERO".equals(keyword)) {
                    throw new IOException("FACTOR, ZERO or NODATA expected instead of " + keyword + " at " + reader.getFileAndLineNumber());
                }
                handler.setTimeSeriesHeader(i);
                handler.setTime(time);
                handler.setValues(values);
                handler.applyCurrentFields();
            }
        }
    }

    private String[] readTokensOrNull() throws IOException {
        String line = reader.readLine();
        if (line == null) return null;
        return line.trim().split("\\s+");
    }

    private String[] readTokens() throws IOException {
        String[] tokens = readTokensOrNull();
        if (tokens == null) throw new IOException("Unexpected end of file " + reader.getVirtualFileName());
        return tokens;
    }

    /**
     * The first word of the next line; the rest of the line is description.
     */
    private String readKeyword() throws IOException {
        return readTokens()[0];
    }

    private int readInt() throws IOException {
        String text = readKeyword();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new IOException("Number expected instead of " + text + " at " + reader.getFileAndLineNumber());
        }
    }

    /**
     * Reads count numbers, as many on a line as there are.
     */
    private float[] readFloats(int count) throws IOException {
        float[] res = new float[count];
        ArrayDeque<String> tokens = new ArrayDeque<>();
        for (int i = 0; i < count; i++) {
            if (tokens.isEmpty()) {
                for (String token : readTokens()) tokens.add(token);
            }
            String text = tokens.poll();
            try {
                res[i] = Float.parseFloat(text);
            } catch (NumberFormatException e) {
                throw new IOException("Number expected instead of " + text + " at " + reader.getFileAndLineNumber());
            }
        }
        return res;
    }
}
