package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.statemodeditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nl.ixvodex.fews.castor.CompoundModifierComplexType;
import nl.ixvodex.fews.castor.SliderComplexType;
import nl.ixvodex.fews.castor.SliderComplexTypeChoice;
import nl.ixvodex.fews.castor.SliderComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.TimeSeriesFilterGroup;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.consumers.DataStoreConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.TimeSeriesEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ModifierBaseComplexTypeConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ModuleInstanceDescriptorsConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.NonModifiableSupportTimeSeriesConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.PropertiesConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.WorkflowDescriptorConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.TimeSeriesEditorResults;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.HardLimits;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A State Modifier editor provides the edit screen for a modifier in the State Modifier Display.
 * It has slider panels which contain the sliders for the state parameters of the modifier.
 * At most 6 rows are shown on a page, the other pages can be reached with a navigator toolbar.
 */
public class StateModEditor extends TimeSeriesEditor implements NonModifiableSupportTimeSeriesConsumer, PeriodConsumer, SliderPanelListener, ModStatesEnvironment, Disposable , DataStoreConsumer, WorkflowDescriptorConsumer , ModuleInstanceDescriptorsConsumer , PropertiesConsumer, ModifierBaseComplexTypeConsumer<CompoundModifierComplexType>
{
	protected static final String EDITORNAME = "StateModEditor(SACCO)";
	private static final Logger log = LogManager.getLogger();

	private static final int numberParamPerPage = 6; // max number of sliderpanels on a panel, used to determine the number of pages for the sliders
	private ModStatesSliderPanelsContainer modStatesSliderPanelsContainer = null; // panel for the sliders with the StateParameters
	private NavigatorToolBar stepThroughToolBar = null; // toolbar to step through the pages with sliders
	private ModStatesInputPanel modStatesInputPanel = null; // the input panel below the sliders
	private DisplayTimeSeriesModifier originalModifier = null; // the modifier to be edited by this panel, original value
	private Period period = null; // the choosen current period to look at the initial values
	private boolean initialized = false; // true if this editor has been initialized

	// general container for supporttimeseries
	private Map<String, List<TimeSeriesArray>> genericSupportTimeSeriesArrays;

	private TimeSeriesArrays timeSeriesArrays = null; // relevant time series for the filling

	private StateParameters stateParameters = null;

	private int numPages = 1;

	// needed to get module parameters file for the modifierspecification
	private DataStore dataStore = null;
	private Properties properties = Properties.NONE;
	private WorkflowDescriptor workflowDescriptor = null;
	private ModuleInstanceDescriptors moduleInstanceDescriptors = null;
	private final FewsEnvironment environment;
	private CompoundModifierComplexType modifierBaseComplexType = null;

	public StateModEditor()
	{
		// The environment is captured once at construction and supplies region config and system
		// time for run().
		this.environment = FewsInstance.getEnvironment();
	}

	@Override
	public void setModifierBaseComplexType(CompoundModifierComplexType modifierBaseComplexType)
	{
		this.modifierBaseComplexType = modifierBaseComplexType;
	}

	/**
	 * Ignored; this editor takes its arrays from setOriginalTimeSeriesArrays.
	 */
	@Override
	public void setReferenceTimeSeriesArrays(TimeSeriesArrays modifierTimeSeries)
	{
	}

	@Override
	public void setWorkflowDescriptor(WorkflowDescriptor workflowDescriptor)
	{
		this.workflowDescriptor = workflowDescriptor;
	}

	@Override
	public void setProperties(Properties properties)
	{
		this.properties = properties;
	}

	@Override
	public void setModuleInstanceDescriptors(ModuleInstanceDescriptors moduleInstanceDescriptors)
	{
		this.moduleInstanceDescriptors = moduleInstanceDescriptors;
	}

	@Override
	public void setDataStore(DataStore dataStore)
	{
		this.dataStore = dataStore;
	}

