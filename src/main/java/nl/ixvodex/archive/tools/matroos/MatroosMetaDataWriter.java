/*
 * Builds the external forecast metadata for one folder of NetCDF files and marshals it to
 * metaData.xml. write reads each file, in the order given, through read. read opens the dataset,
 * takes its period from the first one-dimensional time axis, and collects the numeric
 * time-dependent variables that are not coordinates as parameters. Each file becomes one netcdf
 * entry. Statistics elements are dropped unless the constructor asked for them, and a failed
 * marshal deletes the partial output before rethrowing as an IOException.
 */
package nl.ixvodex.archive.tools.matroos;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.netcdf.Header;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContent;
import nl.ixvodex.archive.util.metadata.netcdf.TimeSeriesStatistics;
import nl.ixvodex.archive.util.runinfo.ArchiveSchemaLocations;
import nl.ixvodex.fews.castor.archive.ExternalForecastMetaDataComplexType;
import nl.ixvodex.fews.castor.archive.ExternalForecastNetcdfComplexType;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.castor.archive.types.MetaDataVersionType;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.util.Properties;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

import ucar.nc2.Variable;
import ucar.nc2.constants.AxisType;
import ucar.nc2.dataset.CoordinateAxis;
import ucar.nc2.dataset.CoordinateAxis1DTime;
import ucar.nc2.dataset.NetcdfDataset;
import ucar.nc2.time.CalendarDate;

/**
 * Writes the archive metadata (externalForecastMetaData.xsd) of a folder of Matroos NetCDF files:
 * one entry per file with its period (first to last time of its time axis; the first time is the
 * forecast time), its parameters (the time-dependent variables that are no coordinates), grid or
 * scalar, and the source and area ids the visitor gives. With statistics each entry
 * also gets a statistics element; no thresholds are known here, so it lists no crossings.
 */
public class MatroosMetaDataWriter {
    public static final String META_DATA_FILE_NAME = "metaData.xml";
    private static final String SCHEMA = "externalForecastMetaData.xsd";

    private final boolean createStatistics;

    public MatroosMetaDataWriter(boolean createStatistics) {
        this.createStatistics = createStatistics;
    }

    /**
     * The same areaId and sourceId go into every entry. Every file is read before the output is
     * opened, so a file that cannot be read ends the call with an IOException and leaves any
     * existing metaData.xml untouched.
     */
    void write(File metaDataFile, String areaId, String sourceId, List<File> netcdfFiles) throws IOException {
        File folder = metaDataFile.getParentFile();
        ExternalForecastMetaDataComplexType metaData = new ExternalForecastMetaDataComplexType();
        metaData.setVersion(MetaDataVersionType.VALUE_0);
        metaData.setSharedGeneralSettingsGroup(ArchiveUtil.createSharedGeneralSettingsGroup(Properties.NONE, folder.getName()));
        for (File file : netcdfFiles) {
            ExternalForecastNetcdfComplexType netcdf = read(file, areaId, sourceId).createExternalForecastComplexType();
            // Setting null removes the statistics element from this entry when statistics were not
            // requested.
            if (!createStatistics) netcdf.setStatistics(null);
            metaData.addNetcdf(netcdf);
        }
        try (Writer out = Files.newBufferedWriter(metaDataFile.toPath(), StandardCharsets.UTF_8)) {
            Marshaller marshaller = new Marshaller(out);
            // With validation off, the document is written without being checked against the
            // schema first.
            marshaller.setValidation(false);
            marshaller.setRootElement("externalForecastMetaData");
            marshaller.setSchemaLocation(ArchiveSchemaLocations.get(SCHEMA));
            marshaller.marshal(metaData);
        } catch (MarshalException | ValidationException e) {
            Files.deleteIfExists(metaDataFile.toPath()); // no half written metadata
            throw new IOException("Can not write " + metaDataFile + ": " + e.getMessage(), e);
        }
    }

    private NetcdfContent read(File file, String areaId, String sourceId) throws IOException {
        try (NetcdfDataset dataset = NetcdfDataset.openDataset(file.getPath())) {
            CoordinateAxis1DTime timeAxis = null;
            for (CoordinateAxis axis : dataset.getCoordinateAxes()) {
                // Only a rank-1 time axis qualifies, and the first one the dataset lists wins.
                if (axis.getAxisType() == AxisType.Time && axis.getRank() == 1) {
                    timeAxis = CoordinateAxis1DTime.factory(dataset, axis, null);
                    break;
                }
            }
            if (timeAxis == null || timeAxis.getSize() == 0) throw new IOException(file + " has no time axis");
            List<CalendarDate> times = timeAxis.getCalendarDates();
            // The first and last axis times bound the period; for example, steps from 00:00 to
            // 48:00 give start 00:00 and end 48:00. The start is also passed a second time, as the
            // forecast time.
            long startTime = times.get(0).getMillis();
            long endTime = times.get(times.size() - 1).getMillis();
            boolean grid = false;
            List<String> parameters = new ArrayList<>();
            for (Variable variable : dataset.getVariables()) {
                // Skips coordinate axes, scalar variables and non-numeric variables such as
                // character arrays.
                if (variable instanceof CoordinateAxis || variable.getRank() == 0 || !variable.getDataType().isNumeric()) continue;
                // A variable must use the time axis's dimension, found by short name; a
                // time-independent field over only lat and lon is left out.
                if (variable.findDimensionIndex(timeAxis.getDimension(0).getShortName()) < 0) continue;
                parameters.add(variable.getShortName());
                // One variable of rank three or more, such as (time, y, x), marks the whole file
                // as grid. Files whose variables are all of rank one or two, such as (time,
                // station), stay scalar.
                if (variable.getRank() >= 3) grid = true;
            }
            NetcdfContent content = new NetcdfContent(file.getName(), grid ? ValueType.GRID : ValueType.SCALAR, ArchiveTimeSeriesType.EXTERNALFORECAST,
                    areaId, file.lastModified(), startTime, endTime, startTime, new TimeSeriesStatistics(), sourceId);
            for (String parameter : parameters)
                content.addHeader(new Header(parameter, null, new ArrayList<>()));
            return content;
        }
    }
}
