/*
 * Turns a set of time series and a compound modifier configuration into editable parameter
 * entries, then applies bulk edits to them and gathers their modifiers. The factory splits the
 * series into editable ones, whose type is set by the first slider's modified series, and
 * reference ones. It pairs each reference series with the editable series that has the same
 * parameter id and qualifier set, and wraps each pair with a chosen modifier in a StateParameter.
 * Each instance keeps the parameters both in an array, in creation order, and in a LinkedHashMap
 * keyed by id. The array serves index access and the bulk setters, and the map serves lookups by
 * key and iteration.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.statemodeditor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.CompoundModifierComplexType;
import nl.ixvodex.fews.castor.TimeSeriesFilterGroup;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.TimeSeriesEditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersCreationUtil;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Collection of StateParameter objects
 */
public class StateParameters {
	private static final Logger log = LogManager.getLogger();

    /**
     * Every new StateParameter starts with these bounds; setMinValues and setMaxValues can later
     * override them for each parameter id.
     */
    public final static float DEFAULT_MIN = 0;
    public final static float DEFAULT_MAX = 1000f;

	/**
	 * Parameters in list order; the position is also the key used by setClimatologyValues.
	 */
	private final StateParameter[] array;
	/**
	 * Keyed by getId() in insertion order, so getValues and iterator follow the array order. If
	 * two parameters share an id, the later one replaces the earlier value here while both stay in
	 * the array.
	 */
	private final Map<TripleKey<String,String,String>, StateParameter> map;

	/**
	 * A set ignores qualifier order and duplicates; a header with no qualifiers gives an empty
	 * set, which only matches another empty set in verifyQualifier.
	 */
	public static Set<String> getQualifiersFromHeader(final TimeSeriesHeader _header) {
		final Set<String> set = new HashSet<String>();

		for (int i = 0; i < _header.getQualifierCount(); i++) {
			final String qualifierId = _header.getQualifierId(i);
			set.add(qualifierId);
		}

		return set;
	}

    /**
	 * Get the StateParameter from the timeSeriesArray objects.
	 * @param timeSeriesArrays, the current working/filtered timeseries
	 * @param compoundType, the compoundtype, containing all information of the compound type at hand
	 * @throws java.io.IOException
	 */
	public static StateParameters createStateParametersFromTimeSeriesArrays(
			final long editTime,
			final TimeSeriesModifier defaultTimeSeriesModifier,						//the displayModifier can contain null TimeSeriesModifiers objects !
			final DisplayTimeSeriesModifier displayModifier,
			final TimeSeriesArrays timeSeriesArrays,
			final CompoundModifierComplexType compoundType) throws IOException {

		// compoundType is not checked here; a null one fails on its first use in
		// splitTimeSeriesArrays.
		if (displayModifier == null) {
			throw new IllegalArgumentException("displayModifier  == null");
		}

		if (timeSeriesArrays == null) {
			throw new IllegalArgumentException("timeSeriesArrays == null");
		}

		// Index 0 holds series of the configured editable type, index 1 all others.
		final TimeSeriesArrays[] timeSeriesArraySplitted = splitTimeSeriesArrays(timeSeriesArrays, compoundType);

		// At least one editable series is required, otherwise nothing could be modified.
		if (timeSeriesArraySplitted[0].size() < 1) {
			throw new IOException("no 'external historical' timeseries" +
					" currently passed to this editor.\nNote: this editor modifies only external historical timeseries, other timeseries are only used as reference.");
		}

		final ArrayList<String> parameters = getParameterIds(compoundType);

		final ArrayList<StateParameter> parameterList = new ArrayList<StateParameter>();

		for (int i = 0; i < parameters.size(); i++) {
			final String parameterId = parameters.get(i);

			//get the displayed timeseries arrays with given parameterId
			final ArrayList<TimeSeriesArray> displayedSeriesForGivenParameter = getTimeSeriesArrays(parameterId, timeSeriesArraySplitted[1]);
			for (TimeSeriesArray displayedTimeSeriesForGivenParameter : displayedSeriesForGivenParameter) {
				final TimeSeriesArray filteredTimeSeriesArray = getMatchingArray(parameterId, getQualifiersFromHeader(displayedTimeSeriesForGivenParameter.getHeader()), timeSeriesArraySplitted[0]);
				if (filteredTimeSeriesArray != null) {

					// A parameter is created only when the editable header resolves to a time
					// series set.
					final TimeSeriesSet set = ModifiersCreationUtil.getUniqueTimeSeriesSet((FewsTimeSeriesHeader) filteredTimeSeriesArray.getHeader());
					if (set != null) {

						TimeSeriesModifier modifier;

						// A display modifier with one set is looked up by that set, and one with
						// several sets gives its first modifier. Neither path falls back to the
						// default, so the modifier can be null there. With multiple modifiers the
						// lookup is done by set, and null falls back to the default.
						if (!displayModifier.hasMultipleModifiers()) {
							if (displayModifier.getTimeSeriesSets().size() == 1) {
								modifier = displayModifier.getTimeSeriesModifier(set, EnsembleMember.MAIN);		//ensemble member not important ! (we only care about this one timeseries with 1 modifiermember)
							} else {
								modifier = displayModifier.getFirstTimeSeriesModifier();						//ensemble member not important !
							}
						} else {
							//get modifier for given TimeSeriesSet object
							modifier = displayModifier.getTimeSeriesModifier(set, EnsembleMember.MAIN);			//ensemble member not important !

							//fallback on the Default Modifier
							if (modifier == null) {
								modifier = defaultTimeSeriesModifier;
							}
						}

			            final double minValue = DEFAULT_MIN;
			            final double maxValue = DEFAULT_MAX;
			            // Series with no common location id are treated as a forecast.
			            final boolean isForecast = timeSeriesArrays.getCommonLocationId() == null;

						final StateParameter snowParameter = new StateParameter(
									editTime,
									displayModifier.getDescriptor(),
									modifier,			// can be null and for special case NONE
									set,
									filteredTimeSeriesArray,
									displayedTimeSeriesForGivenParameter,
									minValue,
									maxValue,
			                        isForecast);
						// One entry per matched reference series, so one parameter id can give
						// several entries, one per qualifier combination.
						parameterList.add(snowParameter);
					}
				}
			}
		}
		return new StateParameters(parameterList);
	}

