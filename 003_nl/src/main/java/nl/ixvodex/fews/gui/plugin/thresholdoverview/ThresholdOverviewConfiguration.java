/*
 * Loads a threshold overview display definition by Castor-unmarshalling a config file in the
 * constructor, and resolves its references against a RegionConfig: input variables, value
 * attribute maps, time steps, workflow ids and threshold groups. The definition has one of two
 * layouts. The first is a list of threshold-crossing-count tabs. The second is a fixed sequence of
 * tab1 to tab3, an optional tab4, forecast time and attribute elements, and every getter for this
 * sequence throws IllegalStateException when crossing-count tabs are present. Construction runs in
 * a fixed order: unmarshal the tree, build the input variable map, apply column attributes, derive
 * the sequence-only settings when that layout is used, and finally validate. Validation depends on
 * values cached by the earlier steps.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.Color;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import nl.ixvodex.fews.castor.ColumnAttributesComplexType;
import nl.ixvodex.fews.castor.ForecastFilterComplexType;
import nl.ixvodex.fews.castor.ForecastTimeComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.Tab1ComplexTypeChoice2;
import nl.ixvodex.fews.castor.Tab3ColumnComplexType;
import nl.ixvodex.fews.castor.Tab3ComplexTypeChoice;
import nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexType;
import nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexTypeSequence;
import nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexTypeSequence2;
import nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType;
import nl.ixvodex.fews.castor.ThresholdOverviewDisplayComplexType;
import nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexTypeChoice;
import nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.ThresholdOverviewDisplayGeneralComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.castor.types.HighestThresholdLabelTypeEnumStringType;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMaps;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.ValidationException;

/**
 * There are no setters, so all state is filled in by the constructor and only read afterwards. The
 * Tab3 array getters return the internal arrays themselves, so changes a caller makes to them are
 * seen by later callers.
 */
public class ThresholdOverviewConfiguration {

  // general
  private ConfigFile configFile;
  /**
   * Supplies the time steps, value attribute maps, workflow descriptors, threshold groups and
   * warning levels used while unmarshalling and validating.
   */
  private RegionConfig regionConfig;
  /**
   * Root of the unmarshalled tree. Many getters walk down from it on each call instead of using a
   * cached copy.
   */
  private ThresholdOverviewDisplayComplexType displayComplexType;

  // variables
  private LinkedHashMap inputVariables;

  // tab1
  private boolean tab1HeaderTypeA;
  /**
   * Holds the configured column header, or is left blank when the Tab1 element gives a date
   * formatting string instead. Stays null in the crossing-count layout, because
   * getOtherConfigurations is not run there.
   */
  private String tab1Header;
  /**
   * Uses GMT and Locale.US in both cases. The pattern is fixed when a header text is configured,
   * and is taken from the configuration otherwise.
   */
  private FastDateFormat tab1DateFormat;
  /**
   * Resolved in getOtherConfigurations, so it stays null in the crossing-count layout.
   * validateInput reads it for every analyse variable.
   */
  private TimeStep aggregationTimeStepTab1;
  /**
   * -1 means no width was configured. It is replaced only when the Tab1 element carries the
   * matching width attribute; the same rule applies to the other -1 width fields.
   */
  private int siteColumnWidthTab1 = -1;
  private int dataColumnWidthTab1 = -1;

  // tab2
  private TimeStep aggregationTimeStepTab2;
  /**
   * Same -1 convention as for Tab1, filled from the Tab2 element when it has the attribute.
   */
  private int siteColumnWidthTab2 = -1;
  private int dataColumnWidthTab2 = -1;
  
  //tab4
  private int timeColumnWidthTab4 = -1;

  // attribute tabs
  private DisplayAttribute attributeNoCrossing = new DisplayAttribute(
      PredefinedColor.THRESHOLD_ATTRIBUTE_NO_CROSSING.getColor(),
      "");
  /**
   * This default and the no-crossing default above use predefined colours. Each is replaced in
   * getOtherConfigurations only when the corresponding attribute element is configured.
   */
  private DisplayAttribute attributeMissing = new DisplayAttribute(
      PredefinedColor.THRESHOLD_ATTRIBUTE_MISSING_VALUE.getColor(),
      "missing");

  // tab3
  private boolean columnVisibilityTab3[];
  /**
   * Both Tab3 arrays have eight entries, in this order: 0 location id, 1 location name, 2 time, 3
   * parameter, 4 value, 5 threshold value, 6 threshold, 7 action. Both stay null in the
   * crossing-count layout.
   */
  private int columnWidthsTab3[];
  /**
   * -1 means sorting is off. determineColumnPropertiesTab3 starts it at column 2 and turns it off
   * when column 0, 1 or 2 is hidden through the invisible-column list.
   */
  private int sortingColumnTab3 = -1;

  /**
   * Throws instead of returning a half-filled object. IllegalArgumentException is thrown for null
   * arguments, and Castor or ValidationException errors from unmarshal propagate. When options is
   * TimeSeriesDisplayOptions.NONE, no precision is looked up for the variables.
   */
  public ThresholdOverviewConfiguration(ConfigFile configFile,
		  								TimeSeriesDisplayOptions options,
                                        RegionConfig regionConfig) throws Exception {
    // Both arguments are dereferenced throughout unmarshal, so nulls are rejected before any work
    // starts.
    if (configFile == null) {
      throw new IllegalArgumentException("Argument 'configFile' is null !");
    }
    if (regionConfig == null) {
      throw new IllegalArgumentException("Argument 'regionConfig' is null !");
    }
    this.configFile = configFile;
    this.regionConfig = regionConfig;
    // Must run after both fields are assigned. getInputVariables, getInputVariablesAttributes and
    // validateInput read this.configFile and this.regionConfig, not only their parameters.
    unmarshal(this.configFile, options);
  }

