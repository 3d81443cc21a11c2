/*
 * Tells Castor how a SwitchToScadaPanelComplexType maps to XML: a sequence of two String child
 * elements in the fews namespace, scadaDisplayInstanceDescriptor and then scadaPanelId. Both
 * fields are elements here, with no attributes. The namespace and XML name are stored through the
 * inherited setters rather than in fields of this class, so only getAccessMode and getJavaClass
 * are overridden.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SwitchToScadaPanelComplexTypeDescriptor: the XML form of SwitchToScadaPanelComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class SwitchToScadaPanelComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public SwitchToScadaPanelComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("SwitchToScadaPanelComplexType");
        // Sequence order follows the addFieldDescriptor calls, so scadaDisplayInstanceDescriptor
        // comes before scadaPanelId.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _scadaDisplayInstanceDescriptor
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_scadaDisplayInstanceDescriptor", "scadaDisplayInstanceDescriptor", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SwitchToScadaPanelComplexType::getScadaDisplayInstanceDescriptor, SwitchToScadaPanelComplexType::setScadaDisplayInstanceDescriptor));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // A bare FieldValidator with no setMinOccurs call, and the field is not marked required,
        // unlike the fields that call setMinOccurs(1) elsewhere in this package.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _scadaPanelId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_scadaPanelId", "scadaPanelId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SwitchToScadaPanelComplexType::getScadaPanelId, SwitchToScadaPanelComplexType::setScadaPanelId));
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

    /**
     * Ties the descriptor to the bean class whose getters and setters the handlers above call.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.SwitchToScadaPanelComplexType.class;
    }
}
