/*
 * Maps TargetVariableComplexType to an element with two child elements in sequence, defaultValue
 * and then variableId, both in the fews namespace. Each descriptor's handler reads and writes
 * through the type's own getter and setter. getJavaClass names the class these descriptors belong
 * to.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TargetVariableComplexTypeDescriptor: the XML form of TargetVariableComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TargetVariableComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TargetVariableComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TargetVariableComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _defaultValue
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_defaultValue", "defaultValue", org.exolab.castor.xml.NodeType.Element);
        // defaultValue is a primitive float with a two-reference handler and no has-method. Unlike
        // Target's limits, an unset value here cannot be told apart from a set 0.0.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TargetVariableComplexType::getDefaultValue, TargetVariableComplexType::setDefaultValue));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _variableId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_variableId", "variableId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TargetVariableComplexType::getVariableId, TargetVariableComplexType::setVariableId));
        // The String field is marked immutable, like the String element fields of the other
        // descriptors, while the float field above is not.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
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
        return nl.ixvodex.fews.castor.TargetVariableComplexType.class;
    }
}
