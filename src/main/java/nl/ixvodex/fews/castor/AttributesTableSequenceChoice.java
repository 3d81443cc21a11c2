/*
 * Wraps a single AttributesTableSequenceChoiceItem so that one choice between relation kinds can
 * appear as one entry in the list of AttributesTableSequence. It offers the same Castor entry
 * points as the other types here: marshal to a Writer or SAX ContentHandler, a static unmarshal
 * from a Reader, and validate with isValid as its boolean form.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class AttributesTableSequenceChoice implements java.io.Serializable {

    /**
     * Null until set; the constructor creates no item.
     */
    private AttributesTableSequenceChoiceItem attributesTableSequenceChoiceItem;

    public AttributesTableSequenceChoice() {
        super();
    }

    public AttributesTableSequenceChoiceItem getAttributesTableSequenceChoiceItem() {
        return this.attributesTableSequenceChoiceItem;
    }

    public boolean isValid() {
        try {
            // A ValidationException maps to false; anything else thrown still propagates.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }

        return true;
    }

    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setAttributesTableSequenceChoiceItem(final AttributesTableSequenceChoiceItem attributesTableSequenceChoiceItem) {
        this.attributesTableSequenceChoiceItem = attributesTableSequenceChoiceItem;
    }

    public static AttributesTableSequenceChoice unmarshalAttributesTableSequenceChoice(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor parses the reader's XML into a new instance of this class.
        return (AttributesTableSequenceChoice) Unmarshaller.unmarshal(AttributesTableSequenceChoice.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