  /**
   * Returns the URL text of the file, not the ConfigFile itself.
   */
  public String getConfigFile() {
    return configFile.getUrl();
  }

  public String getDisplayName() {
    return displayComplexType.getGeneral().getDisplayName();
  }

	/**
	 * Selects between the two layouts. It walks the tree on every call and is used as a guard by
	 * most getters and by unmarshal and validateInput. A present but empty crossing-count array
	 * counts as the sequence layout.
	 */
	public boolean hasThresholdCrossingCountsTabs() {
		ThresholdOverviewDisplayDescriptorComplexTypeChoice choice =
												displayComplexType.getDisplayDescriptor().getThresholdOverviewDisplayDescriptorComplexTypeChoice();
		ThresholdOverviewCrossingCountsTabComplexType[] tabs = choice.getThresholdCrossingCountsTab();
		return tabs != null && tabs.length > 0 ? true : false;
	}
	
	/**
	 * Returns the Castor array itself, and throws when the configuration uses the tab sequence
	 * instead.
	 */
	public ThresholdOverviewCrossingCountsTabComplexType[] getThresholdCrossingCountsTabComplexTypes() {
		if(!hasThresholdCrossingCountsTabs()) {
			throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain ThresholdCrossingCountsTabs.");
		}
		
		ThresholdOverviewDisplayDescriptorComplexTypeChoice choice =
				displayComplexType.getDisplayDescriptor().getThresholdOverviewDisplayDescriptorComplexTypeChoice();
		
		ThresholdOverviewCrossingCountsTabComplexType[] tabs = choice.getThresholdCrossingCountsTab();
		if(tabs != null && tabs.length > 0) {
			return tabs;
		}
		return null;
	}
	
  /**
   * Tab4 is the only optional tab. Tab1 to Tab3 are dereferenced without null checks elsewhere,
   * while this returns false when the Tab4 element is absent, as well as in the crossing-count
   * layout.
   */
  public boolean hasTab4() {
	  if(hasThresholdCrossingCountsTabs()) {
		  return false;
	  }
	  ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence sequence = 
      displayComplexType.getDisplayDescriptor().getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence();

	  return sequence.getTab4() == null ? false : true;
  }
  
