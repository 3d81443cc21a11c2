/*
 * Maps a NetcdfObservedExportActivitiesComplexType to an XML element whose only children are
 * repeated netcdfExportActivity elements. On unmarshalling, each child is built with the activity
 * type's constructor and added through addNetcdfExportActivity. On marshalling, the children are
 * written from getNetcdfExportActivity.
 */
package nl.ixvodex.fews.castor;

/**
 * Class NetcdfObservedExportActivitiesComplexTypeDescriptor: the XML form of NetcdfObservedExportActivitiesComplexType: a list of netcdfExportActivity elements.
 */
public class NetcdfObservedExportActivitiesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public NetcdfObservedExportActivitiesComplexTypeDescriptor() {
        super();
        // Sets the element name through the base class instead of overriding getXMLName.
        setXMLName("netcdfObservedExportActivitiesComplexType");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _netcdfExportActivityList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexType.class, "_netcdfExportActivityList", "netcdfExportActivity", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<NetcdfObservedExportActivitiesComplexType, nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexType>(NetcdfObservedExportActivitiesComplexType::getNetcdfExportActivity, NetcdfObservedExportActivitiesComplexType::addNetcdfExportActivity, nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexType::new));
        // Nested elements use the activity descriptor directly, so their own fields map as that
        // descriptor defines.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so any number of netcdfExportActivity elements are accepted and each one
        // becomes a separate list entry.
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
        return nl.ixvodex.fews.castor.NetcdfObservedExportActivitiesComplexType.class;
    }
}
