package nl.ixvodex.fews.system.plugin.dataImport;

import java.util.HashSet;

import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import ucar.nc2.Variable;

/**
 * Lets the caller of a NetCDF parser decide the header of every series the parser finds, instead
 * of matching the parser's series against wanted headers.
 */
public interface TimeSeriesHeaderFactory {

    /**
     * Sets the header for the series of variable at location index locationNr and ensemble member
     * index ensembleNr in the content handler. Returns false when the series is to be skipped.
     * Messages that should be reported once per parse are added to warningsThrown.
     */
    boolean setNewTimeSeriesHeaderInContentHandler(TimeSeriesContentHandler timeSeriesContentHandler,
                                                   Variable variable,
                                                   int locationNr,
                                                   int ensembleNr,
                                                   long externalForecastTime,
                                                   String externalParameterId,
                                                   String externalLocationId,
                                                   HashSet<String> warningsThrown) throws Exception;
}
