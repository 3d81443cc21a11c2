/*
 * A Swing table model that shows a GlobalTableComplexType as a grid and edits it in place. Model
 * rows begin with the table's column metadata rows; the table's data rows follow them. Model
 * columns map to a label column at index 0 plus columns A to Z at 1 to 26. When original values
 * are shown, each of these columns appears twice: an even column reads from the separate originals
 * table and cannot be edited, and the odd column after it shows the live value. The static helpers
 * read the same structure into plain arrays and build rows from such arrays, so other code can
 * work with the table without this model.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.castoreditor;

import java.util.Arrays;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.fews.castor.pi.ColumnIdsComplexType;
import nl.ixvodex.fews.castor.pi.ColumnMetaDataComplexType;
import nl.ixvodex.fews.castor.pi.ColumnTypesComplexType;
import nl.ixvodex.fews.castor.pi.GlobalTableComplexType;
import nl.ixvodex.fews.castor.pi.RowComplexType;
import nl.ixvodex.fews.castor.pi.types.ValueTypeEnumStringType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;

/**
 * The constructor fills the column names and classes once, from the wrapped table's column ids,
 * units and types. Later changes to those parts of the wrapped table do not reach the header or
 * the value conversion.
 */
public class GlobalTableComplexTypeTableModel extends AbstractTableModel {

