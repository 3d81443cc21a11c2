/*
 * Holds an immutable list of what-if scenario descriptors chosen in an explorer task. NONE is the
 * only empty instance, because both public constructors require at least one descriptor. The size
 * checks, getFirst and the two set views all read that same list, and each set view returns a new
 * copy.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.system.data.runs.WhatIf;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.None;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Predicate;

/**
 * selection of WhatIfDescriptors in an ExplorerTask.
 * Immutable.
 */
public final class WhatIfSelection implements None {

    /**
     * Holds no descriptors, so both isSingleWhatIfSelection and isMultipleWhatIfSelection are
     * false for it.
     */
    public static final WhatIfSelection NONE = new WhatIfSelection();

    private final UniqueList<WhatIfScenarioDescriptor> whatIfDescriptors;

    public boolean isMultipleWhatIfSelection() {
        return whatIfDescriptors.size() > 1;
    }

    public boolean isSingleWhatIfSelection() {
        return whatIfDescriptors.size() == 1;
    }

    private WhatIfSelection() {
        whatIfDescriptors = WhatIfScenarioDescriptor.clasz.newUniqueList(0);
    }

    public WhatIfSelection(WhatIfScenarioDescriptor[] whatIfDescriptors) {
        Arguments.require.notNullAndNotEmpty(whatIfDescriptors);
        this.whatIfDescriptors = WhatIfScenarioDescriptor.clasz.newUniqueList(whatIfDescriptors);
    }

    public WhatIfSelection(WhatIfScenarioDescriptor whatIfDescriptor) {
        Arguments.require.notNull(whatIfDescriptor);
        this.whatIfDescriptors = WhatIfScenarioDescriptor.clasz.newUniqueList(1);
        this.whatIfDescriptors.add(whatIfDescriptor);
    }

    /**
     * @return the first whatIfDescriptor is never null.
     */
    public WhatIfScenarioDescriptor getFirst() {
        // Holds for any instance built by a public constructor; NONE has no element at index 0.
        return whatIfDescriptors.get(0);
    }

    public <E1 extends Throwable, E2 extends Throwable> void forEachWhere(Predicate<WhatIfScenarioDescriptor, E1> predicate, Consumer<WhatIfScenarioDescriptor, E2> consumer) throws E1, E2 {
        whatIfDescriptors.forEachWhere(predicate, consumer);
    }

    public Set<WhatIfScenarioDescriptor> asSet() {
        // A new set on each call, so changing it does not affect this selection.
        HashSet<WhatIfScenarioDescriptor> set = new HashSet<>(whatIfDescriptors.size());
        whatIfDescriptors.forEach(set::add);
        return set;
    }

    public Set<WhatIf> asWhatIfSet() {
        HashSet<WhatIf> set = new HashSet<>(whatIfDescriptors.size());
        // Descriptors with equal WhatIf values give one entry, so this set can be smaller than the
        // selection.
        whatIfDescriptors.forEach(whatIfScenarioDescriptor -> set.add(whatIfScenarioDescriptor.getWhatIf()));
        return set;
    }

    @Override
    public boolean isNone() {
        // Identity check: only the NONE constant counts as none, in line with it being the only
        // empty instance.
        return this == NONE;
    }
}
