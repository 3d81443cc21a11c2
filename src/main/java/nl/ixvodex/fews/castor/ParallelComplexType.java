package nl.ixvodex.fews.castor;

import java.io.Writer;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Holds optional workflow properties and one choice object. Both are null until set or
 * unmarshalled.
 */
@SuppressWarnings("unchecked")
public class ParallelComplexType implements java.io.Serializable {

    /** Field _properties. */
    private WorkflowPropertiesComplexType _properties;

    /** Field _parallelComplexTypeChoice. */
    private ParallelComplexTypeChoice _parallelComplexTypeChoice;


    public ParallelComplexType() {
        super();
    }


    /**
     * Returns the value of field 'parallelComplexTypeChoice'.
     * 
     * @return the value of field 'ParallelComplexTypeChoice'.
     */
    public ParallelComplexTypeChoice getParallelComplexTypeChoice() {
        // Returns null when no alternative has been set.
        return this._parallelComplexTypeChoice;
    }

    /**
     * Returns the value of field 'properties'.
     * 
     * @return the value of field 'Properties'.
     */
    public WorkflowPropertiesComplexType getProperties() {
        // Returns null when no properties were given.
        return this._properties;
    }

    /**
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Only ValidationException becomes false. Other exceptions propagate.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     *                     if object is null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *                     if this object is an invalid instance according to the schema
     */
    public void marshal(Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // May throw ValidationException, so invalid content stops before output.
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException
     *                     if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *                     if this object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException
     *                     if object is null or if any SAXException is thrown during marshaling
     */
    public void marshal(ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'parallelComplexTypeChoice'.
     * 
     * @param parallelComplexTypeChoice the value of field
     * 'parallelComplexTypeChoice'.
     */
    public void setParallelComplexTypeChoice(ParallelComplexTypeChoice parallelComplexTypeChoice) {
        // Stores the reference without copying, so later changes to that object show up here.
        this._parallelComplexTypeChoice = parallelComplexTypeChoice;
    }

    /**
     * Sets the value of field 'properties'.
     * 
     * @param properties the value of field 'properties'.
     */
    public void setProperties(WorkflowPropertiesComplexType properties) {
        // Stores the reference without copying. Passing null removes the properties.
        this._properties = properties;
    }

    /**
     * Method unmarshalParallelComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException
     *                     if object is null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *                     if this object is an invalid instance according to the schema
     * @return the unmarshaled nl.ixvodex.fews.castor.ParallelComplexType
     */
    public static nl.ixvodex.fews.castor.ParallelComplexType unmarshalParallelComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The Unmarshaller is given this class, so the cast matches the type it builds.
        return (nl.ixvodex.fews.castor.ParallelComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ParallelComplexType.class,
                reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException
     *                     if this object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on every call, so no validation state is kept between calls.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
