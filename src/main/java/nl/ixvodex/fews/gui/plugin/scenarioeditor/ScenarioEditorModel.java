/*
 * Builds the node model for a what-if scenario editor from the editor configuration, the scenario
 * data sets and the data store's default region configuration. Templates come from an editor
 * filter, and scenarios are matched to a template by workflow id and sorted by name. For a
 * scenario and template, each template item is turned into intervention nodes, and each node is
 * filled with the values the scenario already holds: PI parameters for extended locations, and
 * typical profiles or formulas for variable transformations. Building the intervention nodes also
 * records the locations offered by location selections, which getSelectableLocations returns
 * afterwards, so that getter is only meaningful after createScenarioChildrenList has run.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import nl.ixvodex.fews.castor.AreaSelectionSpecificationComplexType;
import nl.ixvodex.fews.castor.BasicScenarioTemplateComplexType;
import nl.ixvodex.fews.castor.BasicScenarioTemplateComplexTypeItem;
import nl.ixvodex.fews.castor.ConfigFileSelectionComplexType;
import nl.ixvodex.fews.castor.EditorFilterComplexType;
import nl.ixvodex.fews.castor.EditorVariableChoiceComplexType;
import nl.ixvodex.fews.castor.EditorVariableComplexType;
import nl.ixvodex.fews.castor.LocationParameterSpecificationComplexType;
import nl.ixvodex.fews.castor.LocationSelectionSpecificationComplexType;
import nl.ixvodex.fews.castor.ModuleParameterComplexType;
import nl.ixvodex.fews.castor.ScenarioTemplateComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice2;
import nl.ixvodex.fews.castor.VariableTransformationComplexType;
import nl.ixvodex.fews.castor.WhatIfScenarioEditorComplexType;
import nl.ixvodex.fews.castor.WorkflowDependentScenarioTemplateComplexType;
import nl.ixvodex.fews.gui.explorer.ExplorerLocations;
import nl.ixvodex.fews.gui.explorer.ExplorerLocation;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.BasicTemplateInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ConfigFileSelectionInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ExtendedLocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.FilterInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.InterventionInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.LocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.LocationParameterSpecificationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ScenarioInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TemplateInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.TransformationLocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.VariableTransformationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.WorkflowSpecificScenarioTemplateInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.extlocation.AddedExtendedLocation;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.selection.AreaSelectionInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.selection.LocationSelectionInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation.AddedLocation;
import nl.ixvodex.fews.pi.PiParameter;
import nl.ixvodex.fews.pi.PiParameters;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioComplexTransformationDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSets;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Apart from the logger and collator, the only state that changes after construction is
 * selectableLocations, which each createScenarioChildrenList call replaces.
 */
public class ScenarioEditorModel {
    private static final Logger log = LogManager.getLogger();

    /**
     * Tells how an existing transformation was recognised: PROFILE when a stored typical profile
     * variable matches the location, CALCULATION when a stored complex transformation with a
     * formula matches it.
     */
    public enum TransformationType
    {
        PROFILE,
        CALCULATION
    }

    /**
     * Shared by every scenario sort; Collator instances are not documented as thread-safe, so
     * concurrent sorting relies on nothing else using this one.
     */
    private static final Collator DEFAULT_COLLATOR = Collator.getInstance( );
    static
    {
        // Primary strength makes comparisons ignore case and accent differences, so "alpha" and
        // "Alpha" compare as equal and keep their incoming order in the stable sort.
        DEFAULT_COLLATOR.setStrength( Collator.PRIMARY );
    }

    private final WhatIfScenarioEditorComplexType whatIfScenarioEditorComplexType;
    private final WhatIfScenarioDataSets whatIfScenarioDataSets;
    private final DataStore dataStore;
    private final ExplorerLocations explorerLocations;
    /**
     * Null until the first createScenarioChildrenList call, then the sorted, de-duplicated union
     * of all location selection sets from the most recent template.
     */
    private Locations selectableLocations;

    public ScenarioEditorModel(DataStore dataStore, WhatIfScenarioEditorComplexType whatIfScenarioEditorComplexType,
            WhatIfScenarioDataSets whatIfScenarioDataSets, ExplorerLocations explorerLocations)
    {
        this.dataStore = dataStore;
        this.whatIfScenarioEditorComplexType = whatIfScenarioEditorComplexType;
        this.whatIfScenarioDataSets = whatIfScenarioDataSets;
        this.explorerLocations = explorerLocations;
    }

