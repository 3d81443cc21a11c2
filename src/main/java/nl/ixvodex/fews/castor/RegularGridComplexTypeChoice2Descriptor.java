/*
 * Describes to Castor the XML form of RegularGridComplexTypeChoice2, a choice between two sequence
 * objects. Each sequence object has its own descriptor, which writes its child elements directly
 * inside the enclosing element. The constructor registers one field descriptor per alternative,
 * and the two overrides report the access mode and the described class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RegularGridComplexTypeChoice2Descriptor: the XML form of RegularGridComplexTypeChoice2: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class RegularGridComplexTypeChoice2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public RegularGridComplexTypeChoice2Descriptor() {
        super();
        setXMLName("RegularGridComplexTypeChoice2");
        // With a choice compositor, an instance is expected to carry only one of the two sequence
        // fields below, and the other stays null.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _regularGridComplexTypeChoice2Sequence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2Sequence.class, "_regularGridComplexTypeChoice2Sequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Besides the getter and setter, the handler is given a no-argument constructor reference,
        // so a new RegularGridComplexTypeChoice2Sequence can be made for this field.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RegularGridComplexTypeChoice2::getRegularGridComplexTypeChoice2Sequence, RegularGridComplexTypeChoice2::setRegularGridComplexTypeChoice2Sequence, nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2Sequence::new));
        // As a container, the field has no element of its own, so the placeholder XML name is
        // never written; the class descriptor set on the next line supplies the child elements.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2SequenceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _regularGridComplexTypeChoice2Sequence2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2Sequence2.class, "_regularGridComplexTypeChoice2Sequence2", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Same binding as the first alternative, but with Sequence2, its accessors and its
        // constructor.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(RegularGridComplexTypeChoice2::getRegularGridComplexTypeChoice2Sequence2, RegularGridComplexTypeChoice2::setRegularGridComplexTypeChoice2Sequence2, nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2Sequence2::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2Sequence2Descriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null leaves the access mode unspecified.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Must be the class whose getters and setters the handlers above reference, or the method
        // references would not match the described objects.
        return nl.ixvodex.fews.castor.RegularGridComplexTypeChoice2.class;
    }
}
