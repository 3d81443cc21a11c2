/*
 * Wraps one choice item so it can be written to and read from XML through Castor's static
 * Marshaller and Unmarshaller, and checked with Castor's Validator. The item sits in a single
 * mutable field reached through a getter and setter. validate throws on failure, while isValid
 * turns that failure into false. No constructor is declared, so the item is null until it is set.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class ValuePropertiesEntryDisplayComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private ValuePropertiesEntryDisplayComplexTypeChoiceItem valuePropertiesEntryDisplayComplexTypeChoiceItem;


      //-----------/
     //- Methods -/
    //-----------/

    public ValuePropertiesEntryDisplayComplexTypeChoiceItem getValuePropertiesEntryDisplayComplexTypeChoiceItem() {
        return this.valuePropertiesEntryDisplayComplexTypeChoiceItem;
    }

    /**
     * Catches only ValidationException, so any other runtime exception raised during validation
     * still reaches the caller.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public void setValuePropertiesEntryDisplayComplexTypeChoiceItem(final ValuePropertiesEntryDisplayComplexTypeChoiceItem valuePropertiesEntryDisplayComplexTypeChoiceItem) {
        this.valuePropertiesEntryDisplayComplexTypeChoiceItem = valuePropertiesEntryDisplayComplexTypeChoiceItem;
    }

    public static ValuePropertiesEntryDisplayComplexTypeChoice unmarshalValuePropertiesEntryDisplayComplexTypeChoice(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast is needed because Unmarshaller.unmarshal returns Object; the reader is not
        // closed here.
        return (ValuePropertiesEntryDisplayComplexTypeChoice) Unmarshaller.unmarshal(ValuePropertiesEntryDisplayComplexTypeChoice.class, reader);
    }

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator is built on each call, so no validation state carries over between
        // calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