    public WhatIfScenarioEditorComplexType getWhatIfScenarioEditorComplexType() {
        return whatIfScenarioEditorComplexType;
    }

    /**
     * Uses the template the scenario itself carries, so scenarioInfo must be non-null here, unlike
     * in the two-argument form.
     */
    List<InterventionInfo> createScenarioChildrenList(ScenarioInfo scenarioInfo)

    {
        return createScenarioChildrenList( scenarioInfo, scenarioInfo.getTemplateInfo() );
    }

    /**
     * Walks the template items in order, and each item may add up to five nodes in a fixed order:
     * extended location spec, variable transformation, config file selection, location selection,
     * then area selection. With a null scenarioInfo the extended location and transformation nodes
     * are created without location data. A missing location set for a location or area selection,
     * or a second area selection showing an import button, throws a RuntimeException and no list
     * is returned.
     */
    List<InterventionInfo> createScenarioChildrenList(ScenarioInfo scenarioInfo, TemplateInfo templateInfo)

    {
        List<InterventionInfo> list = new ArrayList<InterventionInfo>();
        final BasicScenarioTemplateComplexType basicScenarioTemplateComplexType = templateInfo.getBasicScenarioTemplate( );
        // A TreeSet with no comparator sorts by Location's natural ordering and drops duplicates,
        // so a location shared by two location selections appears once.
        TreeSet<Location> selectableLocations = new TreeSet<Location>( );
        // Enforces that at most one area selection across the whole template shows the polygon
        // import button.
        boolean areaSelectionWithImportButtonFound = false;
        for (int i = 0, length = basicScenarioTemplateComplexType.getBasicScenarioTemplateComplexTypeItemCount(); i < length; i++)
        {
            BasicScenarioTemplateComplexTypeItem item = basicScenarioTemplateComplexType.getBasicScenarioTemplateComplexTypeItem( i );
            {
                LocationParameterSpecificationComplexType extendedLocationSpecification = item.getExtendedLocationSpecification( );
                if (extendedLocationSpecification != null)
                {
                    if ( scenarioInfo != null )
                    {
                        Locations locations = getExtendedLocationList( extendedLocationSpecification );
                        // An unknown or empty set only produces a warning; the node is still
                        // built, and createExtendedLocationsList yields no entries when locations
                        // is null.
                        if (locations == null || locations.isEmpty())
                        {
                            log.warn(TextUtils.format(
                                            ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.ExtendedLocationsDialog.locationSetEmpty"),
                                            extendedLocationSpecification.getLocationSetId()));
                        }
                        // Existing values are read from the scenario's own data set, so each
                        // scenario shows only the extended locations it has stored parameters for.
                        List<ExtendedLocationInfo> infoList = createExtendedLocationsList(scenarioInfo.getWhatIfScenarioDataSet(), locations, extendedLocationSpecification);
                        list.add( new LocationParameterSpecificationInfo( scenarioInfo, extendedLocationSpecification, locations, infoList) );
                    }
                    else
                    {
                        list.add( new LocationParameterSpecificationInfo( scenarioInfo, extendedLocationSpecification, null, null ) );
                    }
                }
            }
            {
                VariableTransformationComplexType variableTransformation = item.getVariableTransformation( );
                if (variableTransformation != null)
                {
                    if ( scenarioInfo != null )
                    {
                        // The candidate locations are built first and then marked in place with
                        // any profile or formula the scenario already stores; the same list
                        // objects are handed to the node.
                        List<TransformationLocationInfo> infoList = getLocationList( variableTransformation );
                        EditorVariableComplexType typicalProfileVar = getTypicalProfileVar( variableTransformation );
                        EditorVariableComplexType userDefinedVar = getUserDefinedVar( variableTransformation );
                        populateExistingTransformations(scenarioInfo.getWhatIfScenarioDataSet(), infoList, typicalProfileVar, userDefinedVar);
                        list.add( new VariableTransformationInfo( scenarioInfo, variableTransformation, infoList ) );
                    }
                    else
                    {
                        list.add( new VariableTransformationInfo( scenarioInfo, variableTransformation, null ) );
                    }
                }
            }
            {
                final ConfigFileSelectionComplexType configFileSelection = item.getConfigFileSelection( );
                if (configFileSelection != null)
                {
                    list.add( new ConfigFileSelectionInfo( scenarioInfo, configFileSelection ) );
                }
            }
            {
                final LocationSelectionSpecificationComplexType locationSelection = item.getLocationSelection( );
                if (locationSelection != null)
                {
                    // The location set is looked up in the default region configuration by the
                    // configured id.
                    LocationSet locationSet = dataStore.getConfig().getDefaultRegionConfig().getLocationSets().get( locationSelection.getLocationSetId( ) );
                    if ( locationSet == null )
                    {
                        throw new RuntimeException("Config.Error: Missing locationSet for locationSelection with id " + locationSelection.getLocationSetId( ) );
                    }
                    String name = locationSelection.getName( );
                    String description = locationSelection.getDescription( );
                    list.add( new LocationSelectionInfo( scenarioInfo, locationSet, name, description ) );
                    // The always-valid constraint adds every member of the set without filtering,
                    // so the selectable locations are the full union of all location selection
                    // sets.
                    locationSet.addTo( selectableLocations, Constraint.ALWAYS_VALID_CONSTRAINT.cast() );
                }
            }
            {
                final AreaSelectionSpecificationComplexType areaSelection = item.getAreaSelection( );
                if (areaSelection != null)
                {
                    LocationSet locationSet = dataStore.getConfig().getDefaultRegionConfig().getLocationSets().get( areaSelection.getGridLocationSetId( ) );
                    if ( locationSet == null )
                    {
                        throw new RuntimeException("Config.Error: Missing locationSet for areaSelection with id " + areaSelection.getGridLocationSetId( ) );
                    }
                    String name = areaSelection.getName( );
                    String description = areaSelection.getDescription( );
                    // The button is hidden only when the option is present and true; when the
                    // option is absent the selection counts as showing the button. For example,
                    // two area selections without hideImportButton cause the second to throw.
                    boolean hideImportButton = areaSelection.hasHideImportButton() && areaSelection.getHideImportButton();
                    if (!hideImportButton){
                        if (areaSelectionWithImportButtonFound) {
                            throw new RuntimeException("Config.Error: More than one area selection has an import polygon button. Use hideImportButton option.");
                        }
                        areaSelectionWithImportButtonFound = true;
                    }
                    list.add( new AreaSelectionInfo( scenarioInfo, locationSet, name, description, hideImportButton) );
                }
            }
        }
        // Overwrites the previous result on every call, including calls with a null scenario; a
        // template without location selections leaves an empty list.
        this.selectableLocations = LocationUtils.asList(selectableLocations);
        return list;
    }

