/*
 * Loads a threshold overview display configuration file, checks it against the region
 * configuration, and serves its settings to the display. The constructor stores its arguments and
 * calls unmarshal, which parses the file, builds the input variables by id, applies column
 * attributes, derives the tab3 column flags, resolves the tab and attribute settings, and then
 * validates the cross references. A file takes one of two forms: a list of threshold crossing
 * counts tabs, or the sequence of tabs 1 to 4 with a forecast time column.
 * hasThresholdCrossingCountsTabs decides which form is active, and most getters for the tab
 * sequence throw IllegalStateException when crossing counts tabs are present. All derived state
 * lives in fields filled during construction, and none of the public getters writes to them.
 */
package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.castor.ColumnAttributesComplexType;
import nl.ixvodex.fews.castor.ForecastFilterComplexType;
import nl.ixvodex.fews.castor.ForecastTimeComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.Tab1ComplexType;
import nl.ixvodex.fews.castor.Tab3ComplexType;
import nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexType;
import nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexTypeSequence;
import nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexTypeSequence2;
import nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType;
import nl.ixvodex.fews.castor.ThresholdOverviewDisplayComplexType;
import nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexTypeChoice;
import nl.ixvodex.fews.castor.ThresholdOverviewDisplayGeneralComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMaps;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.HtmlColor;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.ValidationException;

/**
 * Build one instance per configuration file; construction either completes all parsing and
 * validation or throws, so a built instance is always validated.
 */
public class ThresholdOverviewConfiguration
{
	/**
	 * Its URL is put into every validation message so that a failure points to the offending file.
	 */
	private ConfigFile configFile;                // the configuration file
	/**
	 * Supplies the time steps, value attribute maps, workflow descriptors, threshold groups and
	 * warning levels that the file's ids are resolved against.
	 */
	private RegionConfig regionConfig;
	/**
	 * The parsed root; most getters walk down from it on every call instead of caching the values.
	 */
	private ThresholdOverviewDisplayComplexType displayComplexType;

	/**
	 * True when tab1 has a fixed column header; in that case tab1Header holds that text, otherwise
	 * tab1Header is empty and tab1DateFormat uses the configured pattern. All three stay at their
	 * Java defaults when crossing counts tabs are configured.
	 */
	private boolean tab1HeaderTypeA;
	private String tab1Header;
	private DateFormat tab1DateFormat;
	/**
	 * Both aggregation steps are resolved once in getOtherConfigurations and stay null in crossing
	 * counts mode.
	 */
	private TimeStep aggregationTimeStepTab1;
	private TimeStep aggregationTimeStepTab2;

	/**
	 * Defaults kept when the file has no attributeNoCrossing or attributeMissingValues element:
	 * green with empty text, and white with the text "missing".
	 */
	private DisplayAttribute attributeNoCrossing = new DisplayAttribute(Color.green, "");
	private DisplayAttribute attributeMissing = new DisplayAttribute(Color.white, "missing");
	/**
	 * Keyed by variable id. Insertion order follows the file, so every array getter returns
	 * variables in file order.
	 */
	private LinkedHashMap inputVariables;
	/**
	 * One flag per tab3 column (eight in all); null in crossing counts mode.
	 */
	private boolean[] columnVisibilityTab3;
	/**
	 * -1 means no initial sort. determineColumnVisibilityTab3 sets it to 2, or back to -1 when
	 * column 0, 1 or 2 is hidden.
	 */
	private int sortingColumnTab3 = -1;

	/**
	 * timeSeriesDisplayOptions may be null; in that case no precision is set on the input
	 * variables. A ValidationException signals a broken reference or rule in the file.
	 */
	public ThresholdOverviewConfiguration(
			ConfigFile configFile,
			TimeSeriesDisplayOptions timeSeriesDisplayOptions, RegionConfig regionConfig)
			throws DataStoreException, ValidationException
	{
		// Both checks run before any field is assigned, because unmarshal and the validation steps
		// dereference regionConfig and configFile without further null checks.
		if (configFile == null)
		{
			throw new IllegalArgumentException("Argument 'configFile' is null !");
		}
		if (regionConfig == null)
		{
			throw new IllegalArgumentException("Argument 'regionConfig' is null !");
		}
		this.configFile = configFile;
		this.regionConfig = regionConfig;

		// Must come after both fields are set, since parsing resolves ids against regionConfig and
		// reports errors with configFile's URL.
		unmarshal(this.configFile, timeSeriesDisplayOptions);
	}

	/**
	 * Returns the URL of the configuration file.
	 *
	 * @return  the URL of the configuration file
	 */
	public String getConfigFile()
	{
		// Returns the file's URL string, not the ConfigFile object.
		return configFile.getUrl();
	}