    /**
     * The edited table: getValueAt reads from it, setValueAt writes into it, and it alone sets the
     * metadata row count that every row index is shifted by.
     */
    private final GlobalTableComplexType castor;
    /**
     * Only even model columns of data rows read this table while original values are shown. It is
     * indexed by the same data row number as castor, so it needs a row for every data row castor
     * has.
     */
    private GlobalTableComplexType originalValues;
    /**
     * True by default. It doubles getColumnCount and changes how model columns map to data columns
     * in getIndex, isOriginalColumn and isCellEditable.
     */
    private boolean showOriginalValues = true;
    /**
     * Index 0 is the label column with an empty header; 1 to 26 default to the letters A to Z. The
     * constructor overwrites entries 1 to 26 in this instance's array when the table has column
     * ids or units.
     */
    private final String[] columnNames = new String[]{
            "", "A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * One class per data column, parallel to columnNames, used to convert the strings of data
     * rows. Metadata rows do not use it; each of them carries its own type.
     */
    private final Class[] columnClasses = new Class[27]; // set on startup

    /**
     * Cleared by setEditable(false), which makes isCellEditable false for every cell while still
     * allowing the label and original-value checks to run first.
     */
    private boolean editable = true;

    /**
     * Accepts an Object so that callers can pass any castor value. Null or any other type fails at
     * once with an IllegalArgumentException instead of a later ClassCastException. The originals
     * argument is stored without a check.
     */
    public GlobalTableComplexTypeTableModel(Object castorObject, GlobalTableComplexType originalValues) {
        if (castorObject == null) {
            throw new IllegalArgumentException("castorObject == null");
        }

        if (!(castorObject instanceof GlobalTableComplexType)) {
            throw new IllegalArgumentException("castorObject must be of type GlobalTableComplexType! Instead found " + castorObject.getClass().getName());
        }

        this.castor = (GlobalTableComplexType) castorObject;

        // Names and classes are derived from castor before the model is used; both arrays must be
        // filled before any getColumnName or getValueAt call.
        setColumnNames(castor, columnNames);
        setColumnTypes(castor, columnClasses);
        this.originalValues = originalValues;
    }

    /**
     * Changes the column count and the column mapping at once. This method fires no table event
     * itself.
     */
    public void setShowOriginalValues(boolean b) {
        this.showOriginalValues = b;
    }

    /**
     * Affects only later isCellEditable calls; values already stored are not touched.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Fills classes entries 0 to 26 for the given table. Each column whose type is declared gets
     * the mapped class; each column without a declared type stays String.
     */
    private static void setColumnTypes(GlobalTableComplexType type, Class[] classes) {
        // The fill comes first, so a table with no column types, or with only some of them set,
        // still leaves a class in every slot and never a null.
        Arrays.fill(classes, String.class);

        final ColumnTypesComplexType columnTypes = type.getColumnTypes();
        if (columnTypes == null) {
            return;
        }

        classes[0] = String.class;
        if (columnTypes.getA() != null) {
            classes[1] = getClassForType(columnTypes.getA());
        }
        if (columnTypes.getB() != null) {
            classes[2] = getClassForType(columnTypes.getB());
        }
        if (columnTypes.getC() != null) {
            classes[3] = getClassForType(columnTypes.getC());
        }
        if (columnTypes.getD() != null) {
            classes[4] = getClassForType(columnTypes.getD());
        }
        if (columnTypes.getE() != null) {
            classes[5] = getClassForType(columnTypes.getE());
        }
        if (columnTypes.getF() != null) {
            classes[6] = getClassForType(columnTypes.getF());
        }
        if (columnTypes.getG() != null) {
            classes[7] = getClassForType(columnTypes.getG());
        }
        if (columnTypes.getH() != null) {
            classes[8] = getClassForType(columnTypes.getH());
        }
        if (columnTypes.getI() != null) {
            classes[9] = getClassForType(columnTypes.getI());
        }
        if (columnTypes.getJ() != null) {
            classes[10] = getClassForType(columnTypes.getJ());
        }
        if (columnTypes.getK() != null) {
            classes[11] = getClassForType(columnTypes.getK());
        }
        if (columnTypes.getL() != null) {
            classes[12] = getClassForType(columnTypes.getL());
        }
        if (columnTypes.getM() != null) {
            classes[13] = getClassForType(columnTypes.getM());
        }
        if (columnTypes.getN() != null) {
            classes[14] = getClassForType(columnTypes.getN());
        }
        if (columnTypes.getO() != null) {
            classes[15] = getClassForType(columnTypes.getO());
        }
        if (columnTypes.getP() != null) {
            classes[16] = getClassForType(columnTypes.getP());
        }
        if (columnTypes.getQ() != null) {
            classes[17] = getClassForType(columnTypes.getQ());
        }
        if (columnTypes.getR() != null) {
            classes[18] = getClassForType(columnTypes.getR());
        }
        if (columnTypes.getS() != null) {
            classes[19] = getClassForType(columnTypes.getS());
        }
        if (columnTypes.getT() != null) {
            classes[20] = getClassForType(columnTypes.getT());
        }
        if (columnTypes.getU() != null) {
            classes[21] = getClassForType(columnTypes.getU());
        }
        if (columnTypes.getV() != null) {
            classes[22] = getClassForType(columnTypes.getV());
        }
        if (columnTypes.getW() != null) {
            classes[23] = getClassForType(columnTypes.getW());
        }
        if (columnTypes.getX() != null) {
            classes[24] = getClassForType(columnTypes.getX());
        }
        if (columnTypes.getY() != null) {
            classes[25] = getClassForType(columnTypes.getY());
        }
        if (columnTypes.getZ() != null) {
            classes[26] = getClassForType(columnTypes.getZ());
        }
    }

    /**
     * Maps a value type to the class used for conversion: BOOLEAN to Boolean, INT to Integer,
     * DOUBLE to Double, FLOAT to Float, and every other value to String. The argument must not be
     * null, because equals is called on it.
     */
    private static Class getClassForType(final ValueTypeEnumStringType type) {
        if (type.equals(ValueTypeEnumStringType.BOOLEAN)) {
            return Boolean.class;
        } else if (type.equals(ValueTypeEnumStringType.INT)) {
            return Integer.class;
        } else if (type.equals(ValueTypeEnumStringType.DOUBLE)) {
            return Double.class;
        } else if (type.equals(ValueTypeEnumStringType.FLOAT)) {
            return Float.class;
        } else {
            return String.class;
        }
    }

    /**
     * Writes entries 1 to 26 of names from the column ids and units; entry 0, the label column, is
     * never changed here.
     */
    private static void setColumnNames(final GlobalTableComplexType type, String[] names) {
        final ColumnIdsComplexType columnIds = type.getColumnIds();
        final ColumnIdsComplexType columnUnits = type.getColumnUnits();

        // With neither ids nor units, the names passed in stay as they are, so the letter defaults
        // remain.
        if (columnIds == null && columnUnits == null) {
            return;
        }

        // Each column passes its letter as the fallback name. When only one of ids or units
        // exists, the other side is passed as null for every column.
        names[1] = getColumnName("A", columnIds != null ? columnIds.getA() : null, columnUnits != null ? columnUnits.getA() : null);
        names[2] = getColumnName("B", columnIds != null ? columnIds.getB() : null, columnUnits != null ? columnUnits.getB() : null);
        names[3] = getColumnName("C", columnIds != null ? columnIds.getC() : null, columnUnits != null ? columnUnits.getC() : null);
        names[4] = getColumnName("D", columnIds != null ? columnIds.getD() : null, columnUnits != null ? columnUnits.getD() : null);
        names[5] = getColumnName("E", columnIds != null ? columnIds.getE() : null, columnUnits != null ? columnUnits.getE() : null);
        names[6] = getColumnName("F", columnIds != null ? columnIds.getF() : null, columnUnits != null ? columnUnits.getF() : null);
        names[7] = getColumnName("G", columnIds != null ? columnIds.getG() : null, columnUnits != null ? columnUnits.getG() : null);
        names[8] = getColumnName("H", columnIds != null ? columnIds.getH() : null, columnUnits != null ? columnUnits.getH() : null);
        names[9] = getColumnName("I", columnIds != null ? columnIds.getI() : null, columnUnits != null ? columnUnits.getI() : null);
        names[10] = getColumnName("J", columnIds != null ? columnIds.getJ() : null, columnUnits != null ? columnUnits.getJ() : null);
        names[11] = getColumnName("K", columnIds != null ? columnIds.getK() : null, columnUnits != null ? columnUnits.getK() : null);
        names[12] = getColumnName("L", columnIds != null ? columnIds.getL() : null, columnUnits != null ? columnUnits.getL() : null);
        names[13] = getColumnName("M", columnIds != null ? columnIds.getM() : null, columnUnits != null ? columnUnits.getM() : null);
        names[14] = getColumnName("N", columnIds != null ? columnIds.getN() : null, columnUnits != null ? columnUnits.getN() : null);
        names[15] = getColumnName("O", columnIds != null ? columnIds.getO() : null, columnUnits != null ? columnUnits.getO() : null);
        names[16] = getColumnName("P", columnIds != null ? columnIds.getP() : null, columnUnits != null ? columnUnits.getP() : null);
        names[17] = getColumnName("Q", columnIds != null ? columnIds.getQ() : null, columnUnits != null ? columnUnits.getQ() : null);
        names[18] = getColumnName("R", columnIds != null ? columnIds.getR() : null, columnUnits != null ? columnUnits.getR() : null);
        names[19] = getColumnName("S", columnIds != null ? columnIds.getS() : null, columnUnits != null ? columnUnits.getS() : null);
        names[20] = getColumnName("T", columnIds != null ? columnIds.getT() : null, columnUnits != null ? columnUnits.getT() : null);
        names[21] = getColumnName("U", columnIds != null ? columnIds.getU() : null, columnUnits != null ? columnUnits.getU() : null);
        names[22] = getColumnName("V", columnIds != null ? columnIds.getV() : null, columnUnits != null ? columnUnits.getV() : null);
        names[23] = getColumnName("W", columnIds != null ? columnIds.getW() : null, columnUnits != null ? columnUnits.getW() : null);
        names[24] = getColumnName("X", columnIds != null ? columnIds.getX() : null, columnUnits != null ? columnUnits.getX() : null);
        names[25] = getColumnName("Y", columnIds != null ? columnIds.getY() : null, columnUnits != null ? columnUnits.getY() : null);
        names[26] = getColumnName("Z", columnIds != null ? columnIds.getZ() : null, columnUnits != null ? columnUnits.getZ() : null);
    }

    /**
     * Picks the header text for one column. Id only gives the id; unit only gives the unit; both
     * give the id, a line break and the unit. Any empty result falls back to the letter. For
     * example, id "Q" with unit "m" gives "Q\nm", and id "" with unit "m" gives the letter alone,
     * so the unit is dropped.
     */
    private static String getColumnName(String defaultName, String idName, String unitName) {
        if (idName == null && unitName == null) {
            return defaultName;
        } else if (unitName == null) {
            return idName.isEmpty() ? defaultName : idName;
        } else if (idName == null) {
            return unitName.isEmpty() ? defaultName : unitName;
        } else {
            return idName.isEmpty() ? defaultName : idName + "\n" + unitName;
        }
    }

    /**
     * True when the table has at least one column metadata row, which means the first model rows
     * are metadata rather than data.
     */
    public boolean hasMetadata() {
        return castor.getColumnMetaDataCount() > 0;
    }

    /**
     * Metadata rows plus data rows. For example, 2 metadata rows and 10 data rows give 12 model
     * rows; rows 0 and 1 are metadata, and model row 2 is data row 0.
     */
    public int getRowCount() {
        return castor.getColumnMetaDataCount() + castor.getRowCount();
    }

    /**
     * With originals shown, 27 logical columns become 54 model columns, two per logical column.
     */
    public int getColumnCount() {
        if (showOriginalValues) {
            return columnNames.length * 2;
        } else {
            return columnNames.length;
        }
    }

    /**
     * Both model columns of a pair get the same header, because the name is looked up through the
     * data index.
     */
    public String getColumnName(int columnIndex) {
        int dataIndex = getIndex(columnIndex);
        return columnNames[dataIndex];
    }

    /**
     * Turns a model column into a data column. With originals shown, 4 and 5 both give 2 (column
     * B); without them, 5 gives 5 (column E).
     */
    private int getIndex(int columnIndex) {
        return showOriginalValues ? columnIndex / 2 : columnIndex;
    }

    /**
     * The checks run in order. An original-value column is always read-only. After that, a cell is
     * editable only if editing is enabled, the column is not model column 0, and the row lies past
     * the metadata rows. Metadata rows are never editable.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (showOriginalValues && isOriginalColumn(columnIndex)) {
            return false;
        }
        // rowIndex > count - 1 means rowIndex >= count. With 2 metadata rows, model rows 0 and 1
        // are read-only and row 2 is the first editable one.
        return this.editable && columnIndex != 0 && rowIndex > (castor.getColumnMetaDataCount() - 1);
    }

    /**
     * With originals shown, every even model column (0, 2, 4 and so on) holds original values.
     * Without them, no column does.
     */
    private boolean isOriginalColumn(int columnIndex) {
        if (!showOriginalValues) {
            return false;
        }

        return columnIndex % 2 == 0;
    }

    /**
     * Metadata rows are read from castor for both columns of a pair, so original and current
     * columns show the same metadata. Data rows are read from originalValues or from castor,
     * depending on whether the column is even.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex < castor.getColumnMetaDataCount()) {
            final ColumnMetaDataComplexType columnMetaData = castor.getColumnMetaData(rowIndex);
            // The metadata row's own id fills the label column; columns 1 to 26 take the row's A
            // to Z values.
            String columnMetadataValue = getColumnMetadataValue(columnMetaData, getIndex(columnIndex));

            // The label column returns the id string as it is, without conversion, and may be
            // null.
            if (getIndex(columnIndex) == 0) {
                return columnMetadataValue;
            }

            // The whole metadata row converts all its values with its own type; String is used
            // when the row declares no type.
            Class valueClass = columnMetaData.getType() != null ? getClassForType(columnMetaData.getType()) : String.class;

            if (columnMetadataValue == null) {
                return null;
            }

            return convertValueToClass(columnMetadataValue, valueClass);
        } else {
            // A data row of castor becomes model row index minus metadata count;
            // getValueFromComplexType applies this offset for both tables.
            int dataIndex = getIndex(columnIndex);
            if (isOriginalColumn(columnIndex)) {
                return this.getValueFromComplexType(rowIndex, dataIndex, originalValues);
            } else {
                return this.getValueFromComplexType(rowIndex, dataIndex, castor);
            }
        }
    }

    private Object getValueFromComplexType(int rowIndex, int dataIndex, GlobalTableComplexType castorComplextType) {
        // The row offset uses the metadata count of castor, since model rows follow its metadata
        // rows for both tables. Column classes still come
        // from castor for both.
        final RowComplexType row = castorComplextType.getRow(rowIndex - castor.getColumnMetaDataCount());
        String columnValue = getColumnValue(row, dataIndex);
        // Column 0 gets String from columnClasses, so the "" that getColumnValue gives for it is
        // returned as is.
        final Class valueClass = columnClasses[dataIndex];

        if (columnValue == null) {
             return null;
        }

        return convertValueToClass(columnValue, valueClass);
    }

    /**
     * Converts a stored string to the column's class. Integer, Double and Float go through
     * TextUtils and Boolean through Boolean.parseBoolean, which gives false for any text other
     * than "true" in any letter case. Every other class keeps the string.
     */
    private static Object convertValueToClass(String columnValue, Class valueClass) {
        try {
            if (valueClass.equals(Integer.class)) {
                return TextUtils.parseInt(columnValue);
            } else if (valueClass.equals(Double.class)) {
                return TextUtils.parseDouble(columnValue);
            } else if (valueClass.equals(Float.class)) {
                return TextUtils.parseFloat(columnValue);
            } else if (valueClass.equals(Boolean.class)) {
                return Boolean.parseBoolean(columnValue);
            } else {
                // Text, enum
                return columnValue;
            }
        } catch (Exception e) {
            // A value that fails to parse, such as text in an INT column, is shown as an empty
            // cell instead of raising an error inside the table's rendering.
            return null;
        }
    }

    /**
     * Reads one data column of a row by index: 1 to 26 give A to Z, and any index outside 0 to 26
     * gives null.
     */
    private static String getColumnValue(RowComplexType row, int column) {
        switch (column) {
            case 0:
                // A data row has no label, so the label column is an empty string, not null. This
                // keeps getData from putting nulls in column 0.
                return "";
            case 1:
                return row.getA();
            case 2:
                return row.getB();
            case 3:
                return row.getC();
            case 4:
                return row.getD();
            case 5:
                return row.getE();
            case 6:
                return row.getF();
            case 7:
                return row.getG();
            case 8:
                return row.getH();
            case 9:
                return row.getI();
            case 10:
                return row.getJ();
            case 11:
                return row.getK();
            case 12:
                return row.getL();
            case 13:
                return row.getM();
            case 14:
                return row.getN();
            case 15:
                return row.getO();
            case 16:
                return row.getP();
            case 17:
                return row.getQ();
            case 18:
                return row.getR();
            case 19:
                return row.getS();
            case 20:
                return row.getT();
            case 21:
                return row.getU();
            case 22:
                return row.getV();
            case 23:
                return row.getW();
            case 24:
                return row.getX();
            case 25:
                return row.getY();
            case 26:
                return row.getZ();
        }
        return null;
    }

    /**
     * Same index mapping as getColumnValue, except that index 0 gives the metadata row's id
     * instead of an empty string.
     */
    private static String getColumnMetadataValue(ColumnMetaDataComplexType row, int column) {
        switch (column) {
            case 0:
                return row.getId();
            case 1:
                return row.getA();
            case 2:
                return row.getB();
            case 3:
                return row.getC();
            case 4:
                return row.getD();
            case 5:
                return row.getE();
            case 6:
                return row.getF();
            case 7:
                return row.getG();
            case 8:
                return row.getH();
            case 9:
                return row.getI();
            case 10:
                return row.getJ();
            case 11:
                return row.getK();
            case 12:
                return row.getL();
            case 13:
                return row.getM();
            case 14:
                return row.getN();
            case 15:
                return row.getO();
            case 16:
                return row.getP();
            case 17:
                return row.getQ();
            case 18:
                return row.getR();
            case 19:
                return row.getS();
            case 20:
                return row.getT();
            case 21:
                return row.getU();
            case 22:
                return row.getV();
            case 23:
                return row.getW();
            case 24:
                return row.getX();
            case 25:
                return row.getY();
            case 26:
                return row.getZ();
        }
        return null;
    }

    /**
     * Writes the toString form of the value, or null, into column A to Z of a metadata row. There
     * is no case for index 0, so the id cannot be written here, and indexes outside 1 to 26 write
     * nothing.
     */
    private static void setColumnMetadataValue(ColumnMetaDataComplexType row, int column, Object value) {
        String stringValue = value == null ? null : value.toString();
        switch (column) {
            case 1:
                row.setA(stringValue);
                break;
            case 2:
                row.setB(stringValue);
                break;
            case 3:
                row.setC(stringValue);
                break;
            case 4:
                row.setD(stringValue);
                break;
            case 5:
                row.setE(stringValue);
                break;
            case 6:
                row.setF(stringValue);
                break;
            case 7:
                row.setG(stringValue);
                break;
            case 8:
                row.setH(stringValue);
                break;
            case 9:
                row.setI(stringValue);
                break;
            case 10:
                row.setJ(stringValue);
                break;
            case 11:
                row.setK(stringValue);
                break;
            case 12:
                row.setL(stringValue);
                break;
            case 13:
                row.setM(stringValue);
                break;
            case 14:
                row.setN(stringValue);
                break;
            case 15:
                row.setO(stringValue);
                break;
            case 16:
                row.setP(stringValue);
                break;
            case 17:
                row.setQ(stringValue);
                break;
            case 18:
                row.setR(stringValue);
                break;
            case 19:
                row.setS(stringValue);
                break;
            case 20:
                row.setT(stringValue);
                break;
            case 21:
                row.setU(stringValue);
                break;
            case 22:
                row.setV(stringValue);
                break;
            case 23:
                row.setW(stringValue);
                break;
            case 24:
                row.setX(stringValue);
                break;
            case 25:
                row.setY(stringValue);
                break;
            case 26:
                row.setZ(stringValue);
                break;
        }
    }

    /**
     * Writes the toString form of the value, or null, into column A to Z of a data row. Index 0
     * and any index outside 1 to 26 change nothing; createRows depends on this when it starts at
     * 1.
     */
    private static void setColumnValue(RowComplexType row, int column, Object value) {
        String stringValue = value == null ? null : value.toString();
        switch (column) {
            case 1:
                row.setA(stringValue);
                break;
            case 2:
                row.setB(stringValue);
                break;
            case 3:
                row.setC(stringValue);
                break;
            case 4:
                row.setD(stringValue);
                break;
            case 5:
                row.setE(stringValue);
                break;
            case 6:
                row.setF(stringValue);
                break;
            case 7:
                row.setG(stringValue);
                break;
            case 8:
                row.setH(stringValue);
                break;
            case 9:
                row.setI(stringValue);
                break;
            case 10:
                row.setJ(stringValue);
                break;
            case 11:
                row.setK(stringValue);
                break;
            case 12:
                row.setL(stringValue);
                break;
            case 13:
                row.setM(stringValue);
                break;
            case 14:
                row.setN(stringValue);
                break;
            case 15:
                row.setO(stringValue);
                break;
            case 16:
                row.setP(stringValue);
                break;
            case 17:
                row.setQ(stringValue);
                break;
            case 18:
                row.setR(stringValue);
                break;
            case 19:
                row.setS(stringValue);
                break;
            case 20:
                row.setT(stringValue);
                break;
            case 21:
                row.setU(stringValue);
                break;
            case 22:
                row.setV(stringValue);
                break;
            case 23:
                row.setW(stringValue);
                break;
            case 24:
                row.setX(stringValue);
                break;
            case 25:
                row.setY(stringValue);
                break;
            case 26:
                row.setZ(stringValue);
                break;
        }
    }

    /**
     * Stores an edit as a string in castor; the Integer, Double, Float or Boolean from the editor
     * is written back through toString. No table event is fired here.
     */
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // Committing an empty editor on a cell that had no value would turn the missing value into
        // an empty string; this check leaves the cell null instead.
        if (isNewValueEmpty(value, rowIndex, columnIndex)) {
            return;
        }

        int dataIndex = getIndex(columnIndex);

        // Metadata rows are written by their own index. Data rows are shifted by the metadata
        // count, the same offset getValueAt uses, so a value read from a cell is written back to
        // that cell.
        if (rowIndex < castor.getColumnMetaDataCount()) {
            setColumnMetadataValue(castor.getColumnMetaData(rowIndex), dataIndex, value);
        } else {
            setColumnValue(castor.getRow(rowIndex - castor.getColumnMetaDataCount()), dataIndex, value);
        }

    }