	/**
	 * Union of parameter ids from every slider's current series filter group, kept in first-seen
	 * order without duplicates.
	 */
	private static ArrayList<String> getParameterIds(final CompoundModifierComplexType compoundType) {
		final ArrayList<String> list = new ArrayList<String>();
		final int sliderCount = compoundType.getSliderCount();
		for (int i = 0; i < sliderCount; i++) {
			final TimeSeriesFilterGroup unmodifiedGroup = compoundType
					.getSlider(i)
					.getCurrentTimeSeries()
					.getTimeSeriesFilterGroup();

			final int parameterCount = unmodifiedGroup.getParameterIdCount();
			for (int j = 0; j < parameterCount; j++) {
				final String parameterId = unmodifiedGroup.getParameterId(j);
				if (!list.contains(parameterId)) {
					list.add(parameterId);
				}
			}
		}
		return list;
	}


	/**
	 * A null list throws; an empty list gives an empty collection whose getModifier returns null.
	 */
	public StateParameters(final ArrayList<StateParameter> list) {
		if (list == null) {
			throw new NullPointerException("argument parameters");
		}
		map = new LinkedHashMap<TripleKey<String,String,String>, StateParameter>(list .size());
		array = list.toArray(new StateParameter[list.size()]);
		for (final StateParameter parameter : array) {
			map.put(parameter.getId(), parameter);
		}
	}

	/**
	 * Counts array entries, which can exceed getValues().size() when ids repeat.
	 */
	public int size() {
		return array.length;
	}

	public Collection<StateParameter> getValues() {
		return map.values();
	}

	public StateParameter get(int index) {
		return array[index];
	}

	public Iterator iterator() {
		return map.values().iterator();
	}

	/**
	 * Matches by id, not identity, so a different object with an equal id counts as contained.
	 */
	public boolean contains(final StateParameter parameter) {
		return map.containsKey(parameter.getId());
	}

	/**
	 * Returns the internal array itself, so writes by the caller change this collection.
	 */
	public StateParameter[] get() {
		return array;
	}

	/**
	 * One set per parameter in array order; repeated sets are kept.
	 */
	public TimeSeriesSets getTimeSeriesSets() {
		final List<TimeSeriesSet> listParameters = new ArrayList<TimeSeriesSet>();
		for (final StateParameter snowParameter : array) {
			listParameters.add(snowParameter.getTimeSeriesSet());
		}
		return new TimeSeriesSets(listParameters);
	}