    /**
     * Returns the location child nodes of an intervention. Only extended location specs and
     * variable transformations can yield entries, and only those whose added location is set,
     * meaning the scenario already holds a value for them. Every other supported type, and any
     * node without a scenario, gives a new empty list; any other subtype throws
     * IllegalArgumentException.
     */
    static List<? extends LocationInfo> createLocationList(InterventionInfo interventionInfo)
    {
        if ( interventionInfo.getScenarioInfo( ) == null )
        {
            return new ArrayList<LocationInfo>(  );
        }

        if ( interventionInfo instanceof ConfigFileSelectionInfo )
        {
            return new ArrayList<LocationInfo>(  );
        }
        if ( interventionInfo instanceof LocationParameterSpecificationInfo )
        {
            LocationParameterSpecificationInfo locationParameterSpec = ( LocationParameterSpecificationInfo ) interventionInfo;
            final List<ExtendedLocationInfo> locationInfoList = locationParameterSpec.getLocationInfoList( );
            // With historical fixed at false, the filtered list is what is returned.
            final boolean historical = false;
            return historical ? locationParameterSpec.getLocationInfoList( ) : filterExistingExtendedLocations(locationInfoList);
        }
        if ( interventionInfo instanceof VariableTransformationInfo )
        {
            VariableTransformationInfo variableTransformationInfo = ( VariableTransformationInfo ) interventionInfo;
            final List<TransformationLocationInfo> locationInfoList = variableTransformationInfo.getLocationInfoList();
            final boolean historical = false;
            // As above, the filtered transformation list is returned, never the full one.
            return historical ? variableTransformationInfo.getLocationInfoList() : filterExistingTransformations(locationInfoList);
        }
        if ( interventionInfo instanceof AreaSelectionInfo )
        {
            return new ArrayList<LocationInfo>(  );
        }
        if ( interventionInfo instanceof LocationSelectionInfo )
        {
            return new ArrayList<LocationInfo>(  );
        }
        throw new IllegalArgumentException( "Unsupported type: " + interventionInfo.getClass( ).getName( ) );
    }


