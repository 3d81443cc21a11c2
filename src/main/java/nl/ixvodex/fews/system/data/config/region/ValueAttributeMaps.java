/*
 * Holds value attribute maps by id, each built from its configuration element.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.ValueAttributeMapComplexType;
import nl.ixvodex.fews.castor.ValueAttributeMapsComplexType;

public class ValueAttributeMaps {

    private final Map<String, ValueAttributeMap> maps = new HashMap<String, ValueAttributeMap>();


    public static ValueAttributeMaps createFromCastor(ValueAttributeMapsComplexType castor) {
        ValueAttributeMaps maps = new ValueAttributeMaps();
        for (int i = 0; i < castor.getValueAttributeMapCount(); i++) {
            maps.addMap(castor.getValueAttributeMap(i));
        }
        return maps;
    }

    private void addMap(ValueAttributeMapComplexType mapComplexType) {
        ValueAttributeMap map = new ValueAttributeMap(mapComplexType);
        // An id that appears twice keeps only the last map built for it.
        maps.put(mapComplexType.getId(), map);
    }


    /**
     * Returns null for an id that was not configured.
     */
    public ValueAttributeMap getValueAttributeMap(String id) {
        return maps.get(id);

    }

    public int size() {
        return maps.size();
    }
}
