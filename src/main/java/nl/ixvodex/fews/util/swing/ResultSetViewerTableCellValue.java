/*
 * Holds a cell's original value together with a modified value; this class never changes either
 * after construction.
 */
package nl.ixvodex.fews.util.swing;

public class ResultSetViewerTableCellValue {
    Object originalValue;
    Object modifiedValue;

    public ResultSetViewerTableCellValue(Object originalValue, Object modifiedValue) {
        this.originalValue = originalValue;
        this.modifiedValue = modifiedValue;
    }

    public Object getOriginalValue() {
        return originalValue;
    }

    public Object getModifiedValue() {
        return modifiedValue;
    }
}