    /**
     * True only when the new value is an empty String and the cell currently reads as null. A
     * non-string value, a null value, or an empty string over an existing value all return false
     * and are written.
     */
    private boolean isNewValueEmpty(Object newValue, int rowIndex, int columnIndex) {
        Object currentValue = getValueAt(rowIndex, columnIndex);
        // The current value comes from getValueAt, so a cell whose text failed to parse also
        // counts as null here.
        return (newValue != null && newValue instanceof String && ((String)newValue).isEmpty()) && currentValue == null;
    }

    /**
     * Counts the columns in use, including the label column. Counting stops at the first missing
     * column after A, and A itself is assumed present. For example, if B is set and C is not, the
     * result is 3: label, A and B. Columns after a gap are not counted.
     */
    public static int getColumnsCount(GlobalTableComplexType castor) {
        if (castor.getColumnIds() != null) {
            return getColumnsCount(castor.getColumnIds());
        }
        // Without column ids, the first data row decides the count, so this path needs at least
        // one data row.
        RowComplexType row = castor.getRow(0);

        // A missing B gives 2: the label column plus A. All 26 letters present gives 27.
        if (row.getB() == null) {
            return 2;
        }
        if (row.getC() == null) {
            return 3;
        }
        if (row.getD() == null) {
            return 4;
        }
        if (row.getE() == null) {
            return 5;
        }
        if (row.getF() == null) {
            return 6;
        }
        if (row.getG() == null) {
            return 7;
        }
        if (row.getH() == null) {
            return 8;
        }
        if (row.getI() == null) {
            return 9;
        }
        if (row.getJ() == null) {
            return 10;
        }
        if (row.getK() == null) {
            return 11;
        }
        if (row.getL() == null) {
            return 12;
        }
        if (row.getM() == null) {
            return 13;
        }
        if (row.getN() == null) {
            return 14;
        }
        if (row.getO() == null) {
            return 15;
        }
        if (row.getP() == null) {
            return 16;
        }
        if (row.getQ() == null) {
            return 17;
        }
        if (row.getR() == null) {
            return 18;
        }
        if (row.getS() == null) {
            return 19;
        }
        if (row.getT() == null) {
            return 20;
        }
        if (row.getU() == null) {
            return 21;
        }
        if (row.getV() == null) {
            return 22;
        }
        if (row.getW() == null) {
            return 23;
        }
        if (row.getX() == null) {
            return 24;
        }
        if (row.getY() == null) {
            return 25;
        }
        if (row.getZ() == null) {
            return 26;
        }
        return 27;
    }

