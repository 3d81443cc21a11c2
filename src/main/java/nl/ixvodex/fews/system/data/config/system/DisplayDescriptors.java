/*
 * Registry of display descriptors read from a config file, indexed both by display id and by
 * implementation class name, so callers can look one up either way. The constructor unmarshals the
 * file, converts each entry and keeps it only if both its id and its class name are new. A
 * rejected entry is logged and skipped, so loading fails only if the unmarshal itself fails. The
 * no-argument constructor gives an empty registry.
 */
package nl.ixvodex.fews.system.data.config.system;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.ixvodex.fews.castor.DisplayDescriptorComplexType;
import nl.ixvodex.fews.castor.DisplayDescriptorsComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;

public class DisplayDescriptors implements Iterable<DisplayDescriptor> {
    private static final Logger log = Logger.getLogger(DisplayDescriptors.class);

    /**
     * Keyed by display id; holds the same descriptors as descriptorPerClass, because each entry
     * goes into both maps or neither.
     */
    private final Map<String, DisplayDescriptor> map = new HashMap<String, DisplayDescriptor>();
    /**
     * Keyed by fully qualified class name, which is what get(Class) looks up through
     * Class.getName.
     */
    private final Map<String, DisplayDescriptor> descriptorPerClass = new HashMap<String, DisplayDescriptor>();

    public DisplayDescriptors() {
    }

    public DisplayDescriptors(ConfigFile configFile) throws DataStoreException {
        if (configFile == null)
            throw new NullPointerException("argument configFile");

        DisplayDescriptorsComplexType castorDisplays = configFile.unmarshal(DisplayDescriptorsComplexType.class);
    	int n = castorDisplays.getDisplayDescriptorCount();
    	for (int i = 0; i < n; i++) {
    		DisplayDescriptorComplexType castor = castorDisplays.getDisplayDescriptor(i);
            try {
                DisplayDescriptor display = DisplayDescriptor.createFromCastor(castor);
                DisplayDescriptor o = map.get(display.getId());
                // The earlier entry wins on a duplicate, and nothing is put until both checks
                // pass, so the two maps stay in step.
                if (o != null) throw new Exception("Duplicate display id");
                o = descriptorPerClass.get(display.getClassName());
                if (o != null) throw new Exception("Duplicate display class found " + display.getClassName());
                map.put(display.getId(), display);
                descriptorPerClass.put(display.getClassName(), display);
            }
            catch (Exception e) {
                // Also reached by the NullPointerException for a missing id or class name, so one
                // bad entry costs only that entry.
                log.error("Config.Error: display id " + castor.getId() + ' ' + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
            }
    	}
    }

    public int size() {
        return map.size();
    }

    public DisplayDescriptor get(String displayId) {
        if (displayId == null)
            throw new IllegalArgumentException("displayId == null");

        return map.get(displayId);
    }

    public DisplayDescriptor get(Class displayClass) {
        if (displayClass == null)
            throw new IllegalArgumentException("displayClass == null");

        return descriptorPerClass.get(displayClass.getName());
    }

    public boolean containsKey(String key) {
        if (key == null)
            throw new NullPointerException("argument key");
        return map.containsKey(key);
    }

    public Iterator<DisplayDescriptor> iterator() {
        // Order follows the HashMap, not the order of the config file.
        return map.values().iterator();
    }
}
