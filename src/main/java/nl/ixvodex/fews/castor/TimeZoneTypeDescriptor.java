/*
 * Tells Castor how to map TimeZoneType objects to and from XML: the constructor registers the
 * namespace, the XML name and one element descriptor per bean field, each read and written through
 * the bean's getter and setter, and getJavaClass ties this descriptor to TimeZoneType.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TimeZoneTypeDescriptor: the time zone of a script, by name or by offset from GMT (element names are
 * the field names; the name is kept as text).
 */
public class TimeZoneTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TimeZoneTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("timeZoneType");
        // A choice compositor makes the two element descriptors added below alternatives rather
        // than a sequence.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeZoneType::getName, TimeZoneType::setName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, so one name element maps to the one field.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _offset
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_offset", "offset", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeZoneType::getOffset, TimeZoneType::setOffset));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returning null gives no access mode for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.TimeZoneType.class;
    }
}