    /**
     * Same first-gap count as the row-based version, but taken from the column ids. Only null ends
     * the count; an empty id still counts as present.
     */
    private static int getColumnsCount(ColumnIdsComplexType columnIds) {
        if (columnIds.getB() == null) {
            return 2;
        }
        if (columnIds.getC() == null) {
            return 3;
        }
        if (columnIds.getD() == null) {
            return 4;
        }
        if (columnIds.getE() == null) {
            return 5;
        }
        if (columnIds.getF() == null) {
            return 6;
        }
        if (columnIds.getG() == null) {
            return 7;
        }
        if (columnIds.getH() == null) {
            return 8;
        }
        if (columnIds.getI() == null) {
            return 9;
        }
        if (columnIds.getJ() == null) {
            return 10;
        }
        if (columnIds.getK() == null) {
            return 11;
        }
        if (columnIds.getL() == null) {
            return 12;
        }
        if (columnIds.getM() == null) {
            return 13;
        }
        if (columnIds.getN() == null) {
            return 14;
        }
        if (columnIds.getO() == null) {
            return 15;
        }
        if (columnIds.getP() == null) {
            return 16;
        }
        if (columnIds.getQ() == null) {
            return 17;
        }
        if (columnIds.getR() == null) {
            return 18;
        }
        if (columnIds.getS() == null) {
            return 19;
        }
        if (columnIds.getT() == null) {
            return 20;
        }
        if (columnIds.getU() == null) {
            return 21;
        }
        if (columnIds.getV() == null) {
            return 22;
        }
        if (columnIds.getW() == null) {
            return 23;
        }
        if (columnIds.getX() == null) {
            return 24;
        }
        if (columnIds.getY() == null) {
            return 25;
        }
        if (columnIds.getZ() == null) {
            return 26;
        }
        return 27;
    }

