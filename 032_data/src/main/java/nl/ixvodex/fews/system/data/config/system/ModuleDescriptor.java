/*
 * Holds a module's id and class name, built from a ModuleDescriptorComplexType through
 * createModuleDescriptor, with a shared NONE instance whose id is "none" and whose class name is
 * empty. The factory rejects null data, the private constructor rejects a null id or class name,
 * and toString returns the id.
 */
package nl.ixvodex.fews.system.data.config.system;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.ModuleDescriptorComplexType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;

@Immutable
@Deprecated
public final class ModuleDescriptor implements None {
    public static final ModuleDescriptor NONE = new ModuleDescriptor();

    private final String id;
    private final String className;

    @NoneConstructor(ReferencesOtherNones.NO)
    private ModuleDescriptor() {
        id = "none";
        className = "";
    }

    public static ModuleDescriptor createModuleDescriptor(final ModuleDescriptorComplexType data) {
        Arguments.require.notNull(data);
        String description = data.getDescription();
        // A missing description becomes an empty string so the constructor's not-null check on it
        // passes.
        if (description == null) description = "";
        final String id = data.getId();
        final String className = data.getClassName();
        return new ModuleDescriptor(id, className, description);
    }

    private ModuleDescriptor(final String id, final String className, final String description) {
        Arguments.require.notNull(id)
               .notNull(className)
               .notNull(description);
        this.id = id;
        this.className = className;
    }

    @Deprecated
    public String getId() {return id;}

    @Deprecated
    public String getClassName() {return className;}

    @Override
    public String toString() { return id; }

    /**
     * Identity test: only the NONE constant counts as none, even when data gives an id of "none".
     */
    public boolean isNone() { return this == NONE; }

}
