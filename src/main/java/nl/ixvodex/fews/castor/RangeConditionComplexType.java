package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class RangeConditionComplexType.
 * 
 */
public class RangeConditionComplexType implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * Field _lowerLimit.
     */
    private String _lowerLimit;

    /**
     * Field _upperLimit.
     */
    private String _upperLimit;

    /**
     * Field _limitVariableId.
     */
    private String _limitVariableId;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public RangeConditionComplexType() {
        // All three fields start null.
        super();
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Returns the value of field 'limitVariableId'.
     * 
     * @return the value of field 'LimitVariableId'.
     */
    public String getLimitVariableId() {
        // The variable id is stored separately from the limits. Nothing here makes one exclude the
        // other.
        return this._limitVariableId;
    }

    /**
     * Returns the value of field 'lowerLimit'.
     * 
     * @return the value of field 'LowerLimit'.
     */
    public String getLowerLimit() {
        // The limits are kept as text. Nothing in this class parses them or checks that lower is
        // below upper.
        return this._lowerLimit;
    }

    /**
     * Returns the value of field 'upperLimit'.
     * 
     * @return the value of field 'UpperLimit'.
     */
    public String getUpperLimit() {
        return this._upperLimit;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // The ValidationException is dropped, so the reason for a false result is lost.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     * invalid instance according to the schema
     */
    public void marshal(Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor marshals through this class's descriptor and may throw ValidationException.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     * invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     */
    public void marshal(ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'limitVariableId'.
     * 
     * @param limitVariableId the value of field 'limitVariableId'.
     */
    public void setLimitVariableId(String limitVariableId) {
        this._limitVariableId = limitVariableId;
    }

    /**
     * Sets the value of field 'lowerLimit'.
     * 
     * @param lowerLimit the value of field 'lowerLimit'.
     */
    public void setLowerLimit(String lowerLimit) {
        this._lowerLimit = lowerLimit;
    }

    /**
     * Sets the value of field 'upperLimit'.
     * 
     * @param upperLimit the value of field 'upperLimit'.
     */
    public void setUpperLimit(String upperLimit) {
        this._upperLimit = upperLimit;
    }

    /**
     * Method unmarshalRangeConditionComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     * invalid instance according to the schema
     * @return the unmarshaled RangeConditionComplexType
     */
    public static RangeConditionComplexType unmarshalRangeConditionComplexType(Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the class passed to the unmarshaller is this one.
        return (RangeConditionComplexType) Unmarshaller.unmarshal(RangeConditionComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this object is an
     * invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // Creates a new Validator on every call. It checks this object against the rules in its
        // descriptor.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
