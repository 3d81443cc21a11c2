/*
 * Keeps model parameters in insertion order for index access and in a map keyed by the parameter's
 * CompoundKey for exact lookup. A second map with upper-cased keys is built lazily for
 * case-insensitive lookup and dropped on each add.
 */
package nl.ixvodex.fews.pi.modelparameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CompoundKey;

public final class PiModelParameters {
    /**
     * Exact-key index. It is a LinkedHashMap when built from an array and a HashMap for the empty
     * constructor.
     */
    private Map<CompoundKey<String, String>, PiModelParameter> map;
    /**
     * Null until the first getIgnoreCase. Its keys are the exact keys with both parts upper-cased.
     */
    private Map<CompoundKey<String, String>, PiModelParameter> mapIgnoreCase = null;
    /**
     * Holds the parameters in the order they were given and backs size(), get(int) and toList().
     */
    private ArrayList<PiModelParameter> array;

    /**
     * Duplicate keys are not rejected here. With two parameters sharing a key, size() is 2, but
     * get(key) returns the later one because map.put overwrites.
     */
    public PiModelParameters(PiModelParameter[] modelParameters) {
        Arguments.require.notNull(modelParameters);
        this.map = new LinkedHashMap<CompoundKey<String, String>, PiModelParameter>(modelParameters.length);
        this.array = new ArrayList<PiModelParameter>(modelParameters.length);
        for (PiModelParameter modelParameter : modelParameters) {
            map.put(modelParameter.getKey(), modelParameter);
            array.add(modelParameter);
        }
    }

    public PiModelParameters() {
        this.map = new HashMap<CompoundKey<String, String>, PiModelParameter>(0);
        this.array = new ArrayList<PiModelParameter>(0);
    }

    public int size() {
        return array.size();
    }

    /**
     * The index is checked against the list size before access.
     */
    public PiModelParameter get(int index) {
        Arguments.require.validListIndex(array.size(), index);
        return array.get(index);
    }

    public PiModelParameter get(CompoundKey<String, String> id) {
        Arguments.require.notNull(id);
        return map.get(id);
    }

    /**
     * Both key parts are upper-cased, so ("a","b") and ("A","B") find the same parameter. If two
     * stored keys differ only in case, the later one in map iteration order wins.
     */
    public PiModelParameter getIgnoreCase(CompoundKey<String, String> id) {
        Arguments.require.notNull(id);
        if (mapIgnoreCase == null) {
            mapIgnoreCase = createMapIgnoreCase();
        }
        CompoundKey<String, String> upperCaseKey = new CompoundKey<String, String>(id.getKey0().toUpperCase(), id.getKey1().toUpperCase());
        return mapIgnoreCase.get(upperCaseKey);
    }

    /**
     * Only exact duplicates are rejected, so ("a","b") can be added after ("A","B"). The parameter
     * is added to both the map and the list, keeping the two in step.
     */
    public void add(PiModelParameter newModelParameter) {
        Arguments.require.notNull(newModelParameter);
        if (map.containsKey(newModelParameter.getKey())) {
            throw new IllegalStateException("Duplicate model parameter id (param id/group id):" + newModelParameter.getId() + newModelParameter.getParameterGroup().getId());
        }
        map.put(newModelParameter.getKey(), newModelParameter);
        array.add(newModelParameter);
        // the case insensitive map is rebuilt on the next lookup
        mapIgnoreCase = null;
    }

    public boolean containsKey(CompoundKey<String, String> key) {
        Arguments.require.notNull(key);
        return map.containsKey(key);
    }

    /**
     * Returns the backing list itself, so later adds show up in it. Changes made through the list
     * do not reach the map.
     */
    public List<PiModelParameter> toList() {
        return array;
    }

    /**
     * Builds the upper-cased index from the exact map's current entries; it is not kept up to date
     * by later adds.
     */
    private Map<CompoundKey<String, String>,PiModelParameter> createMapIgnoreCase () {
        Map<CompoundKey<String, String>, PiModelParameter> mapIgnoreCase = new LinkedHashMap<CompoundKey<String, String>, PiModelParameter>(map.size());
        for (CompoundKey<String, String> key : map.keySet()) {
            mapIgnoreCase.put(new CompoundKey<String, String>(key.getKey0().toUpperCase(), key.getKey1().toUpperCase()),map.get(key));
        }
        return mapIgnoreCase;
    }
}
