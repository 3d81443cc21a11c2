/*
 * Produces coefficient sets from a base set taken from a module parameter file, adjusted by the
 * modifiers whose enabled periods cover the requested time. Periods, parsed modifier parameters
 * and descriptors arrive as three index-aligned lists. For each request the reader selects the
 * modifiers active at that time that have a group for the location, applies them through the
 * converter to a copy of the base set, and records each applied descriptor in the task run's
 * archive metadata when a task run descriptor was set. The set stays valid until the earliest
 * upcoming period start or end, so CoefficientSetRangeFactory asks again where the active
 * modifiers may change.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.convertors.ModuleParameterCoefficientSetConverter;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.Limits;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

import org.apache.commons.lang3.SerializationUtils;

public class PeriodDependendModuleParameterReader implements CoefficientSetReader, TaskRunDescriptorConsumer
{

    /**
     * Base set shared by all requests; only the path with no active modifier returns it as is.
     */
    private CoefficientSetBaseComplexType coefficientSetBaseComplexTypeFromModuleParameterFile;
    private ArrayList<Period> periodList = new ArrayList<Period>();
    private ArrayList<ModelParametersComplexType> modifiersList = new ArrayList<>();
    private ModuleParameterCoefficientSetConverter convertor =null;
    private ArrayList<ModifierDescriptor> modifierDescriptorList = new ArrayList<>();
    private TaskRunDescriptor taskRunDescriptor;


    public PeriodDependendModuleParameterReader( ModuleParameterCoefficientSetConverter convertor,
                                                 CoefficientSetBaseComplexType coefficientSetBaseComplexTypeFromModuleParameterFile,
                                                 ArrayList<Period> periodList,
                                                 ArrayList<ModelParametersComplexType> modifiersList,
                                                 ArrayList<ModifierDescriptor> modifierDescriptorList
                                               ) throws Exception
    {
        this.coefficientSetBaseComplexTypeFromModuleParameterFile = coefficientSetBaseComplexTypeFromModuleParameterFile;
        this.periodList = periodList;
        this.modifiersList = modifiersList;
        this.convertor = convertor;
        this.modifierDescriptorList = modifierDescriptorList;
    }


    /**
     * Returns 0 for a modifier whose first group has no location id, treating it as global;
     * otherwise returns the index of the group for this location, or -1 when none matches.
     */
    private int getLocationGroupIndex( String locationId, ModelParametersComplexType cts )
    {
        // first check whether this is a global modifier (a modifier without location id)
        if( cts.getGroup( 0 ).getLocationId() == null )
        {
            return 0;
        }
        for( int iLoc = 0; iLoc<cts.getGroupCount(); iLoc++ )
        {
            if( TextUtils.equals( cts.getGroup( iLoc ).getLocationId(), locationId ) )
            {
                return iLoc;
            }
        }
        return -1;
    }

    @Override
    public void setTaskRunDescriptor( TaskRunDescriptor taskRunDescriptor )
    {
        this.taskRunDescriptor = taskRunDescriptor;
    }

    @Override
    public CoefficientSet retrieveCoefficientSetsChoiceGroup( String locationId, long startTime, Float limitVariable ) throws Exception
    {
        CoefficientSetBaseComplexType outputCoefficientSet = coefficientSetBaseComplexTypeFromModuleParameterFile;
        ArrayList<ModelParametersComplexType> activeGroups = new ArrayList<>();
        ArrayList<ModifierDescriptor> activeDescriptors = new ArrayList<>();
        ArrayList<Integer> locationGroupIdenticalIndex = new ArrayList<>();
        long earliestChange = Long.MAX_VALUE, correctedStartDate;

        // Scans periods from last to first, so activeGroups holds the active modifiers in reverse
        // configured order, and they are applied in that order.
        for (int i = periodList.size()-1; i >= 0; i--)
        {
            final Period period = periodList.get( i );
            // A period ending exactly at the requested time counts as inactive at that time.
            if( period.contains( startTime ) && periodList.get( i ).getEndTime() != startTime )
            {
                final ModelParametersComplexType modifiersComplexType = modifiersList.get( i );
                final int locationGroupIndex = getLocationGroupIndex( locationId, modifiersComplexType );
                // A modifier without a group for this location is skipped, and its period then
                // plays no part in earliestChange.
                if ( locationGroupIndex == -1 ) continue;
                locationGroupIdenticalIndex.add(locationGroupIndex);
                activeGroups.add( modifiersComplexType );
                activeDescriptors.add( modifierDescriptorList.get( i ) );
                if( earliestChange > period.getEndTime() )
                {
                    earliestChange = period.getEndTime();
                }
            }
            // Starts of periods still ahead of the time also bound the validity. Example: an
            // active period ending at 201 and another period starting at 300, with a request at
            // 150, give earliestChange 201.
            if( earliestChange > period.getStartTime() && period.getStartTime() > startTime )
            {
                earliestChange = period.getStartTime();
            }
        }

        // if no modifier applies then return the given coefficient set until the earliest modifier change
        if( activeGroups.isEmpty() )
        {

            // With no active modifier the base set is returned unmodified, valid from
            // Long.MIN_VALUE until the next period start, or until Long.MAX_VALUE when none lies
            // ahead.
            correctedStartDate = Long.MIN_VALUE;
            CoefficientSet coefficientSet = new CoefficientSet( outputCoefficientSet, new Limits( Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY ), Long.MAX_VALUE );
            coefficientSet.setValidFrom( correctedStartDate );
            coefficientSet.setValidUntil( earliestChange );
            return coefficientSet;
        }

        correctedStartDate = Long.MIN_VALUE;
        CoefficientSetBaseComplexType coefficientSetBaseComplexType = SerializationUtils.clone( outputCoefficientSet );
        // Unless the converter overwrites the original, modifiers are applied onto a copy of the
        // base object held by this reader, so that object stays unchanged for later calls.
        if (convertor.modifierOverwritesOriginalXML())
        {
            // A converter that overwrites the original starts from a fresh complex type from the
            // converter instead of the copy.
            coefficientSetBaseComplexType = convertor.createCoefficientBaseComplexType();
        }
        for (int i = 0; i < activeGroups.size(); i++)
        {
            final ModelParametersComplexType activeGroup = activeGroups.get( i );
            final ModifierDescriptor modifierDescriptor = activeDescriptors.get( i );
            convertor.applyModelParametersComplexTypeToCoefficientSet( coefficientSetBaseComplexType, activeGroup, locationGroupIdenticalIndex.get( i ) );
            // Without a task run descriptor the modifiers are still applied, but they are not
            // recorded.
            if( taskRunDescriptor != null )
            {
                taskRunDescriptor.getRunTime().getArchiveMetaDataBuilder().addModifierDescriptor( modifierDescriptor );
            }
        }

        // The Long.MAX_VALUE passed here is replaced by earliestChange two lines below.
        CoefficientSet coefficientSet = new CoefficientSet( coefficientSetBaseComplexType, new Limits( Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY ), Long.MAX_VALUE );
        coefficientSet.setValidFrom( correctedStartDate );
        coefficientSet.setValidUntil( earliestChange );
        return coefficientSet;
    }

}
