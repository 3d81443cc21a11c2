/*
 * Holds a text content string plus settings for showing a time series in a table: a map id, cell,
 * threshold and warning format strings, a threshold group id, and four primitive settings. Each
 * primitive has a companion _has_ flag that its setter sets to true and its delete method sets to
 * false. An int or boolean cannot be null, so this flag is the only way to tell an unset value
 * from a stored 0 or false. Castor's Marshaller, Unmarshaller and Validator handle the XML side.
 */
package nl.ixvodex.fews.castor;

public class TableTimeSeriesComplexType implements java.io.Serializable {
    /**
     * Starts as an empty string, not null, and the constructor sets it to empty again, so
     * getContent returns empty text until content is assigned.
     */
    private java.lang.String _content = "";

    private java.lang.String _mapId;

    /**
     * Value and flag pair: _useThresholds holds the value, and _has_useThresholds records whether
     * it was set.
     */
    private boolean _useThresholds;

    private boolean _has_useThresholds;

    private java.lang.String _cellFormat;

    private java.lang.String _thresholdFormat;

    private java.lang.String _warningFormat;

    private int _choiceIndex;

    private boolean _has_choiceIndex;

    private int _colWidth;

    private boolean _has_colWidth;

    private boolean _applyMaxValueStyle;

    private boolean _has_applyMaxValueStyle;

    private java.lang.String _thresholdGroupId;

    public TableTimeSeriesComplexType() {
        super();
        setContent("");
    }

    /**
     * Clears only the flag. _applyMaxValueStyle keeps its last value, so getApplyMaxValueStyle can
     * still return true afterwards; check hasApplyMaxValueStyle first.
     */
    public void deleteApplyMaxValueStyle() {
        this._has_applyMaxValueStyle = false;
    }

    public void deleteChoiceIndex() {
        this._has_choiceIndex = false;
    }

    public void deleteColWidth() {
        this._has_colWidth = false;
    }

    public void deleteUseThresholds() {
        this._has_useThresholds = false;
    }

    /**
     * Returns the stored value whether or not it was set, which is false for an object that never
     * received one.
     */
    public boolean getApplyMaxValueStyle() {
        return this._applyMaxValueStyle;
    }

    public java.lang.String getCellFormat() {
        return this._cellFormat;
    }

    /**
     * Example: setChoiceIndex(3) then deleteChoiceIndex() leaves getChoiceIndex() at 3 while
     * hasChoiceIndex() is false.
     */
    public int getChoiceIndex() {
        return this._choiceIndex;
    }

    /**
     * Returns 0 when never set; use hasColWidth to tell that apart from a stored width of 0.
     */
    public int getColWidth() {
        return this._colWidth;
    }

    public java.lang.String getContent() {
        return this._content;
    }

    public java.lang.String getMapId() {
        return this._mapId;
    }

    public java.lang.String getThresholdFormat() {
        return this._thresholdFormat;
    }

    public java.lang.String getThresholdGroupId() {
        return this._thresholdGroupId;
    }

    public boolean getUseThresholds() {
        return this._useThresholds;
    }

    public java.lang.String getWarningFormat() {
        return this._warningFormat;
    }

    public boolean hasApplyMaxValueStyle() {
        return this._has_applyMaxValueStyle;
    }

    public boolean hasChoiceIndex() {
        return this._has_choiceIndex;
    }

    public boolean hasColWidth() {
        return this._has_colWidth;
    }

    public boolean hasUseThresholds() {
        return this._has_useThresholds;
    }

    /**
     * Returns false when validate throws ValidationException, and true otherwise.
     */
    public boolean isValid() {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * The flag becomes true only here. deleteApplyMaxValueStyle is the one method that sets it
     * back to false.
     */
    public void setApplyMaxValueStyle(final boolean applyMaxValueStyle) {
        this._applyMaxValueStyle = applyMaxValueStyle;
        this._has_applyMaxValueStyle = true;
    }

    /**
     * The String settings have no flag: null means unset, and passing null clears them.
     */
    public void setCellFormat(final java.lang.String cellFormat) {
        this._cellFormat = cellFormat;
    }

    public void setChoiceIndex(final int choiceIndex) {
        this._choiceIndex = choiceIndex;
        this._has_choiceIndex = true;
    }

    public void setColWidth(final int colWidth) {
        this._colWidth = colWidth;
        this._has_colWidth = true;
    }

    /**
     * Accepts null, which replaces the empty default.
     */
    public void setContent(final java.lang.String content) {
        this._content = content;
    }

    public void setMapId(final java.lang.String mapId) {
        this._mapId = mapId;
    }

    public void setThresholdFormat(final java.lang.String thresholdFormat) {
        this._thresholdFormat = thresholdFormat;
    }

    public void setThresholdGroupId(final java.lang.String thresholdGroupId) {
        this._thresholdGroupId = thresholdGroupId;
    }

    public void setUseThresholds(final boolean useThresholds) {
        this._useThresholds = useThresholds;
        this._has_useThresholds = true;
    }

    public void setWarningFormat(final java.lang.String warningFormat) {
        this._warningFormat = warningFormat;
    }

    /**
     * Builds a new instance from XML read from reader. The has flags are set only if Castor fills
     * those values through the setters.
     */
    public static nl.ixvodex.fews.castor.TableTimeSeriesComplexType unmarshalTableTimeSeriesComplexType(
        final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.TableTimeSeriesComplexType)
            org.exolab.castor.xml.Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.TableTimeSeriesComplexType.class, reader);
    }

    /**
     * Runs a new Castor Validator over this object and throws ValidationException when a rule is
     * broken.
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
