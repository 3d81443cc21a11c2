/*
 * Picks and sets up a concrete NetCDF time-series parser from a configured import type string,
 * then hands file or URL parsing to it. Settings arrive through the consumer setters and are kept
 * in fields. Each parse call builds a new delegate and passes it the current header factory,
 * headers, period, properties and time zero, so setters must be called before parse to take
 * effect. File parsing first skips names without a NetCDF extension and wraps delegate failures
 * with the file name, while URL parsing also passes on the file name pattern.
 */
package nl.ixvodex.netcdf;

import java.io.File;
import java.net.URL;

import nl.ixvodex.util.FileNamePatternConsumer;
import nl.ixvodex.util.GridCornerType;
import nl.ixvodex.util.GridStartPointConsumer;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This parser hides implementation details of Netcdf Parsers.
 * The class creates an individual NetCDF parser for each nc file. The parsing is delegated to the specific implementation.
 */

public class NetcdfTimeSeriesParser implements
        FileParser<TimeSeriesContentHandler>, ServerParser<TimeSeriesContentHandler> , TimeSeriesHeadersConsumer, PeriodConsumer, TimeZeroConsumer
                                              , PropertiesConsumer, GridStartPointConsumer,
        TimeSeriesHeadersFactoryConsumer, FileNamePatternConsumer {

    private static final Logger log = LogManager.getLogger();
    // config file import types
    public static final String NETCDF_GRID = "NETCDF-CF_GRID";
    public static final String NETCDF_GRID_REFERENCES = "NETCDF-CF_GRID_REFERENCES";
    public static final String NETCDF_SCALAR = "NETCDF-CF_TIMESERIES";
    public static final String NETCDF_PROFILE = "NETCDF-CF_PROFILE";
    /**
     * Unlike the other types this value uses spaces instead of underscores; the factory ignores
     * case when matching but not spacing, so "NETCDF-CF_VERTICAL_PROFILE" would not match.
     */
    public static final String NETCDF_VERTICAL_PROFILE = "NETCDF-CF VERTICAL PROFILE";
    public static final String NETCDF_SPECTRUM_DEPRECATED = "NETCDF-CF_SPECTRUM_TEMP";
    public static final String NETCDF_SPECTRUM = "NETCDF-CF_SPECTRUM";
    public static final String NETCDF_STF_SCALAR = "NETCDF-STF_TIMESERIES";
    public static final String NETCDF_WDSS2_SPARSE_LAT_LON_GRID = "NETCDF-WDSS2_SPARSE_LAT_LON_GRID";

    // variables of wanted properties
    private TimeSeriesHeader[] headers = null;
    /**
     * Defaults mean any time and no properties; the time zero default is the clock reading when
     * this object is constructed, not when parse runs.
     */
    private Period wantedPeriod = Period.ANY_TIME;
    private long timeZero = System.currentTimeMillis();
    private Properties properties = Properties.NONE;

    /**
     * The constructor always overwrites this default, so it never reaches the factory unless the
     * constructor is given the same value.
     */
    private String importType = NETCDF_GRID;
    // only used for grids
    private GridCornerType overrulingGridStartPoint = null;
    /**
     * Null unless set; it is handed as is to every delegate.
     */
    private TimeSeriesHeaderFactory timeSeriesHeaderFactory = null;
    /**
     * Read only by the URL parse path; file parsing never gives the pattern to the delegate.
     */
    private WildcardPattern pattern = null;

    /**
     * Null is rejected, so once set the start point cannot be cleared; while the field is still
     * null the grid delegates keep their own default.
     */
    @Override
    public void setGridStartPoint(GridCornerType overrulingGridStartPoint) {
        if (overrulingGridStartPoint == null) {
            throw new IllegalArgumentException("gridCornerType == null");
        }
        this.overrulingGridStartPoint = overrulingGridStartPoint;
    }

    public void setTimeSeriesHeaderFactory(TimeSeriesHeaderFactory timeSeriesHeaderFactory) {
        this.timeSeriesHeaderFactory = timeSeriesHeaderFactory;
    }

    /**
     * The type is not checked here: an unknown or null value only fails at the first parse, when
     * the factory finds no match.
     */
    public NetcdfTimeSeriesParser(String importType) {
        this.importType = importType;
    }

    @Override
    public void setTimeSeriesHeaders(TimeSeriesHeader[] headers) {
        this.headers = headers;
    }

    @Override
    public void setPeriod(Period wantedPeriod) {
        this.wantedPeriod = wantedPeriod;
    }

    @Override
    public void setTimeZero(long timeZero) {
        this.timeZero = timeZero;
    }

    @Override
    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    /**
     * Compares the import type with each constant ignoring case, so "netcdf-cf_grid" selects the
     * grid parser. Only the two grid types receive the start point; all other types ignore it.
     */
    private static NetcdfTimeSeriesAbstractParser createNetcdfTimeSeriesParser(String importType, GridCornerType gridStartPoint) {
        if (NETCDF_GRID.equalsIgnoreCase(importType)) {
            NetcdfGridTimeSeriesParser parser = new NetcdfGridTimeSeriesParser();
            if (gridStartPoint != null) {
                parser.setGridStartPoint(gridStartPoint);
            }
            return parser;
        } else if (NETCDF_GRID_REFERENCES.equalsIgnoreCase(importType)) {
            NetcdfGridTimeSeriesParser parser = new NetcdfGridTimeSeriesParser();
            parser.setImportReferencesInsteadOfData(true);
            if (gridStartPoint != null) {
                parser.setGridStartPoint(gridStartPoint);
            }
            return parser;
        } else if (NETCDF_SCALAR.equalsIgnoreCase(importType)) {
            return new NetcdfScalarTimeSeriesParser();
        } else if (NETCDF_SPECTRUM.equalsIgnoreCase(importType)) {
            return new NetcdfSpectrumTimeSeriesParser();
        } else if (NETCDF_SPECTRUM_DEPRECATED.equalsIgnoreCase(importType)) {
            return new NetcdfDeprecated1DSpectrumTimeSeriesParser();
        } else if (NETCDF_PROFILE.equalsIgnoreCase(importType)) {
            return new NetcdfProfileTimeSeriesParser();
        } else if (NETCDF_STF_SCALAR.equalsIgnoreCase(importType)) {
            return new NetcdfTimeSeriesTsStfParser();
        } else if (NETCDF_WDSS2_SPARSE_LAT_LON_GRID.equalsIgnoreCase(importType)) {
            return new NetcdfWdss2SparseLatLonGridTimeSeriesParser();
        } else if (NETCDF_VERTICAL_PROFILE.equalsIgnoreCase(importType)) {
            return new NetcdfVerticalProfileTimeSeriesParser();
        }
        // Also reached for a null type, because equalsIgnoreCase returns false for a null
        // argument.
        throw new IllegalArgumentException("Unknown NetCDF import type " + importType
                                           + " for NetCDF import. Please configure one of import types " + NETCDF_GRID + ", " + NETCDF_GRID_REFERENCES + ", "
                                           + NETCDF_SCALAR + ", " + NETCDF_SPECTRUM + " or " + NETCDF_PROFILE + ".");
    }

    /**
     * Creates the delegate and then applies all stored settings in one place, so the file and URL
     * paths configure it the same way.
     */
    private static NetcdfTimeSeriesAbstractParser createNetcdfTimeSeriesParser(String importType, GridCornerType gridStartPoint,
                                                                               TimeSeriesHeaderFactory factory, TimeSeriesHeader[] headers, Period period, Properties properties, long timeZero) {
        NetcdfTimeSeriesAbstractParser parser = createNetcdfTimeSeriesParser(importType, gridStartPoint);
        parser.setTimeSeriesHeaderFactory(factory);
        parser.setTimeSeriesHeaders(headers);
        parser.setPeriod(period);
        parser.setProperties(properties);
        parser.setTimeZero(timeZero);
        return parser;
    }

    @Override
    public void parse(File file, TimeSeriesContentHandler handler) throws Exception {
        String name = file.getName();
        // Case-sensitive suffix check: "data.nc4" passes, while "DATA.NC" is skipped with no error
        // and only a debug message.
        if (!name.endsWith(".nc") && !name.endsWith(".nc4") && !name.endsWith(".netcdf")) {
            if (log.isDebugEnabled()) {
                log.debug("File {} doesn't  have the obligatory extension nc, nc4 or netcdf. This file will be not imported.",
                        file.getAbsolutePath());
            }
            return;
        }

        // A new delegate is built on every call, so no state carries over from one file to the
        // next.
        NetcdfTimeSeriesAbstractParser parser = createNetcdfTimeSeriesParser(importType, overrulingGridStartPoint,
                timeSeriesHeaderFactory, headers, wantedPeriod, properties, timeZero);

        try {
            parser.parse(file, handler);
        } catch (Exception e) {
            // The rethrown exception keeps the original as its cause but adds the file name, since
            // the delegate's message may not say which file failed.
            throw new Exception("problems parsing netcdf file " + file.getName() + ": " + e.getMessage(), e);
        }
    }

    /**
     * No extension check here; name and description go straight to the delegate, and its
     * exceptions are passed on without being wrapped.
     */
    @Override
    public void parse(URL url, String name, String description, TimeSeriesContentHandler handler) throws Exception {

        NetcdfTimeSeriesAbstractParser parser = createNetcdfTimeSeriesParser(importType, overrulingGridStartPoint,
                timeSeriesHeaderFactory, headers, wantedPeriod, properties, timeZero);
        // Applied after the shared configuration, so only this path carries the pattern into the
        // delegate.
        parser.setFileNamePattern(pattern);
        parser.parse(url, name, description, handler);
    }

    /**
     * Takes effect only for later URL parses; a null pattern is stored and passed on as is.
     */
    @Override
    public void setFileNamePattern(WildcardPattern pattern) {
        this.pattern = pattern;
    }
}