    /**
     * Builds a new list holding only the entries with an added location, in their input order; the
     * given list is not modified. An empty input gives an empty result.
     */
    public static List<TransformationLocationInfo> filterExistingTransformations(List<TransformationLocationInfo> locationInfoList)
    {
        List<TransformationLocationInfo> filteredList = new ArrayList<TransformationLocationInfo>();
        for (TransformationLocationInfo locationInfo : locationInfoList)
        {
            if (locationInfo.getAddedLocation() != null)
            {
                filteredList.add(locationInfo);
            }
        }
        return filteredList;
    }

    /**
     * Same filtering as for transformations: entries without an added location, i.e. locations
     * with no stored parameters, are left out of a new list.
     */
    public static List<ExtendedLocationInfo> filterExistingExtendedLocations(List<ExtendedLocationInfo> locationInfoList)
    {
        List<ExtendedLocationInfo> filteredList = new ArrayList<ExtendedLocationInfo>( );
        for (ExtendedLocationInfo locationInfo : locationInfoList)
        {
            if (locationInfo.getAddedLocation() != null)
            {
                filteredList.add(locationInfo);
            }
        }
        return filteredList;
    }

    /**
     * A specification without a location set id logs a warning and yields null; otherwise the set
     * is resolved in the default region configuration.
     */
    private Locations getExtendedLocationList(LocationParameterSpecificationComplexType extendedLocationSpecification)
    {

        String locationSetId = extendedLocationSpecification.getLocationSetId();
        if (locationSetId == null)
        {
            log.warn(ScenarioEditorDialog.MESSAGES
                    .getString("ScenarioEditorDialog.ExtendedLocationsDialog.missingParam.locationSet"));
            return null;
        }
        return getLocations( locationSetId );
    }

