/*
 * Gathers the arguments for an archive reader's ensemble-member query from a time series set and a
 * location, then returns whatever set the reader reports. The public entry point collects two
 * lists with the private helpers: the module instance ids and the qualifier ids. It then forwards
 * them, with the location, parameter, ensemble id and time series type, in a single reader call.
 */
package nl.ixvodex.fews.system.data.externaldatasource.api;

import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.externaldatasource.archivedatabase.ArchiveDatabaseTimeSeriesReader;

public class ArchiveDatabaseUtil {

    /**
     * Returns all ensemble member ids for an ensemble id, optional module instance id, optional
     * qualifiers and timeSeries type, as found by the reader.
     *
     * <b>Pre conditions</b>
     * {@link TimeSeriesSet#getEnsembleSelection()} should not be null
     */
    public static Set<String> getEnsembleMembers(TimeSeriesSet timeSeriesSet, Location location,
                                                 ArchiveDatabaseTimeSeriesReader readerBroker) {
        Set<String> moduleInstanceIds = getModuleInstanceIds(timeSeriesSet);
        String[] qualifiers = getQualifiers(timeSeriesSet);
        // Reading the ensemble id needs a non-null ensemble selection, as the precondition says;
        // if it is null, this line throws a NullPointerException before the reader is reached.
        return readerBroker.getEnsembleMembers(location.getId(), timeSeriesSet.getParameter().getId(),
                moduleInstanceIds, timeSeriesSet.getEnsembleSelection().getEnsembleId(), qualifiers, timeSeriesSet.getTimeSeriesType());
    }

    /**
     * Collects ids into a HashSet, so duplicate module instance ids collapse and order is lost; an
     * empty descriptor list gives an empty set.
     */
    private static Set<String> getModuleInstanceIds(TimeSeriesSet timeSeriesSet) {
        Set<String> moduleInstanceIds = new HashSet<>();
        for (int moduleInstanceIndex = 0; moduleInstanceIndex < timeSeriesSet.getModuleInstanceDescriptors().size(); moduleInstanceIndex++) {
            moduleInstanceIds.add(timeSeriesSet.getModuleInstanceDescriptors().get(moduleInstanceIndex).getId());
        }
        return moduleInstanceIds;
    }

    /**
     * Keeps qualifier order by filling an array sized to the qualifier set, so an empty set yields
     * a zero-length array rather than null.
     */
    private static String[] getQualifiers(TimeSeriesSet timeSeriesSet) {
        String[] qualifiers = new String[timeSeriesSet.getQualifierSet().size()];
        for (int qualifierIndex = 0; qualifierIndex < qualifiers.length; qualifierIndex++) {
            qualifiers[qualifierIndex] = timeSeriesSet.getQualifierSet().get(qualifierIndex).getId();
        }
        return qualifiers;
    }

}
