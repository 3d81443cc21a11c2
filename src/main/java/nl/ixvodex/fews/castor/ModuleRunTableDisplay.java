package nl.ixvodex.fews.castor;

import java.io.IOException;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class ModuleRunTableDisplay.
 *
 */
@SuppressWarnings("serial")
public class ModuleRunTableDisplay implements java.io.Serializable {

    // --------------/
    // - Constructors -
    // --------------/

    public ModuleRunTableDisplay() {
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // The class has no fields, so there are no field values for validation to check. Only a
        // ValidationException is turned into false.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is
     *             thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out) throws MarshalException, ValidationException {
        // Writing goes through Castor's Marshaller, and the declared exceptions cover an invalid
        // instance or a SAX error.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws java.io.IOException
     *             if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is
     *             thrown during marshaling
     */
    public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method unmarshalModuleRunTableDisplay.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is
     *             thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the schema
     * @return the unmarshaled ModuleRunTableDisplay
     */
    public static ModuleRunTableDisplay unmarshalModuleRunTableDisplay(final java.io.Reader reader) throws MarshalException, ValidationException {
        // The class argument names the target type, so the returned Object can be cast to it.
        return (ModuleRunTableDisplay) Unmarshaller.unmarshal(ModuleRunTableDisplay.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the schema
     */
    public void validate() throws ValidationException {
        // A new Validator is created on every call, so repeated calls share no validation state.
        final Validator validator = new Validator();
        validator.validate(this);
    }

}