	/**
	 * Returns the display name
	 *
	 * @return  the display name
	 */
	public String getDisplayName()
	{
		return displayComplexType.getGeneral().getDisplayName();
	}

	/**
	 * Returns if one or more threshold crossing counts table are specified.
	 *
	 * @return  if one or more threshold crossing counts table are specified
	 */
	public boolean hasThresholdCrossingCountsTabs()
	{
		// This is the mode switch every tab-specific getter consults. It returns true only when
		// the descriptor choice carries a non-null, non-empty array; a missing or empty array
		// means the tab1 to tab4 sequence is used.
		final ThresholdOverviewDisplayDescriptorComplexTypeChoice displayDescriptorChoice = displayComplexType.getDisplayDescriptor().
				getThresholdOverviewDisplayDescriptorComplexTypeChoice();
		final ThresholdOverviewCrossingCountsTabComplexType[] complexTypes =
				displayDescriptorChoice.getThresholdCrossingCountsTab();
		return complexTypes != null && complexTypes.length > 0;
	}

	/**
	 * Returns the one or more threshold crossing counts table specific configuration.
	 *
	 * @return  the one or more threshold crossing counts table specific configuration
	 */
	public ThresholdOverviewCrossingCountsTabComplexType[] getThresholdCrossingCountsTabComplexTypes()
	{
		// Throws in the tab-sequence mode instead of returning an empty array.
		if (!hasThresholdCrossingCountsTabs())
		{
			throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain ThresholdCrossingCountsTabs.");
		}
		final ThresholdOverviewDisplayDescriptorComplexTypeChoice displayDescriptorChoice = displayComplexType.getDisplayDescriptor().
				getThresholdOverviewDisplayDescriptorComplexTypeChoice();
		final ThresholdOverviewCrossingCountsTabComplexType[] complexTypes =
				displayDescriptorChoice.getThresholdCrossingCountsTab();
		if (complexTypes != null && complexTypes.length > 0)
		{
			return complexTypes;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns if a fourth tab will be shown. Note: tab4 is added under certain circumstances only.
	 *
	 * @return  if a fourth tab will be shown
	 */
	public boolean hasTab4()
	{
		// Unlike the other tab getters, this returns false in crossing counts mode instead of
		// throwing. Otherwise it is true exactly when a tab4 element is present in the sequence.
		if (hasThresholdCrossingCountsTabs())
		{
			return false;
		}

		if (displayComplexType.getDisplayDescriptor().
				getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().
				getTab4() != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns the name of the first tab.
	 *
	 * @return  the name of the first tab
	 */
	public String getNameTab1()
	{
		// In the tab-sequence mode the sequence and its tab1 are dereferenced without null checks,
		// so both are assumed to be present in the file.
		if (hasThresholdCrossingCountsTabs())
		{
			throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab1.");
		}
		return displayComplexType.getDisplayDescriptor().
				getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().
				getTab1().getTabName();
	}

	/**
	 * Returns the name of the second tab.
	 *
	 * @return  the name of the second tab
	 */
	public String getNameTab2()
	{
		if (hasThresholdCrossingCountsTabs())
		{
			throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab2.");
		}
		return displayComplexType.getDisplayDescriptor().
				getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().
				getTab2().getTabName();
	}

	/**
	 * Returns the name of the third tab.
	 *
	 * @return  the name of the third tab
	 */
	public String getNameTab3()
	{
		if (hasThresholdCrossingCountsTabs())
		{
			throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab3.");
		}
		return displayComplexType.getDisplayDescriptor().
				getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().
				getTab3().getTabName();
	}

	/**
	 * Returns the name of the fourth tab.
	 *
	 * @return  the name of the fourth tab
	 */
	public String getNameTab4()
	{
		if (hasThresholdCrossingCountsTabs())
		{
			throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab4.");
		}
		// When no tab4 is configured this returns an empty name instead of null, so callers can
		// use the result directly.
		if (hasTab4())
		{
			return displayComplexType.getDisplayDescriptor().
					getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().
					getTab4().getTabName();
		}
		else
		{
			return "";
		}
	}

	/**
	 * Returns the name of the forecast time column.
	 *
	 * @return  the name of the forecast time column
	 */
	public String getNameForecastTimeColumn()
	{
		if (hasThresholdCrossingCountsTabs())
		{
			throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain forecastTime.");
		}
		return displayComplexType.getDisplayDescriptor().
				getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().
				getForecastTime().getColumnName();
	}

	/**
	 * Returns the forecast time specific configuration.
	 *
	 * @return  the forecast time specific configuration
	 */
	public ForecastTimeComplexType getForecastTime()
	{
		// Returns the parsed element itself; validateInput has already checked that its offset
		// variable, if set, names a known input variable.
		if (hasThresholdCrossingCountsTabs())
		{
			throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain forecastTime.");
		}
		return displayComplexType.getDisplayDescriptor().
				getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().
				getForecastTime();
	}

	/**
	 * Returns the aggregation time step of tab1.
	 *
	 * @return  the aggregation time step of tab1
	 */
	public TimeStep getAggregationTimestepTab1()
	{
		if (hasThresholdCrossingCountsTabs())
		{
			throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab1.");
		}
		// Computed once during construction from tab1's aggregation time step, resolved against
		// the region time steps in GMT.
		return aggregationTimeStepTab1;
	}

	/**
	 * Returns the aggregation time step of tab2.
	 *
	 * @return  the aggregation time step of tab2
	 */
	public TimeStep getAggregationTimestepTab2()
	{
		if (hasThresholdCrossingCountsTabs())
		{
			throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab2.");
		}
		return aggregationTimeStepTab2;
	}


	/**
	 * Returns the unique id of the column variable in tab 1.
	 *
	 * @return  the unique id of the column variable in tab 1
	 */
	public String getTab1ColumnVariable()
	{
		if (hasThresholdCrossingCountsTabs())
		{
			throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab1.");
		}
		// validateInput guarantees that this id is a key of the input variables map, so
		// getInputVariable never returns null for it.
		return displayComplexType.getDisplayDescriptor().
				getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().
				getTab1().getColumnVariable();
	}

	/**
	 * Returns if the threshold names should be displayed in tab1; false when not configured.
	 *
	 * @return  if the threshold names should be displayed in tab1
	 */
	public boolean getDisplayThresholdName()
	{
		if (hasThresholdCrossingCountsTabs())
		{
			throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab1.");
		}
		Tab1ComplexType tab1 =  displayComplexType.getDisplayDescriptor().
				getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().
				getTab1();
		// The generated type tracks whether the optional boolean was present; an absent element
		// yields false, not the type's default.
		if (tab1.hasDisplayThresholdName())
		{
			return tab1.getDisplayThresholdName();
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns the column header tool tip text for tab1.
	 *
	 * @return  the column header tool tip text for tab1
	 */
	public String getColumnHeaderToolTipText()
	{
		if (hasThresholdCrossingCountsTabs())
		{
			throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab1.");
		}
		return displayComplexType.getDisplayDescriptor().
				getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().
				getTab1().getColumnHeaderToolTipText();
	}

	/**
	 * Returns the minimum allowed column width of tab4. Note that tab4 is added under certain circumstances only.
	 *
	 * @return  the minimum allowed column width of tab4
	 */
	public int getMinColumnWidthTab4()
	{
		// Fixed at 80 regardless of configuration or mode, with no mode check.
		return 80;
	}

	/**
	 * Returns the color that is used when no threshold is crossed in a certain period.
	 *
	 * @return  the color that is used when no threshold is crossed in a certain period
	 */
	public Color getColorNoCrossing()
	{
		if (hasThresholdCrossingCountsTabs())
		{
			throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain attributeNoCrossing.");
		}
		// Either the green default or the colour resolved in getOtherConfigurations from an
		// attribute map or a direct colour.
		return attributeNoCrossing.color;
	}

	/**
	 * Returns the color that is used when there are missing values.
	 *
	 * @return  the color that is used when there are missing values
	 */
	public Color getColorMissingValues()
	{
		if (hasThresholdCrossingCountsTabs())
		{
			throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain attributeMissingValues.");
		}
		return attributeMissing.color;
	}

	/**
	 * Returns the text that is used when no threshold is crossed in a certain period.
	 *
	 * @return  the text that is used when no threshold is crossed in a certain period
	 */
	public String getTextNoCrossing()
	{
		if (hasThresholdCrossingCountsTabs())
		{
			throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain attributeNoCrossing.");
		}
		return attributeNoCrossing.text;
	}

	/**
	 * Returns the text that is used when there are missing values.
	 *
	 * @return  the text that is used when there are missing values
	 */
	public String getTextMissingValues()
	{
		if (hasThresholdCrossingCountsTabs())
		{
			throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain attributeMissingValues.");
		}
		return attributeMissing.text;
	}

	/**
	 * Returns the visibilities of the eight columns of tab3.
	 *
	 * @return  the column visibilities of tab3
	 */
	public boolean[] getColumnVisibilityTab3()
	{
		if (hasThresholdCrossingCountsTabs())
		{
			throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab3.");
		}
		// Returns the stored array itself, not a copy, so changes made by a caller show up in
		// later calls.
		return columnVisibilityTab3;
	}

	/**
	 * Returns the column index of the initial sorting column of tab3.
	 *
	 * @return  the column index of the initial sorting column of tab3
	 */
	public int getSortingColumnTab3()
	{
		if (hasThresholdCrossingCountsTabs())
		{
			throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab3.");
		}
		// -1 tells the caller not to sort tab3 initially.
		return sortingColumnTab3;
	}

	/**
	 * Returns a HashMap containing the workflow ids of the forecast filter.
	 *
	 * @return  a HashMap containing the workflow ids of the forecast filter
	 */
	public HashMap getForecastFilter()
	{
		// No mode check: the forecast filter belongs to the general section, so this works in both
		// modes.
		return getForecastFilter(displayComplexType.getGeneral());
	}

	/**
	 * Returns if a fixed column header is configured for tab1.
	 *
	 * @return  if a fixed column header is configured for tab1
	 */
	public boolean hasTab1HeaderTypeA()
	{
		if (hasThresholdCrossingCountsTabs())
		{
			throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab1.");
		}
		return tab1HeaderTypeA;
	}

	/**
	 * Returns the column header for tab1.
	 *
	 * @return  the column header for tab1
	 */
	public String getColumnHeaderTab1()
	{
		if (hasThresholdCrossingCountsTabs())
		{
			throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab1.");
		}
		// Empty string when tab1 uses a date format instead of a fixed header.
		return tab1Header;
	}

	/**
	 * Returns the date format for tab1.
	 *
	 * @return  the date format for tab1
	 */
	public DateFormat getDateFormatTab1()
	{
		if (hasThresholdCrossingCountsTabs())
		{
			throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab1.");
		}
		// When a fixed header is configured this is a SimpleDateFormat with the default pattern
		// and locale.
		return tab1DateFormat;
	}

	/**
	 * Maps each workflow id to itself, so duplicates collapse into one entry; for example the ids
	 * a, b, a give the two entries a and b. With no forecast filter element the result is an empty
	 * map. The id array is assumed non-null when the element exists.
	 */
	private HashMap getForecastFilter(ThresholdOverviewDisplayGeneralComplexType generalComplexType)
	{
		ForecastFilterComplexType forecastFilter = generalComplexType.getForecastFilter();
		if (forecastFilter != null)
		{
			String[] filters = forecastFilter.getWorkflowId();
			HashMap map = new HashMap(filters.length);
			for (int i = 0; i < filters.length; i++)
				map.put(filters[i], filters[i]);
			return map;
		}
		return new HashMap(0);
	}

	/**
	 * Copies the map values into an array sized to the map, keeping file order.
	 */
	public ThresholdOverviewInputVariable[] getInputVariables()
	{
		int i = 0;
		ThresholdOverviewInputVariable[] res = new ThresholdOverviewInputVariable[inputVariables.size()];
		Iterator iter = inputVariables.values().iterator();
		while (iter.hasNext())
		{
			res[i] = (ThresholdOverviewInputVariable) iter.next();
			i++;
		}
		return res;
	}

	public ThresholdOverviewInputVariable getInputVariable(String variableId)
	{
		// Returns null for an unknown id, including ids that are absent from the file.
		if (inputVariables.containsKey(variableId))  return (ThresholdOverviewInputVariable) inputVariables.get(variableId);
		else  return null;
	}

	/**
	 * Keeps only the variables whose display flag is set, either from a column attribute or by the
	 * variable's own default.
	 */
	public ThresholdOverviewInputVariable[] getInputVariablesDisplay()
	{
		ArrayList res = new ArrayList();
		Iterator iter = inputVariables.values().iterator();
		while (iter.hasNext())
		{
			ThresholdOverviewInputVariable item = (ThresholdOverviewInputVariable) iter.next();
			if (item.isDisplay())  res.add(item);
		}
		return (ThresholdOverviewInputVariable[]) res.toArray(new ThresholdOverviewInputVariable[res.size()]);
	}

	/**
	 * Used by validateInput, so only variables marked for analysis are checked against the
	 * aggregation time steps.
	 */
	public ThresholdOverviewInputVariable[] getInputVariablesAnalyse()
	{
		ArrayList res = new ArrayList();
		Iterator iter = inputVariables.values().iterator();
		while (iter.hasNext())
		{
			ThresholdOverviewInputVariable item = (ThresholdOverviewInputVariable) iter.next();
			if (item.isAnalyse())  res.add(item);
		}
		return (ThresholdOverviewInputVariable[]) res.toArray(new ThresholdOverviewInputVariable[res.size()]);
	}

	/**
	 * The order matters. Variables must exist before column attributes are applied by id. The
	 * display type is stored before any mode check because hasThresholdCrossingCountsTabs reads
	 * the field. validateInput runs last because it needs the aggregation steps and the analyse
	 * flags set by the earlier steps.
	 */
	private void unmarshal(ConfigFile displayConfigFile, TimeSeriesDisplayOptions displayOptions)
	throws DataStoreException, ValidationException
	{
		// Assigned to the field rather than to a local variable, because the helpers below and the
		// mode check read this.displayComplexType.
		displayComplexType = displayConfigFile.unmarshal(ThresholdOverviewDisplayComplexType.class);
		inputVariables = getInputVariables(displayComplexType, displayOptions);
		getInputVariablesAttributes(displayComplexType);
		if (!hasThresholdCrossingCountsTabs())
		{
			this.columnVisibilityTab3 = determineColumnVisibilityTab3();
		}
		getOtherConfigurations(displayComplexType);
		validateInput(displayComplexType);
	}

	/**
	 * Builds the id-to-variable map in file order. It fails on the first variable that lacks an
	 * id, lacks a time series set, or repeats an earlier id. Each time series set is created
	 * against the region configuration in GMT.
	 */
	private LinkedHashMap getInputVariables(ThresholdOverviewDisplayComplexType displayComplexType, TimeSeriesDisplayOptions displayOptions)
	throws ValidationException
	{
		final LinkedHashMap inpVariables = new LinkedHashMap(displayComplexType.getInputVariableCount());
		  Enumeration e = displayComplexType.enumerateInputVariable();
		while (e.hasMoreElements())
		{
			VariableComplexType variableComplexType = (VariableComplexType)e.nextElement();
			if (variableComplexType.getVariableId() == null)
			{
				throw new ValidationException("Not all inputVariables have an Id in "+configFile.getUrl());
			}
			// Only time series set specifications are accepted; any other form of input variable
			// is rejected with the variable id in the message.
			if (variableComplexType.getTimeSeriesSet() == null)
			{
				throw new ValidationException("Specification of input variables by means of timeSeriesArrays NOT allowed !"+
					variableComplexType.getVariableId());
			}
			TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(
					variableComplexType.getTimeSeriesSet(), regionConfig, DateUtils.GMT);
			ThresholdOverviewInputVariable inpVariable = new ThresholdOverviewInputVariable(
					variableComplexType.getVariableId(), timeSeriesSet
			);
			// The flag is only applied when present, and it is inverted: convertDatum true makes
			// the datum non-local, and convertDatum false makes it local.
			if (variableComplexType.hasConvertDatum())
			{
				inpVariable.setDatumLocal(!variableComplexType.getConvertDatum());
			}
			if (displayOptions != null)
			{
				// Stays MAIN unless the set names an ensemble other than "main" and has a start
				// index of zero or more; for example, an ensemble id E with start index 3 gives a
				// member built from E and 3.
				EnsembleMember ensembleMember = EnsembleMember.MAIN;
				if (timeSeriesSet.getEnsembleId() != null && !timeSeriesSet.getEnsembleId().equals("main") && timeSeriesSet.getEnsembleMemberStartIndex()>=0)
				{
					ensembleMember = new EnsembleMember(timeSeriesSet.getEnsembleId(), timeSeriesSet.getEnsembleMemberStartIndex());
				}
				// Precision is looked up by parameter, qualifiers, time step regularity and
				// ensemble member. A null result leaves the variable's own precision unchanged.
				Integer objPrecision = displayOptions.getPrecision(timeSeriesSet.getParameter(), timeSeriesSet.getQualifierSet(), timeSeriesSet.getTimeStep().isRegular(), ensembleMember);
				if (objPrecision != null)
				{
					inpVariable.setPrecision(objPrecision.intValue());
				}
			}
			// The duplicate check runs after the variable is built, so the second occurrence of an
			// id is the one reported.
			if (inpVariables.containsKey(inpVariable.getId()))
			{
				throw new ValidationException("inputVariable ID '"+inpVariable.getId()+
						"' occurs more that once in the file "+configFile.getUrl());
			}
			inpVariables.put(inpVariable.getId(), inpVariable);
		}
		return inpVariables;
	}

	/**
	 * Applies each columnAttributes entry to the input variable with the same id; an unknown id
	 * aborts with a ValidationException. Name and user unit are always overwritten, while
	 * multiplier, divider, incrementer, attribute map, analyse and display are only set when
	 * present. If two entries share an id, the later one wins for every field it sets.
	 */
	private void getInputVariablesAttributes(ThresholdOverviewDisplayComplexType displayComplexType)
	throws ValidationException
	{
		ThresholdOverviewInputVariable inpVariable;
		ColumnAttributesComplexType attribute;
		ValueAttributeMaps valueAttributeMaps = regionConfig.getValueAttributeMaps();
		ValueAttributeMap attMap;
		 Enumeration e = displayComplexType.enumerateColumnAttributes();
		while (e.hasMoreElements())
		{
			attribute = (ColumnAttributesComplexType)e.nextElement();

			// Reads the field filled by getInputVariables, so this method must run after it.
			if (!inputVariables.containsKey(attribute.getVariableId()))  throw new ValidationException("Variable ID '"+attribute.getVariableId()+
					"', specified in columnAttributes , does not exist as a inputVariable !\n File:"+configFile.getUrl());

			inpVariable = (ThresholdOverviewInputVariable) inputVariables.get(attribute.getVariableId());
			inpVariable.setName(attribute.getColumnName());
			inpVariable.setUserUnit(attribute.getUserUnit());
			if (attribute.hasMultiplier())
			{
				inpVariable.setMultiplier(attribute.getMultiplier());
			}
			if (attribute.hasDivider())
			{
				inpVariable.setDivider(attribute.getDivider());
			}
			if (attribute.hasIncrementer())
			{
				inpVariable.setIncrementer(attribute.getIncrementer());
			}
			String mapId = attribute.getAttributeMapId();
			if (mapId != null)
			{
				// The map id must resolve in the region's value attribute maps; an unresolved id
				// is a configuration error, not a silent skip.
				attMap = valueAttributeMaps.getValueAttributeMap(mapId);
				if (attMap == null)
				{
					throw new ValidationException("No ValueAttributeMap found for map id "+mapId+
							".  File"+configFile.getUrl());
				}
				inpVariable.setValueAttributeMap(attMap);
			}
			if (attribute.hasAnalyse())
			{
				inpVariable.setAnalyse(attribute.getAnalyse());
			}
			if (attribute.hasDisplay())
			{
				inpVariable.setDisplay(attribute.getDisplay());
			}
		}
	}

	/**
	 * Besides returning the flags, this sets sortingColumnTab3 as a side effect. All eight columns
	 * start visible with sorting on column 2. Listed invisible indices outside 0 to 7 are ignored.
	 * Example: invisible columns 1 and 9 hide column 1, ignore 9, and set sorting to -1 because
	 * column 1 is one of the first three.
	 */
	private boolean[] determineColumnVisibilityTab3()
	{
		if (hasThresholdCrossingCountsTabs())
		{
			throw new IllegalStateException("ThresholdOverviewConfiguration: configuration does not contain tab3.");
		}
		final boolean[] columnVisible = new boolean[8];
		for (int i = 0; i < columnVisible.length; i++)
		{
			columnVisible[i] = true;
		}
		sortingColumnTab3 = 2;

		Tab3ComplexType tab3ComplexType = displayComplexType.getDisplayDescriptor().
				getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().
				getTab3();
		 	if (tab3ComplexType.getInvisibleColumnCount() > 0)
			{
				int[] columnIndices = tab3ComplexType.getInvisibleColumn();
				for (int i = 0; i < columnIndices.length; i++)
				{
					final int indx = columnIndices[i];
					if (indx > -1 && indx < 8)
   						columnVisible[indx] = false;
				}
				// Sorting is turned off as soon as any of columns 0, 1 or 2 is hidden.
				if (!columnVisible[0] || !columnVisible[1] || !columnVisible[2])
				{
					// sorting table is not possible
					sortingColumnTab3 = -1;
				}
			}
		return columnVisible;
	}

	/**
	 * Does nothing in crossing counts mode, leaving the aggregation steps null and the header
	 * fields and display attributes at their defaults.
	 */
	private void getOtherConfigurations(ThresholdOverviewDisplayComplexType displayComplexType)
	throws ValidationException
	{
		if (hasThresholdCrossingCountsTabs())
		{
			return;
		}

		// Both aggregation steps are resolved against the region's named time steps in GMT.
		// validateInput later compares them with the input variables.
		this.aggregationTimeStepTab1 =
			CastorUtils.createTimeStepFromCastor(
				displayComplexType.getDisplayDescriptor().
						getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().
						getTab1().getAggregationTimeStep(),
				regionConfig.getTimeSteps(), DateUtils.GMT
			);
		this.aggregationTimeStepTab2 =
			CastorUtils.createTimeStepFromCastor(
				displayComplexType.getDisplayDescriptor().
						getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().
						getTab2().getAggregationTimeStep(),
				regionConfig.getTimeSteps(), DateUtils.GMT
			);
		final String columnHeader = this.displayComplexType.getDisplayDescriptor().
				getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().
				getTab1().getTab1ComplexTypeChoice().getColumnHeader();
 		// A non-null column header selects the fixed header form; otherwise the date-time
 		// formatting string becomes the pattern. SimpleDateFormat throws when that pattern is
 		// invalid or null.
 		if (columnHeader != null)
		{
  			this.tab1HeaderTypeA = true;
    		this.tab1Header = columnHeader;
  			this.tab1DateFormat = new SimpleDateFormat();
		}
		else
		{
  			this.tab1HeaderTypeA = false;
     		this.tab1Header = "";
       		this.tab1DateFormat = new SimpleDateFormat(this.displayComplexType.getDisplayDescriptor().
       				getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().
       				getTab1().getTab1ComplexTypeChoice().getDateTimeFormattingString());
		}

		ThresholdOverviewAttributeComplexType attributeComplexType;
		ThresholdOverviewAttributeComplexTypeSequence sequence;
		ThresholdOverviewAttributeComplexTypeSequence2 sequence2;
		Color color;

		attributeComplexType = this.displayComplexType.getDisplayDescriptor().
				getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().
				getAttributeMissingValues();
		// An attribute element is either a value looked up in a value attribute map, or a direct
		// colour and text. The default colour passed to getDisplayAttribute is only used when the
		// map entry has an empty colour.
		if (attributeComplexType != null)
		{
			sequence = attributeComplexType.getThresholdOverviewAttributeComplexTypeSequence();
			if (sequence != null)
			{
				attributeMissing = getDisplayAttribute(
						sequence.getAttributeMapId(), sequence.getAttributeValue(), Color.white);
			}
			else
			{
				// When the first alternative is absent, the second one is assumed to be present
				// and is dereferenced without a check.
				sequence2 = attributeComplexType.getThresholdOverviewAttributeComplexTypeSequence2();
				color = CastorUtils.createColorFromCastor(sequence2.getColor());
				attributeMissing = new DisplayAttribute(color, sequence2.getText());
			}
		}
		attributeComplexType = this.displayComplexType.getDisplayDescriptor().
				getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().
				getAttributeNoCrossing();
		if (attributeComplexType != null)
		{
			sequence = attributeComplexType.getThresholdOverviewAttributeComplexTypeSequence();
			if (sequence != null)
			{
				attributeNoCrossing = getDisplayAttribute(
						sequence.getAttributeMapId(), sequence.getAttributeValue(), Color.green);
			}
			else
			{
				sequence2 = attributeComplexType.getThresholdOverviewAttributeComplexTypeSequence2();
				color = CastorUtils.createColorFromCastor(sequence2.getColor());
				attributeNoCrossing = new DisplayAttribute(color, sequence2.getText());
			}
		}
	}

	/**
	 * Checks the file's cross references and returns normally when every check passes. In the
	 * tab-sequence mode it checks the offset and column variables, and checks the aggregation
	 * steps against the analysed variables. In crossing counts mode it checks the threshold groups
	 * and relative periods. Forecast filter workflow ids are checked in both modes.
	 */
	private void validateInput(ThresholdOverviewDisplayComplexType displayComplexType)
	throws ValidationException
	{
		if (!hasThresholdCrossingCountsTabs())
		{
			final String varId = displayComplexType.getDisplayDescriptor().
					getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().
					getForecastTime().getOffsetVariable();
			// The offset variable is optional, but when it is given it must name a defined input
			// variable.
			if (varId != null && inputVariables.get(varId)==null)
			{
				throw new ValidationException("OffsetVariable ID '"+varId+"' is not defined in the file "+configFile.getUrl());
			}
		}
		if (!hasThresholdCrossingCountsTabs())
		{
			final String varId = displayComplexType.getDisplayDescriptor().
					getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence().
					getTab1().getColumnVariable();
			// Unlike the offset variable, the tab1 column variable is required: a null id is also
			// rejected because no map key is null.
			if (inputVariables.get(varId) == null)
			{
				throw new ValidationException("columnVariable ID '"+varId+"' (tab1) is not defined in the file "+configFile.getUrl());
			}
		}
		WorkflowDescriptors workflowDesc = regionConfig.getWorkflowDescriptors();
		HashMap workflowIds = getForecastFilter(this.displayComplexType.getGeneral());
		Iterator iter = workflowIds.values().iterator();
		while (iter.hasNext())
		{
			String id = (String) iter.next();
			// Every forecast filter id must be a workflow known to the region configuration.
			if (workflowDesc.get(id) == null)
			{
				throw new ValidationException("Forecast filter workflow id '"+id+
						"' is not defined in the region configuration");
			}
		}

		if (!hasThresholdCrossingCountsTabs())
		{
			ThresholdOverviewInputVariable[] variables = getInputVariablesAnalyse();
			for (int i = 0; i < variables.length; i++)
			{
				final TimeStep timeStep = variables[i].getTimeSeriesSet().getTimeStep();
				// Only equidistant input steps are compared. Example: a 15 minute input step with
				// a 10 minute tab2 aggregation fails, because 10 is less than 15; a 1 hour
				// aggregation passes.
				if (timeStep.isEquidistantMillis() && aggregationTimeStepTab2.getStepMillis() < timeStep.getStepMillis())
				{
					throw new ValidationException("Configured aggregationTimeStep for Tab2  is smaller than the timestep of the input variable "+
							variables[i].getName());
				}
				// Example: with a 2 day relative view period and a 3 day tab1 aggregation, 3 days
				// is more than 2 days and the check fails; an aggregation equal to the period
				// passes.
				final long periodLength = variables[i].getTimeSeriesSet().getRelativeViewPeriod().getDuration();
				if (aggregationTimeStepTab1.getStepMillis() > periodLength)
				{
					throw new ValidationException("Configured aggregationTimeStep for Tab1  is longer than the relativeViewPeriod of the input variable "+
							variables[i].getName());
				}
			}
		}

		if (hasThresholdCrossingCountsTabs())
		{
			final ThresholdGroups thresholdGroups = regionConfig.getThresholdGroups();
			final ThresholdOverviewCrossingCountsTabComplexType[] complexTypes = displayComplexType.getDisplayDescriptor().
					getThresholdOverviewDisplayDescriptorComplexTypeChoice().getThresholdCrossingCountsTab();
			for (ThresholdOverviewCrossingCountsTabComplexType complexType : complexTypes)
			{
				String thresholdGroupId = complexType.getThresholdGroupId();
				// Each crossing counts tab must refer to a threshold group defined in the region's
				// thresholds.
				ThresholdGroup thresholdGroup = thresholdGroups.get(thresholdGroupId);
				if (thresholdGroup == null)
				{
					throw new ValidationException("Invalid configuration: thresholdGroup with id '" + thresholdGroupId +
							"' configured in thresholdOverviewDisplay configuration file is not defined in thresholds configuration file.");
				}
				final RelativePeriodComplexType[] relativePeriodComplexTypes = complexType.getRelativePeriod();
				for (RelativePeriodComplexType relativePeriodComplexType : relativePeriodComplexTypes)
				{
					// only validates the relative period; the result is not needed here
					CastorUtils.createRelativePeriodFromCastor(relativePeriodComplexType);
				}
			}
		}
	}

	/**
	 * Resolves a display colour and text from a value attribute map. It fails when the map id is
	 * unknown or the map has no attributes for the value. An empty colour falls back to
	 * defaultColor, and the description is trimmed.
	 */
	private DisplayAttribute getDisplayAttribute(String mapId, float value, Color defaultColor)
	throws ValidationException
	{
		final ValueAttributeMap attMap = regionConfig.getValueAttributeMaps().getValueAttributeMap(mapId);
		if (attMap == null)
		{
			throw new ValidationException("No ValueAttributeMap found for map id "+mapId+
					".  File"+configFile.getUrl());
		}
		ValueAttributeMap.Attributes attributes = attMap.getAttributes(value);
		if (attributes == null)
		{
			throw new ValidationException("No attributes found in att.map "+mapId+" for value "+value+
					".  File"+configFile.getUrl());
		}

		final String strColor = attributes.getColour();
		Color color;
		// A non-empty colour string is parsed as an HTML colour name or code by HtmlColor.
		if (strColor.length() < 1)  color = defaultColor;
		else  color = HtmlColor.get(strColor);
		final String text = attributes.getDescription().trim();

		return new DisplayAttribute(color, text);
	}

	/**
	 * Non-static inner pair of colour and text; the outer class reads its private fields directly.
	 */
	private  class  DisplayAttribute
	{
		private Color color;
		private String text;

		public DisplayAttribute(Color color, String text)
		{
			this.color = color;
			this.text = text;
		}
	}

	/**
	 * No mode check: warning levels come straight from the region configuration in both modes.
	 */
	public ThresholdWarningLevels getThresholdWarningLevels()
	{
		return this.regionConfig.getThresholdWarningLevels();
	}
}
