package nl.ixvodex.fews.gui.plugin.watercoach.system;

import nl.ixvodex.fews.castor.types.ForecastTableColumnTypeType;

/**
 * Class implementing a forecast table header
 */

public class ForecastTableHeader {

    /**
     * Key used by ForecastTable to fetch this column's cell from each row.
     */
    private String id;
    private String content;
    /**
     * Null means no unit suffix in the header text built by ForecastTable.
     */
    private String unit;
    private boolean isEditable;
    private boolean isExport;
    private String exportName;
    private ForecastTableColumnTypeType type;

    /**
     * Every field goes through its setter. The type can only be set here because setType is
     * private.
     */
    public ForecastTableHeader(String id, String content, String unit, boolean isEditable, boolean isExport,
            String exportName, ForecastTableColumnTypeType type) {
        setId(id);
        setContent(content);
        setUnit(unit);
        setEditable(isEditable);
        setExport(isExport);
        setExportName(exportName);
        setType(type);
    }

    /**
     * Set the id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Get the value for the Id
     */
    public String getId() {
        return id;
    }

    /**
     * Set the content
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Get the content
     */
    public String getContent() {
        return content;
    }

    /**
     * Set the units
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Get the unit
     */
    public String getUnit() {
        return unit;
    }

    /**
     * Set if the header is editable
     */
    public void setEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    /**
     * Get if the header is editable
     */
    public boolean isEditable() {
        return isEditable;
    }

    /**
     * Set if the header is exported
     */
    public void setExport(boolean isExport) {
        this.isExport = isExport;
    }

    /**
     * Get if the header is exported
     */
    public boolean isExport() {
        return isExport;
    }

    /**
     * Set the name to which to export
     */
    public void setExportName(String exportName) {
        this.exportName = exportName;
    }

    /**
     * Get the name to which to export
     */
    public String getExportName() {
        return exportName;
    }

    /**
     * Set the type of column
     */
    private void setType(ForecastTableColumnTypeType type) {
        this.type = type;
    }

    /**
     * Get the type of column
     */
    public ForecastTableColumnTypeType getType() {
        return type;
    }

}
