package nl.ixvodex.fews.castor;

/**
 * Class LocationComplexTypeSequenceItemDescriptor: the XML form of LocationComplexTypeSequenceItem: any element (an
 * attribute of the location, its namespace prefix giving the type, e.g. textAttribute:area), kept as an AnyNode.
 */
public class LocationComplexTypeSequenceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public LocationComplexTypeSequenceItemDescriptor() {
        super();
        setXMLName("LocationComplexTypeSequenceItem");
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _anyObject
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Object.class, "_anyObject", (java.lang.String) null, org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationComplexTypeSequenceItem::getAnyObject, LocationComplexTypeSequenceItem::setAnyObject));
        desc.setMatches("*");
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
        return nl.ixvodex.fews.castor.LocationComplexTypeSequenceItem.class;
    }
}
