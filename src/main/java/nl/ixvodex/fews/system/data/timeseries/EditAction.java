/*
 * Records one edit made to time series data. It holds the edit time, the workflow or user id, the
 * edited period, a value range, per-value flag, flag-source, state and comment arrays, per-column
 * flag sources and property sets. Every field except valueRange is final, and valueRange is
 * replaced only when a unit conversion is applied. The static helpers each scan an array of edit
 * actions and aggregate across it: descriptors used, property keys, whether all edits are at a
 * single time, whether an edit time occurs, and which flag-source columns are present.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;

public class EditAction {
    public static final Clasz<EditAction> clasz = Clasz.get(EditAction.class);

    private final long editTime;
    private final String workflowOrUserId;
    private final Period period;
    private FloatRange valueRange;
    private final byte[] flags;
    private final byte[] flagSources;
    private final byte[][] columnFlagSources;
    private final byte[] states;
    private final String[] comments;
    private final Properties[] properties;

    public EditAction(long editTime, String workflowOrUserId, Period period,
                      FloatRange valueRange, byte[] flags, byte[] flagSources, byte[][] columnFlagSources,
                      byte[] states, String[] comments, Properties[] properties) {
        // Only properties and columnFlagSources are required, because getPropertyValues,
        // getPropertyKeys and getFlagSourceColumnStorageKeys iterate them without null checks.
        Arguments.require.notNull(properties).notNull(columnFlagSources);
        this.editTime = editTime;
        this.workflowOrUserId = workflowOrUserId;
        this.period = period;
        this.valueRange = valueRange;
        this.flags = flags;
        this.flagSources = flagSources;
        this.columnFlagSources = columnFlagSources;
        this.states = states;
        this.comments = comments;
        this.properties = properties;
    }

    public long getEditTime() {
        return editTime;
    }

    public String getWorkflowOrUserId() {
        return workflowOrUserId;
    }

    public Period getPeriod() {
        return period;
    }

    public FloatRange getValueRange() {
        return valueRange;
    }

    public byte[] getFlags() {
        return flags;
    }

    public byte[] getFlagSources() {
        return flagSources;
    }

    /**
     * An index at or past the array length yields null rather than throwing. The index must not be
     * negative, because a byte such as -1 passes the length test and then fails the array access.
     */
    public byte[] getColumnFlagSources(byte index) {
        return index < columnFlagSources.length ? columnFlagSources[index] : null;
    }

    public byte[] getStates() {
        return states;
    }

    public String[] getComments() {
        return comments;
    }

    /**
     * Builds a new range from both converted ends. Calling this twice on the same action converts
     * the range twice.
     */
    private void applyUnitConversion(UnitConversion unitConversion) {
        FloatRange range = this.valueRange;
        this.valueRange = new FloatRange(
                unitConversion.convert(range.getLowerValue()),
                unitConversion.convert(range.getUpperValue()));
    }

    @Override
    public boolean equals(Object o) {
        // Equality is identity, so two actions with identical content remain distinct in sets and
        // lists.
        return this == o;
    }

    @Override
    public String toString() {
        List<Object> list = new ArrayList<>();
        // Long.MIN_VALUE stands for "no edit time", so no date is printed in that case.
        if (editTime != Long.MIN_VALUE) list.add(new Date(editTime));
        if (workflowOrUserId != null)
            list.add(workflowOrUserId);
        list.add(period);
        list.add(valueRange);
        return TextUtils.join(list.toArray(), ' ', '\0');
    }

    /**
     * Keeps only ids that resolve to a known workflow descriptor; unresolved ids are skipped. The
     * HashSet removes duplicates but gives no particular order to the result.
     */
    public static WorkflowDescriptor[] getWorkflowDescriptors(EditAction[] editActions, WorkflowDescriptors workflowDescriptors) {
        Set<WorkflowDescriptor> usedWorkflowDescriptors = new HashSet<>();
        for (EditAction editAction : editActions) {
            String workflowOrUserId = editAction.workflowOrUserId;
            if (workflowOrUserId != null) {
                WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(workflowOrUserId);
                if (workflowDescriptor != null)
                    usedWorkflowDescriptors.add(workflowDescriptor);
            }
        }
        return WorkflowDescriptor.clasz.newArrayFrom(usedWorkflowDescriptors);
    }

    public static void applyUnitConversion(EditAction[] editActions, UnitConversion unitConversion) {
        for (EditAction e : editActions)
            e.applyUnitConversion(unitConversion);
    }

    /**
     * Collects the distinct values stored under the key across all of this action's property sets,
     * boxed by their type. For example, the same int 5 in two sets appears once.
     */
    public Object[] getPropertyValues(final String key) {
        Set<Object> values = null;
        for (Properties p : this.properties) {
            int index = p.indexOf(key);
            if (index != -1) {
                if (values == null) values = new HashSet<>();
                switch (p.getType(index)) {
                    case STRING:
                        values.add(p.getString(index));
                        break;
                    case INT:
                        values.add(p.getInt(index));
                        break;
                    case FLOAT:
                        values.add(p.getFloat(index));
                        break;
                    case DOUBLE:
                        values.add(p.getDouble(index));
                        break;
                    case BOOLEAN:
                        values.add(p.getBool(index));
                        break;
                    case DATE_TIME:
                        // Date-time properties are stored as longs and returned wrapped in Date.
                        values.add(new Date(p.getDateTime(index)));
                        break;
                    default:
                        // Any property type not handled above fails loudly rather than being
                        // skipped.
                        throw new RuntimeException("Unknown switch");
                }
            }
        }
        return Clasz.objects.newArrayFrom(values);
    }

    /**
     * Returns the union of keys over all property sets of all given actions; the set is created
     * only when the first key is seen.
     */
    public static String[] getPropertyKeys(EditAction[] editActions) {
        Set<String> keys = null;
        for (EditAction e : editActions) {
            for (int i = 0; i < e.properties.length; i++) {
                final Properties p = e.properties[i];
                final int size = p.size();
                for (int j = 0; j < size; j++) {
                    if (keys == null) keys = new HashSet<>();
                    keys.add(p.getKey(j));
                }
            }
        }
        return Clasz.strings.newArrayFrom(keys);
    }

    /**
     * True when no period has a positive duration, including for an empty array.
     */
    public static boolean isSingleTime(EditAction[] editActions) {
        for (EditAction editAction : editActions)
            if (editAction.period.getDuration() > 0) return false;
        return true;
    }

    /**
     * Uses exact millisecond equality and returns false for an empty array.
     */
    public static boolean containsEditTime(EditAction[] editActions, final long editTime) {
        for (EditAction editAction : editActions)
            if (editAction.editTime == editTime) return true;
        return false;
    }

    /**
     * The keys are the indexes of non-null per-column flag-source arrays. For example, {null, a,
     * b} adds 1 and 2.
     */
    public static IntSet getFlagSourceColumnStorageKeys(EditAction[] editActions) {
        IntSet columnStorageKeys = new IntSet();
        for (EditAction editAction : editActions) {
            byte[][] columnFlagSources = editAction.columnFlagSources;
            for (int i = 0; i < columnFlagSources.length; i++)
                if (columnFlagSources[i] != null) columnStorageKeys.add(i);
        }
        return columnStorageKeys;
    }
}
