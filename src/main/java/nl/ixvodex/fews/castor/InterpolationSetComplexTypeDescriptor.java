/*
 * Maps InterpolationSetComplexType to XML for the Castor binding as an ordered sequence in the
 * fews namespace: an interpolationId element, then a repeated choice group, then a second choice
 * group. Both groups are container fields, so their contents are written in place through nested
 * descriptors: InterpolationSetComplexTypeChoiceDescriptor, which leads on to the item descriptor
 * for serialInterpolation or spatialInterpolation, and
 * InterpolationSetComplexTypeChoice2Descriptor. New nested descriptor instances are built each
 * time this constructor runs.
 */
package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSetComplexTypeDescriptor: the XML form of InterpolationSetComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class InterpolationSetComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public InterpolationSetComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("InterpolationSetComplexType");
        // With a sequence compositor the fields are matched in the order they are added below, so
        // reordering the addFieldDescriptor calls changes the expected element order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _interpolationId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_interpolationId", "interpolationId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(InterpolationSetComplexType::getInterpolationId, InterpolationSetComplexType::setInterpolationId));
        // Immutable because a String is created whole from the element text and handed to
        // setInterpolationId, rather than built empty and then filled in.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _interpolationSetComplexTypeChoiceList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoice.class, "_interpolationSetComplexTypeChoiceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Each choice read from XML is created new and appended with
        // addInterpolationSetComplexTypeChoice, while the array getter supplies the entries when
        // writing.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<InterpolationSetComplexType, nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoice>(InterpolationSetComplexType::getInterpolationSetComplexTypeChoice, InterpolationSetComplexType::addInterpolationSetComplexTypeChoice, nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoice::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoiceDescriptor());
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _interpolationSetComplexTypeChoice2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoice2.class, "_interpolationSetComplexTypeChoice2", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InterpolationSetComplexType::getInterpolationSetComplexTypeChoice2, InterpolationSetComplexType::setInterpolationSetComplexTypeChoice2, nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoice2::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoice2Descriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.InterpolationSetComplexType.class;
    }
}
