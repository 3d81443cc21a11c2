/*
 * Tells Castor how ConditionComplexType maps to XML in the fews namespace. The constructor
 * registers four string fields, each with a handler built from the bean's getter and setter method
 * references. Marshalling reads each field through its getter, and unmarshalling writes it through
 * its setter. Three fields become child elements and the value field becomes an attribute.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ConditionComplexTypeDescriptor: the XML form of ConditionComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ConditionComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ConditionComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ConditionComplexType");
        // Under a sequence compositor, the order of the addFieldDescriptor calls below sets the
        // order of the child elements: variable, then operator, then logical.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _variable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_variable", "variable", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConditionComplexType::getVariable, ConditionComplexType::setVariable));
        // Strings are marked immutable, so each parsed value is handed to the setter whole rather
        // than being filled into an existing object.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // No occurrence limits are set on this validator here.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _operator
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_operator", "operator", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConditionComplexType::getOperator, ConditionComplexType::setOperator));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _value
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_value", "value", org.exolab.castor.xml.NodeType.Attribute);
        // The value field is an attribute of the ConditionComplexType element, and unlike the
        // three element fields it has no namespace URI set.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConditionComplexType::getValue, ConditionComplexType::setValue));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _logical
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_logical", "logical", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ConditionComplexType::getLogical, ConditionComplexType::setLogical));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null means this descriptor specifies no access mode for the class.
        return null;
    }

    /**
     * Links this descriptor to the class whose instances it marshals and unmarshals.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ConditionComplexType.class;
    }
}
