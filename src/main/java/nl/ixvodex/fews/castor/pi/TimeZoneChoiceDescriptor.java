/*
 * Describes to Castor a container holding one optional choice, the element timeZone in the PI
 * namespace. It is read and written through the getter, has-check, setter and delete method of
 * TimeZoneChoice. The constructor sets a choice compositor and registers the single field
 * descriptor. nsPrefix and identity are never assigned, so their getters return null.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Castor descriptor for the time zone choice container of the PI documents.
 */
public class TimeZoneChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public TimeZoneChoiceDescriptor() {
        super();
        this.nsURI = "http://www.ixvodex.nl/fews/PI";
        // The choice group has no element name of its own; this literal marks its XML name as one
        // that should never be written.
        this.xmlName = "-error-if-this-is-used-";
        setCompositorAsChoice();

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Double.TYPE, "_timeZone", "timeZone",
                org.exolab.castor.xml.NodeType.Element);
        // Passing deleteTimeZone as well lets the handler lower the bean's flag. No required flag
        // or minimum occurrence is set, so timeZone may be absent.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeZoneChoice::getTimeZone,
                TimeZoneChoice::hasTimeZone, TimeZoneChoice::setTimeZone, TimeZoneChoice::deleteTimeZone));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.pi.TimeZoneChoice.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
