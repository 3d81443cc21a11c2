/*
 * Registry of display instances read from a config file and keyed by instance id, with a second
 * index giving the first loaded instance of each display descriptor. The constructor needs an
 * already loaded DisplayDescriptors to resolve each entry's display id. Entries with an unknown
 * display, a missing field or a repeated id are logged and skipped. The class does not implement
 * Iterable, so it cannot go straight into a for-each loop; callers use iterator().
 */
package nl.ixvodex.fews.system.data.config.system;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.ixvodex.fews.castor.DisplayInstanceDescriptorComplexType;
import nl.ixvodex.fews.castor.DisplayInstanceDescriptorsComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;

public class DisplayInstanceDescriptors {
    private static final Logger log = Logger.getLogger(DisplayInstanceDescriptors.class);

    private final Map<String, DisplayInstanceDescriptor> map = new HashMap<String, DisplayInstanceDescriptor>();
    /**
     * Keys are DisplayDescriptor, whose equality is by display id. "First" means the earliest
     * entry in config file order that loaded without error.
     */
    private final Map<DisplayDescriptor, DisplayInstanceDescriptor> firstInstancePerDisplayDescriptor = new HashMap<DisplayDescriptor, DisplayInstanceDescriptor>();

    public DisplayInstanceDescriptors(ConfigFile configFile, DisplayDescriptors displayDescriptors) 
        throws DataStoreException {
        if (configFile == null)
            throw new NullPointerException("argument configFile");
        if (displayDescriptors == null)
            throw new NullPointerException("argument displayDescriptors");

        DisplayInstanceDescriptorsComplexType castor = configFile.unmarshal(DisplayInstanceDescriptorsComplexType.class);
    	int n = castor.getDisplayInstanceDescriptorCount();
    	for (int i = 0; i < n; i++) {
            DisplayInstanceDescriptorComplexType displayInstanceDescriptorComplexType = castor.getDisplayInstanceDescriptor(i);
            try {
                DisplayInstanceDescriptor displayInstanceDescriptor = DisplayInstanceDescriptor.createDisplayInstanceDescriptor(
                    displayInstanceDescriptorComplexType, displayDescriptors, configFile);
                // put returns the entry it replaced. When there was one, it is put back so the
                // first instance keeps the id, and the exception then logs the duplicate.
                DisplayInstanceDescriptor o = map.put(displayInstanceDescriptor.getId(), displayInstanceDescriptor);
                if (o != null) {
                    map.put(displayInstanceDescriptor.getId(), o);
                    throw new Exception("Duplicate display instance id found");
                }
                // Fills the slot only for a display's first instance; a rejected duplicate never
                // gets here, because the exception is thrown before this line.
                if (!firstInstancePerDisplayDescriptor.containsKey(displayInstanceDescriptor.getDisplayDescriptor()))
                    firstInstancePerDisplayDescriptor.put(displayInstanceDescriptor.getDisplayDescriptor(),
                        displayInstanceDescriptor);
            }
            catch (Exception e) {
                log.error("Config.Error: display instance id " + displayInstanceDescriptorComplexType.getId() + ' ' + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
            }
    	}
    }

    public DisplayInstanceDescriptors() {
    }

    public int size() {
        return map.size();
    }

    public DisplayInstanceDescriptor get(String displayInstanceId) {
        if (displayInstanceId == null)
            throw new NullPointerException("argument displayInstanceId");

        return map.get(displayInstanceId);
    }

    public DisplayInstanceDescriptor getFirst(DisplayDescriptor displayDescriptor) {
        if (displayDescriptor == null)
            throw new IllegalArgumentException("displayDescriptor == null");
        // Returns null when no instance of that display was loaded.
        return firstInstancePerDisplayDescriptor.get(displayDescriptor);
    }

    public boolean contains(String displayInstanceId) {
        if (displayInstanceId == null)
            throw new NullPointerException("argument displayInstanceId");
        return map.containsKey(displayInstanceId);
    }

    public Iterator<DisplayInstanceDescriptor> iterator() {
        return map.values().iterator();
    }
}
