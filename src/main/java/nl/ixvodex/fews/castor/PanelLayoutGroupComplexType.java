package nl.ixvodex.fews.castor;

import java.io.Writer;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Wraps a single position element, which its descriptor marks as required.
 */
@SuppressWarnings("unchecked")
public class PanelLayoutGroupComplexType implements java.io.Serializable {

    /** Field _position. */
    private PositionComplexType _position;


    /**
     * Position starts as null, so a new instance fails validate until setPosition is called.
     */
    public PanelLayoutGroupComplexType() {
        super();
    }


    /**
     * Returns the value of field 'position'.
     * 
     * @return the value of field 'Position'.
     */
    public PositionComplexType getPosition() {
        // Returns null until a position is set or unmarshalled.
        return this._position;
    }

    /**
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Returns false while position is null, because the descriptor requires it with
            // minOccurs 1.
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
        // Throws ValidationException for an instance without a position, so no incomplete element
        // is written.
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
     * Sets the value of field 'position'.
     * 
     * @param position the value of field 'position'.
     */
    public void setPosition(PositionComplexType position) {
        // Passing null makes the object invalid again.
        this._position = position;
    }

    /**
     * Method unmarshalPanelLayoutGroupComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException
     *                     if object is null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *                     if this object is an invalid instance according to the schema
     * @return the unmarshaled nl.ixvodex.fews.castor.PanelLayoutGroupComplexType
     */
    public static nl.ixvodex.fews.castor.PanelLayoutGroupComplexType unmarshalPanelLayoutGroupComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Input without a position element fails validation here.
        return (nl.ixvodex.fews.castor.PanelLayoutGroupComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PanelLayoutGroupComplexType.class,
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
