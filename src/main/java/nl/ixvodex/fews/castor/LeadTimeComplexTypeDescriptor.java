/*
 * Tells Castor how LeadTimeComplexType maps to XML in the fews namespace. The constructor
 * registers two string attributes, outputVariableId and time, and binds each to the bean's getter
 * and setter. getJavaClass ties the descriptor to that bean.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LeadTimeComplexTypeDescriptor: the XML form of LeadTimeComplexType: the time and outputVariableId attributes.
 */
public class LeadTimeComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public LeadTimeComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("LeadTimeComplexType");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _outputVariableId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputVariableId", "outputVariableId", org.exolab.castor.xml.NodeType.Attribute);
        // When marshalling, the attribute text comes from the getter. When unmarshalling, it is
        // passed to the setter, so an absent attribute leaves the bean's field at its initial
        // null.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LeadTimeComplexType::getOutputVariableId, LeadTimeComplexType::setOutputVariableId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _time
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_time", "time", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LeadTimeComplexType::getTime, LeadTimeComplexType::setTime));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is declared for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.LeadTimeComplexType.class;
    }
}
