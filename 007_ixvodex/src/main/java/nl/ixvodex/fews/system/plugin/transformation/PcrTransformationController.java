/*
 * Runs the PCR transformation sets configured for a workflow task. run initialises the plugin,
 * unmarshals the sets from the config file, opens a time series view for the task and hands both
 * to transform. For each set, transform reads the input and output series into maps keyed by
 * variable name. It then copies the latest external forecast time among the inputs onto the
 * outputs, runs PcrTransformator over the two maps and writes the output variables back. The same
 * output map object passes from reading to the transformator and then to writeOutputVariables.
 */
package nl.ixvodex.fews.system.plugin.transformation;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import nl.ixvodex.fews.castor.PcrTransformationSetComplexType;
import nl.ixvodex.fews.castor.PcrTransformationSetsComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.DeprecatedAbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformation.PcrTransformationConfiguration.PcrDefinition;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class PcrTransformationController extends DeprecatedAbstractWorkflowPlugin
{
    private static final Logger log = LogManager.getLogger();
    private String[] args = new String[3];

    @Override
    public void run( DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor,Ensemble ensemble, ConfigFile configFile ) throws Exception
    {
        // Initialises the inherited plugin state with the task arguments before any inherited
        // getter is called, both below and in transform.
        super.init( dataStore, taskRunDescriptor, moduleInstanceDescriptor,ensemble, configFile );
        // The configured transformation sets are unmarshalled for this task run into the Castor
        // sets type; transform walks them one by one.
        PcrTransformationSetsComplexType pcrTransformationSets = getConfigFile().unmarshal( PcrTransformationSetsComplexType.class,
                                                                                           taskRunDescriptor );

        // One view, scoped to this task run, module instance and ensemble, serves both for reading
        // the variables and for writing the outputs of every set.
        TimeSeriesView view = dataStore.createTimeSeriesView( taskRunDescriptor, moduleInstanceDescriptor, ensemble );
        transform( view, getRegionConfig(), pcrTransformationSets);
    }



    /**
     * Handles the sets in enumeration order, each on its own. Every set gets a fresh configuration
     * and fresh maps, so nothing built for one set is reused by the next. Only what the shared
     * view holds carries over between sets.
     */
    private void transform( TimeSeriesView view, RegionConfig regionConfig, PcrTransformationSetsComplexType pcrTransformationSets)
        throws ValidationException, DataStoreException, WorkflowPluginException
    {
        Enumeration pcrTransformationSetEnumeration = pcrTransformationSets.enumeratePcrTransformationSet();
        while ( pcrTransformationSetEnumeration.hasMoreElements() )
        {
            PcrTransformationSetComplexType pcrTransformationSet = (PcrTransformationSetComplexType)pcrTransformationSetEnumeration.nextElement();

            // The configuration takes the workflow time zone from the task's run time, together
            // with the region config and the task run descriptor.
            PcrTransformationConfiguration configuration = new PcrTransformationConfiguration( pcrTransformationSet,
                                                                                               regionConfig,
                                                                                               getTaskRunDescriptor().getRunTime().
                                                                                               getWorkflowDescriptor().getTimeZone(),
                                                                                               getTaskRunDescriptor() );

            // Maps a variable name to its output arrays; getVariables fills it, and it is then
            // passed to the transformator and to writeOutputVariables.
            HashMap<String, TimeSeriesArrays> outputMap1 = new HashMap<String, TimeSeriesArrays>();
            ArrayList<String> outputVariableNames = new ArrayList<String>();
            ArrayList<Locations> outputLocations = new ArrayList<Locations>();
            HashMap<String, TimeSeriesArrays> inputMap = new HashMap<String, TimeSeriesArrays>();

            // The input name and location lists are new throwaway lists, because only inputMap is
            // read after this call.
            getVariables( view, 
                          configuration, 
                          inputMap, 
                          new ArrayList<String>(), 
                          new ArrayList<Locations>(),
                          outputMap1, 
                          outputVariableNames, 
                          outputLocations);

            //---------------------------------------------------------------------------------
            //Adapt contents of forecast time
            long forecastTime = Long.MIN_VALUE;
            // Finds the largest forecast time over all input arrays whose header is a
            // FewsTimeSeriesHeader with an external forecast time. Long.MIN_VALUE marks that none
            // was found. For example, inputs with external forecast times 1000 and 2000 give 2000.
            // Arrays with another header type are skipped.
            Iterator inputMapIterator = inputMap.values().iterator();
            while ( inputMapIterator.hasNext() )
            {
                Object tsObject = inputMapIterator.next();
                if ( tsObject instanceof TimeSeriesArrays )
                {
                    TimeSeriesArrays tsArra = ( TimeSeriesArrays )tsObject;
                    int Size = tsArra.size();
                    for ( int i = 0; i < Size; i++ )
                    {
                        TimeSeriesArray tsArr = tsArra.get( i );
                        if ( tsArr.getHeader() instanceof FewsTimeSeriesHeader )
                        {
                            if( ( ( FewsTimeSeriesHeader )tsArr.getHeader() ).getTimeSeriesType().
                                hasExternalForecastTime() && tsArr.getForecastTime() > forecastTime )
                                {
                                    forecastTime = tsArr.getForecastTime(); 
                                }
                        }
                    }
                }
            }

            // Every output array with an external forecast time gets the value found above;
            // when no input had one, outputs keep their own. The header cast here has no
            // instanceof check, so output headers must be FewsTimeSeriesHeader.
            Iterator outputMapIterator = outputMap1.values().iterator();
            while ( outputMapIterator.hasNext() )
            {
                Object tsObject = outputMapIterator.next();
                if ( tsObject instanceof TimeSeriesArrays )
                {
                    TimeSeriesArrays tsArra = ( TimeSeriesArrays )tsObject;
                    int Size = tsArra.size();
                    for ( int i = 0; i < Size; i++ )
                    {
                        TimeSeriesArray tsArr = tsArra.get( i );
                        if ( ( ( FewsTimeSeriesHeader )tsArr.getHeader() ).getTimeSeriesType().hasExternalForecastTime()
                             && forecastTime != Long.MIN_VALUE )
                        {
                            // For example, with forecastTime 2000, every output array of an
                            // externally forecast type is set to 2000, whatever value it held
                            // before.
                            tsArr.setForecastTime( forecastTime );
                        }
                    }
                }
            }
            //---------------------------------------------------------------------------------
            
            PcrTransformator pCrTransformator = new PcrTransformator( configuration );
            // Runs after the forecast time adjustment, so the output arrays the transformator
            // receives already carry the inputs' forecast time.
            pCrTransformator.transform( inputMap, outputMap1 );

            // Outputs are written per set, inside the loop, so a later set that reads them through
            // the same view can see them.
            writeOutputVariables( view, configuration, outputMap1 );            
        }
    }



    /**
     * Reads every configured variable in index order. If the configuration says the area map is
     * given as a time series, it then reads that definition too. Because getTimeSeriesArray routes
     * area maps to the input side, the area map lands in inputMap under its variable name.
     */
    private void getVariables( TimeSeriesView view, 
                               PcrTransformationConfiguration configuration,
                               HashMap<String, TimeSeriesArrays> inputMap, 
                               ArrayList<String> inputVariableNames, 
                               ArrayList<Locations> inputLocations,
                               HashMap<String, TimeSeriesArrays> outputMap, 
                               ArrayList<String> outputVariableNames, 
                               ArrayList<Locations> outputLocations)
        throws DataStoreException, WorkflowPluginException
    {
        int variableCount = configuration.getVariableCount();
        for ( int i = 0; i < variableCount; i++ )
        {
            getTimeSeriesArray( configuration.getVariable( i ), 
                                view, 
                                inputMap, 
                                inputVariableNames, 
                                inputLocations,
                                outputMap, 
                                outputVariableNames, 
                                outputLocations);
        }

        if ( configuration.isAreaMapGivenAsTimeSeries() )
        {
            getTimeSeriesArray( configuration.getAreaMapDefinition(), 
                                view, 
                                inputMap, 
                                inputVariableNames, 
                                inputLocations,
                                outputMap, 
                                outputVariableNames, 
                                outputLocations);
        }
    }



    /**
     * Reads a time series set only for inputs exchanged via memory, for outputs and for area maps.
     * Inputs not exchanged via memory and internal variables get no entry. Inputs and area maps go
     * to the input side, everything else read goes to the output side. A duplicate variable name
     * overwrites the map entry but is appended to the lists again.
     */
    private void getTimeSeriesArray( PcrDefinition variableDefinition, 
                                     TimeSeriesView timeSeriesView,
                                     HashMap<String, TimeSeriesArrays> inputMap, 
                                     ArrayList<String> inputVariableNames, 
                                     ArrayList<Locations> inputLocations,
                                     HashMap<String, TimeSeriesArrays> outputMap, 
                                     ArrayList<String> outputVariableNames, 
                                     ArrayList<Locations> outputLocations)
        throws DataStoreException
    {
        if ( ( variableDefinition.isInputVariable() && variableDefinition.isDataExchangeViaMemory() ) ||
             variableDefinition.isOutputVariable() || variableDefinition.isAreaMap() )
        {
            TimeSeriesArrays timeSeriesArrays = readTimeSeriesArrays( variableDefinition.getTimeSeriesSet(),
                                                                      timeSeriesView,
                                                                      variableDefinition.isConvertDatum() );
            if ( variableDefinition.isInputVariable() || variableDefinition.isAreaMap() )
            {
                // The entry is put into the map before isvalidTimeSeriesArrays checks it, so the
                // map holds the arrays even if that check raises an error.
                inputMap.put( variableDefinition.getVariableName(), timeSeriesArrays );
                isvalidTimeSeriesArrays( timeSeriesArrays, variableDefinition.getTimeSeriesSet() );
                inputVariableNames.add( variableDefinition.getVariableName() );
                // Locations are resolved at the task's time0, the same reference time used for the
                // output locations below.
                inputLocations.add( variableDefinition.getTimeSeriesSet().getLocations( getTaskRunDescriptor().getTime0() ) );
            }
            else
            {
                outputMap.put( variableDefinition.getVariableName(), timeSeriesArrays );
                outputVariableNames.add( variableDefinition.getVariableName() );
                outputLocations.add( variableDefinition.getTimeSeriesSet().
                                     getLocations( getTaskRunDescriptor().getTime0() ) );                
            }
        }
        else if ( variableDefinition.isInternalVariable() )
        {
           // Nothing to read for internal variables
        }
    }


    /**
     * Writes each configured variable flagged as output, in index order, using its time series set
     * and datum conversion flag, from the arrays in outputMap. Only indexed variables are walked,
     * so the area map definition is never written here.
     */
    private void writeOutputVariables( TimeSeriesView timeSeriesView, 
                                       PcrTransformationConfiguration configuration,
                                       HashMap<String, TimeSeriesArrays> outputMap )
        throws ValidationException, DataStoreException
    {
        int variableCount = configuration.getVariableCount();

        for ( int i = 0; i < variableCount; i++ )
        {
            PcrDefinition variableDefinition = configuration.getVariable( i );
            
            if ( variableDefinition.isOutputVariable() )
            {
                writeOutputTimeSeries( variableDefinition.getTimeSeriesSet(),
                                       variableDefinition.isConvertDatum(),
                                       outputMap,
                                       timeSeriesView );
            }
        }
    }

    @Override
    public String toString()
    {
        return super.toString();
    }


}
