package nl.ixvodex.fews.castor;

/**
 * Class McSystemAlerterTypeDescriptor: the XML form of McSystemAlerterType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class McSystemAlerterTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public McSystemAlerterTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("McSystemAlerterType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _alerts
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AlertsType.class, "_alerts", "alerts", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(McSystemAlerterType::getAlerts, McSystemAlerterType::setAlerts, nl.ixvodex.fews.castor.AlertsType::new));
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
        return nl.ixvodex.fews.castor.McSystemAlerterType.class;
    }
}