    /**
     * Chooses the time series set that defines a transformation's locations. With a duo
     * specification, the user-defined function variable's set is always used; otherwise the
     * user-defined function variable, then the typical profile variable, is used. The result has
     * one entry per configured location id, or, for a location set, one entry for the set itself
     * followed by one per member.
     */
    private List<TransformationLocationInfo> getLocationList(VariableTransformationComplexType variableTransformationComplexType)
    {
        TimeSeriesSetComplexTypeChoice2 tsSetChoice = null;
        EditorVariableChoiceComplexType editorVariableChoiceComplexType = variableTransformationComplexType.
                getDuoSpecificationVariable();
        if ( editorVariableChoiceComplexType != null )
        {
            TimeSeriesSetComplexTypeChoice2 userDefinedFunctionVariableChoice = editorVariableChoiceComplexType.
                    getUserDefinedFunctionVariable().getVariable().getTimeSeriesSet().getTimeSeriesSetComplexTypeChoice2();
            TimeSeriesSetComplexTypeChoice2 typicalProfileVariableChoice = editorVariableChoiceComplexType.
                    getTypicalProfileVariable().getVariable().getTimeSeriesSet().getTimeSeriesSetComplexTypeChoice2();
            // The outcome of this comparison only decides whether a debug message is logged; it
            // never changes which set is used.
            boolean sameLocations = false;
            String udfLocationSetId = userDefinedFunctionVariableChoice.getLocationSetId();
            String tpvLocationSetId = typicalProfileVariableChoice.getLocationSetId();
            // Equal set ids, ignoring case, count as the same locations straight away.
            if (udfLocationSetId != null && tpvLocationSetId != null && udfLocationSetId.equalsIgnoreCase(tpvLocationSetId))
            {
                sameLocations = true;
            }
            else
            {
                    // Check if the locationIds in the choices are the same
                int udfLength = userDefinedFunctionVariableChoice.getLocationIdCount();


                // Otherwise both choices must list the same number of location ids that match
                // pairwise, in order and ignoring case: ["A","b"] matches ["a","B"], but ["A","B"]
                // does not match ["B","A"].
                if (userDefinedFunctionVariableChoice.getLocationId() != null && typicalProfileVariableChoice.getLocationId() != null && (udfLength == typicalProfileVariableChoice.getLocationIdCount()))
                {
                    sameLocations = true;
                    for (int idx = 0; idx < udfLength; idx++)
                    {
                        if (!userDefinedFunctionVariableChoice.getLocationId(idx).equalsIgnoreCase(typicalProfileVariableChoice.getLocationId(idx)))
                        {
                            sameLocations = false;
                            break;
                        }
                    }
                }
            }
            // The user-defined function variable's set wins whether or not the two variables
            // agree.
            tsSetChoice = userDefinedFunctionVariableChoice;
            if (!sameLocations && log.isDebugEnabled())
            {
                log.debug("Locations/locationSets are not the same for transformation duoSpecificationVariable with name " + variableTransformationComplexType.getName());
            }
        }
        else
        {
            EditorVariableComplexType udfChoice = variableTransformationComplexType.getUserDefinedFunctionVariable();
            if ( udfChoice != null )
            {
                tsSetChoice = udfChoice.getVariable().getTimeSeriesSet().getTimeSeriesSetComplexTypeChoice2();
            }
            else
            {
                EditorVariableComplexType typicalProfileVar = variableTransformationComplexType.getTypicalProfileVariable( );
                if ( typicalProfileVar != null )
                {
                    tsSetChoice = typicalProfileVar.getVariable().getTimeSeriesSet().getTimeSeriesSetComplexTypeChoice2();
                }
                else
                {
                    log.info( "Location set cannot be found. Variable tranformation incorrectly specified (no UserDefinedFunctionVariable or TypicalProfileVariable specified): " + variableTransformationComplexType.getName() );
                }
            }
        }
        List<TransformationLocationInfo> list = new ArrayList<TransformationLocationInfo>();
        // Each location id is resolved against the locations of the default region configuration.
        final RegionLocations locations = dataStore.getConfig().getDefaultRegionConfig().getLocations();
        if (tsSetChoice.getLocationSetId() == null)
        {
            // Without a set id, the explicit location ids are used in their configured order, and
            // no entry stands for a set.
            for (int i = 0, length = tsSetChoice.getLocationIdCount(); i < length; i++)
            {
                Location location = locations.get(tsSetChoice.getLocationId(i));

                list.add(new TransformationLocationInfo(new ExplorerLocation(location), null));
            }
        }
        else
        {
            LocationSet locationSet = getLocations(tsSetChoice.getLocationSetId());
            if (locationSet == null)
            {
                    // no LocationSet found
                String errorMessage = "LocationSet with id:" + tsSetChoice.getLocationSetId() + " is not defined in the configuration!";
                log.error( errorMessage);
                // Returns an empty list when the configured set id is unknown.
                return list;
            }
            // The leading entry represents the location set as a whole, so a set with three
            // locations produces four entries.
            list.add( new TransformationLocationInfo( locationSet ) );
            for (int i = 0; i < locationSet.size(); i++)
            {
                // Each member is re-resolved by id in the region's locations before it is wrapped
                // for the explorer.
                Location location = locations.get(locationSet.get(i).getId());
                list.add(new TransformationLocationInfo( new ExplorerLocation(location), null));
            }
        }
        return list;
    }

    /**
     * A workflow-specific template lists the visible scenarios of its workflow; any other template
     * lists the visible scenarios that have no workflow. Each scenario is paired with the given
     * template and the list is sorted by display name.
     */
    public List<ScenarioInfo> createScenarioList(TemplateInfo templateInfo)
    {
        List<ScenarioInfo> list = new ArrayList<ScenarioInfo>();

        String workflowId = null;
        if ( templateInfo instanceof WorkflowSpecificScenarioTemplateInfo )
        {
            WorkflowSpecificScenarioTemplateInfo workflowSpecificScenarioTemplate = ( WorkflowSpecificScenarioTemplateInfo ) templateInfo;
            workflowId = workflowSpecificScenarioTemplate.getScenarioWorkflow().getWorkflowId();
        }

        final List<WhatIfScenarioDataSet> whatIfScenarios = findWhatIfScenarios( workflowId );
        for (WhatIfScenarioDataSet whatIfScenario: whatIfScenarios)
        {
            list.add( new ScenarioInfo( whatIfScenario, templateInfo ) );
        }
        Collections.sort( list, SCENARIO_INFO_COMPARATOR );
        return list;
    }

    private static final ScenarioInfoComparator SCENARIO_INFO_COMPARATOR = new ScenarioInfoComparator( );

