/*
 * Holds a read-only list of forecasting shell descriptors together with the table modification
 * time that ForecastingShellsTable compares to decide whether the list is stale. The constructor
 * indexes the array once into three maps, keyed by global row id, by fss id and by log task run
 * id, so those lookups don't scan the array. NONE is the empty sentinel, and isNone tests identity
 * with it.
 */
package nl.ixvodex.fews.common.tables;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.UnmodifiableList;

public final class FssDescriptors implements UnmodifiableList<FssDescriptor>, None {
	public static final Clasz<FssDescriptors> clasz = Clasz.get(FssDescriptors.class);
	/**
	 * NONE has modification time Long.MIN_VALUE, empty maps and an empty array.
	 */
	public static final FssDescriptors NONE = new FssDescriptors();

	private final long tableModificationTime;
	private final Map<String, FssDescriptor> mapByLogTaskRunId;
	private final LongMap<FssDescriptor> mapByRowId;
	private final LongMap<FssDescriptor> mapById;
	private final FssDescriptor[] array;

	@NoneConstructor(ReferencesOtherNones.NO)
	private FssDescriptors() {
		tableModificationTime = Long.MIN_VALUE;
		mapByRowId = new LongMap<>(0);
		mapById = new LongMap<>(0);
		mapByLogTaskRunId = Collections.emptyMap();
        array = Clasz.get(FssDescriptor.class).emptyArray();
	}

	/**
	 * Package-private, so lists are built by ForecastingShellsTable. When two descriptors share a
	 * log task run id, the later one in the array is the one the HashMap returns.
	 */
	FssDescriptors(long tableModificationTime, FssDescriptor[] array) {
		this.tableModificationTime = tableModificationTime;
        mapByRowId = new LongMap<>(array.length);
        mapById = new LongMap<>(array.length);
        mapByLogTaskRunId = new HashMap<>();
        this.array = ObjectUtils.unsafe(array);
		ObjectArrayUtils.forEach(array, v -> mapByRowId.put(v.getRowId(), v));
		ObjectArrayUtils.forEach(array, v -> mapById.put(v.getId(), v));
		ObjectArrayUtils.forEach(array, v -> mapByLogTaskRunId.put(v.getLogTaskRunId(), v));
	}

	public long getTableModificationTime() {
		return tableModificationTime;
	}
    /**
     * Looks up by global row id, not by position; get(int) is the positional form.
     */
    public FssDescriptor get(final long globalRowId) {
        return mapByRowId.get(globalRowId);
    }
	public FssDescriptor getById(final long id) {
		return mapById.get(id);
	}
	public FssDescriptor getByLogTaskRunId(final String logTaskRunId) {
		return mapByLogTaskRunId.get(logTaskRunId);
	}
	public int size() {
		return array.length;
	}
	public FssDescriptor get(int index) {
		return array[index];
	}
	/**
	 * Scans the array, unlike the keyed lookups above.
	 */
	public boolean contains(FssDescriptor fss) {
		return ObjectArrayUtils.contains(array, fss);
	}
	public boolean isEmpty() {
		return array.length == 0;
	}
	public String toString() {
		return size()+" fss descriptors";
	}
	/**
	 * Reorders the backing array in place, which changes what get(int) returns. The maps are keyed
	 * by value and remain valid.
	 */
	public void sort(Comparator<FssDescriptor> comparator) {
		Arrays.sort(array, comparator);
	}
	public boolean isNone() {
		return this == NONE;
	}
}
