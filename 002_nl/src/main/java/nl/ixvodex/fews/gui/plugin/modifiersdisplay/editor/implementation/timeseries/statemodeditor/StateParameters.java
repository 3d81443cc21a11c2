/*
 * Builds and holds the editable state parameters for a compound time-series modifier, one per
 * slider parameter that has both a target and a reference series. The static factory splits the
 * incoming arrays by the type of slider 0's modified series, pairs each slider parameter with its
 * target and reference arrays, and picks a modifier for it. The instance keeps the parameters
 * twice: in an array that keeps insertion order and serves indexed access and the bulk setters,
 * and in a map keyed by each parameter's id that serves lookups by key. Edits reach parameters
 * through putValue, and getModifier gathers the per-parameter results into one editor result.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.statemodeditor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

import org.apache.log4j.Logger;

public class StateParameters {

	private static final Logger log = Logger.getLogger(StateParameters.class
			.getName());

	public final static float DEFAULT_MIN = 0f;
	public final static float DEFAULT_MAX = 1000f;

	/**
	 * Holds every parameter passed to the constructor, duplicates included, so size() and get(int)
	 * count and index these entries.
	 */
	private final StateParameter[] array;
	/**
	 * Keyed by StateParameter.getId(). A later parameter with the same id replaces the earlier
	 * value, so this map can hold fewer entries than the array.
	 */
	private Map<CompoundKey<String, String>,StateParameter> map;

    public static StateParameters createStateParametersFromTimeSeriesArrays(long editTime, TimeSeriesModifier defaultModifier,
                                                                            DisplayTimeSeriesModifier displayTimeSeriesModifier,
                                                                            TimeSeriesArrays timeSeriesArrays,
                                                                            CompoundModifierComplexType compoundModifierComplexType) throws IOException {
        if(displayTimeSeriesModifier == null) throw new IllegalArgumentException("displayModifier  == null");
        if(timeSeriesArrays == null) throw new IllegalArgumentException("timeSeriesArrays == null");
        // Index 0 holds the arrays whose type matches slider 0's modified series and are edited.
        // Index 1 holds all other arrays, which serve only as reference.
        final TimeSeriesArrays[] arrays = splitTimeSeriesArrays(timeSeriesArrays, compoundModifierComplexType);
        if (arrays[0].size() < 1) {
            throw new IOException("no 'external historical' timeseries currently passed to this editor.\n"
                + "Note: this editor modifies only external historical timeseries, other timeseries are only used as reference.");
        }
        final ArrayList<StateParameter> list = new ArrayList<StateParameter>();
        // Each slider contributes the parameter ids of its current series filter group. With two
        // sliders of three ids each, up to six parameters are built, one per id.
        final int sliderCount = compoundModifierComplexType.getSliderCount();
        for (int i = 0; i < sliderCount; i++) {
            final TimeSeriesFilterGroup group = compoundModifierComplexType.getSlider(i).getCurrentTimeSeries().getTimeSeriesFilterGroup();
            final int parametersCount = group.getParameterIdCount();
            for (int j = 0; j < parametersCount; j++) {
                final String parameterId = group.getParameterId(j);
                final TimeSeriesArray sourceArray = getMatchingArray(parameterId, arrays[1]);
                final TimeSeriesArray targetArray = getMatchingArray(parameterId, arrays[0]);

                // A parameter missing from either group aborts the whole build. The message
                // reports the common location of the reference arrays.
                if (sourceArray == null || targetArray == null) {
                    throw new IOException("Cannot find any timeseries for parameter " + parameterId + " and location "+arrays[1].getCommonLocationId()
                        + ". Please inspect the relevant generalAdapter config file(s).");
                }

                final TimeSeriesSet timeSeriesSet = ModifiersCreationUtil.getUniqueTimeSeriesSet((FewsTimeSeriesHeader) targetArray.getHeader());
                TimeSeriesModifier timeSeriesModifier;
                // A target whose header yields no unique time series set is skipped without an
                // error, so the result can hold fewer parameters than there are slider ids.
                if (timeSeriesSet != null) {
                    // With a single modifier, it is looked up by set and the main ensemble member
                    // when the display modifier covers exactly one set. Otherwise the first
                    // modifier is used. With several modifiers, a failed lookup falls back to
                    // defaultModifier.
                    if(!displayTimeSeriesModifier.hasMultipleModifiers()) {
                        if(displayTimeSeriesModifier.getTimeSeriesSets().size() == 1) {
                            timeSeriesModifier = displayTimeSeriesModifier.getTimeSeriesModifier(timeSeriesSet, EnsembleMember.MAIN);
                        } else {
                            timeSeriesModifier = displayTimeSeriesModifier.getFirstTimeSeriesModifier();
                        }
                    } else {
                        timeSeriesModifier = displayTimeSeriesModifier.getTimeSeriesModifier(timeSeriesSet, EnsembleMember.MAIN);
                        if(timeSeriesModifier == null) {
                            timeSeriesModifier = defaultModifier;
                        }
                    }
                    list.add(new StateParameter(editTime, displayTimeSeriesModifier.getDescriptor(),
                        timeSeriesModifier, timeSeriesSet, targetArray, sourceArray, DEFAULT_MIN, DEFAULT_MAX, timeSeriesArrays.getCommonLocationId()==null));
                }
            }
        }
        return new StateParameters(list);
    }

	/**
	 * Constructor.
	 *
	 * @param stateParameters ArrayList containing list of parameters.
	 * @throws NullPointerException if stateParameters ArrayList is null.
	 */
	public StateParameters(ArrayList<StateParameter> stateParameters) {
		if (stateParameters == null)
			throw new NullPointerException("argument parameters");
		// LinkedHashMap keeps the order of first insertion. A duplicate id keeps its first
		// position but takes the later parameter as its value.
		map = new LinkedHashMap<CompoundKey<String, String>, StateParameter>(stateParameters.size());
		array = stateParameters.toArray(new StateParameter[stateParameters.size()]);
		for (int i = 0; i < array.length; i++) {
			final StateParameter stateParameter = array[i];
			map.put(stateParameter.getId(), stateParameter);
		}
	}

	/**
	 * Gives collection size.
	 *
	 * @return int collection size
	 */
	public int size() {
		return array.length;
	}
	
	/**
	 * Returns the live map view in insertion order. Under duplicate ids it can be shorter than
	 * size().
	 */
	public Collection<StateParameter> getValues() {
		return map.values();
	}

	/**
	 * Gives specific parameter from the list.
	 *
	 * @param index int number of the parameter
	 */
	public StateParameter get(int index) {
		return array[index];
	}

	public Iterator iterator() {
		return map.values().iterator();
	}

	/**
	 * Matches by id only, so a different parameter object with the same id also counts as
	 * contained.
	 */
	public boolean contains(StateParameter parameter) {
		return map.containsKey(parameter.getId());
	}

    /**
     * Returns the internal array itself, so writes into it change this collection.
     */
    public StateParameter[] get() {
        return array;
    }

    /**
     * Gives one set per array entry, in array order, and keeps repeated sets.
     */
    public TimeSeriesSets getTimeSeriesSets() {
        final List<TimeSeriesSet> list = new ArrayList<TimeSeriesSet>();
		for (int i = 0; i < array.length; i++) {
			list.add(array[i].getTimeSeriesSet());
		}
        return new TimeSeriesSets(list);
    }

	/**
	 * Set possible minimum values.
	 * @param minValuesMap HashMap containing values keyed by string.
	 */
	public void setMinValues(HashMap<String, Float> minValuesMap) {
		if (minValuesMap == null)
			throw new IllegalArgumentException(" minValuesMap  == null");
		// An empty map is rejected. A parameter whose id is absent from a non-empty map keeps its
		// current minimum, which starts at DEFAULT_MIN from the factory.
		if (minValuesMap.isEmpty())
			throw new IllegalArgumentException("minValuesMap is empty !");
		for (int i = 0; i < array.length; i++) {
			final StateParameter stateParameter = array[i];
			final String parameterID = stateParameter.getParameterId();
			if (minValuesMap.containsKey(parameterID))
				stateParameter.setMinValue((minValuesMap.get(parameterID)).floatValue());
		}
	}

	/**
	 * Set possible maximal values.
	 * @param maxValuesMap HashMap containing values keyed by string.
	 */
	public void setMaxValues(HashMap<String, Float> maxValuesMap) {
		if (maxValuesMap == null)
			throw new IllegalArgumentException(" maxValuesMap  == null");
		if (maxValuesMap.isEmpty())
			throw new IllegalArgumentException("maxValuesMap is empty !");
		for (int i = 0; i < array.length; i++) {
			final StateParameter stateParameter = array[i];
			final String parameterID = stateParameter.getParameterId();
			// Unlike setMinValues, a missing id or a null value here is logged as an error, and
			// that parameter's maximum is left unchanged.
			if (!maxValuesMap.containsKey(parameterID)) {
				log.error("Parameter id " + parameterID +
						  "is not supported by " +
						  "StateModEditor(SACCO)" +
						  ", no max.value can be set !");
			} else {
				Float m = maxValuesMap.get(parameterID);
				if (m == null)
					log.error("No max.value for parameter found for parameter " + parameterID);
				else
					stateParameter.setMaxValue(m.floatValue());
			}
		}
	}

	/**
	 * Set last edit time.
	 * @param time long time to set.
	 */
	public void setEditTime(long time) {
		for (int i = 0; i < array.length; i++) {
			array[i].setEditTime(time);
		}
	}

	/**
	 * Clear all changes making corrected array original one. This
	 * action clear flag isDirty too and prepares collection for
	 * further editing.
	 */
	public void undoChanges() {
		for (int i = 0; i < array.length; i++) {
			array[i].undoChanges();
		}
	}

	/**
	 * Register value for particular parameter.
	 *
	 * @param id CompoundKey<String, String> id (.parameter id, location id.)
	 * @param editedValue float edited value for the parameter
	 * @throws IllegalStateException if such parameter not in the collection
	 */
	public void putValue(CompoundKey<String, String> id, float editedValue) {
		// The key must come from a parameter in this collection. An unknown key means the caller
		// and the collection are out of step, so it throws instead of ignoring the value.
		StateParameter stateParameter = map.get(id);
		if (stateParameter == null)
			throw new IllegalStateException("Programming error: key  " + id.getKey0() + '-' + id.getKey1() + " should be present in the collection !");
		stateParameter.putValue(editedValue);
	}

    public TimeSeriesEditorResults getModifier(final ModifierTypes modifierTypes) {
        final List<DisplayTimeSeriesModifier> list = new ArrayList<DisplayTimeSeriesModifier>();
        // A null result from a parameter is neither counted nor listed. Only the NONE marker is
        // counted.
        int countNone = 0;
        for(int i = 0; i < array.length; i++) {
            final DisplayTimeSeriesModifier arrayModifier = array[i].getModifier(modifierTypes);
            if(arrayModifier != null) {
                if(arrayModifier == DisplayTimeSeriesModifier.NONE) {
                    countNone ++;
                    continue;
                }
                list.add(arrayModifier);
            }
        }
        // This returns null when every parameter reported NONE, and also when the collection is
        // empty, because 0 equals 0. For example, with three parameters where two give NONE and
        // one gives null, the list is empty and the next check returns null.
        if(countNone == array.length) {
            return null;
        }
        if(list.isEmpty()) return null;
        final TimeSeriesSet[] timeSeriesSet = new TimeSeriesSet[list.size()];
        final TimeSeriesModifier[] timeSeriesModifiers = new TimeSeriesModifier[list.size()];
        for(int i = 0; i < list.size(); i++) {
            // Each collected modifier contributes only its first set and first modifier, so the
            // two arrays stay index-aligned.
            timeSeriesSet[i] = list.get(i).getTimeSeriesSets().get(0);
            timeSeriesModifiers[i] = list.get(i).getFirstTimeSeriesModifier();
        }
        final DisplayTimeSeriesModifier firstElement = list.get(0);
        // The editor type is taken from the first collected modifier alone.
        return new TimeSeriesEditorResults(firstElement.getModifierEditorType(), timeSeriesModifiers, new TimeSeriesSets(timeSeriesSet));
    }

    /**
     * Divides the TimeSeriesArrays into arrays that are described by the given complexType (timeSeriesTypes)
     * and the others.
     */
    private static TimeSeriesArrays[] splitTimeSeriesArrays(final TimeSeriesArrays all, final CompoundModifierComplexType complexType) {
        final ArrayList<TimeSeriesArray> original = new ArrayList<TimeSeriesArray>();
        final ArrayList<TimeSeriesArray> timeSeriesArrays = new ArrayList<TimeSeriesArray>();

        // Only slider 0's modified series decides the split, and all sliders share that type. An
        // unknown type name is logged and treated as external historical.
        TimeSeriesType timeSeriesType = TimeSeriesType.get(complexType.getSlider(0).getModifiedTimeSeries().getTimeSeriesFilterGroup().getTimeSeriesType());
        if (timeSeriesType == null) {
            log.error("Config.Error: Invalid time series type for property $\nmodifiers");
            timeSeriesType = TimeSeriesType.EXTERNAL_HISTORICAL;
        }
        // The type is fetched again by its int id because headers are compared by identity (==)
        // below.
        final TimeSeriesType originalType = TimeSeriesType.getByIntId(timeSeriesType.getIntId());

        int count = all.size();
        for (int i = 0; i < count; i++) {
            TimeSeriesArray array = all.get(i);
            if (((FewsTimeSeriesHeader)array.getHeader()).getTimeSeriesType() == originalType) {
                original.add(array);
            } else {
                timeSeriesArrays.add(array);
            }
        }
        final TimeSeriesArrays result[] = new TimeSeriesArrays[2];
        result[0] = new TimeSeriesArrays(original.toArray(new TimeSeriesArray[original.size()]));
        result[1] = new TimeSeriesArrays(timeSeriesArrays.toArray(new TimeSeriesArray[timeSeriesArrays.size()]));
        return result;
    }

    /**
     * Searches for a TimeSeriesArray with a matching parameterId; the last match is returned.
     */
    private static TimeSeriesArray getMatchingArray(String parameterId, final TimeSeriesArrays originals) {
        // Counts matches so that ambiguity can be logged. Returns null when nothing matches.
        int count = 0;
        TimeSeriesArray result = null;

        int size = originals.size();
        for(int i=0; i < size; i++) {
            TimeSeriesArray array = originals.get(i);
            // Only the parameter id is compared, not the location. If three arrays share the id,
            // the third one is returned.
            if (array.getHeader().getParameterId().equals(parameterId)) {
                result = array;
                count++;
            }
        }
        if (count > 1) {
            final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) result.getHeader();
            if (log.isDebugEnabled()) {
                log.debug("More (!) original (reference) timeseries found for (par,loc) "
                    + header.getParameterId() + ", " + header.getLocationId()
                    + ". The following array is used (par,loc,mod.inst): "
                    + header.getParameterId() + ", " + header.getLocationId()
                    + ", " + header.getModuleInstanceDescriptor().getId());
            }
        }
        return result;
    }

}
