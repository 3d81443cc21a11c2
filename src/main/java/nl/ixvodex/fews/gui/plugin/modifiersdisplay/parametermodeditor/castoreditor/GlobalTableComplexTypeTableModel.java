/*
 * Presents a GlobalTableComplexType as a Swing TableModel with a fixed grid of 26 columns, where
 * column index 0 maps to the A fields of the column ids, column types and rows, and index 25 maps
 * to the Z fields. The constructor checks the argument, then reads the headers and cell classes
 * once, up front. Reads fetch a row from the wrapped object and turn its stored string into the
 * wrapper class chosen for that column. Writes store the value's string form back into the row and
 * then notify the registered listeners that the row changed.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.castoreditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import nl.ixvodex.fews.castor.pi.ColumnIdsComplexType;
import nl.ixvodex.fews.castor.pi.ColumnTypesComplexType;
import nl.ixvodex.fews.castor.pi.GlobalTableComplexType;
import nl.ixvodex.fews.castor.pi.RowComplexType;
import nl.ixvodex.fews.castor.pi.types.ValueTypeEnumStringType;

public class GlobalTableComplexTypeTableModel implements TableModel {

    /**
     * Registered listeners, notified in registration order on every setValueAt; the list allows
     * duplicates and nulls because nothing checks before adding.
     */
    private List<TableModelListener> listeners;
    /**
     * Wrapped table that all row reads and writes go to directly; this model holds no copy of the
     * cell values, so changes made elsewhere to its rows show up on the next read.
     */
    private final GlobalTableComplexType castor;
    /**
     * Header for each column, starting as the plain letter and replaced by a column id where one
     * is set; its length of 26 is also what getColumnCount reports.
     */
    private String[] columnNames = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
            "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * Value class per column, index-aligned with columnNames; every slot is filled during
     * construction and read by both getColumnClass and getValueAt.
     */
    private Class[] columnClasses = new Class[26];

    /**
     * Accepts a plain Object but throws IllegalArgumentException unless it is a non-null
     * GlobalTableComplexType.
     */
    public GlobalTableComplexTypeTableModel(Object castorObject) {
        if (castorObject == null)
            throw new IllegalArgumentException("castorObject == null");
        if (!(castorObject instanceof GlobalTableComplexType))
            throw new IllegalArgumentException("castorObject must be of type GlobalTableComplexType" +
                    "! Instead found " + castorObject.getClass().getName());
        this.castor = (GlobalTableComplexType) castorObject;
        this.listeners = new ArrayList<TableModelListener>();
        // Headers and classes are read only here, so column ids or types changed on the wrapped
        // object after construction are not picked up by this model.
        initFields();
    }

    private void initFields() {
        setColumnNames();
        setColumnTypes();
    }

    private void setColumnTypes() {
        // Prefilling with String gives every column a class even when the table has no column
        // types at all or leaves some letters untyped.
        Arrays.fill(columnClasses, String.class);
        ColumnTypesComplexType columnTypes = castor.getColumnTypes();
        if (columnTypes != null) {
            // Each letter goes to a fixed slot, A to 0 through Z to 25; for example a DOUBLE type
            // on C makes column 2 report Double.class, while an unset D keeps String.class.
            if (columnTypes.getA() != null) this.columnClasses[0] = getClassForType(columnTypes.getA());
            if (columnTypes.getB() != null) this.columnClasses[1] = getClassForType(columnTypes.getB());
            if (columnTypes.getC() != null) this.columnClasses[2] = getClassForType(columnTypes.getC());
            if (columnTypes.getD() != null) this.columnClasses[3] = getClassForType(columnTypes.getD());
            if (columnTypes.getE() != null) this.columnClasses[4] = getClassForType(columnTypes.getE());
            if (columnTypes.getF() != null) this.columnClasses[5] = getClassForType(columnTypes.getF());
            if (columnTypes.getG() != null) this.columnClasses[6] = getClassForType(columnTypes.getG());
            if (columnTypes.getH() != null) this.columnClasses[7] = getClassForType(columnTypes.getH());
            if (columnTypes.getI() != null) this.columnClasses[8] = getClassForType(columnTypes.getI());
            if (columnTypes.getJ() != null) this.columnClasses[9] = getClassForType(columnTypes.getJ());
            if (columnTypes.getK() != null) this.columnClasses[10] = getClassForType(columnTypes.getK());
            if (columnTypes.getL() != null) this.columnClasses[11] = getClassForType(columnTypes.getL());
            if (columnTypes.getM() != null) this.columnClasses[12] = getClassForType(columnTypes.getM());
            if (columnTypes.getN() != null) this.columnClasses[13] = getClassForType(columnTypes.getN());
            if (columnTypes.getO() != null) this.columnClasses[14] = getClassForType(columnTypes.getO());
            if (columnTypes.getP() != null) this.columnClasses[15] = getClassForType(columnTypes.getP());
            if (columnTypes.getQ() != null) this.columnClasses[16] = getClassForType(columnTypes.getQ());
            if (columnTypes.getR() != null) this.columnClasses[17] = getClassForType(columnTypes.getR());
            if (columnTypes.getS() != null) this.columnClasses[18] = getClassForType(columnTypes.getS());
            if (columnTypes.getT() != null) this.columnClasses[19] = getClassForType(columnTypes.getT());
            if (columnTypes.getU() != null) this.columnClasses[20] = getClassForType(columnTypes.getU());
            if (columnTypes.getV() != null) this.columnClasses[21] = getClassForType(columnTypes.getV());
            if (columnTypes.getW() != null) this.columnClasses[22] = getClassForType(columnTypes.getW());
            if (columnTypes.getX() != null) this.columnClasses[23] = getClassForType(columnTypes.getX());
            if (columnTypes.getY() != null) this.columnClasses[24] = getClassForType(columnTypes.getY());
            if (columnTypes.getZ() != null) this.columnClasses[25] = getClassForType(columnTypes.getZ());
        }
    }

    /**
     * Maps the four numeric and boolean type constants to their wrapper classes and anything else
     * to String; callers pass only non-null types.
     */
    private Class getClassForType(ValueTypeEnumStringType type) {
        if (type.equals(ValueTypeEnumStringType.BOOLEAN))
            return Boolean.class;
        else if (type.equals(ValueTypeEnumStringType.INT))
            return Integer.class;
        else if (type.equals(ValueTypeEnumStringType.DOUBLE))
            return Double.class;
        else if (type.equals(ValueTypeEnumStringType.FLOAT))
            return Float.class;
        else
            return String.class;
    }

    /**
     * Replaces a default letter only where the matching id is non-null, e.g. an id set on B alone
     * changes the header of column 1 and leaves the other 25 as letters.
     */
    private void setColumnNames() {
        ColumnIdsComplexType columnIds = castor.getColumnIds();
        if (columnIds != null) {
            if (columnIds.getA() != null) this.columnNames[0] = columnIds.getA();
            if (columnIds.getB() != null) this.columnNames[1] = columnIds.getB();
            if (columnIds.getC() != null) this.columnNames[2] = columnIds.getC();
            if (columnIds.getD() != null) this.columnNames[3] = columnIds.getD();
            if (columnIds.getE() != null) this.columnNames[4] = columnIds.getE();
            if (columnIds.getF() != null) this.columnNames[5] = columnIds.getF();
            if (columnIds.getG() != null) this.columnNames[6] = columnIds.getG();
            if (columnIds.getH() != null) this.columnNames[7] = columnIds.getH();
            if (columnIds.getI() != null) this.columnNames[8] = columnIds.getI();
            if (columnIds.getJ() != null) this.columnNames[9] = columnIds.getJ();
            if (columnIds.getK() != null) this.columnNames[10] = columnIds.getK();
            if (columnIds.getL() != null) this.columnNames[11] = columnIds.getL();
            if (columnIds.getM() != null) this.columnNames[12] = columnIds.getM();
            if (columnIds.getN() != null) this.columnNames[13] = columnIds.getN();
            if (columnIds.getO() != null) this.columnNames[14] = columnIds.getO();
            if (columnIds.getP() != null) this.columnNames[15] = columnIds.getP();
            if (columnIds.getQ() != null) this.columnNames[16] = columnIds.getQ();
            if (columnIds.getR() != null) this.columnNames[17] = columnIds.getR();
            if (columnIds.getS() != null) this.columnNames[18] = columnIds.getS();
            if (columnIds.getT() != null) this.columnNames[19] = columnIds.getT();
            if (columnIds.getU() != null) this.columnNames[20] = columnIds.getU();
            if (columnIds.getV() != null) this.columnNames[21] = columnIds.getV();
            if (columnIds.getW() != null) this.columnNames[22] = columnIds.getW();
            if (columnIds.getX() != null) this.columnNames[23] = columnIds.getX();
            if (columnIds.getY() != null) this.columnNames[24] = columnIds.getY();
            if (columnIds.getZ() != null) this.columnNames[25] = columnIds.getZ();
        }
    }

    public int getRowCount() {
        // The row count comes from the wrapped table on each call, while the column count stays 26
        // however many letters the rows actually use.
        return castor.getRowCount();
    }

    public int getColumnCount() {
        return this.columnNames.length;
    }

    public String getColumnName(int columnIndex) {
        // An index outside 0 to 25 throws ArrayIndexOutOfBoundsException here and in
        // getColumnClass.
        return this.columnNames[columnIndex];
    }

    public Class<?> getColumnClass(int columnIndex) {
        return this.columnClasses[columnIndex];
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Every cell accepts edits, whatever its row, column or class.
        return true;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // Row lookup is delegated to the wrapped table, so the valid range and the behaviour for a
        // bad index are whatever getRow does.
        RowComplexType row = castor.getRow(rowIndex);
        String value = getColumnValue(row, columnIndex);
        Class columnClass = this.columnClasses[columnIndex];
        // A missing value short-circuits to null so the wrapper constructors below are never
        // handed a null string.
        if (value == null)
            return null;
        else
            return convertValueToClass(value, columnClass);
    }

    /**
     * Returns given string as an object of specified class if this is one
     * of the supported formattable wrapper classes of Double, Integer,
     * Float or Boolean. Else given string is returned.
     */
    private Object convertValueToClass(String valueString, Class desiredClass) {
        // The Integer, Double and Float string constructors throw NumberFormatException on text
        // they cannot parse, e.g. "1.5" in an INT column, while "1.5" in a DOUBLE column becomes
        // 1.5; Boolean yields true only for "true" in any letter case, so "yes" reads as false.
        if (desiredClass.equals(Integer.class))
            return new Integer(valueString);
        else if (desiredClass.equals(Double.class))
            return new Double(valueString);
        else if (desiredClass.equals(Float.class))
            return new Float(valueString);
        else if (desiredClass.equals(Boolean.class))
            return new Boolean(valueString);
        else
            return valueString;
    }

    /**
     * Index-to-letter dispatch used by getValueAt; indexes outside 0 to 25 match no case and yield
     * null.
     */
    private String getColumnValue(RowComplexType row, int columnIndex) {
        switch (columnIndex) {
            case 0:
                return row.getA();
            case 1:
                return row.getB();
            case 2:
                return row.getC();
            case 3:
                return row.getD();
            case 4:
                return row.getE();
            case 5:
                return row.getF();
            case 6:
                return row.getG();
            case 7:
                return row.getH();
            case 8:
                return row.getI();
            case 9:
                return row.getJ();
            case 10:
                return row.getK();
            case 11:
                return row.getL();
            case 12:
                return row.getM();
            case 13:
                return row.getN();
            case 14:
                return row.getO();
            case 15:
                return row.getP();
            case 16:
                return row.getQ();
            case 17:
                return row.getR();
            case 18:
                return row.getS();
            case 19:
                return row.getT();
            case 20:
                return row.getU();
            case 21:
                return row.getV();
            case 22:
                return row.getW();
            case 23:
                return row.getX();
            case 24:
                return row.getY();
            case 25:
                return row.getZ();
        }
        return null;
    }

    private void setColumnValue(RowComplexType row, int columnIndex, Object value) {
        String valueString;
        // Values are stored through toString, so a Boolean true is written as "true" and a Double
        // 2.5 as "2.5", which the converters above parse back to equal values on the next read.
        if (value == null)
            valueString = null;
        else
            valueString = value.toString();
        // Same letter order as getColumnValue; an index outside 0 to 25 matches no case, so
        // nothing is written.
        switch (columnIndex) {
            case 0:
                row.setA(valueString);
                break;
            case 1:
                row.setB(valueString);
                break;
            case 2:
                row.setC(valueString);
                break;
            case 3:
                row.setD(valueString);
                break;
            case 4:
                row.setE(valueString);
                break;
            case 5:
                row.setF(valueString);
                break;
            case 6:
                row.setG(valueString);
                break;
            case 7:
                row.setH(valueString);
                break;
            case 8:
                row.setI(valueString);
                break;
            case 9:
                row.setJ(valueString);
                break;
            case 10:
                row.setK(valueString);
                break;
            case 11:
                row.setL(valueString);
                break;
            case 12:
                row.setM(valueString);
                break;
            case 13:
                row.setN(valueString);
                break;
            case 14:
                row.setO(valueString);
                break;
            case 15:
                row.setP(valueString);
                break;
            case 16:
                row.setQ(valueString);
                break;
            case 17:
                row.setR(valueString);
                break;
            case 18:
                row.setS(valueString);
                break;
            case 19:
                row.setT(valueString);
                break;
            case 20:
                row.setU(valueString);
                break;
            case 21:
                row.setV(valueString);
                break;
            case 22:
                row.setW(valueString);
                break;
            case 23:
                row.setX(valueString);
                break;
            case 24:
                row.setY(valueString);
                break;
            case 25:
                row.setZ(valueString);
                break;
        }
    }

    /**
     * No conversion or check is done against the column class here; whatever object the editor
     * supplies is stored by its string form.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        RowComplexType row = castor.getRow(rowIndex);
        // The row is updated before the event goes out, so listeners that read the model in
        // response already see the new value.
        setColumnValue(row, columnIndex, aValue);
        fireChangeEvent(rowIndex);
    }

    private void fireChangeEvent(int row) {
        // The two-argument TableModelEvent constructor describes an update of all columns in this
        // one row, matching a single-cell write without naming the column.
        TableModelEvent event = new TableModelEvent(this, row);
        for (TableModelListener listener : listeners)
            listener.tableChanged(event);
    }

    public void addTableModelListener(TableModelListener l) {
        // Each registration is kept, so a listener added twice receives every event twice.
        this.listeners.add(l);
    }

    public void removeTableModelListener(TableModelListener l) {
        // Removes only the first equal entry; a listener that was never added is ignored.
        this.listeners.remove(l);
    }
}
