/*
 * JAXB type for a table made of optional column id and column type headers followed by a repeated
 * row element. The headers use plain get/set, while rows come from a lazily created list.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GlobalTableComplexType", propOrder = {
        "columnIds",
        "columnTypes",
        "row"
})
public class GlobalTableComplexType {

    // Optional header elements that stay null when absent from the XML, so callers must check them
    // before use.
    protected ColumnIdsComplexType columnIds;
    protected ColumnTypesComplexType columnTypes;
    @XmlElement(required = true)
    protected List<RowComplexType> row;

    public ColumnIdsComplexType getColumnIds() {
        return columnIds;
    }

    public void setColumnIds(ColumnIdsComplexType value) {
        this.columnIds = value;
    }

    public ColumnTypesComplexType getColumnTypes() {
        return columnTypes;
    }

    public void setColumnTypes(ColumnTypesComplexType value) {
        this.columnTypes = value;
    }

    // Returns the live backing list, creating it on first call; rows are added or removed through
    // it since there is no setter, and an empty list means no row elements.
    public List<RowComplexType> getRow() {
        if (row == null) {
            row = new ArrayList<RowComplexType>();
        }
        return this.row;
    }

}
