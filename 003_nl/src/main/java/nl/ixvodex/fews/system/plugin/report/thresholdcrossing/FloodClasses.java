/*
 * Maps a measured value to a flood class label using level thresholds sorted by ascending value.
 * The constructor pairs each threshold that has a flood class in the given map with that class. It
 * stores the classes in one array and the thresholds in another, with one more class than
 * thresholds; index 0 holds the lowest class. getFloodClass walks the thresholds in that order.
 * NONE is a shared instance with empty arrays, and isNone recognises it by identity.
 */
package nl.ixvodex.fews.system.plugin.report.thresholdcrossing;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import nl.ixvodex.fews.system.data.config.region.LevelThresholdValue;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;

public class FloodClasses implements None {
    private final String[] floodClasses;
    private final LevelThresholdValue[] thresholdValues;

    public static final FloodClasses NONE = new FloodClasses();

    private FloodClasses() {
        floodClasses = Clasz.strings.emptyArray();
        thresholdValues = LevelThresholdValue.clasz.emptyArray();
    }

    public FloodClasses(final String lowestFloodClass, final Map<String, String> floodClassById, final ThresholdValueSet thresholdValueSet) {
        if (thresholdValueSet == null) {
            floodClasses = new String[] {lowestFloodClass};
            thresholdValues = LevelThresholdValue.clasz.emptyArray();
            return;
        }
        // Keys are compared by their value at Long.MIN_VALUE, so two thresholds with equal values
        // are one key; the assert below expects no such duplicates.
        final TreeMap<LevelThresholdValue, String> map = new TreeMap<LevelThresholdValue, String>(new Comparator<LevelThresholdValue>() {
            @Override
            public int compare(final LevelThresholdValue o1, final LevelThresholdValue o2) {
                return Float.compare(o1.getValue(Long.MIN_VALUE), o2.getValue(Long.MIN_VALUE));
            }
        });
        for (int i = 0; i < thresholdValueSet.getLevelThresholdValuesCount(); i++) {
            final LevelThresholdValue thresholdValue = thresholdValueSet.getLevelThresholdValue(i);
            // Thresholds whose id has no flood class in the map are skipped and take no slot in
            // either array.
            final String floodClass = floodClassById.get(thresholdValue.getLevelThresholdId());
            if (floodClass != null) {
                final String replace = map.put(thresholdValue, floodClass);
                assert replace == null;
            }
        }
        final int size = map.size();
        floodClasses = new String[size + 1];
        floodClasses[0] = lowestFloodClass;
        thresholdValues = new LevelThresholdValue[size];
        int i = 1;
        // Entries come out in ascending threshold order. With lowest "L", A at 2.0 and B at 3.5,
        // this gives floodClasses [L, A, B] and thresholdValues [2.0, 3.5].
        for (Map.Entry<LevelThresholdValue, String> entry : map.entrySet()) {
            floodClasses[i] = entry.getValue();
            thresholdValues[i-1] = entry.getKey();
            i++;
        }
    }

    public String getFloodClass(final float value) {
        // NaN compares false against every threshold and would otherwise fall through to the
        // highest class.
        if (Float.isNaN(value)) return "NaN";
        // Returns the class below the first threshold the value lies under. With [L, A, B] and
        // [2.0, 3.5], 1.0 gives L, exactly 2.0 gives A, and 4.0 gives B.
        for (int i = 0; i < thresholdValues.length; i++) {
            if (value < thresholdValues[i].getValue(Long.MIN_VALUE)) return floodClasses[i];
        }
        return floodClasses[floodClasses.length-1];
    }

    public int getSize() {
        return thresholdValues.length;
    }

    public LevelThresholdValue getThresholdValue(final int index) {
        return thresholdValues[index];
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
