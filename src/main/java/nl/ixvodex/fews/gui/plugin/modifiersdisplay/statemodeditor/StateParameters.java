package nl.ixvodex.fews.gui.plugin.modifiersdisplay.statemodeditor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.CompoundModifierComplexType;
import nl.ixvodex.fews.castor.SliderComplexType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersCreationUtil;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.util.modifiers.ModifierEditorType;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

import org.apache.log4j.Logger;

/**
 *  Collection of  {@linkplain  StateParameter state parameters} presented / handled in
 *   the state modifier editor.
 *
 */
public class StateParameters
{
	private static final Logger log = Logger.getLogger(StateParameters.class.getName());

	/** Default min value for  {@linkplain  StateParameter state parameters} in the model.
	 * Model not provide value range for parameters.	 */
	public static final float DEFAULT_MIN = 0f;
	/** Max value for {@linkplain  StateParameter state parameters} in the model.
	 * Model not provide value range for parameters	  */
	public static final float DEFAULT_MAX = 1000f;

	/** all stateParameters  in the order they were passed  */
	private final StateParameter[] array;
	/** all stateParameters, consistent with array,
	 *  but handy for  lookups (id->StateParameter)
	 *  An ordered map, keeping the order of the array.
	 *  */
	private Map<CompoundKey<String, String>, StateParameter> map;
	/**
	 * Shown in error messages until setModuleParameterConfigFileName is called.
	 */
	private String moduleParameterConfigFileName = "<unknown>";

