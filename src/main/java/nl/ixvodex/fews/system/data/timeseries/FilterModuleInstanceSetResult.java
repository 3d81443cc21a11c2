/*
 * Immutable pair of a module instance descriptor and the module instance descriptors found for it.
 * A shared NONE instance built from the NONE descriptors stands for the absent result. The hash is
 * computed once in the constructor. Equality requires both components to be the very same objects.
 */
package nl.ixvodex.fews.system.data.timeseries;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;

@Immutable
public final class FilterModuleInstanceSetResult implements None {
    public static final Clasz<FilterModuleInstanceSetResult> clasz = Clasz.get(FilterModuleInstanceSetResult.class);
    /**
     * Shared empty value; isNone() recognises it by identity only.
     */
    public static final FilterModuleInstanceSetResult NONE = new FilterModuleInstanceSetResult();

    private final ModuleInstanceDescriptor moduleInstanceDescriptor;
    private final ModuleInstanceDescriptors foundModuleInstanceDescriptors;
    /**
     * Precomputed in the constructor and returned by hashCode(); it is 0 for NONE.
     */
    private final int hashCode;

    @NoneConstructor(ReferencesOtherNones.YES)
    private FilterModuleInstanceSetResult() {
        moduleInstanceDescriptor = ModuleInstanceDescriptor.NONE;
        foundModuleInstanceDescriptors = ModuleInstanceDescriptors.NONE;
        hashCode = 0;
    }

    public FilterModuleInstanceSetResult(ModuleInstanceDescriptor moduleInstanceDescriptor,
                                         ModuleInstanceDescriptors foundModuleInstanceDescriptors) {
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
        this.foundModuleInstanceDescriptors = foundModuleInstanceDescriptors;
        // For descriptor hash a and found-set hash b the result is 31*a+b. Equal instances share
        // identical components and therefore identical hashes.
        hashCode = 31 * moduleInstanceDescriptor.hashCode() + foundModuleInstanceDescriptors.hashCode();
    }

    public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
        return moduleInstanceDescriptor;
    }

    ModuleInstanceDescriptors getFoundModuleInstanceDescriptors() {
        return foundModuleInstanceDescriptors;
    }

    @Override
    public boolean equals(final @Nullable Object other) {
        return other instanceof FilterModuleInstanceSetResult filterModuleInstanceResult && this.fastEquals(filterModuleInstanceResult);
    }

    /**
     * Components are compared by reference, not with equals(), so equal but distinct descriptor
     * objects make two results unequal.
     */
    private boolean fastEquals(final @Nullable FilterModuleInstanceSetResult filterModuleInstanceResult) {
        if (this == filterModuleInstanceResult) {
            return true;
        }
        if (filterModuleInstanceResult == null) {
            return false;
        }
        if (moduleInstanceDescriptor != filterModuleInstanceResult.moduleInstanceDescriptor) {
            return false;
        }
        if (foundModuleInstanceDescriptors != filterModuleInstanceResult.foundModuleInstanceDescriptors) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    /**
     * An instance created through the public constructor is never none, even from the NONE
     * descriptors, because only the singleton passes this test.
     */
    public boolean isNone() {
        return this == NONE;
    }

    /**
     * NONE prints as "none"; other instances print both descriptors separated by a space.
     */
    public String toString() {
        if (isNone()) {
            return "none";
        }
        return String.format("%s %s", moduleInstanceDescriptor, foundModuleInstanceDescriptors);
    }
}
