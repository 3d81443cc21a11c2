package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Wrapper around one ForecastCreationPanelComplexTypeChoiceItem. The panel keeps a list of these,
 * one per occurrence of the choice.
 */
public class ForecastCreationPanelComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private ForecastCreationPanelComplexTypeChoiceItem forecastCreationPanelComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastCreationPanelComplexTypeChoice() {
        // The item stays null until it is set or unmarshalled.
        super();
    } //-- nl.ixvodex.fews.castor.ForecastCreationPanelComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field
     * 'forecastCreationPanelComplexTypeChoiceItem'.
     * 
     * @return the value of field
     * 'ForecastCreationPanelComplexTypeChoiceItem'.
     */
    public ForecastCreationPanelComplexTypeChoiceItem getForecastCreationPanelComplexTypeChoiceItem(
    ) {
        return this.forecastCreationPanelComplexTypeChoiceItem;
    } //-- ForecastCreationPanelComplexTypeChoiceItem getForecastCreationPanelComplexTypeChoiceItem() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // A ValidationException turns into false, discarding its message.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes this wrapper as XML to out using its class descriptor.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field
     * 'forecastCreationPanelComplexTypeChoiceItem'.
     * 
     * @param forecastCreationPanelComplexTypeChoiceItem the value
     * of field 'forecastCreationPanelComplexTypeChoiceItem'.
     */
    public void setForecastCreationPanelComplexTypeChoiceItem(
            final ForecastCreationPanelComplexTypeChoiceItem forecastCreationPanelComplexTypeChoiceItem) {
        // Replaces any earlier item; passing null clears it.
        this.forecastCreationPanelComplexTypeChoiceItem = forecastCreationPanelComplexTypeChoiceItem;
    } //-- void setForecastCreationPanelComplexTypeChoiceItem(ForecastCreationPanelComplexTypeChoiceItem) 

    /**
     * Method unmarshalForecastCreationPanelComplexTypeChoice.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ForecastCreationPanelComplexTypeChoice
     */
    public static nl.ixvodex.fews.castor.ForecastCreationPanelComplexTypeChoice unmarshalForecastCreationPanelComplexTypeChoice(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor reads one wrapper from reader. The cast holds because the class is passed
        // explicitly.
        return (nl.ixvodex.fews.castor.ForecastCreationPanelComplexTypeChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ForecastCreationPanelComplexTypeChoice.class, reader);
    } //-- nl.ixvodex.fews.castor.ForecastCreationPanelComplexTypeChoice unmarshalForecastCreationPanelComplexTypeChoice(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made per call. It checks this wrapper against the rules in its Castor
        // descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
