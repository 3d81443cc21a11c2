package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;

import nl.ixvodex.util.io.FileSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;

/**
 * The NetCDF MAP D-PHASE layout of export types containing "netcdf" and "mapdphase" is
 * not implemented, so this serializer refuses every export instead of guessing
 * one. It keeps the metadata attributes the export configures.
 */
public class NetcdfMapDPhaseSerializer implements FileSerializer<TimeSeriesContent> {

    private LinkedHashMap<String, String> metadata = null;

    public void setMetadata(LinkedHashMap<String, String> metadata) {
        this.metadata = metadata;
    }

    @Override
    public void serialize(TimeSeriesContent content, File file) throws IOException {
        throw new IOException("NetcdfMapDPhaseSerializer: file format not available in this build");
    }
}
