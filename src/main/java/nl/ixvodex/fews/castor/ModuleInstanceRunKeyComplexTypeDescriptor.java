/*
 * Tells Castor how ModuleInstanceRunKeyComplexType maps to XML in the fews namespace: a sequence
 * of one taskRunId element followed by repeated moduleInstanceId elements. Both are String
 * elements in that namespace. The first goes through a getter and setter, and the second through
 * the list getter and the adder that appends each value read.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ModuleInstanceRunKeyComplexTypeDescriptor: the XML form of ModuleInstanceRunKeyComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ModuleInstanceRunKeyComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ModuleInstanceRunKeyComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ModuleInstanceRunKeyComplexType");
        // Sequence order means taskRunId comes before the moduleInstanceId elements, matching the
        // order of the addFieldDescriptor calls.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _taskRunId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_taskRunId", "taskRunId", org.exolab.castor.xml.NodeType.Element);
        // taskRunId is an element here, not an attribute, so it carries the fews namespace set two
        // lines below.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ModuleInstanceRunKeyComplexType::getTaskRunId, ModuleInstanceRunKeyComplexType::setTaskRunId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _moduleInstanceIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_moduleInstanceIdList", "moduleInstanceId", org.exolab.castor.xml.NodeType.Element);
        // Unlike taskRunId this field is multivalued: each repeated moduleInstanceId element
        // becomes one entry of the list. No constructor reference is passed for String values.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ModuleInstanceRunKeyComplexType, java.lang.String>(ModuleInstanceRunKeyComplexType::getModuleInstanceId, ModuleInstanceRunKeyComplexType::addModuleInstanceId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // This descriptor gives no access mode.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // This has to be the class whose method references are used in the constructor.
        return nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType.class;
    }
}
