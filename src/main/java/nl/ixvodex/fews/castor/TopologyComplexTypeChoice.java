package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Holds two optional flags. Its descriptor marks them as a choice, so a valid instance is expected
 * to carry at most one of the two elements.
 */
public class TopologyComplexTypeChoice implements Serializable {

    /**
     * Both fields default to false. The _has_ flags distinguish an explicit false from an element
     * that was never given.
     */
    private boolean _enableAutoSelectParameters = false;

    private boolean _has_enableAutoSelectParameters;

    private boolean _enableAutoClearParameters = false;

    private boolean _has_enableAutoClearParameters;


    public TopologyComplexTypeChoice() {
        super();
    }


    /**
     * Clears only the presence flag, so the getter still returns the last value set.
     */
    public void deleteEnableAutoClearParameters(
    ) {
        this._has_enableAutoClearParameters= false;
    }


    public void deleteEnableAutoSelectParameters(
    ) {
        this._has_enableAutoSelectParameters= false;
    }


    /**
     * Returns the value of field 'enableAutoClearParameters'.
     * 
     * @return boolean
     * @return the value of field 'enableAutoClearParameters'.
     */
    public boolean getEnableAutoClearParameters(
    ) {
        return this._enableAutoClearParameters;
    }


    /**
     * Returns the value of field 'enableAutoSelectParameters'.
     * 
     * @return boolean
     * @return the value of field 'enableAutoSelectParameters'.
     */
    public boolean getEnableAutoSelectParameters(
    ) {
        return this._enableAutoSelectParameters;
    }


    public boolean hasEnableAutoClearParameters(
    ) {
        return this._has_enableAutoClearParameters;
    }


    public boolean hasEnableAutoSelectParameters(
    ) {
        return this._has_enableAutoSelectParameters;
    }


    /**
     * Method isValid
     * 
     * 
     * @return boolean
     */
    public boolean isValid(
    ) {
        // Reports validation failure as false and discards the exception detail.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }


    /**
     * Method marshal
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException when
     * objects within the graph being marshaled don't match the
     * schema
     * @throws org.exolab.castor.xml.ValidationException if the
     * object being marshaled is well-formed, but  is invalid
     * according to the schema
     */
    public void marshal(
            java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }


    /**
     * Method marshal
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.MarshalException when
     * objects within the graph being marshaled don't match the
     * schema
     * @throws org.exolab.castor.xml.ValidationException if the
     * object being marshaled is well-formed, but  is invalid
     * according to the schema
     */
    public void marshal(
            org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }


    /**
     * Sets the value of field 'enableAutoClearParameters'.
     * 
     * @param enableAutoClearParameters the value of field
     * 'enableAutoClearParameters'.
     */
    public void setEnableAutoClearParameters(
            boolean enableAutoClearParameters) {
        // Marks the field present even when false is written, so it counts as given.
        this._enableAutoClearParameters = enableAutoClearParameters;
        this._has_enableAutoClearParameters = true;
    }


    /**
     * Sets the value of field 'enableAutoSelectParameters'.
     * 
     * @param enableAutoSelectParameters the value of field
     * 'enableAutoSelectParameters'.
     */
    public void setEnableAutoSelectParameters(
            boolean enableAutoSelectParameters) {
        this._enableAutoSelectParameters = enableAutoSelectParameters;
        this._has_enableAutoSelectParameters = true;
    }


    /**
     * Method unmarshalTopologyComplexTypeChoice
     * 
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return TopologyComplexTypeChoice
     */
    public static TopologyComplexTypeChoice unmarshalTopologyComplexTypeChoice(
            java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Static factory that reads an instance from XML using the class descriptor.
        return (TopologyComplexTypeChoice) Unmarshaller.unmarshal(TopologyComplexTypeChoice.class, reader);
    }


    /**
     * Method validate
     * 
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        // Validation follows the descriptor rules, including the choice between the two flags.
        validator.validate(this);
    }

}
