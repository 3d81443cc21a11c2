package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.IOException;

import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

/**
 * The MAM file format of export type "mam" is not implemented, so this
 * serializer refuses every export instead of guessing a layout.
 */
public class MamTimeSeriesSerializer implements TextSerializer<TimeSeriesContent> {

    @Override
    public void serialize(TimeSeriesContent content, LineWriter writer, String virtualFileName) throws IOException {
        throw new IOException("MamTimeSeriesSerializer: file format not available in this build");
    }
}
