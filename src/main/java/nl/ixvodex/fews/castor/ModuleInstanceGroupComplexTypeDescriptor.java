package nl.ixvodex.fews.castor;

/**
 * Class ModuleInstanceGroupComplexTypeDescriptor: the XML form of ModuleInstanceGroupComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ModuleInstanceGroupComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ModuleInstanceGroupComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ModuleInstanceGroupComplexType");
        // With a sequence compositor, the child elements are expected in the order their
        // descriptors are added below.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // id is an unqualified attribute: unlike the list element below, it gets no namespace URI.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ModuleInstanceGroupComplexType::getId, ModuleInstanceGroupComplexType::setId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ModuleInstanceGroupComplexType::getName, ModuleInstanceGroupComplexType::setName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _moduleInstanceDescriptorList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType.class, "_moduleInstanceDescriptorList", "moduleInstanceDescriptor", org.exolab.castor.xml.NodeType.Element);
        // Each moduleInstanceDescriptor child element goes through the list getter and adder, and
        // the constructor reference is passed so the handler can make a new
        // ModuleInstanceDescriptorComplexType item.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ModuleInstanceGroupComplexType, nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType>(ModuleInstanceGroupComplexType::getModuleInstanceDescriptor, ModuleInstanceGroupComplexType::addModuleInstanceDescriptor, nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so every repeated element lands in the one list field; the validator below
        // sets no occurrence limits.
        desc.setMultivalued(true);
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
        // This must be the same class that the getter, setter and adder references above come
        // from.
        return nl.ixvodex.fews.castor.ModuleInstanceGroupComplexType.class;
    }
}
