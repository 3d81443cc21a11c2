/*
 * Maps ParametersDisplayConfigComplexType to the ParametersDisplayConfigComplexType element in the
 * fews namespace, with three child elements: a description string, a defaults object and a
 * repeated parameterDisplayOptions list. Castor reads and writes each field through the getter and
 * setter or adder handlers registered in the constructor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ParametersDisplayConfigComplexTypeDescriptor: the XML form of ParametersDisplayConfigComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ParametersDisplayConfigComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ParametersDisplayConfigComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ParametersDisplayConfigComplexType");
        // With a sequence compositor the children must appear in the order their descriptors are
        // added below, so reordering the addFieldDescriptor calls changes both what is accepted on
        // reading and the order used on writing.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParametersDisplayConfigComplexType::getDescription, ParametersDisplayConfigComplexType::setDescription));
        // An immutable descriptor is set through the handler as a whole string value, not modified
        // in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _defaults
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DefaultDisplayOptionsComplexType.class, "_defaults", "defaults", org.exolab.castor.xml.NodeType.Element);
        // The new-instance handler creates the DefaultDisplayOptionsComplexType object when a
        // defaults element is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ParametersDisplayConfigComplexType::getDefaults, ParametersDisplayConfigComplexType::setDefaults, nl.ixvodex.fews.castor.DefaultDisplayOptionsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _parameterDisplayOptionsList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ParameterDisplayOptionsComplexType.class, "_parameterDisplayOptionsList", "parameterDisplayOptions", org.exolab.castor.xml.NodeType.Element);
        // Each parameterDisplayOptions element is appended through addParameterDisplayOptions, and
        // marshalling writes the list in its stored order.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ParametersDisplayConfigComplexType, nl.ixvodex.fews.castor.ParameterDisplayOptionsComplexType>(ParametersDisplayConfigComplexType::getParameterDisplayOptions, ParametersDisplayConfigComplexType::addParameterDisplayOptions, nl.ixvodex.fews.castor.ParameterDisplayOptionsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Castor binds elements described here to this class.
        return nl.ixvodex.fews.castor.ParametersDisplayConfigComplexType.class;
    }
}
