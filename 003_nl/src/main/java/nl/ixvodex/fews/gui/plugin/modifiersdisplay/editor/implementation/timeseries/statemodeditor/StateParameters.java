/*
 * Builds and manages one editable StateParameter per configured parameter/qualifier pair for a
 * state-modifier editor. The factory first splits the incoming time series into an editable group,
 * whose type comes from the first slider's modified time series, and a reference group holding
 * everything else. Each slider's parameter and qualifier pair is then matched against both groups,
 * and a modifier is chosen for it. The resulting collection is held both as an ordered array and
 * as a map keyed by each parameter's id. Bulk setters push edit time, ranges and climatology onto
 * every parameter, and getModifier gathers their edits into one editor result.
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
import nl.ixvodex.util.Box;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Contains a {@link StateParameter} per (relevant, external historical) time series to edit
 */
public class StateParameters {
    private static final Logger log = LogManager.getLogger();
  
    /**
     * Initial value range given to every new StateParameter, which stays in effect until
     * setMinValues or setMaxValues replace it for a parameter id.
     */
    public static final float DEFAULT_MIN = 0;
    public static final float DEFAULT_MAX = 1000;

    /**
     * Holds the parameters in creation order; index-based access and every bulk operation go
     * through this array.
     */
    private final StateParameter[] array;
    /**
     * Lookup by parameter id, in insertion order. If two parameters share an id, the later one
     * replaces the earlier here, while the array keeps both.
     */
    private final Map<TripleKey<String, String, String>, StateParameter> map;

    /**
     * Collects the header's qualifier ids into a set, so order and duplicates are ignored when
     * comparing. A header with no qualifiers gives an empty set.
     */
    public static Set<String> getQualifiersFromHeader(TimeSeriesHeader header) {
        Set set = new HashSet();
        for (int i=0;i<header.getQualifierCount();i++) {
            set.add(header.getQualifierId(i));
        }
        return set;
    }

    /**
     * Fails with IOException when no series of the editable type is present. A StateParameter is
     * added only when both an editable array and a unique TimeSeriesSet are found for a pair.
     */
    public static StateParameters createStateParametersFromTimeSeriesArrays(final long editTime,
                                                                            final TimeSeriesModifier currentModifier,
                                                                            final DisplayTimeSeriesModifier displayTimeSeriesModifier,
                                                                            final TimeSeriesArrays timeSeriesArrays,
                                                                            CompoundModifierComplexType complexType) throws IOException {
        if (displayTimeSeriesModifier == null) throw new IllegalArgumentException("displayModifier  == null");
        if (timeSeriesArrays == null) throw new IllegalArgumentException("timeSeriesArrays == null");

        // Index 0 holds the series of the editable type and index 1 holds all others, which serve
        // only as reference.
        final TimeSeriesArrays[] splittedTimeSeriesArrays = splitTimeSeriesArrays(timeSeriesArrays,complexType);
        if (splittedTimeSeriesArrays[0].size() < 1) {
            throw new IOException("no 'external historical' timeseries currently passed to this editor.\n" +
                    "Note: this editor modifies only external historical timeseries, other timeseries are only used as reference.");
        }
        
        // One entry per parameter id of every slider's current filter group, in slider order, so
        // the same pair can appear more than once.
        ArrayList<Box<String, Set<String>>> parametersAndQualifiers = getParameterAndQualifierIds(complexType);

        final ArrayList<StateParameter> stateParameters = new ArrayList<StateParameter>();
        for (int i=0; i<parametersAndQualifiers.size(); i++) {
            final Box<String, Set<String>> parameterAndQualifierId = parametersAndQualifiers.get(i);
            // The reference lookup runs before the editable match is checked. It throws when the
            // reference group does not hold exactly one series for the pair, which aborts the
            // whole creation even if no editable array exists.
            TimeSeriesArray referenceTimeseries = getTimeSeriesArrays(parameterAndQualifierId.getObject0(), parameterAndQualifierId.getObject1(), splittedTimeSeriesArrays[1]);
            TimeSeriesArray timeSeriesArray = getMatchingArray(parameterAndQualifierId.getObject0(),  parameterAndQualifierId.getObject1(), splittedTimeSeriesArrays[0]);

            if (timeSeriesArray != null) {
                TimeSeriesSet timeSeriesSet = ModifiersCreationUtil.getUniqueTimeSeriesSet((FewsTimeSeriesHeader)timeSeriesArray.getHeader());
                if (timeSeriesSet != null) {
                    TimeSeriesModifier timeSeriesModifier;
                    // With a single modifier, it is looked up by set only when the display
                    // modifier covers exactly one set; otherwise its first modifier is used. With
                    // several modifiers, the set's main-member modifier is used, falling back to
                    // currentModifier when none exists.
                    if (!displayTimeSeriesModifier.hasMultipleModifiers()) {
                        if (displayTimeSeriesModifier.getTimeSeriesSets().size() == 1) {
                            timeSeriesModifier = displayTimeSeriesModifier.getTimeSeriesModifier(timeSeriesSet, EnsembleMember.MAIN);
                        } else {
                            timeSeriesModifier = displayTimeSeriesModifier.getFirstTimeSeriesModifier();
                        }
                    }  else {
                        timeSeriesModifier = displayTimeSeriesModifier.getTimeSeriesModifier(timeSeriesSet, EnsembleMember.MAIN);
                        if (timeSeriesModifier == null) {
                            timeSeriesModifier = currentModifier;
                        }
                    }


                    // The final argument is true when the arrays have no common location id, that
                    // is, when the series do not share one location.
                    stateParameters.add(new StateParameter(editTime,displayTimeSeriesModifier.getDescriptor(), timeSeriesModifier, timeSeriesSet, timeSeriesArray ,referenceTimeseries ,DEFAULT_MIN, DEFAULT_MAX, timeSeriesArrays.getCommonLocationId()==null));

                }
            }
        }
        return new StateParameters(stateParameters);
    }

