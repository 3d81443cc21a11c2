package nl.ixvodex.fews.pi;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.io.FileSerializer;
import nl.ixvodex.util.timeseries.AsciiGridWriter;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * Writes grid time series as a PI map stacks file with the grid files beside it, one mapStack per
 * series. The grids of a series are named after its location, or after the name set for that
 * location, followed by the 4-digit number of the time from 0: depth0000.asc, depth0001.asc, ...
 * A name already used by an earlier series gets a suffix _1, _2, ... before the number.
 * Missing cells get the missing value of the content.
 */
public class PiMapStackSerializer implements FileSerializer<TimeSeriesContent> {
    private final PiGridFileType gridFileType;
    private Map<String, String> locationGridFileNames = Collections.emptyMap();

    /**
     * Only ASCII grids are written.
     */
    public PiMapStackSerializer(PiGridFileType gridFileType) {
        if (gridFileType != PiGridFileType.ASCII)
            throw new IllegalArgumentException("Grid file type not supported: " + gridFileType);
        this.gridFileType = gridFileType;
    }

    /**
     * Bits per value of binary grid files. Only ASCII grids are written, whose values are text, so
     * it does not change the output.
     */
    private int nrOfBits = 32;
    /**
     * Decimals the written values are rounded to; -1 (default) writes them unrounded.
     */
    private int nrOfDecimals = -1;

    public void setNrOfBits(int nrOfBits) {
        this.nrOfBits = nrOfBits;
    }

    public void setNrOfDecimals(int nrOfDecimals) {
        this.nrOfDecimals = nrOfDecimals;
    }

    /**
     * The grid file name (without number and extension) per location id.
     */
    public void setLocationGridFileNames(Map<String, String> locationGridFileNames) {
        this.locationGridFileNames = new HashMap<>(locationGridFileNames);
    }

    @Override
    public void serialize(TimeSeriesContent content, File file) throws Exception {
        File dir = file.getAbsoluteFile().getParentFile();
        float missingValue = content.getDefaultMissingValue();
        PiMapStackWriter writer = new PiMapStackWriter(file);
        try {
            writer.setTimeZone(content.getDefaultTimeZone());
            Set<String> usedNames = new HashSet<>();
            for (int i = 0, n = content.getTimeSeriesCount(); i < n; i++) {
                content.setTimeSeriesIndex(i);
                TimeSeriesHeader header = content.getTimeSeriesHeader();
                String name = locationGridFileNames.getOrDefault(header.getLocationId(), header.getLocationId());
                String baseName = name;
                for (int k = 1; !usedNames.add(name); k++) name = baseName + "_" + k;
                long[] times = new long[content.getContentTimeCount()];
                int count = 0;
                for (int j = 0; j < times.length; j++) {
                    content.setContentTimeIndex(j);
                    if (!content.isTimeAvailable()) continue;
                    Geometry geometry = content.getGeometry();
                    if (count == 0) writer.setGeoDatum(geometry.getGeoDatum());
                    float[] values = new float[geometry.getCellCount()];
                    content.readCoverageValues(values);
                    if (nrOfDecimals >= 0) {
                        double factor = Math.pow(10, nrOfDecimals);
                        for (int k = 0; k < values.length; k++) {
                            if (!Float.isNaN(values[k]) && values[k] != missingValue) values[k] = (float) (Math.round(values[k] * factor) / factor);
                        }
                    }
                    AsciiGridWriter gridWriter = new AsciiGridWriter(new File(dir, name + String.format("%04d", count) + ".asc"));
                    try {
                        if (!Float.isNaN(missingValue)) gridWriter.setNoDataValue(missingValue);
                        gridWriter.writeGrid(new Coverage(geometry, values));
                    } finally {
                        gridWriter.close();
                    }
                    times[count++] = content.getTime();
                }
                if (count == 0) continue;
                writer.addMap(name + "????.asc", gridFileType, header, null, Arrays.copyOf(times, count));
            }
        } finally {
            writer.close();
        }
    }
}
