/*
 * Holds the leaf parameters of one explorer node as a fixed, sortable array of ExplorerParameter.
 * The array is built from a Parameters list and, in read-only mode, extended with the region's
 * temporary parameters, which are the RegionParameters entries from getConfiguredSize() up to
 * size(). Selection and visibility methods loop over every element. makeVisible sets visibility
 * from flags that are looked up by each Parameter's own index, and the find methods add matching
 * Parameter objects to a set the caller supplies. create hands back the shared NONE when there
 * would be nothing to store.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.RegionParameters;
import nl.ixvodex.fews.system.data.timeseries.AggregatedTimeSeriesInfos;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Index;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;

public final class ExplorerParameters implements MemorySizeProvider, None {

    public static final Clasz<ExplorerParameters> clasz = Clasz.get(ExplorerParameters.class);
    /**
     * Built with readonly false, so neither constructor path reads the null RegionParameters.
     */
    public static final ExplorerParameters NONE = new ExplorerParameters(Parameter.NONE, LabelGenerator.DEFAULT, false, null);

    /**
     * A read-only view of a region with more entries than configured, say 12 against 10, gets an
     * instance even for an empty list, to hold the 2 temporary parameters. With readonly false the
     * && stops before regionParameters is read, so it may then be null.
     */
    public static ExplorerParameters create(Parameters parameters, LabelGenerator lableGenerator, boolean readonly, RegionParameters regionParameters) {
        boolean limitedByConfiguredParameters = readonly && regionParameters.size() != regionParameters.getConfiguredSize();
        if(parameters.isEmpty() && !limitedByConfiguredParameters) return NONE;
        else return new ExplorerParameters(parameters, lableGenerator, readonly, regionParameters);
    }

    private final ExplorerParameter[] array;

    public ExplorerParameters(Parameters parameters, LabelGenerator labelGenerator, boolean readonly, RegionParameters regionParameters) {
        if (parameters.isEmpty()) {
            // For an empty list, slots are reserved only for temporaries, and only when readonly
            // and the list is not the region list itself; otherwise the array is empty.
            array = ExplorerParameter.clasz.newArray((readonly && parameters != regionParameters ) ? regionParameters.size() - regionParameters.getConfiguredSize() : 0);
            if(readonly) addTemporaryParameters(labelGenerator, regionParameters, 0);
        } else {
            int size = parameters.size();
            // The identity check keeps the region list, when it is the input itself, from getting
            // the temporary slots reserved a second time on top of its own entries.
            if (readonly && parameters != regionParameters) {
                size += regionParameters.size() - regionParameters.getConfiguredSize();
            }
            array = new ExplorerParameter[size];

            // Index is a counter object because a lambda cannot assign a local int. Each
            // ExplorerParameter gets its slot number, and index.get() afterwards is the first free
            // slot for the temporaries.
            final Index index = new Index();
            parameters.forEach(parameter -> {
                int i = index.next();
                array[i] = new ExplorerParameter(parameter, i, labelGenerator);
            });

            if(!readonly) return;

            if(parameters == regionParameters) return;
            addTemporaryParameters(labelGenerator, regionParameters, index.get());

        }
    }

    /**
     * Copies region entries from the configured size up to the full size into consecutive slots
     * starting at i. Each one receives its region position, not its slot: with configured 10, size
     * 12 and i = 5, slots 5 and 6 hold region entries 10 and 11, with indices 10 and 11.
     */
    private void addTemporaryParameters(LabelGenerator labelGenerator, RegionParameters regionParameters, int i) {
        int firstTemporaryIndex = regionParameters.getConfiguredSize();
        int regionParametersSize = regionParameters.size();
        while (firstTemporaryIndex < regionParametersSize)
            array[i++] = new ExplorerParameter(regionParameters.get(firstTemporaryIndex), firstTemporaryIndex++, labelGenerator);
    }

    public int size() { return array.length; }

    public ExplorerParameter get(int i) { return array[i]; }

    public void selectAll() {
        for (final ExplorerParameter parameter : array)
            parameter.setSelected(true);
    }

    public void selectVisibleEnabled() {
        for (final ExplorerParameter parameter : array)
            if (parameter.isVisible() && parameter.isEnabled())
                parameter.setSelected(true);
    }

    public void deselectAll() {
        for (final ExplorerParameter parameter : array)
            parameter.setSelected(false);
    }

    public void hideAll() {
        for (final ExplorerParameter parameter : array)
            parameter.setVisible(false);
    }

    public void deselectInvisible() {
        for (final ExplorerParameter parameter : array)
            if (!parameter.isVisible()) parameter.setSelected(false);
    }

    /**
     * flags is a bit set indexed by Parameter.getIndex(), not by array slot. Parameters are only
     * ever made visible here, never hidden, so hideAll is needed beforehand to start from nothing.
     */
    public boolean makeVisible(long[] flags) {
        boolean visibilityChanged = false;
        for (final ExplorerParameter parameter : array) {
            if (BinaryUtils.isBitSet(flags, parameter.getParameter().getIndex())) {
                parameter.setVisible(true);
                visibilityChanged=true;
            }
        }
        return visibilityChanged;
    }

    /**
     * Each parameter's aggregated flags are ANDed with the mask, and any shared bit makes it
     * visible: stored 0b0101 with mask 0b0100 gives 0b0100, which is non-zero.
     */
    public boolean makeVisible(AggregatedTimeSeriesInfos aggregatedFlags, int flags) {
        if (this == NONE) return false;
        boolean visibilityChanged = false;
        for (final ExplorerParameter parameter : array) {
            if ((aggregatedFlags.getFlags(parameter.getParameter().getIndex()) & flags) != 0) {
                parameter.setVisible(true);
                visibilityChanged=true;
            }
        }
        return visibilityChanged;
    }

    public void findVisibleSelectedParameters(Set<Parameter> parameters) {
        for (final ExplorerParameter parameter : array)
            if (parameter.isVisible() && parameter.isSelected())
                parameters.add(parameter.getParameter());
    }

    public void findVisibleParameters(Set<Parameter> parameters) {
        for (final ExplorerParameter parameter : array)
            if (parameter.isVisible()) parameters.add(parameter.getParameter());
    }

    /**
     * Only visible parameters found in the given list are selected; nothing is deselected.
     */
    public void select(final Parameters parameters) {
        for (final ExplorerParameter parameter : array)
            if (parameter.isVisible() && parameters.contains(parameter.getParameter()))
                parameter.setSelected(true);
    }

    public void selectVisible() {
        for (final ExplorerParameter parameter : array)
            if (parameter.isVisible())parameter.setSelected(true);
    }

    public void forEach(final Consumer<ExplorerParameter> consumer) {
        for (final ExplorerParameter parameter : array) consumer.accept(parameter);
    }

    public void forEachWhere(final Predicate<ExplorerParameter> predicate, final Consumer<ExplorerParameter> consumer) {
        for (final ExplorerParameter parameter : array)
            if (predicate.test(parameter)) consumer.accept(parameter);
    }

    /**
     * Both this and isAnySelected count only visible parameters, and NONE always answers false.
     */
    public boolean isAnyEnabled() {
        if (this == NONE) return false;
        for (final ExplorerParameter parameter : array) {
            if (parameter.isEnabled() && parameter.isVisible()) return true;
        }
        return false;
    }

    public boolean isAnySelected() {
        if (this == NONE) return false;
        for (final ExplorerParameter parameter : array) {
            if (parameter.isSelected() && parameter.isVisible()) return true;
        }
        return false;
    }

    /**
     * Sorts in place, which changes the order seen by get and by the rebuilt Swing tree.
     */
    public void sort(Comparator<ExplorerParameter> comparator) {
        Arrays.sort(array, comparator);
    }

    public String toString() {
        return (this == NONE) ? "NONE" : "size=" + array.length;
    }

    public long getMemorySize() {
        return this == NONE ? 0L :
            clasz.getShallowMemorySize() +
            MemorySizeUtils.sizeOf(array);
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }

}
