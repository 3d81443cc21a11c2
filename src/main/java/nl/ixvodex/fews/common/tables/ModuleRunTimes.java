/*
 * Read-only list of ModuleRunTime values backed by an array, with NONE as the shared empty
 * instance.
 */
package nl.ixvodex.fews.common.tables;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.UnmodifiableList;

public final class ModuleRunTimes implements UnmodifiableList<ModuleRunTime>, None {
    public static final Clasz<ModuleRunTimes> clasz = Clasz.get(ModuleRunTimes.class);
    /**
     * isNone compares by identity, so only this instance counts as none; another instance built
     * from an empty array does not.
     */
    public static final ModuleRunTimes NONE = new ModuleRunTimes();

    private final ModuleRunTime[] array;

    @NoneConstructor(ReferencesOtherNones.NO)
    private ModuleRunTimes() {
        this.array = Clasz.get(ModuleRunTime.class).emptyArray();
    }

    public ModuleRunTimes(final ModuleRunTime[] array) {
        this.array = ObjectUtils.unsafe(array);
    }

    @Override
    public int size() {
        return array.length;
    }

    @Override
    public ModuleRunTime get(final int i) {
        // An index outside 0 to size()-1 throws ArrayIndexOutOfBoundsException.
        return array[i];
    }

    @Override
    public boolean contains(final ModuleRunTime item) {
        // Searches the whole backing array through ObjectArrayUtils.
        return ObjectArrayUtils.contains(array, item);
    }

    public boolean isNone() {
        return this == NONE;
    }
}