    /**
     * Orders scenarios by name, falling back to the user-defined id when the name is null, using
     * the primary-strength collator; names that differ only in case compare as equal.
     */
    private static class ScenarioInfoComparator implements Comparator<ScenarioInfo>
    {
        public int compare( ScenarioInfo scenarioInfo, ScenarioInfo info1 )
        {
            final WhatIfScenarioDataSet whatIfScenario = scenarioInfo.getWhatIfScenarioDataSet();
            final WhatIfScenarioDataSet whatIfScenario1 = info1.getWhatIfScenarioDataSet();

            String str1 = whatIfScenario.getName();
            if (str1 == null)
            {
                str1 = whatIfScenario.getUserDefinedId();
            }

            String str2 = whatIfScenario1.getName();
            if (str2 == null)
            {
                str2 = whatIfScenario1.getUserDefinedId();
            }

            return DEFAULT_COLLATOR.compare(str1, str2);
        }
    }

    /**
     * Invisible scenarios are always skipped. A null workflowId matches only scenarios without a
     * workflow, and a non-null one matches case-insensitively, so "WF_A" selects a scenario stored
     * with "wf_a".
     */
    private List<WhatIfScenarioDataSet> findWhatIfScenarios(String workflowId)
    {
        List<WhatIfScenarioDataSet> list = new ArrayList<WhatIfScenarioDataSet>();
        for (WhatIfScenarioDataSet whatIfScenario : whatIfScenarioDataSets.getWhatIfScenarioDataSets())
        {
            if (!whatIfScenario.isVisible())
            {
                continue;
            }
            String scenarioWorkflowId = whatIfScenario.getWorkflowId();
            // Both ids null is the basic-template case; a null workflowId never reaches the
            // equalsIgnoreCase branch with a match.
            if (scenarioWorkflowId == null && workflowId == null)
            {
                list.add( whatIfScenario );
            }
            else if (scenarioWorkflowId != null && scenarioWorkflowId.equalsIgnoreCase(workflowId))
            {
                list.add( whatIfScenario );
            }

        }
        return list;
    }

    public WhatIfScenarioDataSets getWhatIfScenarioDataSets()
    {
        return whatIfScenarioDataSets;
    }

    private LocationSets getLocationSets()
    {
        return dataStore.getConfig().getDefaultRegionConfig().getLocationSets();
    }

    public ExplorerLocations getExplorerLocations()
    {
        return explorerLocations;
    }

    /**
     * Lists the basic template first when one is configured, followed by one entry per
     * workflow-specific template in configuration order. A filter without scenario templates
     * yields an empty list.
     */
    static List<TemplateInfo> createTemplateList(FilterInfo filterInfo)
    {
        EditorFilterComplexType editorFilter = filterInfo.getEditorFilter( );
        List<TemplateInfo> list = new ArrayList<TemplateInfo>();

        ScenarioTemplateComplexType scenarioTemplates = editorFilter.getScenarioTemplates( );

        if (scenarioTemplates != null)
        {
            BasicScenarioTemplateComplexType basicScenarioTemplateComplexType = scenarioTemplates.getBasicScenarioTemplate( );

            if (basicScenarioTemplateComplexType != null)
            {
                list.add( new BasicTemplateInfo( basicScenarioTemplateComplexType ) );
            }

            WorkflowDependentScenarioTemplateComplexType[] workflowSpecific
                    = scenarioTemplates.getWorkflowSpecificScenarioTemplate( );
            for (WorkflowDependentScenarioTemplateComplexType workflowSpecificScenarioTemplate: workflowSpecific)
            {
                // Each workflow-specific entry carries its own basic template together with the
                // workflow, which createScenarioList later uses to pick matching scenarios.
                list.add( new WorkflowSpecificScenarioTemplateInfo( workflowSpecificScenarioTemplate.getBasicScenarioTemplate(), workflowSpecificScenarioTemplate.getScenarioWorkflow() ) );
            }
        }
        return list;
    }

    /**
     * Returns the variable's location set id, or, when the time series set names explicit
     * locations instead, the first location id. The result can therefore be either kind of id.
     */
    public static String getLocationSetId(EditorVariableComplexType variableChoice)
    {
        TimeSeriesSetComplexTypeChoice2 choice2 = variableChoice.getVariable().getTimeSeriesSet().getTimeSeriesSetComplexTypeChoice2( );
        String tsSetLocationSetId = choice2.getLocationSetId();
        if (tsSetLocationSetId != null)
        {
            return tsSetLocationSetId;
        }
        else
        {
            return choice2.getLocationId( 0 );
        }
    }

