/*
 * Backs a two-column Swing table of a rating curve, with stage in column 0 and discharge in column
 * 1, held in five parallel per-row arrays: stages, discharges, flags, stageValid and
 * dischargeValid. Every method that adds or removes rows replaces all five together, so their
 * lengths stay equal. setRows loads the data, setValueAt handles cell edits, and the insert,
 * append and remove methods change whole rows and set tableChanged. Only setValueAt fires a table
 * event. The ensure-ascending getters return strictly increasing copies and, as a side effect,
 * rewrite the validity arrays that isValidAt reports to the cell renderer.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.ratingcurve;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.gui.plugin.timeseries.table.TableCellFlagProvider;
import nl.ixvodex.util.BooleanArrayUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.timeseries.Flag;

public class RatingCurveModifierTableModel extends AbstractTableModel implements TableCellFlagProvider {
    /**
     * When false, setValueAt ignores all input and isCellEditable reports every cell as read-only.
     */
    private final boolean tableEditable;
    /**
     * One format per column, used both to display and to parse values; the constructor enforces
     * exactly two.
     */
    private final NumberFormat[] numberFormats;
    private final String[] columnNames;
    private float[] stages = Clasz.floats.emptyArray();
    private float[] discharges = Clasz.floats.emptyArray();
    /**
     * One flag byte per row, shared by both columns; getFlagAt ignores the column argument.
     */
    private byte[] flags = Clasz.bytes.emptyArray();
    /**
     * Holds per-row results of the last ensureAscendingValues pass; setRows resets it to true, and
     * every inserted or appended row starts as true.
     */
    private boolean[] stageValid = Clasz.booleans.emptyArray();
    private boolean[] dischargeValid = Clasz.booleans.emptyArray();
    /**
     * Set by edits and row changes and never cleared in this class; setRows leaves it unchanged.
     */
    private boolean tableChanged = false;

    RatingCurveModifierTableModel(final boolean tableEditable, final NumberFormat[] numberFormats,
                                  final String[] columnNames) {
        super();

        if (numberFormats == null) {
            throw new IllegalArgumentException("numberFormats == null");
        }
        if (columnNames == null) {
            throw new IllegalArgumentException("columnNames == null");
        }
        if (columnNames.length != 2) {
            throw new IllegalArgumentException("columnNames.length != 2");
        }
        if (numberFormats.length != columnNames.length) {
            throw new IllegalArgumentException("numberFormats.length != columnNames.length");
        }

        this.tableEditable = tableEditable;
        this.numberFormats = Clasz.get(NumberFormat.class).copyOfArray(numberFormats);
        this.columnNames = Clasz.strings.copyOfArray(columnNames);
    }

    public int getRowCount() {
        return stages.length;
    }

    public int getColumnCount() {
        return 2;
    }

    /**
     * Values are returned as formatted strings, so the table shows exactly what the column's
     * NumberFormat produces; a column other than 0 or 1 yields null.
     */
    public Object getValueAt(final int row, final int col) {
        switch (col) {
            case 0:
                return numberFormats[0].format(stages[row]);
            case 1:
                return numberFormats[1].format(discharges[row]);
            default:
                return null;
        }
    }

    public String getColumnName(final int col) {
        return columnNames[col];
    }

    /**
     * Parses the text with the column's format; unparseable text (NaN) or an unchanged value
     * returns without touching flags; otherwise it stores the value, marks the row
     * CORRECTED_RELIABLE, sets tableChanged and notifies listeners. A null value throws
     * NullPointerException from toString.
     */
    public void setValueAt(final Object aValue, final int row, final int col) {
        if (!tableEditable) {
            return;
        }
        if (col == 0) {
            // NumberFormat.parse reads a leading number and ignores trailing text, so "12.5abc"
            // with a dot-decimal format stores 12.5.
            final float stage = parseFloat(numberFormats[0], aValue.toString());
            if (Float.isNaN(stage) || stage == stages[row]) {
                return;
            }
            if (!Float.isNaN(stage)) {
                stages[row] = stage;
            }
        } else if (col == 1) {
            final float discharge = parseFloat(numberFormats[1], aValue.toString());
            if (Float.isNaN(discharge) || discharge == discharges[row]) {
                return;
            }
            if (!Float.isNaN(discharge)) {
                discharges[row] = discharge;
            }
        }
        // The flag is per row, so an edit in either column marks the whole row as corrected.
        flags[row] = Flag.CORRECTED_RELIABLE.toByte();
        tableChanged = true;
        super.fireTableCellUpdated(row, col);
    }

    public boolean isCellEditable(final int row, final int col) {
        return tableEditable;
    }

    public byte getFlagAt(final int row, final int col) {
        return flags[row];
    }

    /**
     * Any column other than 0 reads discharge validity.
     */
    public boolean isValidAt(final int row, final int col) {
        return (col == 0) ? stageValid[row] : dischargeValid[row];
    }

    public boolean isTableChanged() {
        return tableChanged;
    }

    public float[] getStages() {
        return Clasz.floats.copyOfArray(stages);
    }

    public float[] getDischarges() {
        return Clasz.floats.copyOfArray(discharges);
    }

    public byte[] getFlags() {
        return Clasz.bytes.copyOfArray(flags);
    }

    /**
     * A null flags array gives every row flag 0; all validity entries start true and tableChanged
     * is not touched, so loading data does not count as a user change.
     */
    public void setRows(final float[] stages, final float[] discharges, final byte[] flags) {
        if (stages == null) {
            throw new IllegalArgumentException("stages == null");
        }
        if (discharges == null) {
            throw new IllegalArgumentException("discharges == null");
        }
        if (stages.length != discharges.length) {
            throw new IllegalArgumentException("stages.length != discharges.length");
        }
        if (flags != null && stages.length != flags.length) {
            throw new IllegalArgumentException("stages.length != flags.length");
        }
        this.stages = Clasz.floats.copyOfArray(stages);
        this.discharges = Clasz.floats.copyOfArray(discharges);
        if (flags == null) {
            this.flags = new byte[stages.length];
            Arrays.fill(this.flags, (byte) 0);
        } else {
            this.flags = Clasz.bytes.copyOfArray(flags);
        }
        this.stageValid = new boolean[stages.length];
        Arrays.fill(stageValid, true);
        this.dischargeValid = new boolean[stages.length];
        Arrays.fill(dischargeValid, true);
    }

    /**
     * Negative counts throw and zero changes nothing; new rows get flag CORRECTED_RELIABLE and
     * validity true, with their values supplied by appendValues.
     */
    void appendRows(final int numRows) {
        if (numRows < 0) {
            throw new IllegalArgumentException("numRows < 0");
        }
        if (numRows == 0) {
            return;
        }
        stages = appendValues(stages, numRows);
        discharges = appendValues(discharges, numRows);
        flags = appendValues(flags, numRows);
        stageValid = appendValues(stageValid, numRows);
        dischargeValid = appendValues(dischargeValid, numRows);
        tableChanged = true;
    }

    /**
     * Accepts only 0 to rowCount-1, so on an empty table this always throws. NaN is passed in,
     * which insertValue turns into the neighbours' midpoint, or last plus one at the end: stages
     * {1,3} with afterRow 0 get 2, with afterRow 1 get 4.
     */
    public void insertRow(final int afterRow) {
        if (afterRow < 0) {
            throw new IllegalArgumentException("afterRow < 0");
        }
        if (afterRow > stages.length - 1) {
            throw new IllegalArgumentException("afterRow > stages.length-1");
        }
        stages = insertValue(stages, afterRow, Float.NaN);
        discharges = insertValue(discharges, afterRow, Float.NaN);
        flags = insertValue(flags, afterRow);
        stageValid = insertValue(stageValid, afterRow);
        dischargeValid = insertValue(dischargeValid, afterRow);
        tableChanged = true;
    }

    /**
     * A null array throws and an empty one returns early, leaving tableChanged as it was.
     */
    void removeRow(final int[] rows) {
        if (rows == null) {
            throw new IllegalArgumentException("rowIndices == null");
        }
        if (rows.length == 0) {
            return;
        }
        stages = FloatArrayUtils.remove(stages, rows);
        discharges = FloatArrayUtils.remove(discharges, rows);
        flags = ByteArrayUtils.remove(flags, rows);
        stageValid = BooleanArrayUtils.remove(stageValid, rows);
        dischargeValid = BooleanArrayUtils.remove(dischargeValid, rows);
        tableChanged = true;
    }

    /**
     * getInsertAfterIndex picks the slot, and insertValue clamps both stage and discharge between
     * their neighbours so each column stays ordered. A stage not above the first row gives -1 and
     * nothing is inserted.
     */
    void insertRow(final float stage, final float discharge) {
        final int afterRow = getInsertAfterIndex(stage, discharge);
        if (afterRow == -1) {
            return;
        }
        stages = insertValue(stages, afterRow, stage);
        discharges = insertValue(discharges, afterRow, discharge);
        flags = insertValue(flags, afterRow);
        stageValid = insertValue(stageValid, afterRow);
        dischargeValid = insertValue(dischargeValid, afterRow);
        tableChanged = true;
    }

    void removeRow(final float stage) {
        // The row binarySearchClosest returns is removed without checking that its stage equals
        // the argument.
        final int row = FloatArrayUtils.binarySearchClosest(stages, stage);
        final int[] rows = {row};
        stages = FloatArrayUtils.remove(stages, rows);
        discharges = FloatArrayUtils.remove(discharges, rows);
        flags = ByteArrayUtils.remove(flags, rows);
        stageValid = BooleanArrayUtils.remove(stageValid, rows);
        dischargeValid = BooleanArrayUtils.remove(dischargeValid, rows);
        tableChanged = true;
    }

    /**
     * Out-of-range indices are skipped silently, yet tableChanged is set whenever rows is
     * non-empty. A null flag throws NullPointerException at toByte.
     */
    public void setFlag(final int[] rows, final Flag flag) {
        if (rows == null) {
            throw new IllegalArgumentException("rowIndices == null");
        }
        if (rows.length == 0) {
            return;
        }
        final byte value = flag.toByte();
        for (final int row : rows) {
            if (isIndexValid(row, flags.length)) {
                flags[row] = value;
            }
        }
        tableChanged = true;
    }

    /**
     * Also rewrites stageValid, which changes what isValidAt returns and so how the stage column
     * is coloured.
     */
    float[] getStagesEnsureAscendingValues() {
        return ensureAscendingValues(stages, stageValid);
    }

    float[] getDischargesEnsureAscendingValues() {
        return ensureAscendingValues(discharges, dischargeValid);
    }

    /**
     * A value equal to the previous input value is raised one ulp above the previous output;
     * otherwise it is kept, and valid[i] records whether the output rose. {1, 1, 1, 0.5} gives {1,
     * nextUp(1), nextUp(nextUp(1)), 0.5} with the last row invalid. NaN never equals itself or
     * compares greater, so NaN rows stay NaN and are marked invalid.
     */
    private static float[] ensureAscendingValues(float[] values, boolean[] valid) {
        // With fewer than two values the input array itself is returned and valid is left as is.
        if (values.length < 2) {
            return values;
        }
        final float[] result = Clasz.floats.copyOfArray(values);
        float lastValue = Float.NEGATIVE_INFINITY;
        float oldValue = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < result.length; i++) {
            float value = result[i];
            lastValue = (value == oldValue) ? Math.nextUp(lastValue) : value;
            result[i] = lastValue;
            oldValue = value;
            // Row 0 has no predecessor, so its validity is never changed here.
            if (i != 0) {
                valid[i] = (result[i] > result[i - 1]);
            }
        }
        return result;
    }

    /**
     * NaN on a ParseException is what setValueAt treats as an edit to ignore.
     */
    private static float parseFloat(final NumberFormat numberFormat, final String text) {
        float value;
        try {
            value = numberFormat.parse(text).floatValue();
        } catch (ParseException ignore) {
            value = Float.NaN;
        }
        return value;
    }

    /**
     * Builds an array one longer, with the new value at afterIndex+1. NaN picks a default: the
     * midpoint of the two neighbours, or last plus one past the end. Any other value is clamped by
     * computeClosest between the neighbours, or above the last.
     */
    private static float[] insertValue(final float[] array, final int afterIndex, final float value) {
        final float[] oldValues = Clasz.floats.copyOfArray(array);
        final float[] newValues;

        if (afterIndex < oldValues.length - 1) {
            float newValue = Float.isNaN(value) ?
                    (oldValues[afterIndex] + oldValues[afterIndex + 1]) / 2 :
                    computeClosest(oldValues[afterIndex], oldValues[afterIndex + 1], value);

            newValues = Clasz.floats.copyOfArrayRange(oldValues, 0, afterIndex + 1, oldValues.length + 1);
            newValues[afterIndex + 1] = newValue;
            final int oldLength = oldValues.length;
            // Shifts the tail one slot right; it reads from oldValues, a separate array, so the
            // upward loop overwrites nothing it still needs.
            for (int i = afterIndex + 1; i < oldLength; i++) {
                newValues[i + 1] = oldValues[i];
            }
        } else {
            float newValue = Float.isNaN(value) ?
                    oldValues[oldValues.length - 1] + 1 :
                    computeClosest(oldValues[oldValues.length - 1], value);   //  extrapolate to higher values

            newValues = Clasz.floats.copyOfArrayRange(oldValues, 0, afterIndex + 1, oldValues.length + 1);
            newValues[afterIndex + 1] = newValue;
        }
        return newValues;
    }

    /**
     * Inserted rows are flagged CORRECTED_RELIABLE, the same flag setValueAt sets on an edit.
     */
    private static byte[] insertValue(final byte[] array, final int afterIndex) {
        final byte[] oldValues = Clasz.bytes.copyOfArray(array);
        final byte[] newValues;

        if (afterIndex < oldValues.length - 1) {
            newValues = Clasz.bytes.copyOfArrayRange(oldValues, 0, afterIndex + 1, oldValues.length + 1);
            newValues[afterIndex + 1] = Flag.CORRECTED_RELIABLE.toByte();
            final int oldLength = oldValues.length;
            for (int i = afterIndex + 1; i < oldLength; i++) {
                newValues[i + 1] = oldValues[i];
            }
        } else {
            newValues = Clasz.bytes.copyOfArrayRange(oldValues, 0, afterIndex + 1, oldValues.length + 1);
            newValues[afterIndex + 1] = Flag.CORRECTED_RELIABLE.toByte();
        }
        return newValues;
    }

    private static boolean[] insertValue(final boolean[] array, final int afterIndex) {
        final boolean[] oldValues = Clasz.booleans.copyOfArray(array);
        final boolean[] newValues;

        if (afterIndex < oldValues.length - 1) {
            newValues = Clasz.booleans.copyOfArrayRange(oldValues, 0, afterIndex + 1, oldValues.length + 1);
            newValues[afterIndex + 1] = true;
            final int oldLength = oldValues.length;
            for (int i = afterIndex + 1; i < oldLength; i++) {
                newValues[i + 1] = oldValues[i];
            }
        } else {
            newValues = Clasz.booleans.copyOfArrayRange(oldValues, 0, afterIndex + 1, oldValues.length + 1);
            newValues[afterIndex + 1] = true;
        }
        return newValues;
    }

    private static float[] appendValues(final float[] values, final int count) {
        final float[] result = Clasz.floats.copyOfArray(values);
        final float[] newValues = Clasz.floats.copyOfArrayRange(result, 0, values.length, result.length + count);
        Arrays.fill(newValues, result.length, newValues.length - 1, 0);
        return newValues;
    }

    private static byte[] appendValues(final byte[] values, final int count) {
        final byte[] result = Clasz.bytes.copyOfArray(values);
        final byte[] newValues = Clasz.bytes.copyOfArrayRange(result, 0, values.length, result.length + count);
        Arrays.fill(newValues, result.length, newValues.length, Flag.CORRECTED_RELIABLE.toByte());
        return newValues;
    }

    private static boolean[] appendValues(final boolean[] values, final int count) {
        final boolean[] result = Clasz.booleans.copyOfArray(values);
        final boolean[] newValues = Clasz.booleans.copyOfArrayRange(result, 0, values.length, result.length + count);
        Arrays.fill(newValues, result.length, newValues.length, true);
        return newValues;
    }

    /**
     * True for indices 0 to length-1; for length 0 it is always false.
     */
    private static boolean isIndexValid(final int index, final int length) {
        return index >= 0 && index <= length - 1;
    }

    /**
     * Uses the index binarySearchClosest returns: a stage above that entry goes after it,
     * otherwise before it, and a slot before row 0 is refused with -1. If index 2 (stage 3) comes
     * back for stage 2.6 in {1,2,3}, 2.6 is not greater, so 1 is returned.
     */
    private int getInsertAfterIndex(final float stage, final float discharge) {
        // Find index within observed ranges
        final int index = FloatArrayUtils.binarySearchClosest(stages, stage);
        if (stage > stages[index]) {
            return index;
        }
        return index == 0 ? -1 : index - 1;
    }

    /**
     * Past the last row, newValue is kept if it is above lowerValue, otherwise one ulp above it: 5
     * after 3 stays 5, and 2 after 3 becomes nextUp(3).
     */
    private static float computeClosest(final float lowerValue, float newValue) {
        return (newValue > lowerValue) ? newValue : Math.nextUp(lowerValue);
    }

    /**
     * A value inside the open interval is kept; otherwise it moves one ulp inside the bound chosen
     * by binarySearchClosest on {lower, higher}. With bounds 2 and 4, 3 stays 3; a value outside
     * becomes nextUp(2) when index 0 comes back, and nextDown(4) otherwise.
     */
    private static float computeClosest(final float lowerValue, final float higherValue, final float newValue) {
        if (newValue > lowerValue && newValue < higherValue) {
            return newValue;
        } else {
            final float[] minMax = {lowerValue, higherValue};
            return (FloatArrayUtils.binarySearchClosest(minMax, newValue) == 0) ?
                    Math.nextUp(lowerValue) : Math.nextDown(higherValue);
        }
    }
}
