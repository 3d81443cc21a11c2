/*
 * Maps one item of the ModuleInstanceDescriptorsComplexType list; the parent descriptor attaches
 * it to its container field. The item carries two single-valued child elements,
 * moduleInstanceDescriptor and moduleInstanceGroup. Each is bound through the item's getter and
 * setter plus a constructor reference for the nested type. No namespace is set for the class
 * itself, so each field sets the fews namespace on its own.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ModuleInstanceDescriptorsComplexTypeItemDescriptor: the XML form of ModuleInstanceDescriptorsComplexTypeItem: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ModuleInstanceDescriptorsComplexTypeItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ModuleInstanceDescriptorsComplexTypeItemDescriptor() {
        super();
        setXMLName("ModuleInstanceDescriptorsComplexTypeItem");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _moduleInstanceDescriptor
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType.class, "_moduleInstanceDescriptor", "moduleInstanceDescriptor", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets the handler create an empty
        // ModuleInstanceDescriptorComplexType to fill when this element is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ModuleInstanceDescriptorsComplexTypeItem::getModuleInstanceDescriptor, ModuleInstanceDescriptorsComplexTypeItem::setModuleInstanceDescriptor, nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _moduleInstanceGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModuleInstanceGroupComplexType.class, "_moduleInstanceGroup", "moduleInstanceGroup", org.exolab.castor.xml.NodeType.Element);
        // Uses the same pattern for the group element. The two fields have independent setters,
        // and nothing in this descriptor stops both from being set on one item.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ModuleInstanceDescriptorsComplexTypeItem::getModuleInstanceGroup, ModuleInstanceDescriptorsComplexTypeItem::setModuleInstanceGroup, nl.ixvodex.fews.castor.ModuleInstanceGroupComplexType::new));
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
        // Ties this mapping to the item class whose method references the handlers above use.
        return nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem.class;
    }
}
