/*
 * Holds the explorer's parameter entries in a fixed array and applies bulk visibility and
 * selection changes to them. The factory builds the array from a parameter list. When invisible
 * entries are requested, it also appends the region's extra entries that lie past its configured
 * size. The shared NONE instance stands for an empty set, and several queries return early on it.
 * Visibility is raised from a bit mask or from time series flags, while most selection methods act
 * only on visible entries, so visibility is set first and selection or collection follows.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;
import java.util.function.Consumer;

import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.timeseries.AggregatedTimeSeriesInfos;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;

public final class ExplorerParameters implements MemorySizeProvider {
    public static final Clasz<ExplorerParameters> clasz = Clasz.get(ExplorerParameters.class);
    /**
     * Shared empty instance, recognised by identity in several methods below; an empty set built
     * any other way would not get those early returns.
     */
    public static final ExplorerParameters NONE = new ExplorerParameters(Parameter.NONE, LabelGenerator.DEFAULT, false, null);

    /**
     * Returns NONE only when the list is empty and the region has no extra entries to append;
     * regionParameters is read whenever includeInvisible is true.
     */
    public static ExplorerParameters create(Parameters parameters, LabelGenerator labelGenerator, boolean includeInvisible, RegionParameters regionParameters) {
        // True when the region holds entries past its configured size; for example, size 12 with
        // configured size 10 means two extra entries.
        boolean defaultParametersHaveInvisibleParameters = includeInvisible && regionParameters.size() != regionParameters.getConfiguredSize();
        if (parameters.isEmpty() && !defaultParametersHaveInvisibleParameters)
            return ExplorerParameters.NONE;
        else
            return new ExplorerParameters(parameters, labelGenerator, includeInvisible, regionParameters);
    }


    private final ExplorerParameter[] array;

    /**
     * Example: 5 parameters, includeInvisible true, and a separate region object with size 12 and
     * configured size 10 give an array of 7. Slots 0 to 4 hold the list entries with indices 0 to
     * 4, and slots 5 and 6 hold region entries 10 and 11.
     */
    public ExplorerParameters(Parameters parameters, LabelGenerator labelGenerator, boolean includeInvisible, RegionParameters regionParameters) {
        if (parameters.isEmpty()) {
            // The comparison is by identity: extras are counted only when parameters is a
            // different object from regionParameters.
            int defaultParameterCount = includeInvisible && parameters != regionParameters ? regionParameters.size() - regionParameters.getConfiguredSize() : 0;
            array = ExplorerParameter.clasz.newArray(defaultParameterCount);
            if (includeInvisible)
                addTemporaryParameters(labelGenerator, regionParameters, 0);
            return;
        }

        int size = parameters.size();
        if (includeInvisible && parameters != regionParameters)
            size += regionParameters.size() - regionParameters.getConfiguredSize();

        array = new ExplorerParameter[size];
        int i = 0;
        int n = parameters.size();
        // Each entry takes its position in the source list as its index, while appended extras
        // take their region position instead.
        for (int parameterIndex = 0; parameterIndex < n; parameterIndex++)
            array[i++] = new ExplorerParameter(parameters.get(parameterIndex), parameterIndex, labelGenerator);

        if (!includeInvisible)
            return;

        // When the list is the region list itself, the loop above already covered its entries past
        // the configured size, and the array was sized without room for them again.
        if (parameters == regionParameters)
            return;

        addTemporaryParameters(labelGenerator, regionParameters, i);
    }

    /**
     * Fills the array from slot i onward with region entries from the configured size up to the
     * full size; the caller must leave exactly that many free slots.
     */
    private void addTemporaryParameters(LabelGenerator labelGenerator, RegionParameters regionParameters, int i) {
        int rp = regionParameters.getConfiguredSize();
        int size = regionParameters.size();
        for (; rp < size; rp++) {
            array[i++] = new ExplorerParameter(regionParameters.get(rp), rp, labelGenerator);
        }
    }

    public int size() {
        return array.length;
    }

    public ExplorerParameter get(int i) {
        return array[i];
    }

    public void selectAll() {
        for (final ExplorerParameter parameter : array) {
            parameter.setSelected(true);
        }
    }

    public void selectVisibleEnabled() {
        for (final ExplorerParameter parameter : array) {
            if (parameter.isVisible() && parameter.isEnabled())
                parameter.setSelected(true);
        }
    }

    public void deselectAll() {
        for (final ExplorerParameter parameter : array) {
            parameter.setSelected(false);
        }
    }

    public void hideAll() {
        for (final ExplorerParameter parameter : array) {
            parameter.setVisible(false);
        }
    }

    public void deselectInvisible() {
        for (final ExplorerParameter parameter : array) {
            if (!parameter.isVisible())
                parameter.setSelected(false);
        }
    }

    /**
     * Only ever turns entries visible, never hides any; the result is true if at least one entry
     * matched, even one that was already visible.
     */
    public boolean makeVisible(long[] mask) {
        boolean changed = false;
        for (final ExplorerParameter parameter : array) {
            if (BinaryUtils.isBitSet(mask, parameter.getParameter().getIndex())) {
                parameter.setVisible(true);
                changed = true;
            }
        }
        return changed;
    }

    @SuppressWarnings("ConstantConditions")
    public boolean makeVisible(AggregatedTimeSeriesInfos info, int mask) {
        if (this == NONE)
            return false;

        boolean changed = false;
        for (final ExplorerParameter parameter : array) {
            int index = parameter.getParameter().getIndex();
            if ((info.getFlags(index) & mask) != 0) {
                parameter.setVisible(true);
                changed = true;
            }
        }
        return changed;
    }

    public void findVisibleSelectedParameters(Set<Parameter> parameters) {
        for (final ExplorerParameter parameter : array) {
            if (parameter.isVisible() && parameter.isSelected())
                parameters.add(parameter.getParameter());
        }
    }

    public void findVisibleParameters(Set<Parameter> parameters) {
        for (final ExplorerParameter parameter : array) {
            if (parameter.isVisible())
                parameters.add(parameter.getParameter());
        }
    }

    /**
     * Hidden entries are not selected even when listed, and entries already selected stay
     * selected.
     */
    public void select(Parameters parameters) {
        for (final ExplorerParameter parameter : array) {
            if (parameter.isVisible() && parameters.contains(parameter.getParameter()))
                parameter.setSelected(true);
        }
    }

    public void selectVisible() {
        for (final ExplorerParameter parameter : array) {
            if (parameter.isVisible())
                parameter.setSelected(true);
        }
    }

    public void forEach(Consumer<ExplorerParameter> action) {
        for (final ExplorerParameter parameter : array) {
            action.accept(parameter);
        }
    }

    public boolean isAnyEnabled() {
        if (this == NONE)
            return false;
        for (final ExplorerParameter parameter : array) {
            if (parameter.isEnabled() && parameter.isVisible())
                return true;
        }
        return false;
    }

    public boolean isAnySelected() {
        if (this == NONE)
            return false;
        for (final ExplorerParameter parameter : array) {
            if (parameter.isSelected() && parameter.isVisible())
                return true;
        }
        return false;
    }

    /**
     * Reorders the array in place, so indices passed to get afterwards follow the sorted order.
     */
    public void sort(Comparator<ExplorerParameter> comparator) {
        Arrays.sort(array, comparator);
    }

    @Override
    public String toString() {
        if (this == NONE)
            return "NONE";
        return "size=" + array.length;
    }

    @Override
    public long getMemorySize() {
        // The shared empty instance reports zero.
        if (this == NONE)
            return 0;
        return clasz.getShallowMemorySize() +
                MemorySizeUtils.sizeOf(array);
    }
}
