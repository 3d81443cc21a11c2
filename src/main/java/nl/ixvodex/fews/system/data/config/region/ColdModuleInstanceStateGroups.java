/*
 * Holds the cold module instance state groups read from a config file, keyed by group id. The
 * default group is stored first and the additional groups follow in config order, since the
 * LinkedHashMap keeps insertion order for iterator(). An additional group that fails to build, or
 * that repeats an id (including the default's), is logged and skipped, leaving the earlier group
 * in place. The no-argument constructor holds only a built-in default group.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupComplexType;
import nl.ixvodex.fews.castor.ColdModuleInstanceStateGroupsComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;

public class ColdModuleInstanceStateGroups {
    private static final Logger log = Logger.getLogger(ColdModuleInstanceStateGroups.class);

    /**
     * Insertion-ordered, so the default group always comes first; the default group's id maps to
     * defaultGroup itself.
     */
    private final Map<String, ColdModuleInstanceStateGroup> map = new LinkedHashMap<String, ColdModuleInstanceStateGroup>();
    private ColdModuleInstanceStateGroup defaultGroup;

    public ColdModuleInstanceStateGroups(ConfigFile configFile) throws DataStoreException {
        if (configFile == null) throw new NullPointerException("argument configFile");

        // Failures while unmarshalling or building the default group are not caught and abort
        // construction, unlike the per-group handling in the loop below.
        ColdModuleInstanceStateGroupsComplexType castor = configFile.unmarshal(ColdModuleInstanceStateGroupsComplexType.class);

        defaultGroup = ColdModuleInstanceStateGroup.createModuleInstanceStateGroupDescriptor(castor.getDefaultGroup());
        map.put(defaultGroup.getId(), defaultGroup);

        int n = castor.getAdditionalGroupCount();
        for (int i = 0; i < n; i++) {
            ColdModuleInstanceStateGroupComplexType groupComplexType = castor.getAdditionalGroup(i);
            try {
                ColdModuleInstanceStateGroup coldModuleInstanceStateGroup = ColdModuleInstanceStateGroup.createModuleInstanceStateGroupDescriptor(groupComplexType);
                String id = coldModuleInstanceStateGroup.getId();
                // put stores the group before the duplicate check; on a repeated id the earlier
                // entry is put back and the duplicate is logged.
                ColdModuleInstanceStateGroup previous = map.put(id, coldModuleInstanceStateGroup);
                if (previous != null) {
                    map.put(id, previous);
                    throw new Exception("Duplicate module state group id found");
                }
            } catch (Exception e) {
                log.error("Config.Error: group id " + groupComplexType.getId() + ' ' + ExceptionUtils.getMessage(e) + '\n' + configFile, e);
            }
        }
    }

    public ColdModuleInstanceStateGroups() {
        defaultGroup = new ColdModuleInstanceStateGroup("", "default", "default");
        map.put(defaultGroup.getId(), defaultGroup);
    }

    public int size() {
        return map.size();
    }

    /**
     * Returns null for an unknown id; a null id throws instead.
     */
    public ColdModuleInstanceStateGroup get(String groupId) {
        if (groupId == null) throw new NullPointerException("argument groupId");

        return map.get(groupId);
    }

    /**
     * Looks up group ids despite the parameter name. A null id, or one starting with "GROUP_", is
     * rejected with IllegalArgumentException rather than answered with false.
     */
    public boolean contains(String moduleInstanceId) {
        if (moduleInstanceId == null) {
            throw new IllegalArgumentException("moduleInstanceId == null");
        }
        if (moduleInstanceId.startsWith("GROUP_")) {
            throw new IllegalArgumentException(
                    "moduleInstanceId.startsWith(\"GROUP_\")");
        }
        return map.containsKey(moduleInstanceId);
    }

    /**
     * Iterates the map's values in insertion order: the default group first, then the additional
     * groups as they were accepted.
     */
    public Iterator<ColdModuleInstanceStateGroup> iterator() {
        return map.values().iterator();
    }

    public ColdModuleInstanceStateGroup getDefaultGroup() {
        return defaultGroup;
    }
}