  /**
   * Tab name straight from the Tab1 element, guarded like the other sequence getters.
   */
  public String getNameTab1() {
	  if(hasThresholdCrossingCountsTabs()) {
		  throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab1.");	  }
	  return displayComplexType.getDisplayDescriptor().getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().getTab1().getTabName();
  }

	public String getNameTab2() {
	  if(hasThresholdCrossingCountsTabs()) {
		  throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab2.");
	  }
	  return displayComplexType.getDisplayDescriptor().getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().getTab2().getTabName();
  }

	public String getNameTab3() {
	  if(hasThresholdCrossingCountsTabs()) {
		  throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab3.");
	  }
	  return displayComplexType.getDisplayDescriptor().getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().getTab3().getTabName();
  }
        
	/**
	 * Unlike the other tab-name getters, this returns a blank name when Tab4 is absent instead of
	 * failing.
	 */
	public String getNameTab4() {
	  if(hasThresholdCrossingCountsTabs()) {
		  throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab4.");
	  }
	  String nameTab4 = "";
	  if(hasTab4()) {
		  nameTab4 = displayComplexType.getDisplayDescriptor().getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().getTab4().getTabName();
	  }
	  return nameTab4;
  }

	/**
	 * Column name of the forecastTime element. The element is assumed present in the sequence
	 * layout.
	 */
	public String getNameForecastTimeColumn() {
	  if(hasThresholdCrossingCountsTabs()) {
		  throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain forecastTime.");
	  }
	  return displayComplexType.getDisplayDescriptor().getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().getForecastTime().getColumnName();
  }

	/**
	 * Still -1 when Tab4 is absent or has no time column width, because getOtherConfigurations
	 * returns before reading it.
	 */
	public int getTimeColumnWidthTab4() {
		if(hasThresholdCrossingCountsTabs()) {
			throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab4.");
		}
		return timeColumnWidthTab4;
	}
    
	/**
	 * Returns the Castor element itself, so callers read its offset variable and column settings
	 * directly.
	 */
	public ForecastTimeComplexType getForecastTime() {
	  if(hasThresholdCrossingCountsTabs()) {
		  throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain forecastTime.");
	  }

	  ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence sequence = 
          displayComplexType.getDisplayDescriptor().getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence();
	  ForecastTimeComplexType forecastTime = sequence.getForecastTime();
      return forecastTime;
  }

  /**
   * Resolved once during construction against the region time steps in GMT.
   */
  public TimeStep getAggregationTimestepTab1() {
	  if(hasThresholdCrossingCountsTabs()) {
		  throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab1.");
	  }
    return aggregationTimeStepTab1;
  }

  public TimeStep getAggregationTimestepTab2() {
	  if(hasThresholdCrossingCountsTabs()) {
		  throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab2.");
	  }
    return aggregationTimeStepTab2;
  }

  /**
   * validateInput rejects a configuration whose Tab1 column variable is not an input variable id,
   * so this id can always be resolved with getInputVariable.
   */
  public String getTab1ColumnVariable() {
	  if(hasThresholdCrossingCountsTabs()) {
		  throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab1.");
	  }
    return displayComplexType.getDisplayDescriptor().getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().getTab1().getColumnVariable();
  }

  /**
   * Chooses between three sources. If the choice element is absent, the result is PARAMETER. If
   * displayThresholdName is set, true gives THRESHOLDNAME and false gives PARAMETER. Otherwise the
   * explicit displayLabel enum is returned. For example, displayThresholdName=false yields
   * PARAMETER even though a choice element exists.
   */
  public HighestThresholdLabelTypeEnumStringType getDisplayThresholdLabel() {
	  if(hasThresholdCrossingCountsTabs()) {
		  throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab1.");
	  }
	  Tab1ComplexTypeChoice2 tab1cs = displayComplexType.getDisplayDescriptor().getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().getTab1().getTab1ComplexTypeChoice2();
	  if(tab1cs == null) {
		  return HighestThresholdLabelTypeEnumStringType.PARAMETER;
	  } else if(tab1cs.hasDisplayThresholdName()) {
		  return tab1cs.getDisplayThresholdName()? HighestThresholdLabelTypeEnumStringType.THRESHOLDNAME: HighestThresholdLabelTypeEnumStringType.PARAMETER;
	  } else {
		  return tab1cs.getDisplayLabel();
	  }
  }

  /**
   * Tooltip text read from the Tab1 element on each call.
   */
  public String getColumnHeaderToolTipText() {
	  if(hasThresholdCrossingCountsTabs()) {
		  throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab1.");
	  }
    return displayComplexType.getDisplayDescriptor().getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().getTab1().getColumnHeaderToolTipText();
  }

  /**
   * A fixed value, not read from the configuration, and it has no layout guard, so it also answers
   * in the crossing-count layout.
   */
  public int getMinColumnWidthTab4() {
    return 80;
  }
  
  /**
   * Either the predefined colour or the colour resolved from the attributeNoCrossing element.
   */
  public Color getColorNoCrossing() {
	  if(hasThresholdCrossingCountsTabs()) {
		  throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain attributeNoCrossing.");
	  }
    return attributeNoCrossing.color;
  }

  /**
   * Either the predefined colour or the colour resolved from the attributeMissingValues element.
   */
  public Color getColorMissingValues() {
	  if(hasThresholdCrossingCountsTabs()) {
		  throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain attributeMissingValues.");
	  }
    return attributeMissing.color;
  }

  /**
   * The default text is blank unless attributeNoCrossing configures one.
   */
  public String getTextNoCrossing() {
	  if(hasThresholdCrossingCountsTabs()) {
		  throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain attributeNoCrossing.");
	  }
    return attributeNoCrossing.text;
  }

  /**
   * The default text is "missing" unless attributeMissingValues configures one.
   */
  public String getTextMissingValues() {
	  if(hasThresholdCrossingCountsTabs()) {
		  throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain attributeMissingValues.");
	  }
    return attributeMissing.text;
  }

  /**
   * Eight flags indexed as described for columnWidthsTab3. Every flag defaults to true.
   */
  public boolean[] getColumnVisibilityTab3() {
	  if(hasThresholdCrossingCountsTabs()) {
		  throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab3.");
	  }
    return columnVisibilityTab3;
  }

  public int getSiteColumnWidthTab1() {
	  if(hasThresholdCrossingCountsTabs()) {
		  throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab1.");
	  }
    return siteColumnWidthTab1;
  }

  /**
   * The -1 convention means no data column width was configured for Tab1.
   */
  public int getDataColumnWidthTab1() {
	  if(hasThresholdCrossingCountsTabs()) {
		  throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab1.");
	  }
    return dataColumnWidthTab1;
  }

	public int getSiteColumnWidthTab2() {
	  if(hasThresholdCrossingCountsTabs()) {
		  throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab2.");
	  }
	  return siteColumnWidthTab2;
	}

	public int getDataColumnWidthTab2() {
	  if(hasThresholdCrossingCountsTabs()) {
		  throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab2.");
	  }
	  return dataColumnWidthTab2;
	}

	/**
	 * Eight widths. A -1 entry means that column has no configured width.
	 */
	public int[] getColumnWidthsTab3() {
	  if(hasThresholdCrossingCountsTabs()) {
		  throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab3.");
	  }
	  return columnWidthsTab3;
	}

	/**
	 * The default is 2, the time column. It is -1 when sorting was turned off because a key column
	 * is hidden.
	 */
	public int getSortingColumnTab3() {
	  if(hasThresholdCrossingCountsTabs()) {
		  throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab3.");
	  }
	  return sortingColumnTab3;
	}

  /**
   * Builds a fresh map on each call. Each workflow id is both key and value, and the map is empty
   * when no forecast filter is configured.
   */
  public HashMap getForecastFilter() {
    return getForecastFilter(displayComplexType.getGeneral());
  }

  /**
   * True when Tab1 configures a fixed column header text, and false when it configures a date
   * formatting string instead.
   */
  public boolean hasTab1HeaderTypeA() {
	  if(hasThresholdCrossingCountsTabs()) {
		  throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab1.");
	  }
    return tab1HeaderTypeA;
  }

	public String getColumnHeaderTab1() {
	  if(hasThresholdCrossingCountsTabs()) {
		  throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab1.");
	  }
	  return tab1Header;
	}
	
	/**
	 * The FastDateFormat built in getOtherConfigurations, returned through the DateFormat type.
	 */
	public DateFormat getDateFormatTab1() {
		if(hasThresholdCrossingCountsTabs()) {
		  throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab1.");
	    }
		return tab1DateFormat;
	}

  /**
   * The parameter is the general element, not the display root that shares its name with the
   * field. The map is used as a set: a workflow id listed twice ends up as one entry.
   */
  private HashMap getForecastFilter(ThresholdOverviewDisplayGeneralComplexType displayComplexType) {
    ForecastFilterComplexType castor = displayComplexType.getForecastFilter();
    if (castor != null) {
      String[] workflowIds = castor.getWorkflowId();
      HashMap h = new HashMap(workflowIds.length);
      for (int i = 0; i < workflowIds.length; i++) {
        h.put(workflowIds[i], workflowIds[i]);
      }
      return h;
    }
    // A filter element with no workflow ids also yields an empty map, via the loop above.
    return new HashMap(0);
  }

  /**
   * Copies the values into a new array in file order, because the map is a LinkedHashMap filled in
   * enumeration order.
   */
  public ThresholdOverviewInputVariable[] getInputVariables() {
    ThresholdOverviewInputVariable[] vars = new ThresholdOverviewInputVariable[inputVariables.size()];
    int cnt = 0;
    for (Iterator iterator = inputVariables.values().iterator(); iterator.hasNext();) {
      vars[cnt] = (ThresholdOverviewInputVariable) iterator.next();
      cnt++;
    }
    return vars;
  }

  /**
   * Returns null for an unknown id, including ids that were never declared as inputVariable.
   */
  public ThresholdOverviewInputVariable getInputVariable(String id){
	  if (inputVariables.containsKey(id)){
		  return (ThresholdOverviewInputVariable)inputVariables.get(id);
	  }else{
		  return null;
	  }
  }

  /**
   * Keeps file order and returns only the variables whose display flag is set. A variable's flag
   * may have been changed by its columnAttributes entry.
   */
  public ThresholdOverviewInputVariable[] getInputVariablesDisplay() {
  	java.util.ArrayList vars = new java.util.ArrayList();
    Collection values = inputVariables.values();
    for (Iterator iterator = values.iterator(); iterator.hasNext();) {
  	  ThresholdOverviewInputVariable var = (ThresholdOverviewInputVariable)iterator.next();
	  if (var.isDisplay()){
		vars.add(var);  
	  }
    }    
    ThresholdOverviewInputVariable[] displayVars = new ThresholdOverviewInputVariable[vars.size()];
	return (ThresholdOverviewInputVariable[])vars.toArray(displayVars);
  }


  /**
   * Same filtering on the analyse flag. validateInput uses the result to check aggregation time
   * steps against each variable.
   */
  public ThresholdOverviewInputVariable[] getInputVariablesAnalyse() {
	java.util.ArrayList vars = new java.util.ArrayList();
	Collection values = inputVariables.values();
	for (Iterator iterator = values.iterator(); iterator.hasNext();) {
	  ThresholdOverviewInputVariable var = (ThresholdOverviewInputVariable)iterator.next();
	  if (var.isAnalyse()){
		vars.add(var);  
	  }
	}		
	ThresholdOverviewInputVariable[] analyseVars = new ThresholdOverviewInputVariable[vars.size()];
	return (ThresholdOverviewInputVariable[])vars.toArray(analyseVars);
  }

  /**
   * The order of these steps is required. Column attributes need the variable map, Tab3 and the
   * other settings need the unmarshalled tree, and validation needs the aggregation time steps and
   * the variable map.
   */
  private void unmarshal(ConfigFile configFile, TimeSeriesDisplayOptions options) throws Exception {
    displayComplexType = (ThresholdOverviewDisplayComplexType) configFile.unmarshal(
        ThresholdOverviewDisplayComplexType.class);
    // Assigned to the field before getInputVariablesAttributes runs, because that method reads the
    // field, not a parameter.
    inputVariables = getInputVariables(displayComplexType, options);
    getInputVariablesAttributes(displayComplexType);
    // The Tab1 to Tab3 settings exist only in the sequence layout. Running these in the
    // crossing-count layout would dereference a missing sequence.
    if(! hasThresholdCrossingCountsTabs()) {
    	determineColumnPropertiesTab3();
    	getOtherConfigurations();
    }
    // Runs last so that the variable map, the aggregation steps and the attribute settings are all
    // in place before the cross-checks.
    validateInput(displayComplexType);
  }

  /**
   * Builds one ThresholdOverviewInputVariable per inputVariable element, keyed by id. It throws
   * ValidationException for a missing id, for a variable given without a timeSeriesSet, and for a
   * duplicate id.
   */
  private LinkedHashMap getInputVariables(ThresholdOverviewDisplayComplexType
                                            displayComplexType, TimeSeriesDisplayOptions options) throws Exception {
    int size = displayComplexType.getInputVariableCount();
    // A LinkedHashMap so that later arrays and display columns follow the order of the file.
    LinkedHashMap inputVariables = new LinkedHashMap(size);
    Enumeration enumeration = displayComplexType.enumerateInputVariable();
    while (enumeration.hasMoreElements()) {
      VariableComplexType castor = (VariableComplexType) enumeration.nextElement();
      String inputVariableId = castor.getVariableId();
      if (inputVariableId == null) {
        throw new ValidationException("Not all inputVariables have an Id in " + configFile.getUrl());
      }
      if (castor.getTimeSeriesSet() == null) {
        throw new ValidationException("Specification of input variables by means of " +
            "timeSeriesArrays NOT allowed !" +
            castor.getVariableId());
      }
      // Every time series set is resolved in GMT against the region configuration, whatever time
      // zone the display itself uses.
      TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(
    		  castor.getTimeSeriesSet(),
    		  regionConfig,
    		  TimeZoneUtils.GMT,
    		  configFile);
      
      ThresholdOverviewInputVariable inputVariable = new ThresholdOverviewInputVariable(castor.getVariableId(), timeSeriesSet);
      // The flag is inverted, and only when the element is present: convertDatum=true stores
      // datumLocal=false. When the element is absent, the variable's own default stays.
      if (castor.hasConvertDatum()) {
        inputVariable.setDatumLocal(!castor.getConvertDatum());
      }
      
      if(options != TimeSeriesDisplayOptions.NONE) {
    	  // precision is looked up for the first fixed ensemble member, or the main member
    	  EnsembleMember ensembleMember = EnsembleMember.MAIN;
		 	// Picks the member used for the precision lookup. A set with an ensemble id, other
		 	// than ONLY_MAIN, uses its first fixed member; otherwise the main member is used.
		 	EnsembleSelection ensembleSelection = timeSeriesSet.getEnsembleSelection();
		 	if (ensembleSelection.getEnsembleId() != null && ensembleSelection != EnsembleSelection.ONLY_MAIN) {
					String ensMemberId = ensembleSelection.getFirstFixedMemberId();
					// With no fixed member id, member "0" of that ensemble is used. For example,
					// ensemble id E with no fixed member gives EnsembleMember(E, "0").
					if (ensMemberId == null) ensMemberId = "0";
					ensembleMember = new EnsembleMember(ensembleSelection.getEnsembleId(), ensMemberId);
		 	}
     	  // The precision depends on the parameter, the qualifiers, whether the time step is
     	  // regular, and the chosen member.
     	  Integer precision = options.getPrecision(timeSeriesSet.getParameter(),  timeSeriesSet.getQualifierSet(), timeSeriesSet.getTimeStep().isRegular(), ensembleMember);
     	  // A null precision leaves the variable's own default in place.
     	  if(precision != null) {
     		  inputVariable.setPrecision(precision);
     	  }
      }
     
      // Duplicate ids are rejected. Without this check the later put would silently replace the
      // earlier variable.
      if (inputVariables.containsKey(inputVariable.getId())) {
        throw new ValidationException("inputVariable ID '" + inputVariable.getId() +
            "' occurs more that once in the file " + this.configFile.getUrl());
      }
      inputVariables.put(inputVariable.getId(), inputVariable);
    }
    return inputVariables;
  }

  /**
   * Applies the columnAttributes elements onto already-built variables. An entry naming an unknown
   * variable aborts construction. A later entry for the same id overwrites the values set by an
   * earlier one.
   */
  private void getInputVariablesAttributes(ThresholdOverviewDisplayComplexType displayComplexType) throws Exception {
    ValueAttributeMaps valueAttributeMaps = regionConfig.getValueAttributeMaps();

    Enumeration enumeration = displayComplexType.enumerateColumnAttributes();
    while (enumeration.hasMoreElements()) {
      ColumnAttributesComplexType castor = (ColumnAttributesComplexType) enumeration.nextElement();
      if (inputVariables.containsKey(castor.getVariableId())) {
        ThresholdOverviewInputVariable inputVariable = (ThresholdOverviewInputVariable) inputVariables.get(castor.getVariableId());
        // Name and user unit are always set from the entry, and may be null if the entry omits
        // them. The numeric options that follow are set only when present.
        inputVariable.setName(castor.getColumnName());
        inputVariable.setUserUnit(castor.getUserUnit());
        if(castor.hasMultiplier()) {
            inputVariable.setMultiplier(castor.getMultiplier());
           
        }
        if(castor.hasDivider()) {
            inputVariable.setDivider(castor.getDivider());

        }
        if(castor.hasIncrementer()) {
        	inputVariable.setIncrementer(castor.getIncrementer());
        	
        }

        // An attribute map id must resolve in the region's value attribute maps, or construction
        // fails with the map id and the file URL.
        String attributeMapId = castor.getAttributeMapId();
        if (attributeMapId != null) {
          ValueAttributeMap valueAttributeMap = valueAttributeMaps.getValueAttributeMap(attributeMapId);
          if (valueAttributeMap == null) {
            throw new ValidationException("No ValueAttributeMap found for map id " + attributeMapId +
                ".  File" + configFile.getUrl());
          }
          inputVariable.setValueAttributeMap(valueAttributeMap);
        }
        // The analyse and display flags set here decide which variables getInputVariablesAnalyse
        // and getInputVariablesDisplay return.
        if (castor.hasAnalyse()) {
          inputVariable.setAnalyse(castor.getAnalyse());
        }
        if (castor.hasDisplay()) {
          inputVariable.setDisplay(castor.getDisplay());
        }
        if(castor.hasColumnWidth()){
          inputVariable.setColumnWidth(castor.getColumnWidth());
        }
      } else {
        // Every columnAttributes entry must refer to a declared input variable. This is checked
        // per entry, not once at the end.
        throw new ValidationException("Variable ID '" + castor.getVariableId() +
            "', specified in columnAttributes , does not exist as a inputVariable !\n" +
            "File:" + configFile.getUrl());
      }
    }
  }

  /**
   * Resets all eight Tab3 columns to visible with width -1 and sorting on column 2. It then
   * applies one of two alternative forms: a list of column indices to hide, or one element per
   * column with visibility and width.
   */
  private void determineColumnPropertiesTab3() {
	  if(hasThresholdCrossingCountsTabs()) {
        throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab3.");
	  }
    // initialization
    columnWidthsTab3 = new int[8];
    columnVisibilityTab3 = new boolean[8];
    for (int i = 0; i < columnVisibilityTab3.length; i++) {
      columnWidthsTab3[i] = -1;
      columnVisibilityTab3[i] = true;
    }
    // Sorting starts on column 2, the time column in the index order above.
    sortingColumnTab3 = 2;

    // Get column visibility and corresponding width from castor
    Tab3ComplexTypeChoice choice =
        displayComplexType.getDisplayDescriptor().getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().getTab3().getTab3ComplexTypeChoice();

    // With no choice element, the defaults just set are kept.
    if (choice == null) {
      return;
    }

    // Indices outside 0 to 7 are skipped. For example, invisibleColumn {3, 9} hides only column 3,
    // and sorting stays on column 2.
    if (choice.getInvisibleColumnCount() > 0) {
      int invisibleColumns[] = choice.getInvisibleColumn();
      for (int i = 0; i < invisibleColumns.length; i++) {
        int invis = invisibleColumns[i];
        if (invis > -1 && invis < 8) {
          columnVisibilityTab3[invis] = false;
        }
      }
      // Hiding column 0, 1 or 2 turns sorting off. For example, invisibleColumn {1} sets
      // sortingColumnTab3 to -1.
      if (!columnVisibilityTab3[0] || !columnVisibilityTab3[1] || !columnVisibilityTab3[2]) {
        sortingColumnTab3 = -1; // turn sorting off, normaly not possible if needed columns are not visible
      }

    } else {
      // In the per-column form, each element sets its own index. Sorting stays on column 2 in this
      // branch whatever visibility is configured.
      setColumnVisibilityAndWidth(choice.getTab3ComplexTypeChoiceSequence().getColumnLocationId(), 0);
      setColumnVisibilityAndWidth(choice.getTab3ComplexTypeChoiceSequence().getColumnLocationName(), 1);
      setColumnVisibilityAndWidth(choice.getTab3ComplexTypeChoiceSequence().getColumnTime(), 2);
      setColumnVisibilityAndWidth(choice.getTab3ComplexTypeChoiceSequence().getColumnParameter(), 3);
      setColumnVisibilityAndWidth(choice.getTab3ComplexTypeChoiceSequence().getColumnValue(), 4);
      setColumnVisibilityAndWidth(choice.getTab3ComplexTypeChoiceSequence().getColumnThresholdValue(), 5);
      setColumnVisibilityAndWidth(choice.getTab3ComplexTypeChoiceSequence().getColumnThreshold(), 6);
      setColumnVisibilityAndWidth(choice.getTab3ComplexTypeChoiceSequence().getColumnAction(), 7);
    }

  }

  /**
   * An absent column element leaves that index at its default of visible with width -1.
   */
  private void setColumnVisibilityAndWidth(Tab3ColumnComplexType
                                             castor, int index) {
    if (castor == null) {
      return;
    }
    // Visibility is always taken from the element. The width is copied only when the element
    // carries one.
    columnVisibilityTab3[index] = castor.getVisible();
    if (castor.hasWidth()) {
      columnWidthsTab3[index] = castor.getWidth();
    }
  }

  /**
   * Runs only in the sequence layout. It fills the aggregation steps, the Tab1 header or date
   * format, the two display attributes, and the column widths of Tab1, Tab2 and Tab4.
   */
  private void getOtherConfigurations() throws Exception {
    ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence sequence = displayComplexType.getDisplayDescriptor().getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence();


    // get other configurations
    aggregationTimeStepTab1 = DataStoreCastorUtils.createTimeStepFromCastor(sequence.getTab1().getAggregationTimeStep(),
                                                                            regionConfig.getTimeSteps(), TimeZoneUtils.GMT, configFile);
    // Both aggregation steps are resolved against the region's time steps in GMT. validateInput
    // later compares them with each analyse variable.
    aggregationTimeStepTab2 = DataStoreCastorUtils.createTimeStepFromCastor(sequence.getTab2().getAggregationTimeStep(),
                                                                            regionConfig.getTimeSteps(), TimeZoneUtils.GMT, configFile);

    // The Tab1 choice gives either a header text or a date formatting string. When a header is
    // present, the date format uses the fixed pattern below.
    String name = sequence.getTab1().getTab1ComplexTypeChoice().getColumnHeader();
    if (name != null) {
      tab1HeaderTypeA = true;
      tab1Header = name;
      tab1DateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss",TimeZoneUtils.GMT,Locale.US,null);
    }else{
      tab1HeaderTypeA = false;
      tab1Header = "";
      tab1DateFormat = FastDateFormat.getInstance(
    		  sequence.getTab1().getTab1ComplexTypeChoice().getDateTimeFormattingString(),
    		  TimeZoneUtils.GMT,
    		  Locale.US,
    		  null);

    }

    // The attribute element either refers to an entry in a value attribute map or gives a colour
    // and text inline. The reference form is tried first.
    ThresholdOverviewAttributeComplexType attMissingValues = sequence.getAttributeMissingValues();
    if (attMissingValues != null) {
      ThresholdOverviewAttributeComplexTypeSequence ref = attMissingValues.getThresholdOverviewAttributeComplexTypeSequence();
      // The reference form goes through getDisplayAttribute. It fails when the map or the value is
      // unknown, and falls back to the predefined colour when the entry has no colour.
      if (ref != null) {
        attributeMissing = getDisplayAttribute(
            ref.getAttributeMapId(), ref.getAttributeValue(),
            PredefinedColor.THRESHOLD_ATTRIBUTE_MISSING_VALUE.getColor());
      } else {
        // The inline form: the colour is parsed from the element and the text is used as given.
        ThresholdOverviewAttributeComplexTypeSequence2 inline = attMissingValues.getThresholdOverviewAttributeComplexTypeSequence2();
        Color color = CastorUtils.createColorFromCastor(inline.getColor(), configFile);
        attributeMissing = new DisplayAttribute(color, inline.getText());
      }
    }

    // Same two forms as attributeMissingValues, with the no-crossing predefined colour as the
    // fallback.
    ThresholdOverviewAttributeComplexType attNoCrossing = sequence.getAttributeNoCrossing();
    if (attNoCrossing != null) {
      ThresholdOverviewAttributeComplexTypeSequence ref = attNoCrossing.getThresholdOverviewAttributeComplexTypeSequence();
      if (ref != null) {
        attributeNoCrossing = getDisplayAttribute(ref.getAttributeMapId(), ref.getAttributeValue(),
                                                PredefinedColor.THRESHOLD_ATTRIBUTE_NO_CROSSING.getColor());
      } else {
        ThresholdOverviewAttributeComplexTypeSequence2 inline =
            attNoCrossing.getThresholdOverviewAttributeComplexTypeSequence2();
        Color color = CastorUtils.createColorFromCastor(inline.getColor(), configFile);
        attributeNoCrossing = new DisplayAttribute(color, inline.getText());
      }
    }

    // The widths of Tab1 and Tab2 change from -1 only when the corresponding attributes are
    // present.
    if (sequence.getTab1().hasSiteColumnWidth()) {
      siteColumnWidthTab1 = sequence.getTab1().getSiteColumnWidth();
    }
    if (sequence.getTab1().hasColumnWidth()) {
      dataColumnWidthTab1 = sequence.getTab1().getColumnWidth();
    }

  if (sequence.getTab2().hasSiteColumnWidth()) {
    siteColumnWidthTab2 = sequence.getTab2().getSiteColumnWidth();
  }
  if (sequence.getTab2().hasColumnWidth()) {
    dataColumnWidthTab2 = sequence.getTab2().getColumnWidth();
  }
  
  // Tab4 is optional, so its time column width keeps -1 when the element is absent.
  if (sequence.getTab4() == null){
	  return;
  }
  if (sequence.getTab4().hasTimeColumnWidth()) {
	    timeColumnWidthTab4 = sequence.getTab4().getTimeColumnWidth();
	  }

  }

  /**
   * Cross-checks references that unmarshalling alone does not catch, and throws
   * ValidationException on the first failure. Some checks apply only to one layout, but the
   * forecast filter check runs in both.
   */
  private void validateInput(ThresholdOverviewDisplayComplexType displayComplexType) throws Exception {
	  if(! hasThresholdCrossingCountsTabs()) {
		  // An offset variable on forecastTime is optional. When one is given, it must name a
		  // declared input variable.
		  String offsetVariable = displayComplexType.getDisplayDescriptor().getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().getForecastTime().getOffsetVariable();
		  if (offsetVariable != null) {
			  if (inputVariables.get(offsetVariable) == null) {
				  throw new ValidationException("OffsetVariable ID '" + offsetVariable +
						  "' is not defined in the file " + configFile.getUrl());
			  }
		  }
	  }

    if(! hasThresholdCrossingCountsTabs()) {
	    // The Tab1 column variable is required to be a declared input variable.
	    // getTab1ColumnVariable relies on this.
	    String s = displayComplexType.getDisplayDescriptor().getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().getTab1().getColumnVariable();
	    if (inputVariables.get(s) == null) {
	      throw new ValidationException("columnVariable ID '" + s +
	                                    "' (tab1) is not defined in the file " + configFile.getUrl());
	    }
    }

    // Every workflow id in the forecast filter must exist among the region's workflow descriptors.
    WorkflowDescriptors wfds = regionConfig.getWorkflowDescriptors();
    for (Iterator iterator = getForecastFilter(displayComplexType.getGeneral()).values().iterator();
         iterator.hasNext(); ) {
      String id = (String) iterator.next();
      if (wfds.get(id) == null) {
        throw new ValidationException("Forecast filter workflow id '" + id + "' is not defined in the region configuration");
      }
    }

    if(! hasThresholdCrossingCountsTabs()) {
	    // Only analyse variables are checked, because only their values are aggregated into the
	    // Tab1 and Tab2 steps.
	    ThresholdOverviewInputVariable[] inputVariablesAnalyse = getInputVariablesAnalyse();
	    for (int i = 0; i < inputVariablesAnalyse.length; i++) {
	      TimeStep timeStep = inputVariablesAnalyse[i].getTimeSeriesSet().getTimeStep();
	      // Input steps that are not equidistant are skipped. For example, a 1 hour input step
	      // with a 15 minute Tab2 step gives 900000 < 3600000, so construction fails.
	      if (timeStep.isEquidistantMillis() && aggregationTimeStepTab2.getStepMillis() < timeStep.getStepMillis()) {
	        throw new ValidationException("Configured aggregationTimeStep for Tab2  is smaller than the timestep of the input variable " +
	                                      inputVariablesAnalyse[i].getName());
	      }
	      // The Tab1 step must fit in each analyse variable's relative view period. For example, a
	      // 1 day step with a 12 hour period gives 86400000 > 43200000, so construction fails.
	      long length = inputVariablesAnalyse[i].getTimeSeriesSet().getRelativeViewPeriod().getDuration();
	      if (aggregationTimeStepTab1.getStepMillis() > length) {
	        throw new ValidationException("Configured aggregationTimeStep for Tab1  is longer than the relativeViewPeriod of the input variable " +
	                                      inputVariablesAnalyse[i].getName());
	      }
	    }
    }
      // In the crossing-count layout, each tab's threshold group must exist in the region's
      // threshold groups.
      if(hasThresholdCrossingCountsTabs()) {
    	ThresholdGroups thresholdGroups = regionConfig.getThresholdGroups();
  		ThresholdOverviewDisplayDescriptorComplexTypeChoice choice =
												displayComplexType.getDisplayDescriptor().getThresholdOverviewDisplayDescriptorComplexTypeChoice();
		ThresholdOverviewCrossingCountsTabComplexType[] tabs = choice.getThresholdCrossingCountsTab();
		for(ThresholdOverviewCrossingCountsTabComplexType ccTab: tabs ) {
    	String thresholdGroupId = ccTab.getThresholdGroupId();
        if (thresholdGroups.get(thresholdGroupId) == null) {
            throw new ValidationException("Invalid configuration: thresholdGroup with id '" + thresholdGroupId 
            		+ "' configured in thresholdOverviewDisplay configuration file is not defined in "
            		+ "thresholds configuration file.");
          }
       
        // Each relativePeriod of each tab is converted. A failure in the conversion aborts
        // construction at the first bad period.
        RelativePeriodComplexType[] castorRelativePeriods = ccTab.getRelativePeriod();
        for(RelativePeriodComplexType castorRelativePeriod: castorRelativePeriods ) {
            // validates the relative period; the result is not kept
            CastorUtils.createRelativePeriodFromCastor(castorRelativePeriod, "relativePeriod", configFile);
        }
      }
    }
  }

  /**
   * Looks up the map by id, then the attributes for the float value. Either lookup returning null
   * throws ValidationException with the map id and file URL. The colour falls back to defaultColor
   * and the description is trimmed.
   */
  private DisplayAttribute getDisplayAttribute(String attributeMapId, float attributesKey, Color defaultColor) throws
      Exception {
    ValueAttributeMap valueAttributeMap = regionConfig.getValueAttributeMaps().getValueAttributeMap(attributeMapId);
    if (valueAttributeMap == null) {
      throw new ValidationException("No ValueAttributeMap found for map id " + attributeMapId +
                                    ".  File" + configFile.getUrl());
    }
    ValueAttributeMap.Attributes attributes = valueAttributeMap.getAttributes(attributesKey);
    if (attributes == null) {
      throw new ValidationException("No attributes found in att.map " + attributeMapId +
                                    " for value " + attributesKey +
                                    ".  File" + configFile.getUrl());
    }

    String colourhex = attributes.getColour();
    // A map entry with no colour text uses the supplied predefined colour. Any other text is
    // parsed as a colour.
    Color attColor = (colourhex.length() < 1) ? defaultColor : CastorUtils.createColorFromCastor(colourhex, configFile);
    // The text is trimmed, so padding around a description in the map does not reach the display.
    String attText = attributes.getDescription().trim();

    return new DisplayAttribute(attColor, attText);
  }

  /**
   * Pairs a colour with its text. The outer class reads the two fields directly in its colour and
   * text getters.
   */
  private static class DisplayAttribute {
    private Color color;
    private String text;

    public DisplayAttribute(Color color, String text) {
      this.color = color;
      this.text = text;
    }
  }

  /**
   * Delegates to the region configuration. It has no layout guard, so it also works in the
   * crossing-count layout.
   */
  public ThresholdWarningLevels getThresholdWarningLevels() {
	  return regionConfig.getThresholdWarningLevels();
  }
}
