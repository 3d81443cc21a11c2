/*
 * Describes to Castor how a NetcdfExternalForecastExportActivitiesComplexType maps to XML: one
 * repeated netcdfExportActivity element in the fews namespace, each read into and written from the
 * object's list of activities. The constructor builds the single field descriptor, and
 * getJavaClass ties this descriptor to the class it describes.
 */
package nl.ixvodex.fews.castor;

/**
 * Class NetcdfExternalForecastExportActivitiesComplexTypeDescriptor: the XML form of NetcdfExternalForecastExportActivitiesComplexType: a list of netcdfExportActivity elements.
 */
public class NetcdfExternalForecastExportActivitiesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public NetcdfExternalForecastExportActivitiesComplexTypeDescriptor() {
        super();
        setXMLName("netcdfExternalForecastExportActivitiesComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _netcdfExportActivityList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.NetcdfExternalForecastExportActivityComplexType.class, "_netcdfExportActivityList", "netcdfExportActivity", org.exolab.castor.xml.NodeType.Element);
        // Reading appends each element through addNetcdfExportActivity, so the list keeps document
        // order. NetcdfExternalForecastExportActivityComplexType::new supplies the empty object
        // that each element is read into.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<NetcdfExternalForecastExportActivitiesComplexType, nl.ixvodex.fews.castor.NetcdfExternalForecastExportActivityComplexType>(NetcdfExternalForecastExportActivitiesComplexType::getNetcdfExportActivity, NetcdfExternalForecastExportActivitiesComplexType::addNetcdfExportActivity, nl.ixvodex.fews.castor.NetcdfExternalForecastExportActivityComplexType::new));
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.NetcdfExternalForecastExportActivityComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // True because the element may repeat; the nested descriptor set just above describes each
        // item's own content.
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
        return nl.ixvodex.fews.castor.NetcdfExternalForecastExportActivitiesComplexType.class;
    }
}