    /**
     * Returns the classes of the first numCol columns, label column included. numCol must be 1 to
     * 26, so at most the label column and A to Y are returned, even when getColumnsCount gives 27.
     */
    public static Class[] getColumnClasses(GlobalTableComplexType castor, int numCol) {
        if (castor == null) {
            throw new IllegalArgumentException("castor == null");
        }
        if (numCol < 1) {
            throw new IllegalArgumentException("numCol < 1");
        }
        if (numCol >= 27) {
            throw new IllegalArgumentException("numCol >= 27");
        }

        // A fresh array is used, so this static call never touches any model's columnClasses.
        final Class[] classes = new Class[27];
        classes[0] = String.class;
        // setColumnTypes fills every slot itself, so the class set at index 0 is kept as String
        // even with no column types.
        setColumnTypes(castor, classes);
        return (Class[]) Clasz.classes.copyOfArrayRange(classes, 0, numCol);
    }

    /**
     * Returns the first numCol header names, with the same range rule as getColumnClasses. The
     * header texts follow the rules in getColumnName.
     */
    public static String[] getColumnNames(GlobalTableComplexType castor, int numCol) {
        if (castor == null) {
            throw new IllegalArgumentException("castor == null");
        }
        if (numCol < 1) {
            throw new IllegalArgumentException("numCol < 1");
        }
        if (numCol >= 27) {
            throw new IllegalArgumentException("numCol >= 27");
        }

        final String[] names = new String[27];
        names[0] = "";
        // Builds the defaults "A" to "Z" from character arithmetic: i = 1 gives 'A' + 0 = 'A', and
        // i = 26 gives 'Z'.
        for (int i = 1; i < names.length; i++) {
            names[i] = String.valueOf((char) ('A' + i - 1));
        }
        setColumnNames(castor, names);
        return (String[]) Clasz.strings.copyOfArrayRange(names, 0, numCol);
    }

