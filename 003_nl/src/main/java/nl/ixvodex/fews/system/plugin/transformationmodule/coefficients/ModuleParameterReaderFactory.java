/*
 * Builds a CoefficientSetReader from module parameter configuration plus any run-time modifiers.
 * createReader picks a converter from the class of the configuration choice and converts the base
 * parameters into a coefficient set complex type. It gathers the enabled and visible modifiers
 * into three index-aligned lists: enabled periods, modifier descriptors and parsed parameter XML.
 * Converters without location support yield one period-dependent reader built from group 0; the
 * others yield one reader per group, wrapped in a location-keyed reader when there is more than
 * one.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import java.io.StringReader;
import java.util.ArrayList;

import nl.ixvodex.fews.castor.AdjustQComplexTypeChoice;
import nl.ixvodex.fews.castor.AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice;
import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.MergeSimpleComplexTypeChoice;
import nl.ixvodex.fews.castor.MergeWeightedComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifier;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.convertors.AdjustQInstantaneousConvertor;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.convertors.MergeSimpleConvertor;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.convertors.MergeWeightedConvertor;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.convertors.ModuleParameterCoefficientSetConverter;
import nl.ixvodex.util.Period;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

public class ModuleParameterReaderFactory
{
    /**
     * Enabled period per accepted modifier; entry i matches entry i of modifierDescriptorList and
     * of modifiersList.
     */
    private final ArrayList<Period> periodList;
    private final ArrayList<ModifierDescriptor> modifierDescriptorList = new ArrayList<ModifierDescriptor>();
    private final ArrayList<ModelParametersComplexType> modifiersList = new ArrayList<ModelParametersComplexType>();

    ModuleParameterReaderFactory()
    {
        periodList = new ArrayList<Period>();
    }

    public CoefficientSetReader createReader( Object choice, ModelParametersComplexType cts,  ArrayList<ModuleParameterModifier> modifierList ) throws Exception
    {
        // An unsupported choice class stops here with the IllegalArgumentException thrown by
        // getSuitableConverter.
        ModuleParameterCoefficientSetConverter converter = ModuleParameterReaderFactory.getSuitableConverter( choice );
        if( !converter.supportsLocations() )
        {
           return createPeriodDependentReader( cts, modifierList, converter );
        }
        else
        {
            return createPeriodAndLocationDependendReader( cts, modifierList, converter );
        }
    }


    private CoefficientSetReader createPeriodAndLocationDependendReader( ModelParametersComplexType cts, ArrayList<ModuleParameterModifier> modifierList, ModuleParameterCoefficientSetConverter converter ) throws Exception
    {
        addModifiersToList( modifierList );
        final ArrayList<PeriodDependendModuleParameterReader> readerCollection = new ArrayList<PeriodDependendModuleParameterReader>();
        final ArrayList<String> locationIds = new ArrayList<String>();
        // Each group of the base parameters becomes its own reader, keyed by the group's location
        // id at the same position in locationIds.
        for(int i = 0; i< cts.getGroupCount(); i++ )
        {
            // For every location that increment the number of readers, outcome: list of readers
            PeriodDependendModuleParameterReader reader;
            CoefficientSetBaseComplexType sourceCoefficientSet = converter.createCoefficientBaseComplexType();
            locationIds.add( cts.getGroup( i ).getLocationId() );
            converter.applyModelParametersComplexTypeToCoefficientSet( sourceCoefficientSet, cts, i );

            // Each reader gets its own copies of the period and modifier lists, while
            // modifierDescriptorList is shared by all of them.
            final ArrayList<ModelParametersComplexType> cloneOfModifierList = new ArrayList<ModelParametersComplexType>();
            final ArrayList<Period> clonePeriodList = new ArrayList<Period>();
            for (int j = 0; j < modifiersList.size(); j++)
            {
                cloneOfModifierList.add( modifiersList.get( j ) );
                clonePeriodList.add( periodList.get( j ) );
            }

            reader = new PeriodDependendModuleParameterReader( converter, sourceCoefficientSet, clonePeriodList, cloneOfModifierList, modifierDescriptorList );
            readerCollection.add( reader );
        }

        // With one group the reader is returned unwrapped; with no groups, get(0) throws
        // IndexOutOfBoundsException.
        if( locationIds.size() > 1 )
        {
            return new LocationAndPeriodDependendModuleParameterReader( locationIds, readerCollection );
        }
        else
        {
            return readerCollection.get( 0 );
        }
    }


    private CoefficientSetReader createPeriodDependentReader( ModelParametersComplexType cts, ArrayList<ModuleParameterModifier> modifierList, ModuleParameterCoefficientSetConverter convertor ) throws Exception
    {
        CoefficientSetBaseComplexType sourceCoefficientSet = convertor.createCoefficientBaseComplexType();
        // Convert the source to the target of the convertor (it's always a method with just one location)
        convertor.applyModelParametersComplexTypeToCoefficientSet( sourceCoefficientSet, cts, 0 );
        addModifiersToList( modifierList );
        // This reader receives the factory's own lists rather than copies.
        return new PeriodDependendModuleParameterReader( convertor, sourceCoefficientSet, periodList, modifiersList, modifierDescriptorList );
    }


    private static ModuleParameterCoefficientSetConverter getSuitableConverter( Object choice )
    {
        // The two adjustQ choices share one converter class and differ only in the flag passed to
        // it.
        if( choice instanceof AdjustQComplexTypeChoice )
        {
            return new AdjustQInstantaneousConvertor( false );
        }
        else if( choice instanceof AdjustQUsingObservedInstantaneousDischargeComplexTypeChoice )
        {
            return new AdjustQInstantaneousConvertor( true );
        }
        else if( choice instanceof MergeSimpleComplexTypeChoice )
        {
            return new MergeSimpleConvertor();
        }
        else if( choice instanceof MergeWeightedComplexTypeChoice )
        {
            return new MergeWeightedConvertor();
        }
        throw new IllegalArgumentException( "Unsupported converter type" );
    }

    private void addModifiersToList( ArrayList<ModuleParameterModifier> modifierList )
    {
        for (int i = 0; i < modifierList.size(); i++)
        {
            final ModifierDescriptor modifierDescriptor = modifierList.get( i ).getModifierDescriptor();
            // Modifiers that are disabled or not visible are dropped here and never reach any
            // reader.
            if( modifierDescriptor.isEnabled() && modifierDescriptor.isVisible() )
            {
                addModuleParameterModifierToList( modifierDescriptor, modifierList.get( i ).getConfigXml() );
            }
        }
    }

    private void addModuleParameterModifierToList( ModifierDescriptor modifierDescriptor, String configXml )
    {
        final Period enabledPeriod = modifierDescriptor.getEnabledPeriod();
        // Stores the end one past the descriptor's end time. PeriodDependendModuleParameterReader
        // ignores a period whose end equals the requested time, so a descriptor ending at 200 is
        // stored as ending at 201, and a request at 200 still passes that end check.
        periodList.add( new Period( enabledPeriod.getStartTime(), enabledPeriod.getEndTime() + 1 ) );
        modifierDescriptorList.add( modifierDescriptor );
        ModelParametersComplexType modifiers;
        try
        {
            final StringReader r = new StringReader( configXml );
            modifiers = ModelParametersComplexType.unmarshalModelParametersComplexType( r );
        }
        catch ( MarshalException | ValidationException e )
        {
            // Parse failures surface as an unchecked RuntimeException wrapping the castor
            // exception.
            throw new RuntimeException( e );
        }
        modifiersList.add( modifiers );
    }



}
