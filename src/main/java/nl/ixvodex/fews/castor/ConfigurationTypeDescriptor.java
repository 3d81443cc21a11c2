package nl.ixvodex.fews.castor;

/**
 * Class ConfigurationTypeDescriptor: the XML form of ConfigurationType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ConfigurationTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ConfigurationTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ConfigurationType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _smtp
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SmtpconfigurationType.class, "_smtp", "smtp", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ConfigurationType::getSmtp, ConfigurationType::setSmtp, nl.ixvodex.fews.castor.SmtpconfigurationType::new));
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
        return nl.ixvodex.fews.castor.ConfigurationType.class;
    }
}