    /**
     * Copies only the data rows, not the metadata rows, into a rows-by-numCol string array. Column
     * 0 of each row is always "", and missing values stay null.
     */
    public static String[][] getData(GlobalTableComplexType castor, int numCol) {
        // castor.getRowCount() is the count of data rows alone, unlike the model's getRowCount,
        // which adds the metadata rows.
        final String[][] data = new String[castor.getRowCount()][numCol];
        for (int i = 0; i < castor.getRowCount(); i++) {
            final String[] datai = data[i];
            final RowComplexType row = castor.getRow(i);
            // A numCol above 27 leaves the extra entries null, because getColumnValue gives null
            // for indexes it does not know.
            for (int j = 0; j < numCol; j++) {
                datai[j] = getColumnValue(row, j);
            }
        }
        return data;
    }

    /**
     * Uses the first-gap count, so columns after the first missing one are left out of the result.
     */
    public static String[][] getData(GlobalTableComplexType castor) {
        return getData(castor, getColumnsCount(castor));
    }

    /**
     * Does the reverse of getData: builds one new row per array row, without metadata, and returns
     * them in the same order. Rows of different lengths are allowed.
     */
    public static RowComplexType[] createRows(String[][] data) {
        final RowComplexType[] rows = new RowComplexType[data.length];
        for (int i = 0; i < data.length; i++) {
            final String[] dataRow = data[i];
            final RowComplexType row = new RowComplexType();
            // Entry 0 is skipped because it is the label column. Entries past index 26 are ignored
            // by setColumnValue.
            for (int j = 1; j < dataRow.length; j++) {
                setColumnValue(row, j, dataRow[j]);
            }
            rows[i] = row;
        }
        return rows;
    }

}