    /**
     * Every parameter id of a slider is paired with that slider's own qualifier set. For example,
     * a slider with parameters P1 and P2 and qualifier q gives (P1,{q}) and (P2,{q}).
     */
    private static ArrayList<Box<String, Set<String>>> getParameterAndQualifierIds(CompoundModifierComplexType complexType) {
        ArrayList<Box<String, Set<String>>> result = new ArrayList<Box<String, Set<String>>>();
        final int sliderCount = complexType.getSliderCount();
        Set<String> qualifiers;
        for (int i=0; i<sliderCount;i++) {
            final TimeSeriesFilterGroup timeSeriesFilterGroup = complexType.getSlider(i).getCurrentTimeSeries().getTimeSeriesFilterGroup();
            final int parameterIdCount = timeSeriesFilterGroup.getParameterIdCount();
            for (int j=0; j<parameterIdCount; j++) {
                final String parameterId = timeSeriesFilterGroup.getParameterId(j);
                qualifiers = Set.of(timeSeriesFilterGroup.getQualifierId());
                result.add(new Box<String, Set<String>>(parameterId, qualifiers));
            }
        }
        return result;
    }

    public StateParameters(final ArrayList<StateParameter> parameters) {
        if (parameters == null) throw new NullPointerException("argument parameters");
        // A LinkedHashMap keeps getValues and iterator in the same order as the array, unless
        // duplicate ids collapse entries.
        map = new LinkedHashMap<TripleKey<String, String, String>, StateParameter>(parameters.size());
        array = parameters.toArray(new StateParameter[parameters.size()]);
        for (final StateParameter p : array) {
            map.put(p.getId(), p);
        }
    }

    public int size() {
        return array.length;
    }

    public Collection<StateParameter> getValues() {
        return map.values();
    }

    public StateParameter get(int index) {
        return array[index];
    }

    /**
     * Iterates the map values, so with duplicate ids this can yield fewer elements than size()
     * reports.
     */
    public Iterator iterator() {
        return map.values().iterator();
    }

    public boolean contains(final StateParameter p) {
        return map.containsKey(p.getId());
    }

    public StateParameter[] get() {
        return array;
    }

    /**
     * Yields one set per parameter in array order, so duplicates are kept when two parameters
     * share a set.
     */
    public TimeSeriesSets getTimeSeriesSets() {
        final List<TimeSeriesSet> timeSeriesSetsList = new ArrayList<TimeSeriesSet>();
        for (final StateParameter sp : array) {
            timeSeriesSetsList.add(sp.getTimeSeriesSet());
        }
        return new TimeSeriesSets(timeSeriesSetsList);
    }

