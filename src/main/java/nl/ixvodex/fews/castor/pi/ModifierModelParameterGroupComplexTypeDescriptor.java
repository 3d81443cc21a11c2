/*
 * Describes to Castor how a ModifierModelParameterGroupComplexType is read from and written to
 * XML: an id attribute followed by repeated parameter elements in the PI namespace. The name and
 * namespace are set through the base class setters, and each of the two field descriptors binds an
 * XML node to method references on the group class.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Class ModifierModelParameterGroupComplexTypeDescriptor: the XML form of a modifierParametersGroup of a PI module
 * parameter modifier: the id attribute and the parameter elements.
 */
public class ModifierModelParameterGroupComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ModifierModelParameterGroupComplexTypeDescriptor() {
        super();
        setXMLName("modifierModelParameterGroupComplexType");
        setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ModifierModelParameterGroupComplexType::getId, ModifierModelParameterGroupComplexType::setId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _parameterList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ModelParameterComplexType.class, "_parameterList", "parameter", org.exolab.castor.xml.NodeType.Element);
        // The list handler pairs getParameter and addParameter with the ModelParameterComplexType
        // constructor, which creates each parameter while reading.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ModifierModelParameterGroupComplexType, ModelParameterComplexType>(
                ModifierModelParameterGroupComplexType::getParameter, ModifierModelParameterGroupComplexType::addParameter, ModelParameterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(true);
        // No minOccurs is set, so a group with no parameter elements passes this validator.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return ModifierModelParameterGroupComplexType.class;
    }
}