	/**
	 * Keys are the decimal array index ("0", "1", ...). A list is applied only with exactly three
	 * entries: average, min and max. Example: key "2" with three series sets climatology on
	 * array[2], while an entry with two series is skipped.
	 */
	void setClimatologyValues(final Map<String,List<TimeSeriesArray>> climatologyMap) {

		if (climatologyMap.isEmpty()) {
			return;
		}

		// note that in the map the TimeSeriesArrays are in the same order, but only those who have climatology.
		for (int i= 0; i < array.length; i++) {									//array contains all timeseries, including those which do not have climatology.
			final String key = String.valueOf(i);
			if (climatologyMap.containsKey(key)) {
				final List<TimeSeriesArray> climateArrayList = climatologyMap.get(key);						//climateArrayList contains 3 timeseries(avg,min,max).
				if (climateArrayList.size() == 3) {																	//0=average, 1=min, 2=max, not every parameter has climatology.
					final StateParameter parameter = array[i];
					parameter.setAverageClimatologyValue(climateArrayList.get(0));
					parameter.setMinClimatologyTimeSeries(climateArrayList.get(1));
					parameter.setMaxClimatologyTimeSeries(climateArrayList.get(2));
				}
			}
		}
	}

	/**
	 * A null or empty map is rejected. Parameters whose id is absent keep their current minimum
	 * silently.
	 */
	public void setMinValues(final HashMap<String,Float> minValuesMap) {

		//1. Validate.
		if (minValuesMap == null) {
			throw new IllegalArgumentException (" minValuesMap  == null");
		}

		if (minValuesMap.isEmpty()) {
			throw new IllegalArgumentException ("minValuesMap is empty !");
		}

		//2. Apply minValues
		for (final StateParameter parameter : array) {
			final String parameterId = parameter.getParameterId();
			if (minValuesMap.containsKey(parameterId)) {
				parameter.setMinValue(minValuesMap.get(parameterId));
			}
		}
	}



	public void setMaxValues(final HashMap<String,Float> maxValuesMap) {

		//1. Validate.
		if (maxValuesMap == null) {
			throw new IllegalArgumentException (" maxValuesMap  == null");
		}

		if (maxValuesMap.isEmpty()) {
			throw new IllegalArgumentException ("maxValuesMap is empty !");
		}

		//2. Apply maxValues
		for (final StateParameter parameter : array) {
			final String parameterId = parameter.getParameterId();
			// A missing id is logged per parameter, and that parameter keeps its previous maximum.
			final Float maxvalue = maxValuesMap.get(parameterId);
			if (maxvalue == null) {
				log.error("No max.value for parameter found for parameter " + parameterId);
			} else {
				parameter.setMaxValue(maxvalue);
			}
		}
	}

	/**
	 * Passes the same edit time to every parameter.
	 */
	public void setEditTime(long edittime) {
		for (StateParameter snowParameter :array) {
			snowParameter.setEditTime(edittime);
		}
	}

	/**
	 * Each parameter undoes its own changes; this class keeps no edit state.
	 */
	public void undoChanges() {
		for (final StateParameter snowParameter : array) {
			snowParameter.undoChanges();
		}
	}

	/**
	 * A putValue is done when the user changes a parameter value on the user interface. The value is
	 * passed to the StateParameter registered under the given key.
	 * @param key
	 * @param paramenterValue
	 */

	public void putValue(final TripleKey<String,String,String> key, final float paramenterValue) {
		// The key must equal the getId() of a stored parameter; any other key throws. The message
		// shows only the first two parts of the key.
		final StateParameter snowParameter = map.get(key);

		if (snowParameter == null) {
			throw new IllegalStateException("Programming error: key  " +   key.getKey0() + "-" + key.getKey1()  + " should be present in the collection !");
		}
		snowParameter.putValue(paramenterValue);
	}

	/**
	 * Asks each parameter for its display modifier of the given type. A null result is skipped,
	 * NONE is counted, and any other result is collected.
	 */
	public TimeSeriesEditorResults getModifier(final ModifierTypes modifierType) {
		final ArrayList<DisplayTimeSeriesModifier> modifierList = new ArrayList<DisplayTimeSeriesModifier>();
		int noModifiersCount = 0;
		for (final StateParameter stateParameter : array) {
			//get modifier for given StateParameter
			final DisplayTimeSeriesModifier modifier = stateParameter.getModifier(modifierType);
			if (modifier != null) {
				if (modifier == DisplayTimeSeriesModifier.NONE) {
					// no modifiers
					++noModifiersCount;
				} else {
					modifierList.add(modifier);
				}
			}
		}

		// Example: results NONE, X and null give a count of 1 against a length of 3, so the method
		// goes on with [X]. With no parameters, 0 equals 0 and null is returned.
		if (noModifiersCount == array.length) {
			//contains only 'NONE' modifiers !!
			return null;
		}

		// Reached when every result was null or a mix of null and NONE.
		if (modifierList.isEmpty()) {
			return null;
		} else {
			// Parallel arrays: the first set and first modifier of each collected display
			// modifier, in array order. The editor type is taken from the first one only.
			final TimeSeriesSet[] setArray = new TimeSeriesSet[modifierList.size()];
			final TimeSeriesModifier[] modifierArray = new TimeSeriesModifier[modifierList.size()];

			for (int i = 0; i < modifierList.size(); i++) {
				setArray[i] = (modifierList.get(i).getTimeSeriesSets()).get(0);
				modifierArray[i] = modifierList.get(i).getFirstTimeSeriesModifier();
			}

			final DisplayTimeSeriesModifier refModifier = modifierList.get(0);
			return new TimeSeriesEditorResults(refModifier.getModifierEditorType(), modifierArray, new TimeSeriesSets(setArray));
		}
	}