    /**
     * Keys are array indices written as decimal strings: "0" applies to get(0), and so on. Only
     * lists of exactly three series are used, read as average, minimum and maximum in that order.
     * Missing keys and lists of any other size leave that parameter unchanged.
     */
    void setClimatologyValues(final Map<String, List<TimeSeriesArray>> climatologyValues) {
        if (climatologyValues.isEmpty()) return;

        for (int i=0; i<array.length; i++) {
            final String key = String.valueOf(i);
            if (climatologyValues.containsKey(key)) {
                List<TimeSeriesArray> tsaList = climatologyValues.get(key);
                if (tsaList.size() == 3) {
                    final StateParameter state = array[i];
                    state.setAverageClimatologyValue(tsaList.get(0));
                    state.setMinClimatologyTimeSeries(tsaList.get(1));
                    state.setMaxClimatologyTimeSeries(tsaList.get(2));
                }
            }
        }
    }

    /**
     * An empty or null map is rejected. Parameters whose id is absent keep their current minimum
     * without any message, unlike setMaxValues, which logs an error.
     */
    public void setMinValues(final HashMap<String, Float> minValues) {
        if (minValues == null)  throw new IllegalArgumentException(" minValuesMap  == null");
        if (minValues.isEmpty())  throw new IllegalArgumentException("minValuesMap is empty !");

        for (final StateParameter sp : array) {
            final String parameterId = sp.getParameterId();
            if (minValues.containsKey(parameterId)) {
                sp.setMinValue(minValues.get(parameterId));
            }
        }
    }

    /**
     * Looks each parameter up by id. A missing or null entry is logged and skipped, so that
     * parameter keeps its current maximum.
     */
    public void setMaxValues(final HashMap<String, Float> maxValues) {
        if (maxValues == null)  throw new IllegalArgumentException(" maxValuesMap  == null");
        if (maxValues.isEmpty())  throw new IllegalArgumentException("maxValuesMap is empty !");

        for (final StateParameter sp : array) {
            final String parameterId = sp.getParameterId();
            final Float parameterValue = maxValues.get(parameterId);
            if (parameterValue == null) {
                log.error("No max.value for parameter found for parameter " + parameterId);
                continue;
            }
            sp.setMaxValue(parameterValue);
        }
    }

    public void setEditTime(final long editTime) {
        for(final StateParameter sp : array) {
            sp.setEditTime(editTime);
        }
    }

    public void undoChanges() {
        for(final StateParameter sp : array) {
            sp.undoChanges();
        }
    }

    /**
     * The key must already be present; otherwise an IllegalStateException is thrown, and its
     * message shows only the first two key parts.
     */
    public void putValue(final TripleKey<String, String, String> index, final float value) {
        final StateParameter sp = map.get(index);
        if (sp == null)  throw new IllegalStateException("Programming error: key  "+ index.getKey0()+"-"+index.getKey1() +" should be present in the collection !");
        sp.putValue(value);
    }

    /**
     * Each parameter reports null when it has no result, NONE when it has no edit, or an actual
     * modifier. Only actual modifiers are gathered.
     */
    public TimeSeriesEditorResults getModifier(final ModifierTypes modifierType) {
        final ArrayList<DisplayTimeSeriesModifier> modifiers = new ArrayList<DisplayTimeSeriesModifier>();
        int countNone = 0;
        DisplayTimeSeriesModifier modifier;
        for (final StateParameter sp : array) {
            modifier = sp.getModifier(modifierType);
            if (modifier != null) {
                if (modifier == DisplayTimeSeriesModifier.NONE ) {
                    countNone++;
                } else {
                    modifiers.add(modifier);
                }
            }
        }

        // With an empty array, countNone is 0, which equals the length, so null is returned.
        // Example: three parameters giving NONE, null and a modifier pass both checks and produce
        // one result.
        if (countNone == array.length) return null;
        if (modifiers.isEmpty()) return null;

        final TimeSeriesSet[] timeSeriesSets = new TimeSeriesSet[modifiers.size()];
        final TimeSeriesModifier[] timeSeriesModifiers = new TimeSeriesModifier[modifiers.size()];
        for (int i=0;i<modifiers.size();i++) {
            // Only the first set and the first modifier of each gathered display modifier are
            // used, kept index-aligned across the two arrays.
            timeSeriesSets[i] = modifiers.get(i).getTimeSeriesSets().get(0);
            timeSeriesModifiers[i] = modifiers.get(i).getFirstTimeSeriesModifier();
        }
        final DisplayTimeSeriesModifier first = modifiers.get(0);
        // The editor type is taken from the first gathered modifier alone.
        return new TimeSeriesEditorResults(first.getModifierEditorType(), timeSeriesModifiers, new TimeSeriesSets(timeSeriesSets));
    }

