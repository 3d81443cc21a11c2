package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/** 
 * A sequence within the DisplayOptions sequence for defining Locatioview
 * icons.
 *  
 */
public class DisplayOptionsSequenceChoiceSequence implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _markerRotationParameterId;

    private java.lang.String _markerIcon;

    /**
     * Kept as a String. No number parsing or range check happens in this class.
     */
    private java.lang.String _markerRotationOffset;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisplayOptionsSequenceChoiceSequence() {
        // All three fields start null. There are no has-flags here, so null is the only sign of an
        // absent value.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'markerIcon'.
     * 
     * @return String
     * @return the value of field 'markerIcon'.
     */
    public java.lang.String getMarkerIcon()
    {
        // Null when not set. Nothing checks that the icon can be found.
        return this._markerIcon;
    } //-- java.lang.String getMarkerIcon() 

    /**
     * Returns the value of field 'markerRotationOffset'.
     * 
     * @return String
     * @return the value of field 'markerRotationOffset'.
     */
    public java.lang.String getMarkerRotationOffset()
    {
        // Returned as the raw text. Callers that need a number must parse it and handle a value
        // that does not parse.
        return this._markerRotationOffset;
    } //-- java.lang.String getMarkerRotationOffset() 

    /**
     * Returns the value of field 'markerRotationParameterId'.
     * 
     * @return String
     * @return the value of field 'markerRotationParameterId'.
     */
    public java.lang.String getMarkerRotationParameterId()
    {
        return this._markerRotationParameterId;
    } //-- java.lang.String getMarkerRotationParameterId() 

    /**
     * Method isValid
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        try {
            // Only ValidationException becomes false, and its message is lost.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Any MarshalException or ValidationException from Castor reaches the caller unchanged.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'markerIcon'.
     * 
     * @param markerIcon the value of field 'markerIcon'.
     */
    public void setMarkerIcon(java.lang.String markerIcon)
    {
        this._markerIcon = markerIcon;
    } //-- void setMarkerIcon(java.lang.String) 

    /**
     * Sets the value of field 'markerRotationOffset'.
     * 
     * @param markerRotationOffset the value of field
     * 'markerRotationOffset'.
     */
    public void setMarkerRotationOffset(java.lang.String markerRotationOffset)
    {
        // Stored as given, without checking that it holds a number.
        this._markerRotationOffset = markerRotationOffset;
    } //-- void setMarkerRotationOffset(java.lang.String) 

    /**
     * Sets the value of field 'markerRotationParameterId'.
     * 
     * @param markerRotationParameterId the value of field
     * 'markerRotationParameterId'.
     */
    public void setMarkerRotationParameterId(java.lang.String markerRotationParameterId)
    {
        this._markerRotationParameterId = markerRotationParameterId;
    } //-- void setMarkerRotationParameterId(java.lang.String) 

    /**
     * Method unmarshalDisplayOptionsSequenceChoiceSequence
     * 
     * @param reader
     * @return DisplayOptionsSequenceChoiceSequence
     */
    public static nl.ixvodex.fews.castor.DisplayOptionsSequenceChoiceSequence unmarshalDisplayOptionsSequenceChoiceSequence(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds a new instance from the reader, and the cast matches the class passed in.
        return (nl.ixvodex.fews.castor.DisplayOptionsSequenceChoiceSequence) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DisplayOptionsSequenceChoiceSequence.class, reader);
    } //-- nl.ixvodex.fews.castor.DisplayOptionsSequenceChoiceSequence unmarshalDisplayOptionsSequenceChoiceSequence(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator is made on each call, so nothing carries over between validations.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
