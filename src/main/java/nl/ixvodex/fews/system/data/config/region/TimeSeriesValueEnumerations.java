/*
 * Holds the configured value enumerations as an unmodifiable list, reachable by position through
 * the array or by id through a map. Both are filled in one constructor pass that rejects duplicate
 * ids. NONE is the empty sentinel, with an empty array and an empty map.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.TimeSeriesValueEnumerationsComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.UnmodifiableList;

@Immutable
public final class TimeSeriesValueEnumerations implements UnmodifiableList<TimeSeriesValueEnumeration>, None {

    public static final TimeSeriesValueEnumerations NONE = new TimeSeriesValueEnumerations();

    private final TimeSeriesValueEnumeration[] array;
    /**
     * Maps id to enumeration and is filled in the constructor; it keeps no order, so positional
     * access goes through array.
     */
    private final Map<String, TimeSeriesValueEnumeration> map;

    @NoneConstructor(ReferencesOtherNones.NO)
    private TimeSeriesValueEnumerations() {
        array = Clasz.get(TimeSeriesValueEnumeration.class).emptyArray();
        map = Collections.emptyMap();
    }

    private TimeSeriesValueEnumerations(TimeSeriesValueEnumeration[] array) {
        // Fails on a null array or a null element before any field is assigned.
        Arguments.require.notNull(array).notContainsNull(array);
        this.array = array;

        this.map = new HashMap<>();
        for (TimeSeriesValueEnumeration enumeration : this.array)
            try {
                // CollectionUtils.extend throws DuplicateException when an id is already present;
                // that is rethrown as IllegalArgumentException naming the id.
                CollectionUtils.extend(this.map, enumeration.getId(), enumeration);
            } catch (DuplicateException e) {
                throw new IllegalArgumentException(String.format("Duplicate enumeration id %s", enumeration.getId()));
            }
    }

    public int size() {
        return array.length;
    }

    public boolean contains(TimeSeriesValueEnumeration item) {
        // Membership is judged by id only, so a different object with a listed id counts as
        // contained. A null item throws.
        return map.containsKey(item.getId());
    }

    public TimeSeriesValueEnumeration get(int index) {
        return array[index];
    }

    @Nullable
    public TimeSeriesValueEnumeration get(String id) {
        // A null id is rejected outright, while an unknown id returns null.
        Arguments.require.notNull(id);
        return map.get(id);
    }

    public String toString() {
        if (this == NONE) {
            return "NONE";
        }
        return String.format("size=%d", array.length);
    }

    public static TimeSeriesValueEnumerations createFromCastor(TimeSeriesValueEnumerationsComplexType castorObject, AttributeDefs attributeDefs, LocationRelations locationRelations, ConfigFile configFile) {
        TimeSeriesValueEnumeration[] list = new TimeSeriesValueEnumeration[castorObject.getTimeSeriesValueEnumerationsComplexTypeItem().length];
        // Items are converted in file order, so array position i matches item i of the config.
        for (int i = 0, listLength = list.length; i < listLength; i++) {
            list[i] = TimeSeriesValueEnumeration.createFromCastor(castorObject.getTimeSeriesValueEnumerationsComplexTypeItem(i).getEnumeration(), attributeDefs, locationRelations, configFile);
        }
        return new TimeSeriesValueEnumerations(list);
    }

    public boolean isNone() {
        return this == NONE;
    }
}