	/**
	 * Initializes the StateModEditor display.
	 * It uses the original modifier and period to create the StateParameters and the GUI.
	 * It should only run after the initial setting of the originalModifier, further changes will not be handled.
	 */
	@Override
	public void run()
	{
		if (originalModifier == null) throw new IllegalStateException("StateModEditor not initialize yet, modifier  == null ! Use method setTimeSeriesModifier() first.");
		if (timeSeriesArrays == null) throw new IllegalStateException("StateModEditor not initialize yet, timeSeriesArrays == null ! Use method setTimeSeriesModifier() first.");

		// run() relies on setPeriod having been called; the edit time is the start of the selected
		// period.
		long creationTime = period.getStartTime();
		TimeSeriesModifier editModifier;

		// The editor type's default modifier is used when it is a TimeSeriesModifier. Otherwise a
		// constant NaN modifier over any time serves as the neutral edit.
		Object defaultModifierObject = (getEditorType().getDefaultModifier());
		if (defaultModifierObject instanceof TimeSeriesModifier)
		{
			editModifier = (TimeSeriesModifier)defaultModifierObject;
		}
		else
		{
			// no proper default modifier object given, use a neutral modifier
			editModifier = new ConstantValueTimeSeriesModifier(Period.ANY_TIME, Float.NaN);
		}

		// setup the stateparameters from the time series arrays
		boolean proceedToCreateStatesAndSliders = true;
		// On an IOException the user sees a dialog and an empty one-page GUI is built without
		// loading data. initialized still becomes true.
		try
		{
			stateParameters = StateParameters.createStateParametersFromTimeSeriesArrays(creationTime, editModifier, originalModifier, timeSeriesArrays ,modifierBaseComplexType );
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), getEditorType() + ": " + e.getMessage());
			stateParameters = new StateParameters(new ArrayList<StateParameter>());
			proceedToCreateStatesAndSliders = false;
		}

		if (proceedToCreateStatesAndSliders)
		{
			// get the modulesparameter file to get the max available capacity
			if (this.workflowDescriptor != WorkflowDescriptor.NONE)
			{
				ModuleInstanceDescriptors moduleInstanceDescriptors = this.moduleInstanceDescriptors;
				WorkflowDescriptor workflowDescriptor = this.workflowDescriptor;
				// get the config file
				ConfigFile moduleParameterConfigFile = ModStatesUtils.getModuleParameterConfigFile(dataStore, environment.getRegionConfig(), environment.getSystemTime(), stateParameters.getTimeSeriesSets(), this.properties, workflowDescriptor, moduleInstanceDescriptors);

				// determine the max and min values per parameter, from the hard limits or the module parameter file
				CompoundModifierComplexType modifierBaseComplexType = this.modifierBaseComplexType;
				HashMap<String, Float> maxValues = new HashMap<String, Float>();
				HashMap<String, Float> minValues = new HashMap<String, Float>();

				for (int sliderCounter = 0; sliderCounter < modifierBaseComplexType.getSliderCount(); sliderCounter++)
				{
					SliderComplexType sliderComplexType = modifierBaseComplexType.getSlider(sliderCounter);
					SliderComplexTypeChoice sliderComplexTypeChoice = sliderComplexType.getSliderComplexTypeChoice();
					TimeSeriesFilterGroup timeSeriesFilterGroup = sliderComplexType.getCurrentTimeSeries().getTimeSeriesFilterGroup();

					for (int filterCounter = 0; filterCounter < timeSeriesFilterGroup.getParameterIdCount(); filterCounter++)
					{
						String parameterId = timeSeriesFilterGroup.getParameterId(filterCounter);
						String commonLocationId = timeSeriesArrays.getCommonLocationId();
						RegionConfig regionConfig = environment.getRegionConfig();
						Location location = regionConfig.getLocations().get(commonLocationId);

						float maxValue;
						// Hard limits take precedence over the module parameter file. Both give
						// per-parameter limits for the common location of the time series, so one
						// location applies to every slider.
						if (sliderComplexTypeChoice.getHardLimits() != null)
						{
							HardLimits hl = new HardLimits(regionConfig.getAttributeDefs(), regionConfig.getLocations().getRelations(), sliderComplexTypeChoice.getHardLimits());
							setMaxValue(maxValues, parameterId, location, hl);
							setMinValue(minValues, parameterId, location, hl);
						}
						else if (sliderComplexTypeChoice.getSliderComplexTypeChoiceSequence() != null)// read from module parameter file
						{
							SliderComplexTypeChoiceSequence sliderComplexTypeChoiceSequence = sliderComplexTypeChoice.getSliderComplexTypeChoiceSequence();
							String maximumAllowedValueParameterId = sliderComplexTypeChoiceSequence.getMaximumAllowedValueParameterId();

							if (moduleParameterConfigFile != null)
							{
								// The maximum comes from the module parameter file entry named by
								// the slider configuration. Only a maximum is read on this path,
								// so no minimum is set for these parameters.
								maxValue = (float)ModStatesUtils.getParameterMaximumValue(moduleParameterConfigFile, maximumAllowedValueParameterId, location, regionConfig);
							}
							else
							{
								// Without a module parameter file, 1000.0 is used. It still passes
								// through the unit conversion below, so the stored maximum may
								// differ from 1000.
								maxValue = 1000.0F;
								log.debug("No module parameter file found for " + parameterId + ",  value 1000.0 wil be used (and event.converted using unit conversion)");
							}

							// convert the maximum value from the configured unit
							if (sliderComplexTypeChoiceSequence.getMaximumAllowedValueParameterUnit() != null)
							{
								String outputUnit = sliderComplexTypeChoiceSequence.getMaximumAllowedValueParameterUnit();
								// Converts from the configured unit using the converters of the
								// parameter's group, so the limit is in the same unit as the
								// slider values.
								maxValue = (float)regionConfig.getParameters().get(parameterId).getGroup().getConfigUnitConversions().getUnitConverter(outputUnit).convert(maxValue);
							}

							// If the same parameter id appears under several sliders, the last
							// slider processed sets its maximum.
							maxValues.put(parameterId, maxValue);
						}
						else
						{
							// Any slider choice other than hard limits or a parameter sequence
							// stops run() with an exception.
							throw new RuntimeException("The xsd-schema for the compoundmodifier is extended, please add the handling of the new schema at this point in the code");
						}
					}
				}

				// Limits are only passed on when at least one was found, so the state parameters
				// keep their own limits otherwise.
				if (!maxValues.isEmpty())
				{
					stateParameters.setMaxValues(maxValues);
				}
				if (!minValues.isEmpty())
				{
					stateParameters.setMinValues(minValues);
				}
			}
			else
			{
				log.error("No segment selected or the segment has no workflow !");
			}	

			stateParameters.setEditTime(creationTime);

			// Ceiling division of the parameter count by the page size: 13 parameters give 13 / 6
			// = 2 plus one partial page, so 3 pages. With no parameters the result is 0 pages.
			this.numPages = stateParameters.size() / numberParamPerPage;
			if ((stateParameters.size() % numberParamPerPage) > 0) { this.numPages += 1; }

			// Climatology is attached after limits and edit time are set, just before the GUI is
			// built from these parameters.
			stateParameters.setClimatologyValues(genericSupportTimeSeriesArrays); // set the correct info on the stateparameters!

			initGui(numPages, stateParameters.size());
			loadDataInGui();
		}
		else
		{
			initGui(1, 1);
		}

		this.initialized = true;
	}

	private void setMinValue(HashMap<String, Float> minValues, String parameterId, Location location, HardLimits hl)
	{
		// Limits are evaluated at the start of the time series period, not at the selected edit
		// period. A NaN result is logged and left out of the map.
		float minValue = (float)hl.getMinValue(location, this.timeSeriesArrays.getPeriod().getStartTime());
		if( Float.isNaN(minValue))
		{
			log.error("It was not possible to determine the min value for parameter " + parameterId);
		}
		else
		{
			minValues.put(parameterId, minValue);
		}
	}

	private void setMaxValue(HashMap<String, Float> maxValues, String parameterId, Location location, HardLimits hl)
	{
		// Same rule as the minimum: evaluated at the time series period start, and NaN is logged,
		// not stored.
		float maxValue = (float)hl.getMaxValue(location, this.timeSeriesArrays.getPeriod().getStartTime());
		if( Float.isNaN(maxValue))
		{
			log.error("It was not possible to determine the max value for parameter " + parameterId);
		}
		else
		{
			maxValues.put(parameterId, maxValue);
		}
	}

	@Override
	public TimeSeriesEditorResults getEditorResult()
	{
		// The result is built from the current state parameter values using the region's modifier
		// types.
		return stateParameters.getModifier(this.environment.getRegionConfig().getModifierTypes());
	}

	@Override
	public void dispose()
	{
		//do nothing
	}

	@Override
	public void setModifier(DisplayTimeSeriesModifier modifier)
	{
		if (modifier == null) { throw new IllegalArgumentException("modifiers  == null"); }

		this.originalModifier = modifier;
	}

	@Override
	public void updateOriginalTimeSeriesArrays(TimeSeriesArrays timeSeriesArraysList, TimeSeriesArrays availableTimeSeriesArrays)
	{
		// The available arrays are ignored; updates go through the same path as the initial
		// setting.
		this.setOriginalTimeSeriesArrays(timeSeriesArraysList, null);
	}

	@Override
	public void setOriginalTimeSeriesArrays(TimeSeriesArrays timeSeriesArraysList, TimeSeriesArrays availableTimeSeriesArrays)
	{
		if (timeSeriesArraysList == null) { throw new IllegalArgumentException("timeSeriesArraysList == null"); }

		timeSeriesArrays = ensureSingleTimeSeriesPerQualifierParameterTimeseriesType(timeSeriesArraysList);

		// Before run() the arrays are only stored. After initialization, each state parameter gets
		// a new reference array and refreshed climatology, and only the slider markers are
		// redrawn.
		if (this.initialized)
		{
			for (int i = 0; i < stateParameters.size(); i++)
			{
				StateParameter stateParameter = stateParameters.get(i);

				TimeSeriesArray refSerie = findMatchingForecastTimeSeriesArray(stateParameter.getParameterId());
				stateParameter.setReferenceArray(refSerie);

				stateParameter.updateClimatologyValues();
			}

			modStatesSliderPanelsContainer.updateMarkers(); // only update the markers
		}
	}

	/*
	 * Ensure that the time series arrays only contain a single time series for each
	 * QualifierTriple.
	 * The filter does not look at period so time series arrays having different
	 * periods for the same QualifierTriple will probably be broken.
	 */
	private static TimeSeriesArrays ensureSingleTimeSeriesPerQualifierParameterTimeseriesType(TimeSeriesArrays tsArrays)
	{
		// Keyed on parameter, qualifier set and time series type, so a later array with the same
		// key replaces an earlier one and the last one wins. The result follows HashMap iteration
		// order, not the input order.
		Map<TripleBox<Parameter, QualifierSet, TimeSeriesType>, TimeSeriesArray> timeSeriesMap = new HashMap<TripleBox<Parameter, QualifierSet, TimeSeriesType>, TimeSeriesArray>();
		for (int i = 0; i < tsArrays.size(); ++i)
		{
			TimeSeriesArray tsa = tsArrays.get(i);
			timeSeriesMap.put(
					new TripleBox<Parameter, QualifierSet, TimeSeriesType>(((FewsTimeSeriesHeader)tsa.getHeader() ).getParameter(), ((FewsTimeSeriesHeader)tsa.getHeader()).getQualifierSet(), ((FewsTimeSeriesHeader)tsa.getHeader()).getTimeSeriesType()), tsa);

		}
		return new TimeSeriesArrays(timeSeriesMap.values().toArray(new TimeSeriesArray[timeSeriesMap.values().size()]));
	}

	/**
	 * Checks if any of the stateparameters is 'edited'. It returns true if any of them is edited, otherwise false.
	 */
	@Override
	public boolean isEdited()
	{
		// True as soon as one parameter reports an edit; false when there are no parameters.
		for (int i = 0; i < stateParameters.size(); i++)
		{
			StateParameter stateParameter = stateParameters.get(i);
			if (stateParameter.isEdited()) { return true; }
		}
		return false;
	}

	private TimeSeriesArray findMatchingForecastTimeSeriesArray(String parameterId)
	{
		int count = timeSeriesArrays.size();
		for (int i = 0; i < count; ++i)
		{
			TimeSeriesArray tsa = timeSeriesArrays.get(i);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)tsa.getHeader();

			// External time series types are skipped; the first non-external array with the
			// parameter id is used, or null if none matches.
			if (!header.getTimeSeriesType().isExternal() && header.getParameterId().equals(parameterId)) { return tsa; }
		}
		// not found
		return null;
	}

	public void initGui(int numPages, int numStateParams)
	{
		this.setLayout(new BorderLayout());
		// first create the components
		modStatesSliderPanelsContainer = new ModStatesSliderPanelsContainer(numPages, numStateParams);
		modStatesInputPanel = new ModStatesInputPanel();

		// create the stepThroughtoolbar if required
		NavigatorListeners navigatorListeners = new NavigatorListeners();
		navigatorListeners.add(this.modStatesSliderPanelsContainer);

		// The navigator toolbar exists only when parameters exceed one page; with exactly 6 there
		// is a single page and no toolbar.
		if (numStateParams > numberParamPerPage)
		{
			this.stepThroughToolBar = new NavigatorToolBar(navigatorListeners);
		}

		// second add everything on the screen
		JPanel topInfoPanel = new JPanel(new BorderLayout());

		if (this.stepThroughToolBar != null)
		{
			topInfoPanel.add(stepThroughToolBar,BorderLayout.LINE_END);
		}

		JPanel sliderstepthroughpanel = new JPanel(new BorderLayout());
		sliderstepthroughpanel.add(modStatesSliderPanelsContainer, BorderLayout.CENTER);
		sliderstepthroughpanel.add(topInfoPanel, BorderLayout.SOUTH);

		this.add(sliderstepthroughpanel, BorderLayout.CENTER);
		this.add(modStatesInputPanel, BorderLayout.SOUTH); // input panel always shown, also if not edited
	}

	private void loadDataInGui()
	{
		// init the step through toolbar
		if (this.stepThroughToolBar != null)
		{
			stepThroughToolBar.initialize(this.numPages);
		}
		// init the input panel
		modStatesInputPanel.initialize(this);

		// split the stateparameters into pages
		StateParameters[] stateParameterPages = new StateParameters[numPages];

		// Parameters are placed on pages in their original order, six per page, with the remainder
		// on the last page. For 13 parameters the pages hold 6, 6 and 1. The page array was sized
		// by numPages, so these counts must stay in step with that calculation.
		int count = 0;
		int numberOnPage = 0;
		ArrayList<StateParameter> tempList = new ArrayList<StateParameter>(numberParamPerPage);
		for (int i = 0; i < stateParameters.size(); i++)
		{
			StateParameter parameter = stateParameters.get(i);
			tempList.add(parameter);
			numberOnPage++;

			if (numberOnPage == numberParamPerPage)
			{
				StateParameters stateParametersPart = new StateParameters(tempList);
				stateParameterPages[count] = stateParametersPart;
				count++;
				numberOnPage = 0;
				tempList = new ArrayList<StateParameter>(numberParamPerPage);
			}
		}
		if (numberOnPage > 0)
		{
			StateParameters stateParametersPart = new StateParameters(tempList);
			stateParameterPages[count] = stateParametersPart;
		}

		// add the sliders on the appropriate panels
		modStatesSliderPanelsContainer.loadData(this, stateParameterPages);
		// update the newly loaded data
		modStatesSliderPanelsContainer.updateGui();
		// set enable property
		modStatesInputPanel.setEnabled(true);
		modStatesSliderPanelsContainer.setEnabled(true);
	}

	/**
	 * Set a parameter value in the StateParameters.
	 */
	private void setParameterValue(Object actionKey, float value)
	{
		// Slider action keys must be TripleKey instances, or this cast throws ClassCastException.
		TripleKey triplekey = (TripleKey)actionKey;
		this.stateParameters.putValue(triplekey, value);
	}

	/**
	 * Called (from slidergroup) when the slider value changes.
	 * It sets the new value in the StateModifiers.
	 */
	@Override
	public void valueChanged(Object parameterIdKey, double doubleValue)
	{
		setParameterValue(parameterIdKey, (float)doubleValue);
	}

	/**
	 * Called (from slidergroup) when the slider value changes.
	 * It sets the new value in the StateModifiers.
	 */
	@Override
	public void valueChanged(Object parameterIdKey, int intValue)
	{
		// The int slider value is widened to float and stored the same way as the double variant.
		setParameterValue(parameterIdKey, intValue);
	}

	/**
	 * Returns the text color for the supplied key.
	 */
	@Override
	public Color getColor(Object actionKey)
	{
		// Every key gets the same text color.
		return PredefinedColor.TEXT.getColor();
	}

	@Override
	public void undoChanges()
	{
		// undo changes in the StateParameters and call updateGui to have the changes directly visible
		this.stateParameters.undoChanges();
		modStatesSliderPanelsContainer.updateGui();
	}

	/**
	 * Sets the time for the selected period.
	 * This period is used to put StateModEditor in a particular state.
	 */
	@Override
	public void setPeriod(Period period)
	{
		if (period == null)
			throw new IllegalArgumentException("period  == null");

		this.period = period;

		long time = this.period.getStartTime();

		// An open-ended start cannot serve as an edit time, so such periods are rejected after the
		// period is stored.
		if ((time == Long.MIN_VALUE) || (time == Long.MAX_VALUE))
			throw new IllegalStateException("time == Long.MIN_VALUE || time == Long.MAX_VALUE");

		// setPeriod may arrive before run() has built the parameters or the GUI, hence the null
		// checks.
		if (this.stateParameters != null)
			this.stateParameters.setEditTime(time);

		if (this.modStatesSliderPanelsContainer != null)
			this.modStatesSliderPanelsContainer.updateGui();
	}

	/**
	 * Ignored; default values come from the editor type's default modifier in run().
	 */
	@Override
	public void setDefaultValueTimeSeriesArrays(TimeSeriesArrays defaultValueTimeSeriesArrays)
	{
	}

	@Override
	public void setNonModifiableSupportTimeSeriesArrays(Map<String, List<TimeSeriesArrays>> supportTimeSeriesArrays)
	{
		// Rebuilt on every call, replacing earlier support series. Each TimeSeriesArrays must hold
		// exactly one array; an empty one also throws.
		this.genericSupportTimeSeriesArrays = new HashMap<String, List<TimeSeriesArray>>();

		// convert the TimeSeriesArrays to a List of TimeSeriesArray
		for (Map.Entry<String, List<TimeSeriesArrays>> entry : supportTimeSeriesArrays.entrySet())
		{
			ArrayList<TimeSeriesArray> arrays = new ArrayList<TimeSeriesArray>();
			List<TimeSeriesArrays> list = entry.getValue();

			for (int i = 0; i < list.size(); i++)
			{
				if (list.get(i).size() != 1)
				{
					throw new RuntimeException("For this modifier only 1 array is expected!");
				}

				arrays.add(list.get(i).get(0));
			}

			this.genericSupportTimeSeriesArrays.put(entry.getKey(),arrays);
		}
	}
}
