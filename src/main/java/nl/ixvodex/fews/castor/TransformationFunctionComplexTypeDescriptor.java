/*
 * Maps TransformationFunctionComplexType to XML as a fixed sequence: an id attribute, two optional
 * boolean elements, a choice group whose content is written inline, and a description element.
 * Each field descriptor pairs an XML name with method references on
 * TransformationFunctionComplexType. Marshalling reads values through the getters, and
 * unmarshalling writes them back through the setters. All state is set in the constructor through
 * the superclass setters, so only the access mode and the Java class need overriding.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TransformationFunctionComplexTypeDescriptor: the XML form of TransformationFunctionComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TransformationFunctionComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TransformationFunctionComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TransformationFunctionComplexType");
        // Element descriptors are added in the order the sequence expects: the two boolean flags,
        // then the choice content, then description.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // Because id is an attribute, no namespace URI is set on it; an unprefixed attribute is in
        // no namespace, while every element below carries the fews namespace.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TransformationFunctionComplexType::getId, TransformationFunctionComplexType::setId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _useRelatedInputLocationForOutputMatching
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_useRelatedInputLocationForOutputMatching", "useRelatedInputLocationForOutputMatching", org.exolab.castor.xml.NodeType.Element);
        // The field is a primitive boolean and cannot be null, so the handler also takes the has
        // and delete methods; an unset flag can then be told apart from one set to false.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TransformationFunctionComplexType::getUseRelatedInputLocationForOutputMatching, TransformationFunctionComplexType::hasUseRelatedInputLocationForOutputMatching, TransformationFunctionComplexType::setUseRelatedInputLocationForOutputMatching, TransformationFunctionComplexType::deleteUseRelatedInputLocationForOutputMatching));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _useRelatedOutputLocationForInputMatching
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_useRelatedOutputLocationForInputMatching", "useRelatedOutputLocationForInputMatching", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TransformationFunctionComplexType::getUseRelatedOutputLocationForInputMatching, TransformationFunctionComplexType::hasUseRelatedOutputLocationForInputMatching, TransformationFunctionComplexType::setUseRelatedOutputLocationForInputMatching, TransformationFunctionComplexType::deleteUseRelatedOutputLocationForInputMatching));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _transformationFunctionComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TransformationFunctionComplexTypeChoice.class, "_transformationFunctionComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets the handler create a fresh
        // TransformationFunctionComplexTypeChoice while unmarshalling.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TransformationFunctionComplexType::getTransformationFunctionComplexTypeChoice, TransformationFunctionComplexType::setTransformationFunctionComplexTypeChoice, nl.ixvodex.fews.castor.TransformationFunctionComplexTypeChoice::new));
        // As a container, the field's XML name above is never written. The fields laid out by
        // TransformationFunctionComplexTypeChoiceDescriptor appear directly between the boolean
        // elements and description.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.TransformationFunctionComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TransformationFunctionComplexType::getDescription, TransformationFunctionComplexType::setDescription));
        // Only the String fields of this type, id and description, are marked immutable; the
        // booleans and the container are not.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is given for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Castor pairs this descriptor with TransformationFunctionComplexType through this class,
        // which is also the entry type of the repeated transformation elements in
        // TransformationModuleComplexTypeDescriptor.
        return nl.ixvodex.fews.castor.TransformationFunctionComplexType.class;
    }
}