	private static TimeSeriesArrays[] splitTimeSeriesArrays(final TimeSeriesArrays timeSeriesArrays, final CompoundModifierComplexType compoundType) {
		final List<TimeSeriesArray> filteredArrays = new ArrayList<TimeSeriesArray>();
		final List<TimeSeriesArray> otherArrays = new ArrayList<TimeSeriesArray>();

		// Only slider 0's modified series defines the editable type; other sliders are not
		// consulted.
		TimeSeriesType timeSeriesType = TimeSeriesType.get(compoundType
				.getSlider(0).getModifiedTimeSeries().getTimeSeriesFilterGroup().getTimeSeriesType());

		// An unknown type id is logged as a configuration error and treated as external
		// historical.
		if (timeSeriesType == null) {
			log.error("Config.Error: Invalid time series type for property $\nmodifiers");
			timeSeriesType = TimeSeriesType.EXTERNAL_HISTORICAL;
		}

		// resolve the type registered under the same int id
		final TimeSeriesType filterType = TimeSeriesType.getByIntId(timeSeriesType.getIntId());

		// Extract only time series of required output type
		final int n = timeSeriesArrays.size();
		for (int i = 0; i < n; i++) {
			final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			if (((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getTimeSeriesType() == filterType) {
				filteredArrays.add(timeSeriesArray);
			} else {
				otherArrays.add(timeSeriesArray);
			}
		}
		// Always two entries, and either one may be empty.
		final TimeSeriesArrays[] splitted = new TimeSeriesArrays[2];
		splitted[0] = new TimeSeriesArrays(filteredArrays.toArray(new TimeSeriesArray[filteredArrays.size()]));
		splitted[1] = new TimeSeriesArrays(otherArrays.toArray(new TimeSeriesArray[otherArrays.size()]));

		return splitted;
	}

	/**
	 * Exact, case-sensitive parameter id match, keeping the input order.
	 */
	private static ArrayList<TimeSeriesArray> getTimeSeriesArrays(final String parameterId, final TimeSeriesArrays arrays) {
		final ArrayList<TimeSeriesArray> list = new ArrayList<TimeSeriesArray>();
		final int arraysSize = arrays.size();
		for (int i = 0; i < arraysSize; i++) {
			final TimeSeriesArray array = arrays.get(i);
			if (array.getHeader().getParameterId().equals(parameterId)) {
				list.add(array);
			}
		}
		return list;
	}

	/**
	 * Returns the first series in order that matches both the parameter id and the qualifier set;
	 * otherwise it logs an error and returns null, which the factory skips.
	 */
	private static TimeSeriesArray getMatchingArray(final String parameterId, final Set<String> requestedQualifierIds, final TimeSeriesArrays arrays) throws IOException {
		final int arraysSize = arrays.size();
		for (int i = 0; i < arraysSize; i++) {

			final TimeSeriesArray array = arrays.get(i);
			final TimeSeriesHeader tsh = array.getHeader();

			if (tsh.getParameterId().equals(parameterId) && verifyQualifier(requestedQualifierIds, tsh)) {
				return array;
			}
		}
		log.error("It was not possible to find a matching array for parameter:" + parameterId + " and qualifier " + requestedQualifierIds);
		return null;
	}

	/**
	 * Set equality: the same qualifiers in any order, with no extras on either side.
	 */
	private static boolean verifyQualifier(final Set<String> requestedQualifierIds, final TimeSeriesHeader tsh) {
		final Set<String> qualifiers = getQualifiersFromHeader(tsh);
		return requestedQualifierIds.equals(qualifiers);
	}


}
