/*
 * Checks that no two headers for the same parameter share a location, ensemble id and ensemble
 * member id, since each NetCDF variable needs unique combinations. Combinations are grouped per
 * parameter id in a map of sets. The first duplicate found is logged and raises an exception; an
 * empty array passes.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.netcdf;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

public class NetcdfWriterUtil
{
    private final static Logger log = Logger.getLogger(NetcdfWriterUtil.class);

    private NetcdfWriterUtil()
    {
    }

    public static void verifyInput( TimeSeriesHeader[] timeSeriesHeaders )
            throws Exception {
        Map<String, Set<TripleKey<String,String,String>>> netcdfCombinations = new HashMap<String, Set<TripleKey<String,String,String>>>();
        for (int i = 0; i < timeSeriesHeaders.length; i++) {
            TimeSeriesHeader header = timeSeriesHeaders[i];
            String parameterId = header.getParameterId();
            String locationId = header.getLocationId();
            Set<TripleKey<String,String,String>> combinationForParameter = netcdfCombinations.get(parameterId);
            // Example: two headers for parameter H at location A, both with null ensemble id and
            // null member id, give equal keys, so the second header fails.
            TripleKey<String,String,String> tripleKey = new TripleKey<String,String,String>(locationId, header.getEnsembleId(), header.getEnsembleMemberId());
            if (combinationForParameter == null) {
                Set<TripleKey<String,String,String>> set = new HashSet<TripleKey<String,String,String>>();
                set.add(tripleKey);
                netcdfCombinations.put(parameterId, set);
            } else {
                // The error message names the clashing combination before the exception stops the
                // check; later headers are not examined.
                if (combinationForParameter.contains(tripleKey)) {
                    log.error("There is already a time series mapped to the following combination. parameterid:" + parameterId + " locationid:" + locationId + " ensembleid:" + header.getEnsembleId() + " and ensemblemember:" + header.getEnsembleMemberId());
                    throw new Exception("Combination of Parameter and Locations should be unique!");
                }
                combinationForParameter.add(tripleKey);
            }
        }
    }
}
