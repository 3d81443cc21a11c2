/*
 * Writes a grid coverage at a single time through NetcdfTimeSeriesSerializer with the format name
 * NETCDF-CF_GRID_MATROOS. It then reads the file back with the NetCDF library to check that the
 * global source attribute names that format. The content handler collects header, time, geometry
 * and two coverage values, and applyCurrentFields is called once all are set, before the arrays
 * are taken from it.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import nl.ixvodex.util.coverage.RegularGridGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContent;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ucar.nc2.NetcdfFile;

class NetcdfTimeSeriesSerializerTest {
    @TempDir
    Path dir;

    @Test
    void matroosGridExportNamesItsOwnType() throws Exception {
        SimpleTimeSeriesContentHandler handler = new SimpleTimeSeriesContentHandler();
        handler.setTimeSeriesType(TimeSeriesArray.Type.COVERAGE);
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setParameterId("H");
        header.setLocationId("grid");
        header.setUnit("m");
        handler.setNewTimeSeriesHeader(header);
        handler.setTime(1262304000000L);
        handler.setGeometry(RegularGridGeometry.create(GeoDatum.RIJKS_DRIEHOEKSTELSEL, GeoDatum.RIJKS_DRIEHOEKSTELSEL.createXYZ(100500, 400500, 0), 1000, 1000, 1, 2));
        handler.setCoverageValues(new float[]{1f, 2f});
        // Called after every field above is set; getTimeSeriesArrays below reads what this call
        // applied.
        handler.applyCurrentFields();
        File file = dir.resolve("grid.nc").toFile();

        new NetcdfTimeSeriesSerializer("NETCDF-CF_GRID_MATROOS").serialize(new SimpleTimeSeriesContent(handler.getTimeSeriesArrays()), file);

        // try-with-resources closes the file before the temporary directory is removed.
        try (NetcdfFile read = NetcdfFile.open(file.getPath())) {
            // The expected source text embeds the exact name passed to the constructor, so another
            // format name gives another attribute.
            assertEquals("export NETCDF-CF_GRID_MATROOS from FEWS", read.findGlobalAttribute("source").getStringValue());
        }
    }
}
