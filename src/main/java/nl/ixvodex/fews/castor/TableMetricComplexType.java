/*
 * Carries six settings for measuring a table: a table name, parameter ids for row and byte counts,
 * and three TimeSpanComplexType values for maximal age, minimal age and life span. Values go in
 * and out through plain accessors, and the object moves to and from XML with Castor's Marshaller
 * and Unmarshaller and is checked by validate. The descriptor class for this type requires
 * tableName and limits each parameter id to 1 to 64 characters. Those checks run in validate, not
 * in the setters.
 */
package nl.ixvodex.fews.castor;

public class TableMetricComplexType implements java.io.Serializable {
    private java.lang.String _tableName;

    private java.lang.String _rowCountParameterId;

    private java.lang.String _byteCountParameterId;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _maximalAge;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _minimalAge;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _lifeSpan;

    /**
     * Leaves every field null until a setter or the unmarshaller fills it.
     */
    public TableMetricComplexType() {
        super();
    }

    public java.lang.String getByteCountParameterId() {
        return this._byteCountParameterId;
    }

    public nl.ixvodex.fews.castor.TimeSpanComplexType getLifeSpan() {
        return this._lifeSpan;
    }

    public nl.ixvodex.fews.castor.TimeSpanComplexType getMaximalAge() {
        return this._maximalAge;
    }

    public nl.ixvodex.fews.castor.TimeSpanComplexType getMinimalAge() {
        return this._minimalAge;
    }

    public java.lang.String getRowCountParameterId() {
        return this._rowCountParameterId;
    }

    public java.lang.String getTableName() {
        return this._tableName;
    }

    /**
     * Returns false when validate throws, for example when tableName is null, because the
     * descriptor requires it.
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
     * No length check happens here: an empty or 65-character id is stored and only rejected later
     * by validate.
     */
    public void setByteCountParameterId(final java.lang.String byteCountParameterId) {
        this._byteCountParameterId = byteCountParameterId;
    }

    public void setLifeSpan(final nl.ixvodex.fews.castor.TimeSpanComplexType lifeSpan) {
        this._lifeSpan = lifeSpan;
    }

    public void setMaximalAge(final nl.ixvodex.fews.castor.TimeSpanComplexType maximalAge) {
        this._maximalAge = maximalAge;
    }

    public void setMinimalAge(final nl.ixvodex.fews.castor.TimeSpanComplexType minimalAge) {
        this._minimalAge = minimalAge;
    }

    public void setRowCountParameterId(final java.lang.String rowCountParameterId) {
        this._rowCountParameterId = rowCountParameterId;
    }

    public void setTableName(final java.lang.String tableName) {
        this._tableName = tableName;
    }

    /**
     * Builds a new instance from XML read from reader. Castor reports read and parse errors as
     * MarshalException.
     */
    public static nl.ixvodex.fews.castor.TableMetricComplexType unmarshalTableMetricComplexType(
        final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.TableMetricComplexType)
            org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TableMetricComplexType.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
