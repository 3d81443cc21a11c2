/*
 * Named instance of a display that ties an instance id, name and description to the display
 * descriptor that implements it. The factory method resolves the castor entry's display id through
 * a DisplayDescriptors registry, so that registry must be loaded first. An unknown display id
 * raises DataStoreException. Equality and hash code use only the instance id, while ordering uses
 * the toString text.
 */
package nl.ixvodex.fews.system.data.config.system;

import nl.ixvodex.fews.castor.DisplayInstanceDescriptorComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Identifiable;
import nl.ixvodex.util.TextUtils;

public final class DisplayInstanceDescriptor implements Comparable, Identifiable {
    private final String description;
    private final String id;
    private final String name;
    private final DisplayDescriptor displayDescriptor;
    /**
     * Holds the toString text, built once; the fields it reads are final, so it never goes out of
     * date.
     */
    private String toString = null;

    public static DisplayInstanceDescriptor createDisplayInstanceDescriptor(
        DisplayInstanceDescriptorComplexType castor,
        DisplayDescriptors displayDescriptors,
        ConfigFile configFile) throws DataStoreException {
        if (castor == null)
            throw new NullPointerException("argument castor");
        if (displayDescriptors == null)
            throw new NullPointerException("argument displayDescriptors");
        
        String description = castor.getDescription();
        if (description == null) description = "";
        String id = castor.getId();
        String name = castor.getName();
        // As in DisplayDescriptor, a missing name falls back to the id and a missing description
        // to an empty string; a missing id fails later in the constructor.
        if (name == null) name = id;
        // DisplayDescriptors.get(String) throws IllegalArgumentException when the castor entry has
        // no display id, so that case does not reach the DataStoreException below.
        DisplayDescriptor displayDescriptor = displayDescriptors.get(castor.getDisplayId());
        if (displayDescriptor == null)
            throw new DataStoreException("Display id does not exist " + castor.getDisplayId());
        return new DisplayInstanceDescriptor(description, id, name, displayDescriptor);
    }

    public DisplayInstanceDescriptor(String description, String id, String name, DisplayDescriptor displayDescriptor) {
        if (description == null)
            throw new NullPointerException("argument description");
        if (id == null)
            throw new NullPointerException("argument id");
        if (name == null)
            throw new NullPointerException("argument name");
        if (displayDescriptor == null)
            throw new NullPointerException("argument displayDescriptor");

        this.description = description;
        this.id = id;
        this.name = name;
        this.displayDescriptor = displayDescriptor;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public DisplayDescriptor getDisplayDescriptor() {
        return displayDescriptor;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Cheap early exit before the class check; consistent with equals because hashCode is the
        // id's hash.
        if (hashCode() != o.hashCode()) return false;
        if (DisplayInstanceDescriptor.class != o.getClass()) return false;
        return equals((DisplayInstanceDescriptor)o);
    }

    public boolean equals(DisplayInstanceDescriptor o) {
        if (this == o) return true;
        if (o == null) return false;
        return TextUtils.equals(id, o.id);
    }

    public int hashCode() {
        return id.hashCode();
    }

    public String toString() {
        if (toString == null) {
            // Example: name "River" with id "riv" gives "River (riv)"; when name equals id only
            // the id is shown.
            if (name.equals(id)) toString = id;
            else toString = name + " (" + id + ')';
        }
        return toString;
    }

    public int compareTo(Object o) {
        // Equal ids give 0. Otherwise the order is by toString text, for example "Alpha (a)"
        // before "Beta (b)". A null argument throws NullPointerException at o.toString().
        if (this.equals(o)) return 0;
        return this.toString().compareTo(o.toString());
    }
}