	public static StateParameters createStateParametersFromTimeSeriesArrays(long defaultStateTime,
			TimeSeriesModifier defaultModifier, DisplayTimeSeriesModifier displayModifier, TimeSeriesArrays timeSeriesArrays) throws IOException
	{
		if(displayModifier == null)
			throw new IllegalArgumentException("displayModifier  == null");
		if(timeSeriesArrays == null)
			throw new IllegalArgumentException("timeSeriesArrays == null");
		// Index 0 holds the arrays of the type the modifier edits; index 1 holds the rest, which
		// serve only as references.
		TimeSeriesArrays[] splitArrays = splitTimeSeriesArrays(timeSeriesArrays, displayModifier.getModifierTypeId());
		if(splitArrays[0].size() <  1)
			throw new IOException("no 'external historical' timeseries currently passed to this editor." +
					"\nNote: this editor modifies only external historical timeseries, other timeseries are only used as reference.");
		final ArrayList<StateParameter> stateParams = new ArrayList<StateParameter>();
		ModifierEditorType modifierEditorType = ModifierEditorType.getByName(displayModifier.getModifierDescriptor().getModType());
		CompoundModifierComplexType compoundModifierComplexType = (CompoundModifierComplexType) modifierEditorType.getModifierBaseComplexType();
		// One StateParameter is created per slider, matched to arrays by parameter id only; the
		// location is not compared. When several arrays match, the last one is used.
		int n = compoundModifierComplexType.getSliderCount();
		 for(int i = 0; i < n; i++)
		 {
			 SliderComplexType sliderComplexType = compoundModifierComplexType.getSlider(i);
			 String parameterId =sliderComplexType.getCurrentTimeSeries().getTimeSeriesFilterGroup().getParameterId(0);
			 // may be null, means no reference exists
			 TimeSeriesArray referenceArray = getMatchingArray(parameterId, splitArrays[1]);
			 TimeSeriesArray arrayToModify =  getMatchingArray(parameterId, splitArrays[0]);
			 if(arrayToModify == null)
			 {
				 log.debug("No timeseries to modify found for parameter " + parameterId + ", slider skipped.");
				 continue;
			 }

			 if(referenceArray == null)
				 log.debug("No original (reference) timeseries found for (par,loc):  "
						 + arrayToModify.getHeader().getParameterId() + "," + arrayToModify.getHeader().getLocationId());


			 // get header,  by definition each external array represented by its own 'dedicated' (would-be) timeseries set.
				TimeSeriesHeader header = arrayToModify.getHeader();
				// getUniqueTimeSeriesSet, ensured , by first casting to a FewsTimeSeriesHeader
				FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader)header;
				TimeSeriesSet timeSeriesSet = ModifiersCreationUtil.getUniqueTimeSeriesSet(fewsHeader);
				/// find a 'modifier member' representing its 'inner' timeseries modifier !  NOT the whole compound modifier !
				TimeSeriesModifier tmsModifier;
				// A plain modifier with a single time series set is looked up by set; otherwise
				// its single modifier is used. For a compound modifier, the member for this set is
				// taken, falling back to defaultModifier.
				if(!displayModifier.hasMultipleModifiers())
				{
					// for not-compound modifiers, use the modifier of the DisplayTimeSeriesModifier
					if(displayModifier.getTimeSeriesSets().size() == 1)
						tmsModifier = displayModifier.getTimeSeriesModifier(timeSeriesSet );
					else
					{
						tmsModifier = displayModifier.getTimeSeriesModifier();
					}
				}
				else
				{
					final TimeSeriesModifier currentTimeSeriesModifier = displayModifier.getTimeSeriesModifier(timeSeriesSet );
					if(currentTimeSeriesModifier != null)
					{
						tmsModifier = currentTimeSeriesModifier;
					}
					else
					{
						tmsModifier = defaultModifier;
					}
				}
				// The location is added to descriptions only when the arrays do not share a common
				// location id.
				StateParameter statePar = new StateParameter(defaultStateTime, displayModifier.getDescriptor(),
						tmsModifier, timeSeriesSet, arrayToModify, referenceArray , DEFAULT_MIN, DEFAULT_MAX, timeSeriesArrays.getCommonLocationId() == null);
				stateParams.add(statePar);
		 }
		 return  new StateParameters(stateParams);
	}

	/**
	 * The state parameters order remains the same as the order of the given list,
	 * array  and map entries must correspond.
	 *
	 * @param parameters the state parameters
	 */
	public StateParameters(ArrayList<StateParameter> parameters)
	{
		if (parameters == null)
			throw new NullPointerException("argument parameters");
		// The LinkedHashMap keeps the list order. With duplicate ids, the later parameter replaces
		// the earlier one in the map while the array keeps both, so size() and getValues() can
		// differ.
		map = new LinkedHashMap<CompoundKey<String, String>, StateParameter>(parameters.size());
		array = parameters.toArray(new StateParameter[parameters.size()]);
		for (int i = 0; i < array.length; i++)
		{
			StateParameter parameter = array[i];
			map.put(parameter.getId(), parameter);
		}
	}

	/**
	 * Empty set, null not allowed.
	 */
	public StateParameters()
	{
		map = new LinkedHashMap<CompoundKey<String, String>, StateParameter>(0);
		array = new StateParameter[0];
	}

	public boolean containsId(String parameterId)
	{
		if (parameterId == null)
			throw new NullPointerException("argument parameterId");
		for (int i = 0; i < array.length; i++)
		{
			if (parameterId.equals(array[i].getParameterId()))
				return true;
		}
		return false;
	}

	/**
	 * Calculates  number of state parameters.
	 * @return number of state parameters.
	 */
	public int size()
	{
		return array.length;
	}

	public Collection<StateParameter> getValues()
	{
		// A view in the order of the first insertion of each id.
		return map.values();
	}

	public StateParameter get(int index)
	{
		return array[index];
	}

	public StateParameter get(String id)
	{
		if (id == null)
			throw new NullPointerException("argument id");
		for (int i = 0; i < array.length; i++)
		{
			if (id.equals(array[i].getParameterId()))
				return array[i];
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public Iterator iterator()
	{
		return map.values().iterator();
	}

	public boolean contains(StateParameter parameter)
	{
		return map.containsKey(parameter.getId());
	}
	public StateParameter[] get()
	{
		// The internal array itself is returned, so changes by the caller change this collection.
		return array;
	}

	public TimeSeriesSets getTimeSeriesSets()
	{
		List<TimeSeriesSet > res = new ArrayList<TimeSeriesSet>();
		for (int i = 0; i < array.length; i++)
		{
			StateParameter stateParam = array[i];
			res.add(stateParam.getTimeSeriesSet());
		}
		return new TimeSeriesSets(res);
	}

	/** Sets the name of file, which holds the max.values description,
	 * to be displayed in the error msgs */
	public void setModuleParameterConfigFileName(String moduleParameterConfigFileName)
	{
		if (moduleParameterConfigFileName == null)
			throw new IllegalArgumentException(" moduleParameterConfigFileName  == null");
		this.moduleParameterConfigFileName = moduleParameterConfigFileName;
	}

	/**
	 * Unsupported parameters and missing maxima are only logged. setMaxValue throws for a NaN or
	 * non-positive value.
	 */
	public void setMaxValues(HashMap<String, Double> maxValuesMap)
	{
		if (maxValuesMap == null)
			throw new IllegalArgumentException(" maxValuesMap  == null");
		if (maxValuesMap.isEmpty())
			throw new IllegalArgumentException("maxValuesMap is empty !");
		boolean logSupported = false;
		for (int i = 0; i < array.length; i++)
		{
			StateParameter stateParam = array[i];
			String parId = stateParam.getParameterId();
			// The lookup is by plain parameter id, so every location of a parameter gets the same
			// maximum.
			SupportedStateParameter modelParId = SupportedStateParameter.get(parId);
			if (modelParId == null)
			{
				log.error("Parameter id " + parId + "is not supported by " + "StateModEditor(SACCO)" + ", no max.value can be set !");
				logSupported = true;
			}
			else
			{
				Double maxValue = maxValuesMap.get(parId);
				if (maxValue == null)
				{
					String msg = "No max.value for parameter " + modelParId.getModelParameterName() + "(mapped to " + modelParId.getName() + ")" + " found in the file " + moduleParameterConfigFileName;
					log.error(msg);
				}
				else
				{
					stateParam.setMaxValue(maxValue);
				}

			}

		}

	}

	/**
	 * Every parameter gets the same time; each one falls back to 'no edit time' on its own if the
	 * time is not on its time step.
	 */
	public void setEditTime(long time)
	{
		for (int i = 0; i < array.length; i++)
		{
			StateParameter stateParam = array[i];
			stateParam.setEditTime(time);
		}
	}

	/**
	 * Undoes all changes, resets values to reference timeseries structure values.
	 */
	public void undoChanges()
	{
		for (int i = 0; i < array.length; i++)
		{
			StateParameter stateParam = array[i];
			stateParam.undoChanges();
		}
	}
	/**
	 * Sets given value to the stateParameter which has  given (par,loc) pair as id.
	 * @param key given key
	 * @param value given value
	 * @throws IllegalStateException  if map does not contain given id
	 */
	public void putValue(CompoundKey<String, String> key, float value)
	{
		StateParameter stateParam = map.get(key);
		if (stateParam == null)
			throw new IllegalStateException("Programming error: key  " + key.getKey0() + "-" + key.getKey1() + " should be present in the collection !");
		stateParam.putValue(value);
	}

	public boolean isReferenceTimeSeriesArrays()
	{
		for (int i = 0; i < array.length; i++)
		{
			StateParameter stateParam = array[i];
			if(stateParam.isReferenceTimeSeriesArrays())
				return true;
		}
		return false;
	}

    /**
     * Combines the per-parameter modifiers into one, skipping unchanged parameters. Returns null
     * when none changed.
     */
    public DisplayTimeSeriesModifier getModifier()
	{
		final ArrayList<DisplayTimeSeriesModifier> res = new ArrayList<DisplayTimeSeriesModifier>();
		for (int i = 0; i < array.length; i++)
		{
			StateParameter stateParam = array[i];
			DisplayTimeSeriesModifier mod =  stateParam.getModifier();
			if(mod != null)
			{
				res.add( mod );
			}
		}
		if(res.isEmpty())
			return null;
		TimeSeriesSet[] timeSeriesSets =  new TimeSeriesSet[res.size()];
		TimeSeriesModifier[] timeSeriesModifiers =  new TimeSeriesModifier[res.size()];
		for (int i = 0; i < res.size(); i++)
		{
			// Each per-parameter modifier is created with exactly one time series set, so element
			// 0 is its set. Index i keeps sets and modifiers aligned.
			timeSeriesSets[i] =  res.get(i).getTimeSeriesSets().get(0);
			timeSeriesModifiers[i] =  res.get(i).getTimeSeriesModifier();
		}
		// All parameters built by createStateParametersFromTimeSeriesArrays share one descriptor,
		// so the first stands for all.
		return  new DisplayTimeSeriesModifier(res.get(0).getDescriptor(), timeSeriesModifiers, new TimeSeriesSets(timeSeriesSets));
	}

	/**
	 * Splits given array into 2 halves: the ones with the timeseries type modified by
	 * the given modifier type go to res[0], the rest is res[1]
	 */
	private static TimeSeriesArrays[] splitTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, String modifierId)
	{
		final ArrayList<TimeSeriesArray> resHist = new ArrayList<TimeSeriesArray>();
		final ArrayList<TimeSeriesArray> resSim = new ArrayList<TimeSeriesArray>();
		CompoundModifierComplexType compoundModifierComplexType = (CompoundModifierComplexType) ModifierEditorType.getByName(modifierId).getModifierBaseComplexType();
		// Only the first slider's modified time series type decides the split for all sliders.
		int modifierTypeInt = nl.ixvodex.fews.castor.types.TimeSeriesTypeEnumStringType.valueOf(compoundModifierComplexType.getSlider(0).getModifiedTimeSeries().getTimeSeriesFilterGroup().getTimeSeriesType()).getType();
		TimeSeriesType modifiedType = TimeSeriesType.getByIntId(modifierTypeInt);

		int n = timeSeriesArrays.size();
		for(int i = 0; i < n; i++)
		{
			TimeSeriesArray array =  timeSeriesArrays.get(i);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
			final TimeSeriesType tmsType = header.getTimeSeriesSet().getTimeSeriesType();
			if( tmsType == modifiedType)
			{
				resHist.add(array);
			}
			else
			{
				resSim.add(array);
			}
		}
		TimeSeriesArrays[] res = new  TimeSeriesArrays[2];
		res[0] = new TimeSeriesArrays(resHist.toArray(new TimeSeriesArray[resHist.size()]));
		res[1] = new TimeSeriesArrays(resSim.toArray(new TimeSeriesArray[resSim.size()]));
		return  res;
	}

	/**
	 * Find (parameterId, any location) pair  reference value in referenceArrays
	 * @param parameterId
	 * @param referenceArrays
	 * @return last array with matching parameter ID in referenceArrays or null if none
	 */
	private static TimeSeriesArray getMatchingArray(String parameterId, TimeSeriesArrays referenceArrays)
	{
		// The count is used only for the debug message about several matches.
		int count = 0 ;
		TimeSeriesArray referenceArray =  null;
		int n = referenceArrays.size();
		for(int i = 0; i < n; i++)
		{
			TimeSeriesArray array =  referenceArrays.get(i);
			TimeSeriesHeader refHeader = array.getHeader();
			if(refHeader.getParameterId().equals(parameterId))
			{
				referenceArray = array;
				count ++;
			}
		}
		if(count >  1)
		{
			FewsTimeSeriesHeader h = (FewsTimeSeriesHeader)referenceArray.getHeader();
			log.debug("More (!) original (reference) timeseries found for (par,loc) " + h.getParameterId() + ", " +  h.getLocationId()
					+ ". The following array is used (par,loc,mod.inst): " + h.getParameterId() + ", " +  h.getLocationId() + ", " + h.getModuleInstanceDescriptor().getId());
		}
		return referenceArray;
	}

}
