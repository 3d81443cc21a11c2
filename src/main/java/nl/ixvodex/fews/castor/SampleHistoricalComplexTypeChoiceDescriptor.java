/*
 * Tells Castor how a SampleHistoricalComplexTypeChoice maps to XML: a choice compositor with one
 * field, the SampleHistoricalComplexTypeChoiceSequence, which is a container described by
 * SampleHistoricalComplexTypeChoiceSequenceDescriptor. The parent descriptor also holds this
 * choice as a container, so the sequence's elements appear directly inside the parent element.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;

/**
 * Class SampleHistoricalComplexTypeChoiceDescriptor.
 */
public class SampleHistoricalComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    /**
     * Never assigned, so getXMLName returns null; this type gets no element of its own.
     */
    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public SampleHistoricalComplexTypeChoiceDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // Marks the fields as alternatives; with a single field the choice has one branch.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;

        //-- _sampleHistoricalComplexTypeChoiceSequence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SampleHistoricalComplexTypeChoiceSequence.class, "_sampleHistoricalComplexTypeChoiceSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(SampleHistoricalComplexTypeChoice::getSampleHistoricalComplexTypeChoiceSequence,
                SampleHistoricalComplexTypeChoice::setSampleHistoricalComplexTypeChoiceSequence, nl.ixvodex.fews.castor.SampleHistoricalComplexTypeChoiceSequence::new));
        // A container has no XML representation of its own, so the placeholder name above never
        // becomes an element; the sequence's fields are matched in the enclosing element instead.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.SampleHistoricalComplexTypeChoiceSequenceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // Default validator with no minimum occurrence, so the sequence may be absent.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.SampleHistoricalComplexTypeChoice.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