    /**
     * Builds one entry per location, in set order. It requires a module parameter with id "name",
     * matched ignoring case; without one it logs an error and returns an empty list. A location
     * counts as already added when the scenario's PI parameters contain the key locationId + "_" +
     * the name parameter's configured id. For such a location, every configured parameter is
     * collected under its own id.
     */
    private List<ExtendedLocationInfo> createExtendedLocationsList(WhatIfScenarioDataSet whatIfScenarioDataSet, Locations locations, LocationParameterSpecificationComplexType spec)
    {
        List<ExtendedLocationInfo> result = new ArrayList<ExtendedLocationInfo>();

        ModuleParameterComplexType[] params = spec.getLocationParameters().getParam();
        ModuleParameterComplexType nameParam = null;
        // retrieve mandatory param
        for (ModuleParameterComplexType param : params)
        {
            // Keeps scanning, so if several parameters match "name" ignoring case, the last one is
            // used.
            if ("name".equalsIgnoreCase( param.getId() ))
            {
                nameParam = param;
            }
        }
        if (nameParam == null)
        {
            log.error( "LocationParameterSpecification with name: " + spec.getName() +
                    " is missing mandatory ModuleParameter with id: name" );
            return result;
        }
        // With no PI parameter list, no location counts as added and every entry is created
        // without values.
        PiParameters piParameters = whatIfScenarioDataSet.getPiParameterList();

        if ( locations != null )
        {
            for ( int i = 0; i < locations.size(); i++ )
            {
                Location location = locations.get(i);
                String locationId = location.getId();
                String nameParamId = nameParam.getId();
                // The same composite key is passed for both arguments. For location "L1" and a
                // parameter configured as "Name", the key checked is "L1_Name".
                if (piParameters != null &&
                        piParameters.containsParameter( locationId + "_" + nameParamId,
                                locationId + "_" + nameParamId ))
                {
                    // add entry
                    Map<String, PiParameter> parameterMap = new HashMap<String, PiParameter>();

                    for (ModuleParameterComplexType param : params)
                    {
                        // Map keys are the bare parameter ids, while the lookup uses the
                        // location-prefixed id: for "L1" and params "name" and "depth" the map
                        // holds "name" and "depth", mapped to the PI parameters "L1_name" and
                        // "L1_depth".
                        String paramId = locationId + "_" + param.getId();
                        PiParameter piParameter = piParameters.getPiParameter( paramId, paramId );
                        parameterMap.put(param.getId(), piParameter);
                    }
                    result.add(new ExtendedLocationInfo( new ExplorerLocation(location), new AddedExtendedLocation( parameterMap ) ) );
                }
                else {
                // add entry without value
                    result.add( new ExtendedLocationInfo( new ExplorerLocation(location) ) );
                }
            }
        }
        return result;
    }

