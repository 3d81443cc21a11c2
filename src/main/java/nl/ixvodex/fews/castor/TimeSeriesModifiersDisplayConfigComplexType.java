/*
 * Holds display settings for time series modifiers as a Castor-bound bean that can be validated,
 * written to XML and read back. Because a primitive cannot be null, each primitive setting has a
 * companion _has_ flag. Setters store the value and raise the flag, delete methods lower only the
 * flag, and getters return the stored value whatever the flag says. The enum-typed default
 * operation has no flag and counts as absent when null. validate, isValid, both marshal methods
 * and the static unmarshal all delegate to Castor.
 */
package nl.ixvodex.fews.castor;

public class TimeSeriesModifiersDisplayConfigComplexType implements java.io.Serializable {

    private boolean _showTimeShiftModifierButtons;
    private boolean _has_showTimeShiftModifierButtons;
    private boolean _showTablePanel;
    private boolean _has_showTablePanel;
    private boolean _showChartPanel;
    private boolean _has_showChartPanel;
    private boolean _showChartLegend;
    private boolean _has_showChartLegend;
    private nl.ixvodex.fews.castor.types.TimeSeriesModifierOperationEnumStringType _defaultOperationType;
    private float _incrementOperationTypeAdd;
    private boolean _has_incrementOperationTypeAdd;
    private int _viewPeriodExtension;
    private boolean _has_viewPeriodExtension;

    /**
     * Defaults hide the time-shift buttons and show the table, chart and legend, but every _has_
     * flag is left false. For example, a fresh object returns true from getShowTablePanel and
     * false from hasShowTablePanel. incrementOperationTypeAdd and viewPeriodExtension start at
     * Java's defaults of 0.0f and 0.
     */
    public TimeSeriesModifiersDisplayConfigComplexType() {
        super();
        this._showTimeShiftModifierButtons = false;
        this._showTablePanel = true;
        this._showChartPanel = true;
        this._showChartLegend = true;
    }

    public void deleteIncrementOperationTypeAdd(
    ) {
        // Clears only the presence flag; the old float stays, and getIncrementOperationTypeAdd
        // still returns it.
        this._has_incrementOperationTypeAdd= false;
    }

    public void deleteShowChartLegend(
    ) {
        // As with the other delete methods, the stored legend value is kept and only its flag
        // drops.
        this._has_showChartLegend= false;
    }

    public void deleteShowChartPanel(
    ) {
        this._has_showChartPanel= false;
    }

    public void deleteShowTablePanel(
    ) {
        this._has_showTablePanel= false;
    }

    public void deleteShowTimeShiftModifierButtons(
    ) {
        this._has_showTimeShiftModifierButtons= false;
    }

    public void deleteViewPeriodExtension(
    ) {
        this._has_viewPeriodExtension= false;
    }

    public nl.ixvodex.fews.castor.types.TimeSeriesModifierOperationEnumStringType getDefaultOperationType(
    ) {
        return this._defaultOperationType;
    }

    public float getIncrementOperationTypeAdd(
    ) {
        return this._incrementOperationTypeAdd;
    }

    public boolean getShowChartLegend(
    ) {
        return this._showChartLegend;
    }

    public boolean getShowChartPanel(
    ) {
        return this._showChartPanel;
    }

    public boolean getShowTablePanel(
    ) {
        return this._showTablePanel;
    }

    public boolean getShowTimeShiftModifierButtons(
    ) {
        return this._showTimeShiftModifierButtons;
    }

    public int getViewPeriodExtension(
    ) {
        return this._viewPeriodExtension;
    }

    public boolean hasIncrementOperationTypeAdd(
    ) {
        return this._has_incrementOperationTypeAdd;
    }

    public boolean hasShowChartLegend(
    ) {
        return this._has_showChartLegend;
    }

    public boolean hasShowChartPanel(
    ) {
        return this._has_showChartPanel;
    }

    public boolean hasShowTablePanel(
    ) {
        return this._has_showTablePanel;
    }

    public boolean hasShowTimeShiftModifierButtons(
    ) {
        return this._has_showTimeShiftModifierButtons;
    }

    public boolean hasViewPeriodExtension(
    ) {
        return this._has_viewPeriodExtension;
    }

    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // A ValidationException becomes false; any other exception from validate is not caught
            // here and still propagates.
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Writes this object as XML to the writer through Castor's static Marshaller, which may
        // throw either a MarshalException or a ValidationException.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Same as the writer variant, but emits SAX events to the given handler instead of text.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setDefaultOperationType(
            final nl.ixvodex.fews.castor.types.TimeSeriesModifierOperationEnumStringType defaultOperationType) {
        this._defaultOperationType = defaultOperationType;
    }

    public void setIncrementOperationTypeAdd(
            final float incrementOperationTypeAdd) {
        this._incrementOperationTypeAdd = incrementOperationTypeAdd;
        // Setting any value, even 0.0f, marks the field as present.
        this._has_incrementOperationTypeAdd = true;
    }

    public void setShowChartLegend(
            final boolean showChartLegend) {
        this._showChartLegend = showChartLegend;
        this._has_showChartLegend = true;
    }

    public void setShowChartPanel(
            final boolean showChartPanel) {
        this._showChartPanel = showChartPanel;
        this._has_showChartPanel = true;
    }

    public void setShowTablePanel(
            final boolean showTablePanel) {
        this._showTablePanel = showTablePanel;
        this._has_showTablePanel = true;
    }

    public void setShowTimeShiftModifierButtons(
            final boolean showTimeShiftModifierButtons) {
        this._showTimeShiftModifierButtons = showTimeShiftModifierButtons;
        this._has_showTimeShiftModifierButtons = true;
    }

    public void setViewPeriodExtension(
            final int viewPeriodExtension) {
        this._viewPeriodExtension = viewPeriodExtension;
        this._has_viewPeriodExtension = true;
    }

    public static nl.ixvodex.fews.castor.TimeSeriesModifiersDisplayConfigComplexType unmarshalTimeSeriesModifiersDisplayConfigComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Static factory: Castor builds a new instance from the reader's XML, and the result is
        // cast to this type.
        return (nl.ixvodex.fews.castor.TimeSeriesModifiersDisplayConfigComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesModifiersDisplayConfigComplexType.class, reader);
    }

    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call and checks this object against its Castor class
        // description, throwing ValidationException when a rule fails.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
