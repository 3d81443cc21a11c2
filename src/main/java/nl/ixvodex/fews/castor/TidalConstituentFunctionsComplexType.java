package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

@SuppressWarnings({"unused", "ConstantConditions"})
public class TidalConstituentFunctionsComplexType implements Serializable {
    private String _name;

    private String _amplitude;

    private String _phase;

    public TidalConstituentFunctionsComplexType() {
        super();
    }

    /**
     * Returns the value of field 'amplitude'.
     */
    public String getAmplitude() {
        return _amplitude;
    }

    /**
     * Returns the value of field 'name'.
     */
    public String getName() {
        return _name;
    }

    /**
     * Returns the value of field 'phase'.
     */
    public String getPhase() {
        return _phase;
    }

    // Returns false on any validation failure and discards the reason; call validate() to get the
    // exception.
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    // Writes this object as XML. The declared ValidationException means an instance that fails
    // validation can abort marshalling.
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'amplitude'.
     *
     * @param amplitude
     *         the value of field 'amplitude'.
     */
    public void setAmplitude(String amplitude) {
        _amplitude = amplitude;
    }

    /**
     * Sets the value of field 'name'.
     *
     * @param name
     *         the value of field 'name'.
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * Sets the value of field 'phase'.
     *
     * @param phase
     *         the value of field 'phase'.
     */
    public void setPhase(String phase) {
        _phase = phase;
    }

    // Reads one instance from the reader. The cast holds because the target class is passed to the
    // unmarshaller.
    public static TidalConstituentFunctionsComplexType unmarshalTidalConstituentFunctionsComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (TidalConstituentFunctionsComplexType) Unmarshaller.unmarshal(TidalConstituentFunctionsComplexType.class, reader);
    }

    // Checks the rules declared in TidalConstituentFunctionsComplexTypeDescriptor. All three
    // attributes are required there, so any unset field makes this throw.
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
