/*
 * Builds the XML text of a timeSeriesSets element that describes exported series in internal
 * terms, using the content to map external headers back to internal FEWS headers. createXml checks
 * whether every filtered series shares one module instance descriptor and whether the arrays have
 * a common time step. If both hold, it writes one set that lists all locations; otherwise it
 * writes one set per external location header. Each set starts from the parameter's configured
 * TimeSeriesSet through getBaseCastorObject, with ensemble member ids added when indices are
 * given. Temporary series types can be renamed to external historical just before CastorUtils
 * serializes the result.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.netcdf;

import java.util.List;

import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice2;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice3;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice4;
import nl.ixvodex.fews.castor.TimeSeriesSetsComplexType;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesExportContent;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class TimeSeriesSetXmlCreator
{
    private TimeSeriesSetXmlCreator()
    {
    }

    /**
     * Throws a RuntimeException that wraps any checked exception from building or serializing the
     * castor objects.
     */
    public static String createXml(TimeSeriesArrays filteredArrays, TimeSeriesHeader externalParameterHeader, TimeSeriesHeader[] externalLocationHeader, List<Integer> ensembleIndicesList, TimeSeriesExportContent content, TimeSeriesHeader[] externalHeaders, boolean convertTemporaryToExternalHistorical) {

        //check if all series come from the same module
        ModuleInstanceDescriptor foundDescriptor = null;
        // Stays true until some header's descriptor differs from the first one found; the loop
        // does not stop early.
        boolean sameModuleInstanceDescriptor = true;
        for (int i = 0; i < filteredArrays.size(); i++) {
            FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) filteredArrays.get(i).getHeader();
            ModuleInstanceDescriptor moduleInstanceDescriptor = fewsTimeSeriesHeader.getModuleInstanceDescriptor();
            if (foundDescriptor == null) {
                foundDescriptor = moduleInstanceDescriptor;
            } else {
                if (!foundDescriptor.equals(moduleInstanceDescriptor)) {
                    sameModuleInstanceDescriptor = false;
                }
            }
        }

        // A null common time step means the arrays do not all share one time step, which forces
        // the per-location layout.
        boolean sameTimeStep = filteredArrays.getCommonTimeStep() != null;

        try {
            TimeSeriesSetsComplexType timeSeriesSetsComplexType;
            // Example: three locations with the same descriptor M and a shared time step give one
            // set with module instance M and location ids L1, L2, L3. If the descriptors differ,
            // they give three sets, each holding its own location header's module instance.
            if (sameModuleInstanceDescriptor && sameTimeStep) {
                timeSeriesSetsComplexType = createSharedTimeSeriesSets(filteredArrays, foundDescriptor, externalParameterHeader, externalLocationHeader, ensembleIndicesList, externalHeaders, content);
            } else {
                timeSeriesSetsComplexType = createTimeSeriesSetForEachLocation(externalParameterHeader, filteredArrays, externalLocationHeader, ensembleIndicesList, content, externalHeaders);
            }

            // Runs after either layout is built, so the rename applies to every produced set.
            convertTemporaryToExternalHistorical(convertTemporaryToExternalHistorical, timeSeriesSetsComplexType);

            return CastorUtils.getXmlText(timeSeriesSetsComplexType, "timeSeriesSets", "timeSeriesSets.xsd");
        } catch (Exception e1) {
            throw new RuntimeException(e1);
        }
    }

    /**
     * Only sets whose type name equals the temporary type are changed; a false flag leaves all
     * sets untouched.
     */
    private static void convertTemporaryToExternalHistorical( boolean convertTemporaryToExternalHistorical, TimeSeriesSetsComplexType timeSeriesSetsComplexType )
    {
        if ( convertTemporaryToExternalHistorical ) {
            for ( int i = 0; i < timeSeriesSetsComplexType.getTimeSeriesSetCount(); i++ ) {
                if ( TextUtils.equals( timeSeriesSetsComplexType.getTimeSeriesSet( i )
                                                               .getTimeSeriesType(), TimeSeriesType.TEMPORARY.getName() ) ) {
                    timeSeriesSetsComplexType.getTimeSeriesSet( i ).setTimeSeriesType( TimeSeriesType.EXTERNAL_HISTORICAL.getName() );
                }
            }
        }
    }

    /**
     * Resolves the parameter header again for each location; the result is the same each time, so
     * every set gets the same parameter, time step and ensemble data.
     */
    private static TimeSeriesSetsComplexType createTimeSeriesSetForEachLocation( TimeSeriesHeader externalParameterHeader, TimeSeriesArrays filteredArrays, TimeSeriesHeader[] externalLocationHeader,
                                                                                 List<Integer> ensembleIndicesList, TimeSeriesExportContent content, TimeSeriesHeader[] externalHeaders )
    {
        TimeSeriesSetsComplexType timeSeriesSetsComplexType;
        timeSeriesSetsComplexType = new TimeSeriesSetsComplexType();
        for ( int i = 0; i < externalLocationHeader.length; i++ ) {
            FewsTimeSeriesHeader fewsParameterHeader = content.getFewsTimeSeriesHeader( externalParameterHeader );
            FewsTimeSeriesHeader fewsLocationHeader = content.getFewsTimeSeriesHeader( externalLocationHeader[ i ] );

            TimeSeriesSetComplexType castorObject = createBaseCastorObject( filteredArrays, ensembleIndicesList, externalHeaders, fewsParameterHeader );
            // With no internal header for the location, placeholder ids are written so that the
            // set still has a module instance and a location.
            if ( fewsLocationHeader != null ) {
                castorObject.getTimeSeriesSetComplexTypeChoice()
                        .addModuleInstanceId( 0, fewsLocationHeader.getModuleInstanceId() );
                castorObject.getTimeSeriesSetComplexTypeChoice2().addLocationId( 0, fewsLocationHeader.getLocationId() ) ;
            } else {
                castorObject.getTimeSeriesSetComplexTypeChoice().addModuleInstanceId( 0, "dummyModuleInstanceId" );
                castorObject.getTimeSeriesSetComplexTypeChoice2().addLocationId( 0, "dummyLocationId" );
            }
            // Appends at the current count, keeping sets in the same order as
            // externalLocationHeader.
            timeSeriesSetsComplexType.addTimeSeriesSet( timeSeriesSetsComplexType.getTimeSeriesSetCount(), castorObject );
        }
        return timeSeriesSetsComplexType;
    }

    /**
     * Produces exactly one set; its module instance is the shared descriptor found in createXml,
     * not one taken from a location header.
     */
    private static TimeSeriesSetsComplexType createSharedTimeSeriesSets( TimeSeriesArrays filteredArrays, ModuleInstanceDescriptor foundDescriptor, TimeSeriesHeader externalParameterHeader,
                                                                         TimeSeriesHeader[] externalLocationHeader, List<Integer> ensembleIndicesList, TimeSeriesHeader[] externalHeaders,
                                                                         TimeSeriesExportContent content )
    {
        FewsTimeSeriesHeader fewsTimeSeriesHeader = content.getFewsTimeSeriesHeader( externalParameterHeader );
        TimeSeriesSetComplexType castorObject = createBaseCastorObject( filteredArrays, ensembleIndicesList, externalHeaders, fewsTimeSeriesHeader );

        String[] internalLocations = new String[ externalLocationHeader.length ];
        for ( int i = 0; i < internalLocations.length; i++ ) {
            // Null location entries become a placeholder id, so internalLocations keeps one entry
            // per external location in the same order.
            if ( externalLocationHeader[ i ] == null ) {
                internalLocations[ i ] = "dummyLocationId";
            } else {
                FewsTimeSeriesHeader locationHeader = content.getFewsTimeSeriesHeader( externalLocationHeader[ i ] );
                internalLocations[ i ] = locationHeader.getLocation().getId();
            }
        }


        // The module instance is taken from the descriptor that every series was checked to share.
        castorObject.getTimeSeriesSetComplexTypeChoice().addModuleInstanceId( 0, foundDescriptor.getId() );
        castorObject.getTimeSeriesSetComplexTypeChoice2().setLocationId( internalLocations );

        TimeSeriesSetsComplexType timeSeriesSetsComplexType = new TimeSeriesSetsComplexType();
        timeSeriesSetsComplexType.addTimeSeriesSet( 0, castorObject );
        return timeSeriesSetsComplexType;
    }

    /**
     * Copies the read/write mode, parameter, qualifiers, time step, relative view period, series
     * type and value type from a configured TimeSeriesSet into a new castor object. It creates
     * empty choice and choice2 parts, which callers later fill with module instance and location
     * ids.
     */
    public static TimeSeriesSetComplexType getBaseCastorObject(TimeSeriesSet timeSeriesSet) {
        TimeSeriesSetComplexType timeSeriesSetComplexType = new TimeSeriesSetComplexType();

        String rwModeName = timeSeriesSet.getReadWriteMode().getName();
        timeSeriesSetComplexType.setReadWriteMode(rwModeName);

        TimeSeriesSetComplexTypeChoice timeSeriesSetComplexTypeChoice = new TimeSeriesSetComplexTypeChoice();
        timeSeriesSetComplexType.setTimeSeriesSetComplexTypeChoice(timeSeriesSetComplexTypeChoice);

        TimeSeriesSetComplexTypeChoice2 timeSeriesSetComplexTypeChoice2 = new TimeSeriesSetComplexTypeChoice2();
        timeSeriesSetComplexType.setTimeSeriesSetComplexTypeChoice2(timeSeriesSetComplexTypeChoice2);

        timeSeriesSetComplexType.setParameterId(timeSeriesSet.getParameter().getId());

        QualifierSet qualifierSet = timeSeriesSet.getQualifierSet();

        // The NONE qualifier set writes no qualifier ids; any other set writes all of its ids in
        // order.
        if (qualifierSet != QualifierSet.NONE) {
            String[] qualifierIds = new String[qualifierSet.size()];
            int n = qualifierSet.size();
            for (int i = 0; i < n; i++) {


                qualifierIds[i] = qualifierSet.get(i).getId();

            }
            timeSeriesSetComplexType.setQualifierId(qualifierIds);
        }

        timeSeriesSetComplexType.setTimeStep(CastorUtils.getTimeStepCastorObject(timeSeriesSet.getTimeStep()));

        TimeSeriesSetComplexTypeChoice3 choice3 = new TimeSeriesSetComplexTypeChoice3();
        choice3.setRelativeViewPeriod(CastorUtils.getTimeSeriesSetRelativePeriodCastorObject(timeSeriesSet));
        timeSeriesSetComplexType.setTimeSeriesSetComplexTypeChoice3(choice3);

        String seriesTypeName = timeSeriesSet.getTimeSeriesType().getName();
        timeSeriesSetComplexType.setTimeSeriesType(seriesTypeName);

        String typeName = timeSeriesSet.getValueType().getName();
        timeSeriesSetComplexType.setValueType(typeName);
        // The aggregation period is written only when it is not NEVER, and the ensemble id only
        // when an ensemble selection exists.
        if (timeSeriesSet.getAggregationPeriod() != RelativePeriod.NEVER) {
            timeSeriesSetComplexType.setAggregationPeriod(CastorUtils.getRelativePeriodCastorObject(timeSeriesSet.getAggregationPeriod()));
        }

        if (timeSeriesSet.getEnsembleSelection() != null) {
            timeSeriesSetComplexType.setEnsembleId(timeSeriesSet.getEnsembleSelection().getEnsembleId());
        }


        return timeSeriesSetComplexType;
    }

    /**
     * Leaves choice4 unset when the ensemble index list is null or empty, so the set then lists no
     * ensemble members.
     */
    private static TimeSeriesSetComplexType createBaseCastorObject( TimeSeriesArrays filteredArrays, List<Integer> ensembleIndicesList, TimeSeriesHeader[] externalHeaders, FewsTimeSeriesHeader fewsTimeSeriesHeader )
    {
        TimeSeriesSetComplexType castorObject = getBaseCastorObject( fewsTimeSeriesHeader.getTimeSeriesSet() );
        if ( ensembleIndicesList != null && !ensembleIndicesList.isEmpty() ) {
            String[] ensembleMemberIds = new String[ ensembleIndicesList.size() ];
            for ( int i = 0; i < ensembleMemberIds.length; i++ ) {
                // Each external member index is turned into the internal member id of the array at
                // the matching position.
                ensembleMemberIds[ i ] = getEnsembleMemberId( filteredArrays, externalHeaders, ensembleIndicesList.get( i ) );
            }
            TimeSeriesSetComplexTypeChoice4 choice4 = new TimeSeriesSetComplexTypeChoice4();
            choice4.setEnsembleMemberId( ensembleMemberIds );
            castorObject.setTimeSeriesSetComplexTypeChoice4( choice4 );
        }
        return castorObject;
    }

    /**
     * Precondition: externalHeaders and internalArrays run in parallel by position, so the first
     * header with a matching index selects the internal array at that same position.
     */
    private static String getEnsembleMemberId( TimeSeriesArrays internalArrays, TimeSeriesHeader[] externalHeaders, int externalMemberIndex )
    {
        for ( int i = 0; i < externalHeaders.length; i++ ) {
            TimeSeriesHeader timeSeriesHeader = externalHeaders[ i ];
            if ( timeSeriesHeader.getEnsembleMemberIndex() == externalMemberIndex ) {
                return internalArrays.get( i ).getHeader().getEnsembleMemberId();
            }
        }
        // An index that matches no external header fails the whole createXml call.
        throw new RuntimeException( "Not able to find ensembleMemberId" );
    }


}
