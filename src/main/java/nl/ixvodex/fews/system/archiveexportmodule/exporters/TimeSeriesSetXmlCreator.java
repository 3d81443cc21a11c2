package nl.ixvodex.fews.system.archiveexportmodule.exporters;

import java.util.List;

import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice2;
import nl.ixvodex.fews.castor.TimeSeriesSetsComplexType;
import nl.ixvodex.fews.castor.types.TimeSeriesTypeEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * Builds the timeSeriesSets XML that the archive writer stores with each netCDF variable, so the
 * archive import can rebuild the FEWS time series sets of the variable.
 */
public final class TimeSeriesSetXmlCreator {

    private TimeSeriesSetXmlCreator() {
    }

    /**
     * The sets of the variable of parameterHeader, one location per entry of locationHeaders (the
     * station order of the file). When all mapped series share module instance and time step this
     * is one set with all locations, otherwise one set per location. A location without FEWS header
     * gets the placeholder ids "dummyLocationId" and "dummyModuleInstanceId". With
     * convertTemporaryToExternalHistorical, temporary sets are written as external historical.
     * The ensemble indices are not written: the castor time series set holds no member id list.
     */
    public static String createXml(TimeSeriesHeaderMapping mapping, TimeSeriesHeader parameterHeader, TimeSeriesHeader[] locationHeaders,
                                   List<Integer> ensembleIndices, boolean convertTemporaryToExternalHistorical) throws Exception {
        TimeSeriesSet parameterSet = mapping.getFewsTimeSeriesHeader(parameterHeader).getTimeSeriesSet();
        ModuleInstanceDescriptor commonModuleInstance = mapping.getCommonModuleInstanceDescriptor();
        TimeSeriesSetsComplexType sets = new TimeSeriesSetsComplexType();
        if (commonModuleInstance != null && mapping.getCommonTimeStep() != null) {
            String[] locationIds = new String[locationHeaders.length];
            for (int i = 0; i < locationIds.length; i++) {
                FewsTimeSeriesHeader header = locationHeaders[i] == null ? null : mapping.getFewsTimeSeriesHeader(locationHeaders[i]);
                locationIds[i] = header == null ? "dummyLocationId" : header.getLocationId();
            }
            sets.addTimeSeriesSet(createCastorObject(parameterSet, new String[]{commonModuleInstance.getId()}, locationIds));
        } else {
            for (TimeSeriesHeader locationHeader : locationHeaders) {
                FewsTimeSeriesHeader header = locationHeader == null ? null : mapping.getFewsTimeSeriesHeader(locationHeader);
                if (header == null) {
                    sets.addTimeSeriesSet(createCastorObject(parameterSet, new String[]{"dummyModuleInstanceId"}, new String[]{"dummyLocationId"}));
                } else {
                    sets.addTimeSeriesSet(createCastorObject(parameterSet, new String[]{header.getModuleInstanceId()}, new String[]{header.getLocationId()}));
                }
            }
        }
        if (convertTemporaryToExternalHistorical) {
            for (int i = 0; i < sets.getTimeSeriesSetCount(); i++) {
                if (TimeSeriesType.TEMPORARY.getName().equals(sets.getTimeSeriesSet(i).getTimeSeriesType().toString())) {
                    sets.getTimeSeriesSet(i).setTimeSeriesType(TimeSeriesTypeEnumStringType.valueOf(TimeSeriesType.EXTERNAL_HISTORICAL.getName()));
                }
            }
        }
        return CastorUtils.getXmlText(sets, "timeSeriesSets", "timeSeriesSets.xsd");
    }

    private static TimeSeriesSetComplexType createCastorObject(TimeSeriesSet timeSeriesSet, String[] moduleInstanceIds, String[] locationIds) {
        TimeSeriesSetComplexType castor = TimeSeriesSet.getCastorObject(timeSeriesSet);
        TimeSeriesSetComplexTypeChoice moduleInstances = new TimeSeriesSetComplexTypeChoice();
        moduleInstances.setModuleInstanceId(moduleInstanceIds);
        castor.setTimeSeriesSetComplexTypeChoice(moduleInstances);
        TimeSeriesSetComplexTypeChoice2 locations = new TimeSeriesSetComplexTypeChoice2();
        locations.setLocationId(locationIds);
        castor.setTimeSeriesSetComplexTypeChoice2(locations);
        return castor;
    }
}
