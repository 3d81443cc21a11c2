package nl.ixvodex.fews.castor;

/**
 * Class DomainWhiteListComplexTypeDescriptor: the XML form of DomainWhiteListComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class DomainWhiteListComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DomainWhiteListComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("DomainWhiteListComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _accessList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DomainAccessComplexType.class, "_accessList", "access", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<DomainWhiteListComplexType, nl.ixvodex.fews.castor.DomainAccessComplexType>(DomainWhiteListComplexType::getAccess, DomainWhiteListComplexType::addAccess, nl.ixvodex.fews.castor.DomainAccessComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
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
        return nl.ixvodex.fews.castor.DomainWhiteListComplexType.class;
    }
}
