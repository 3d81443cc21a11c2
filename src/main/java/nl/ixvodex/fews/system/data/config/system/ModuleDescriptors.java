/*
 * Registry of module descriptors read from a config file and keyed by module id. The constructor
 * unmarshals the file and converts each entry. An entry that fails conversion or repeats an id is
 * logged and skipped, so the earliest entry for an id wins. The no-argument constructor gives an
 * empty registry.
 */
package nl.ixvodex.fews.system.data.config.system;

import java.util.HashMap;
import java.util.Iterator;

import nl.ixvodex.fews.castor.ModuleDescriptorComplexType;
import nl.ixvodex.fews.castor.ModuleDescriptorsComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;

public class ModuleDescriptors implements Iterable<ModuleDescriptor> {
    private static final Logger log = Logger.getLogger(ModuleDescriptors.class);

    private final HashMap<String, ModuleDescriptor> map = new HashMap<String, ModuleDescriptor>();

    public ModuleDescriptors() {
    }

    public ModuleDescriptors(ConfigFile configFile) throws DataStoreException {
        if (configFile == null)
            throw new NullPointerException("argument configFile");

        ModuleDescriptorsComplexType castorModules = configFile.unmarshal(ModuleDescriptorsComplexType.class);
    	int n = castorModules.getModuleDescriptorCount();
    	for (int i = 0; i < n; i++) {
    		ModuleDescriptorComplexType castor = castorModules.getModuleDescriptor(i);
            try {
                ModuleDescriptor module = ModuleDescriptor.createModuleDescriptor(castor);
                // Checked before put, so a duplicate never replaces the entry already stored.
                if (map.containsKey(module.getId())) throw new Exception("Duplicate module id found");
                map.put(module.getId(), module);
            }
            catch (Exception e) {
                // Also reached by the NullPointerException for a missing id or class name, and
                // loading goes on with the next entry.
                log.error("Config.Error: module id " + castor.getId() + ' ' + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
            }
    	}
    }

    public int size() {
        return map.size();
    }

    public ModuleDescriptor get(String moduleId) {
        if (moduleId == null)
            throw new NullPointerException("argument moduleId");
        return map.get(moduleId);
    }

    public boolean containsKey(String key) {
        if (key == null)
            throw new NullPointerException("argument key");
        return map.containsKey(key);
    }

    public Iterator<ModuleDescriptor> iterator() {
        // Order follows the HashMap, not the config file.
        return map.values().iterator();
    }
}
