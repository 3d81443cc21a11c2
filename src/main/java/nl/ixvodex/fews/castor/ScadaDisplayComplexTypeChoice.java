package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ScadaDisplayComplexTypeChoice.
 * 
 */
@SuppressWarnings("ALL")
public class ScadaDisplayComplexTypeChoice implements Serializable {

    /**
     * Null until set; the wrapper itself never creates an item.
     */
    private ScadaDisplayComplexTypeChoiceItem scadaDisplayComplexTypeChoiceItem;


    /**
     * Wrapper around a single choice item, so that ScadaDisplayComplexType can keep a list of
     * panel choices. Which branch of the choice is allowed is decided by the item's descriptor,
     * not by this class.
     */
    public ScadaDisplayComplexTypeChoice() {
        super();
    }

    /**
     * Returns the value of field 'scadaDisplayComplexTypeChoiceItem'.
     * 
     * @return the value of field 'ScadaDisplayComplexTypeChoiceItem'.
     */
    public ScadaDisplayComplexTypeChoiceItem getScadaDisplayComplexTypeChoiceItem() {
        return this.scadaDisplayComplexTypeChoiceItem;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Same contract as validate(), except that failure returns false instead of throwing and
        // the reason is lost.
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
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'scadaDisplayComplexTypeChoiceItem'.
     * 
     * @param scadaDisplayComplexTypeChoiceItem the value of field
     * 'scadaDisplayComplexTypeChoiceItem'.
     */
    public void setScadaDisplayComplexTypeChoiceItem(ScadaDisplayComplexTypeChoiceItem scadaDisplayComplexTypeChoiceItem) {
        this.scadaDisplayComplexTypeChoiceItem = scadaDisplayComplexTypeChoiceItem;
    }

    /**
     * Method unmarshalScadaDisplayComplexTypeChoice.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ScadaDisplayComplexTypeChoice
     */
    public static nl.ixvodex.fews.castor.ScadaDisplayComplexTypeChoice unmarshalScadaDisplayComplexTypeChoice(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the requested class is this type.
        return (ScadaDisplayComplexTypeChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ScadaDisplayComplexTypeChoice.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