    private static TimeSeriesArrays[] splitTimeSeriesArrays(TimeSeriesArrays tsas, CompoundModifierComplexType complexType) {
        ArrayList<TimeSeriesArray> externalList = new ArrayList<TimeSeriesArray>();
        ArrayList<TimeSeriesArray> nonExternalList = new ArrayList<TimeSeriesArray>();

        // Only slider 0's modified time series decides which type counts as editable, so later
        // sliders' types are not consulted.
        TimeSeriesType timeSeriesType = TimeSeriesType.get(complexType.getSlider(0).getModifiedTimeSeries().getTimeSeriesFilterGroup().getTimeSeriesType());
        if (timeSeriesType == null) {
            log.error("Config.Error: Invalid time series type for property $\nmodifiers");
            // An unrecognised configured type is logged and treated as external historical, so
            // creation can continue.
            timeSeriesType = TimeSeriesType.EXTERNAL_HISTORICAL;
        }

        // Converts to the instance registered for that int id, because the loop below compares
        // headers by reference.
        final TimeSeriesType externalHistoricalType = TimeSeriesType.getByIntId(timeSeriesType.getIntId());

        TimeSeriesArray tsa;
        for (int i=0, size=tsas.size();i<size;i++) {
            tsa = tsas.get(i);
            // The cast requires every header to be a FewsTimeSeriesHeader; any series that does
            // not match exactly goes to the reference list.
            if (((FewsTimeSeriesHeader)tsa.getHeader()).getTimeSeriesType() == externalHistoricalType) {
                externalList.add(tsa);
            } else {
                nonExternalList.add(tsa);
            }
        }

        final TimeSeriesArrays[] splittedArrays = new TimeSeriesArrays[2];
        splittedArrays[0] = new TimeSeriesArrays(externalList.toArray(new TimeSeriesArray[externalList.size()]));
        splittedArrays[1] = new TimeSeriesArrays(nonExternalList.toArray(new TimeSeriesArray[nonExternalList.size()]));

        return splittedArrays;
    }

    /**
     * Requires exactly one reference series whose parameter id matches and whose qualifier set is
     * equal as a set. Zero matches or several matches both raise a RuntimeException.
     */
    private static TimeSeriesArray getTimeSeriesArrays(String parameterId, Set<String> qualifierId, final TimeSeriesArrays timeSeriesArrays) {
        final ArrayList<TimeSeriesArray> matchingHeaders = new ArrayList<TimeSeriesArray>();
        TimeSeriesArray timeSeriesArray;
        for (int i=0,size=timeSeriesArrays.size();i<size;i++) {
            timeSeriesArray = timeSeriesArrays.get(i);
            TimeSeriesHeader hea = timeSeriesArray.getHeader();
            if (hea.getParameterId().equals(parameterId)) {
                if (getQualifiersFromHeader(hea).equals(qualifierId)) {
                    matchingHeaders.add(timeSeriesArray);
                }
            }
        }

        // Both zero and duplicate matches end up here. For example, two reference series with
        // parameter P and qualifiers {q} make the lookup fail.
        if (matchingHeaders.size()!=1) {
            throw new RuntimeException("Unexpected amount of matching time series found");
        }

        return matchingHeaders.get(0);
    }

    /**
     * Returns the first editable array whose parameter id and qualifier set match. When none is
     * found it logs an error and returns null, which makes the factory skip the pair.
     */
    private static TimeSeriesArray getMatchingArray(final String parameterId, Set<String> qualifiers, final TimeSeriesArrays srcArrays) throws IOException {
        final int nrSrcTimeSeriesArrays = srcArrays.size();
        for (int i=0; i<nrSrcTimeSeriesArrays ; i++) {
            TimeSeriesArray array = srcArrays.get(i);
            final TimeSeriesHeader hea = array.getHeader();
            if (hea.getParameterId().equals(parameterId)) {
                if (verifyQualifier(qualifiers,hea)) {
                    return array;
                }
            }
        }
        log.error("It was not possible to find a matching array for parameter:" + parameterId + " and qualifier " + qualifiers);
        return null;
    }

    /**
     * Exact set equality is required: qualifiers {a} do not match a header carrying {a, b}.
     */
    private static boolean verifyQualifier(Set<String> editQualifier, final TimeSeriesHeader header) {
        return editQualifier.equals(getQualifiersFromHeader(header));
    }
}
