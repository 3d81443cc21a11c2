/*
 * Tells the Castor XML binding how ModuleInstanceDescriptorsComplexType is read and written: as a
 * version attribute plus a repeating list of items. Namespace and XML name go through the base
 * class setters, so the inherited getters report them. Each list entry is a
 * ModuleInstanceDescriptorsComplexTypeItem, mapped by the item descriptor attached below.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ModuleInstanceDescriptorsComplexTypeDescriptor: the XML form of ModuleInstanceDescriptorsComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ModuleInstanceDescriptorsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ModuleInstanceDescriptorsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ModuleInstanceDescriptorsComplexType");
        // Marks the content model as a sequence, as opposed to a choice or an all group.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _version
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ModuleInstanceDescriptorsComplexType::getVersion, ModuleInstanceDescriptorsComplexType::setVersion));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _items
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem.class, "_items", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Items are read through the array getter and appended one at a time through the add
        // method. The constructor reference gives the handler a way to make a fresh item for each
        // occurrence.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ModuleInstanceDescriptorsComplexType, nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem>(ModuleInstanceDescriptorsComplexType::getModuleInstanceDescriptorsComplexTypeItem, ModuleInstanceDescriptorsComplexType::addModuleInstanceDescriptorsComplexTypeItem, nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem::new));
        // The XML name above is only a placeholder. As a container, the field has no element of
        // its own, and the attached item descriptor maps each item's moduleInstanceDescriptor and
        // moduleInstanceGroup elements instead.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItemDescriptor());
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
        return nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexType.class;
    }
}
