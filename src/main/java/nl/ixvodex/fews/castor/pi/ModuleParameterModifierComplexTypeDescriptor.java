/*
 * Describes how ModuleParameterModifierComplexType appears in XML: a
 * moduleParameterModifierComplexType element in the PI namespace. Its children come in order: one
 * locationId, then any number of moduleParameterFile strings, then any number of
 * modifierParametersGroup elements. Each field descriptor pairs a Java field name and an XML name
 * with a handler built from method references on the bound class, so values pass through its
 * getters, setters and adders.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Class ModuleParameterModifierComplexTypeDescriptor: the XML form of the PI moduleParameterModifier of a modifier:
 * locationId, the moduleParameterFile elements, then the modifierParametersGroup elements.
 */
public class ModuleParameterModifierComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ModuleParameterModifierComplexTypeDescriptor() {
        super();
        setXMLName("moduleParameterModifierComplexType");
        setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        // With a sequence compositor, the order of the addFieldDescriptor calls below is the order
        // of the child elements; moving a block moves its element.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _locationId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_locationId", "locationId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ModuleParameterModifierComplexType::getLocationId, ModuleParameterModifierComplexType::setLocationId));
        // Marked immutable: a String value is replaced as a whole through the setter, never
        // changed in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _moduleParameterFileList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_moduleParameterFileList", "moduleParameterFile", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        // No constructor reference is given here, unlike the group list below, because each
        // moduleParameterFile is a plain String value and not a nested object.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ModuleParameterModifierComplexType, java.lang.String>(
                ModuleParameterModifierComplexType::getModuleParameterFile, ModuleParameterModifierComplexType::addModuleParameterFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _modifierParametersGroupList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ModifierModelParameterGroupComplexType.class, "_modifierParametersGroupList", "modifierParametersGroup", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference gives the handler a way to make a new
        // ModifierModelParameterGroupComplexType for each modifierParametersGroup element.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ModuleParameterModifierComplexType, ModifierModelParameterGroupComplexType>(
                ModuleParameterModifierComplexType::getModifierParametersGroup, ModuleParameterModifierComplexType::addModifierParametersGroup, ModifierModelParameterGroupComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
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
        return ModuleParameterModifierComplexType.class;
    }
}
