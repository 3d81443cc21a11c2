/*
 * Imports GRIB2 grids from the files in a folder into a time series content handler. Plain files
 * are read directly, and the entries of gzipped tar and zip archives are read from memory. parse
 * indexes the headers given to setTimeSeriesHeaders by parameter id, so only those parameters are
 * read. For each file and wanted parameter it sends a header to the handler, then one grid per
 * time step. When a header has an ensemble id, repeated files for the same parameter and first
 * time step get increasing ensemble member indexes, counted in a map that is never cleared.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import com.ice.tar.TarEntry;
import com.ice.tar.TarInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GridUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.log4j.Logger;

import ucar.nc2.Variable;

public class Grib2TimeSeriesDirParser extends Grib2TimeSeriesAbstractParser implements DeprecatedTimeSeriesDirParser,
                                                                                       TimeSeriesHeadersConsumer {
    private static final Logger log = Logger.getLogger(Grib2TimeSeriesDirParser.class);
    private DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
    private TimeSeriesContentHandler contentHandler;
    private TimeSeriesHeader[] headers;
    /**
     * Maps a ParameterTime key, made of a parameter id and the first time step, to the last
     * ensemble member index the handler accepted for it.
     */
    private HashMap parameterTimeMap = new HashMap();
    /**
     * Parameter id to the first header listed for it; later headers with the same id are ignored.
     */
    private HashMap wantedParametersMap = new HashMap();
    private File folder;
    /**
     * Forecast time of the variable being read, set in read before setTimeSeriesHeader copies it
     * onto a header; -1 or less means none.
     */
    private long forecastTime;

    /**
     * setTimeSeriesHeaders must be called first, because setParametersToRead iterates headers. The
     * finally block closes datafile if one was opened, even when reading throws.
     */
    @Override
    public void parse(File filesFolder, TimeSeriesContentHandler contentHandler) throws Exception {
        this.folder = filesFolder;
        this.contentHandler = contentHandler;
        dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
        setParametersToRead();
        try {
            readFiles();
        } finally {
            if (datafile != null) {
                datafile.close();
            }
        }
    }

    @Override
    public void setTimeSeriesHeaders(TimeSeriesHeader[] timeSeriesHeaders) {
        headers = timeSeriesHeaders;
    }

    @Override
    public File getLastParsedFile() {
        return null;
    }

    private void setParametersToRead() {
        for (int i = 0; i < headers.length; i++) {
            String par = headers[i].getParameterId();
            if (wantedParametersMap.get(par) == null) {
                wantedParametersMap.put(par, headers[i]);
            }
        }
    }

    private void read(String gribFile) throws Exception {
        read(gribFile, null);
    }

    /**
     * contents holds an archive entry's bytes, or is null for a file on disk. A wanted parameter
     * is skipped when the file lacks it, when it is a coordinate axis or transform, when it has no
     * times or geometry, or when the handler rejects its header.
     */
    private void read(String gribFile, byte[] contents) throws Exception {
        // skip GRIB index files
        if (gribFile.endsWith(".gbx")) {
            return;
        }
        this.file = new File(gribFile);
        log.info("Reading file: " + gribFile);
        initReader(gribFile, contents);
        Variable[] variables = readVariables();
        TimeSeriesHeader header;

        Iterator iter = wantedParametersMap.values().iterator();
        while (iter.hasNext()) {
            header = (TimeSeriesHeader) iter.next();
            String parameterId = header.getParameterId();
            Variable parameter = getParameter(variables, parameterId);
            if (parameter == null) {
                continue;
            }
            // Must be set before any header is built, since setTimeSeriesHeader reads this field.
            forecastTime = getForecastTime(parameter);
            boolean headerSet = false;
            boolean ensembleWanted = false;
            if (header.getEnsembleId() != null) {
                ensembleWanted = true;
            }
            // Without an ensemble id the header goes out at once with member index 0; with one, it
            // waits for the first time step so checkAndSetTimeSeriesHeader can number the member.
            if (!ensembleWanted) {
                if (setTimeSeriesHeader(parameterId, 0) == null) {
                    continue;
                }
                headerSet = true;
            }
            if (dataSet.findCoordinateAxis(parameterId) != null ||
                dataSet.findCoordinateTransform(parameterId) != null) {
                continue;
            }
            long[] times = readTimes(parameter);
            if (times == null) {
                continue;
            }
            // One-element out parameter that getGeometry sets when grid rows run bottom to top.
            boolean[] rowsBottomToTop = new boolean[1];
            Geometry geometry = NetcdfUtils.getGeometry(dataSet, parameter, rowsBottomToTop);
            if (geometry == null) {
                continue;
            }
            if (ensembleWanted) {
                if (checkAndSetTimeSeriesHeader(headerSet, parameterId, times[0]) == null) {
                    continue;
                }
                headerSet = true;
            }
            log.info("Getting parameter " + parameterId);
            // One buffer is refilled for every time step, and its rows are reversed in place when
            // needed.
            float[] values = new float[geometry.size()];
            for (int t = 0; t < times.length; t++) {
                NetcdfUtils.readCoverageValues(parameter, t, values);
                if (rowsBottomToTop[0]) {
                    GridUtils.reverseOrderRows(values, geometry);
                }
                contentHandler.setTime(times[t]);
                contentHandler.setGeometry(geometry);
                contentHandler.setCoverageValues(values);
                contentHandler.applyCurrentFields();
            }
        }
    }


    /**
     * Exact, case-sensitive name match; a miss logs a warning and returns null, so read skips the
     * parameter.
     */
    private Variable getParameter(Variable[] availableParams, String parameterId) throws IOException {
        int paramCount = availableParams.length;
        for (int i = 0; i < paramCount; i++) {
            Variable param = availableParams[i];
            if (param.getName().equals(parameterId)) {
                return param;
            }
        }
        log.warn("Did not find parameter " + parameterId + " in " + file);
        return null;
    }

    /**
     * Chooses the reader by extension, ignoring case: gz and tgz are treated as gzipped tar, zip
     * as zip, and anything else as a GRIB file. An IOException from one file is logged and the
     * loop goes on; other exceptions end the parse.
     */
    private void readFiles() throws Exception {
        File[] files = folder.listFiles();
        if ((files != null) && (files.length > 0)) {
            int fileCount = files.length;
            for (int i = 0; i < fileCount; i++) {
                String fileExt = FileUtils.getFileExt(files[i]);
                try {
                    if ("gz".equalsIgnoreCase(fileExt) || "tgz".equalsIgnoreCase(fileExt)) {
                        if (log.isDebugEnabled()) {
                            log.debug("Reading from gz/tgz file: " + files[i].getAbsolutePath());
                        }
                        readFromGz(files[i]);
                    } else if ("zip".equalsIgnoreCase(fileExt)) {
                        if (log.isDebugEnabled()) {
                            log.debug("Reading from zip file: " + files[i].getAbsolutePath());
                        }
                        readFromZip(files[i]);
                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug("Reading from file: " + files[i].getAbsolutePath());
                        }
                        read(files[i].getAbsolutePath());
                    }

                } catch (IOException e) {
                    log.error("Error while reading file " + files[i].getAbsolutePath(), e);
                }
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug("No files to read in folder " + folder.getAbsolutePath());
            }
        }
    }

    private void readFromGz(File file) throws Exception {
        // File length capped at 100000 bytes; an empty file gives 0 and is skipped, because
        // GZIPInputStream rejects a buffer size of 0.
        int bufSize = (int) Math.min(file.length(), 100000);
        if (bufSize > 0) {
            FileInputStream fileInputStream = new FileInputStream(file);
            TarInputStream tarInputStream;
            try {
                tarInputStream = new TarInputStream(new BufferedInputStream(new GZIPInputStream(fileInputStream, bufSize),
                                                                            bufSize));
            } catch (IOException e) {
                // The GZIP constructor reads the header, so a bad file fails here; the raw stream
                // is closed because no tar stream exists yet to close it.
                fileInputStream.close();
                throw e;
            }
            try {
                TarEntry tarEntry;
                while ((tarEntry = tarInputStream.getNextEntry()) != null) {
                    if (tarEntry.isDirectory()) {
                        continue;
                    }
                    String tarEntryName = tarEntry.getName();
                    if (tarEntryName != null) {
                        // The entry is read fully using its declared size and parsed under its
                        // entry name, so read's .gbx check also applies to entries.
                        byte[] buffer = IOUtils.readBytes(tarInputStream, (int) tarEntry.getSize());
                        read(tarEntryName, buffer);
                    }
                }
            }
            finally {
                tarInputStream.close();
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug("No files to read from  " + file.getAbsolutePath());
            }
        }
    }

    private void readFromZip(File file) throws Exception {
        ZipFile zipFile = new ZipFile(file);
        Enumeration entries = zipFile.entries();
        try {
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                InputStream inputStream = zipFile.getInputStream(entry);
                // Each entry is parsed from memory under its name, and the finally block closes
                // the ZipFile even when an entry fails.
                byte[] buffer = IOUtils.readBytes(inputStream, (int) entry.getSize());
                read(entry.getName(), buffer);
            }
        }
        finally {
            zipFile.close();
        }
    }

    /**
     * Numbers ensemble members by parameter and first time step. The first file with a given key
     * gets 0, and each later one gets the stored index plus one, so three rain files starting at
     * the same time become members 0, 1 and 2. The index is stored only when the handler accepts
     * the header, so after a rejection the next file reuses that index.
     */
    private TimeSeriesHeader checkAndSetTimeSeriesHeader(boolean headerAlreadySet, String param, long currTime) {
        ParameterTime parTime = new ParameterTime(param, currTime);
        Object objEnsemble = parameterTimeMap.get(parTime);
        int ensemble = 0;
        TimeSeriesHeader header = null;
        if (objEnsemble != null) {
            ensemble = ((Integer) objEnsemble).intValue();
            ensemble++;
            header = setTimeSeriesHeader(param, ensemble);
        } else {
            if (!headerAlreadySet) {
                header = setTimeSeriesHeader(param, ensemble);
            }
        }
        if (header != null) {
            if (log.isDebugEnabled()) {
                log.debug("Header set for par,unit,ens: " + param + ' ' + ensemble);
            }
            parameterTimeMap.put(parTime, new Integer(ensemble));
        }
        return header;
    }

    /**
     * Adds forecastTime only when it is above -1. Returns null when the handler rejects the header
     * for all times, which callers treat as skipping the parameter.
     */
    private TimeSeriesHeader setTimeSeriesHeader(String parameter, int ensemble) {
        DefaultTimeSeriesHeader timeSeriesHeader = new DefaultTimeSeriesHeader();
        timeSeriesHeader.setParameterId(parameter);
        timeSeriesHeader.setEnsembleMemberIndex(ensemble);
        if (forecastTime > -1) {
            timeSeriesHeader.setForecastTime(forecastTime);
        }
        contentHandler.setNewTimeSeriesHeader(timeSeriesHeader);

        if (!contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) {
            return timeSeriesHeader;
        }
        return null;
    }

    /**
     * Key compared by value in equals and hashCode, so a freshly built key finds the entry stored
     * by an earlier file.
     */
    private class ParameterTime {
        String par;
        long tim;

        ParameterTime(String param, long time) {
            this.par = param;
            this.tim = time;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }

            ParameterTime that = (ParameterTime) o;

            if (tim != that.tim) {
                return false;
            }
            if (par != null ? !par.equals(that.par) : that.par != null) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result;
            result = (par != null ? par.hashCode() : 0);
            result = 31 * result + (int) (tim ^ (tim >>> 32));
            return result;
        }
    }
}
