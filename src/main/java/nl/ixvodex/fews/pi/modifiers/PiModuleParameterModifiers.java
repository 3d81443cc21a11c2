/*
 * Groups the parameter groups that modify one location's module parameters, together with a list
 * of config file names. All three values are stored as passed. groupCount and
 * getPiModelParameterGroup read the list directly, so an index outside 0 to groupCount()-1 throws
 * IndexOutOfBoundsException.
 */
package nl.ixvodex.fews.pi.modifiers;

import java.util.ArrayList;

import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroup;

public final class PiModuleParameterModifiers {
    private String locationId;
    private String[] configFiles;
    private ArrayList<PiModelParameterGroup> parameterGroups;

    public PiModuleParameterModifiers(String locationId, String[] configFiles, ArrayList<PiModelParameterGroup> parameterGroups) {
        this.locationId = locationId;
        this.configFiles = configFiles;
        this.parameterGroups = parameterGroups;
    }

    public String getLocationId() {
        return locationId;
    }

    /**
     * Returns the stored array itself, so changes made to it are visible through this object.
     */
    public String[] getConfigFiles() {
        return configFiles;
    }

    public int groupCount() {
        return parameterGroups.size();
    }

    public PiModelParameterGroup getPiModelParameterGroup(int index) {
        return parameterGroups.get(index);
    }
}
