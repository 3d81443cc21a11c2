/*
 * Describes ParameterGroupComplexType to Castor: two attributes, a description element, a choice
 * group whose fields appear inline, and a repeated parameter element, registered in that order
 * under a sequence compositor. Each field descriptor binds the bean's accessors through method
 * references, and the XML name and namespace are stored in the superclass through its setters
 * rather than in fields of this class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ParameterGroupComplexTypeDescriptor: the XML form of ParameterGroupComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ParameterGroupComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ParameterGroupComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ParameterGroupComplexType");
        // Under this sequence compositor, marshalling writes the elements in the order their
        // descriptors are added below, so moving a block changes element order in the output.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // Attributes get no namespace URI here, so id and name are matched unqualified, while the
        // description element carries the fews namespace.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterGroupComplexType::getId, ParameterGroupComplexType::setId));
        // Immutable marks the String as a value built whole from the XML text, not an object whose
        // own fields are filled in.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        // A FieldValidator with nothing configured on it, so only its defaults apply to this
        // field.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterGroupComplexType::getName, ParameterGroupComplexType::setName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterGroupComplexType::getDescription, ParameterGroupComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _parameterGroupComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ParameterGroupComplexTypeChoice.class, "_parameterGroupComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The XML name is a placeholder: as a container, this field's content is read and written
        // inline among the parent's children, not inside an element of its own, so the name is not
        // meant to reach the XML.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ParameterGroupComplexType::getParameterGroupComplexTypeChoice, ParameterGroupComplexType::setParameterGroupComplexTypeChoice, nl.ixvodex.fews.castor.ParameterGroupComplexTypeChoice::new));
        desc.setContainer(true);
        // The nested descriptor supplies the member fields of ParameterGroupComplexTypeChoice that
        // appear directly inside this element.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ParameterGroupComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _parameterList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ParameterComplexType.class, "_parameterList", "parameter", org.exolab.castor.xml.NodeType.Element);
        // Each parameter element becomes a new ParameterComplexType passed to addParameter; when
        // marshalling, getParameter supplies the items, one element each.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ParameterGroupComplexType, nl.ixvodex.fews.castor.ParameterComplexType>(ParameterGroupComplexType::getParameter, ParameterGroupComplexType::addParameter, nl.ixvodex.fews.castor.ParameterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marks the field as repeating, matching the list handler above.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is specified for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // The bean class whose instances this descriptor maps.
        return nl.ixvodex.fews.castor.ParameterGroupComplexType.class;
    }
}