    /**
     * Marks each transformation location with what the scenario already stores for it. A typical
     * profile match is tried first, and the formula match is used only when no profile matched.
     * Every entry is given the scenario data set, whether or not it matches.
     */
    private static void populateExistingTransformations(WhatIfScenarioDataSet whatIfScenarioDataSet, List<TransformationLocationInfo> locationInfoList, EditorVariableComplexType typicalProfileVariableComplexType, EditorVariableComplexType userDefinedFunctionVariableComplexType)
    {
        int typicalProfilesCount = whatIfScenarioDataSet.getTotalTypicalProfile();

        for (TransformationLocationInfo locationInfo : locationInfoList)
        {
            locationInfo.setDataSet( whatIfScenarioDataSet);
            boolean profilesDone = false;

            if (typicalProfileVariableComplexType != null)
            {
                String variableLocationId = locationInfo.getVariableLocationId(
                        typicalProfileVariableComplexType.getVariable( ).getVariableId( ) );
                // Comparing the profile id cut to the shorter length amounts to a prefix test. For
                // variableLocationId "Q_L1", profile "Q_L1_p" gives "Q_L1" and matches; profile
                // "Q_L" gives "Q_L", which does not match.
                for (int i = 0; i < typicalProfilesCount; i++)
                {
                    String profileVarId = whatIfScenarioDataSet.getTypicalProfileVariable(i);
                    int minLength = variableLocationId.length() > profileVarId.length() ? profileVarId.length() : variableLocationId.length();
                    String substring = profileVarId.substring(0, minLength);

                    if (substring.equals(variableLocationId))
                    {
                        locationInfo.setAddedLocation(
                                new AddedLocation(ScenarioEditorModel.TransformationType.PROFILE, variableLocationId, ""));
                        // The first matching profile wins and suppresses the calculation search
                        // for this location.
                        profilesDone = true;
                        break;
                    }
                }
            }

            // Read again for every location, so later changes to the data set's transformations
            // are seen between entries.
            List<WhatIfScenarioComplexTransformationDataSet> transformations = whatIfScenarioDataSet.getComplexTransformationDataSet( );

            if (userDefinedFunctionVariableComplexType != null && !profilesDone)
            {
                String variableLocationId = locationInfo.getVariableLocationId(
                    userDefinedFunctionVariableComplexType.getVariable().getVariableId());
                for (int i = 0; i < transformations.size(); i++)
                {
                    WhatIfScenarioComplexTransformationDataSet whatIfScenarioComplexTransformation = transformations.get(i);
                    String transformationVar = whatIfScenarioComplexTransformation.getVariable();
                    // Unlike profiles, transformations must match the variable id exactly, and the
                    // first match ends the search.
                    if (transformationVar.equals(variableLocationId))
                    {
                        String variable = WhatIfScenarioUtil.getCorrectedVariableId( transformationVar );
                        // Each run of one or more consecutive occurrences of the corrected
                        // variable id is replaced with the time series parameter id. With variable
                        // "X" and parameter "Q", the formula "XX+2" becomes "Q+2".
                        String formula =
                            whatIfScenarioComplexTransformation.getFormula().replaceAll(
                                    "(?:" + variable + ")+",
                            whatIfScenarioComplexTransformation.getTimeSeriesSet().getParameter().getId());

                        locationInfo.setAddedLocation(
                                new AddedLocation(ScenarioEditorModel.TransformationType.CALCULATION, variableLocationId, formula));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Resolution order: a duo specification returns its user-defined function variable; otherwise
     * the direct user-defined function variable is returned. When only a typical profile is
     * configured, the result is null without logging, and an error is logged only when none of the
     * three is present.
     */
    public static EditorVariableComplexType getUserDefinedVar(VariableTransformationComplexType variableTransformationComplexType)
    {
        EditorVariableChoiceComplexType duoSpecificationVariable = variableTransformationComplexType.getDuoSpecificationVariable();

        if ( duoSpecificationVariable != null )
        {
            return duoSpecificationVariable.getUserDefinedFunctionVariable();
        }
        EditorVariableComplexType userDefinedVar = variableTransformationComplexType.getUserDefinedFunctionVariable();
        if (userDefinedVar != null)
        {
            return userDefinedVar;
        }
        EditorVariableComplexType typicalProfileVariable = variableTransformationComplexType.getTypicalProfileVariable( );

        if (typicalProfileVariable != null)
        {
            return null;
        }
        log.error("Config.Error:" + variableTransformationComplexType.getName() + ". A DuoSpecificationVariable, UserDefinedFunctionVariable or TypicalProfileVariable must be specified.");

        return null;
    }

    /**
     * Mirror of getUserDefinedVar. A duo specification returns its typical profile variable, and a
     * direct user-defined function variable makes the result null. Otherwise the typical profile
     * variable is returned, or an error is logged when it is absent too.
     */
    public static EditorVariableComplexType getTypicalProfileVar(VariableTransformationComplexType variableTransformationComplexType)
    {
        EditorVariableChoiceComplexType duoSpecificationVariable = variableTransformationComplexType.getDuoSpecificationVariable();
        if ( duoSpecificationVariable != null )
        {
            return duoSpecificationVariable.getTypicalProfileVariable();
        }

        if (variableTransformationComplexType.getUserDefinedFunctionVariable()!=null)
        {
            return null;
        }

        EditorVariableComplexType typicalProfileVariable =
                variableTransformationComplexType.getTypicalProfileVariable( );

        if (typicalProfileVariable!=null) {
            return typicalProfileVariable;
        }
        log.error("Config.Error: " + variableTransformationComplexType.getName( ) +
            ". A DuoSpecificationVariable, UserDefinedFunctionVariable or TypicalProfileVariable must be specified.");

        return null;
    }
    /**
     * Despite its name, this returns a single location set from the default region configuration,
     * looked up by id.
     */
    private LocationSet getLocations(String id)
    {
        return getLocationSets().get( id );
    }

    /**
     * Reflects only the most recent createScenarioChildrenList call and is null before any call.
     */
    public Locations getSelectableLocations()
    {
        return selectableLocations;
    }
}
