/*
 * Maps ObservedActivitiesComplexType to and from XML for Castor, with a single
 * netcdfExportActivities child element in the package namespace. The nested object is built
 * through a constructor reference.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ObservedActivitiesComplexTypeDescriptor: the XML form of ObservedActivitiesComplexType: the netcdfExportActivities element.
 */
public class ObservedActivitiesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ObservedActivitiesComplexTypeDescriptor() {
        super();
        // The XML name starts lowercase, and unlike the other descriptors here the class itself
        // gets no namespace and no compositor call.
        setXMLName("observedActivitiesComplexType");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _netcdfExportActivities
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.NetcdfObservedExportActivitiesComplexType.class, "_netcdfExportActivities", "netcdfExportActivities", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ObservedActivitiesComplexType::getNetcdfExportActivities, ObservedActivitiesComplexType::setNetcdfExportActivities, nl.ixvodex.fews.castor.NetcdfObservedExportActivitiesComplexType::new));
        // Attaches the nested descriptor directly, so the child element is mapped with
        // NetcdfObservedExportActivitiesComplexTypeDescriptor.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.NetcdfObservedExportActivitiesComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so this descriptor declares no access mode.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ObservedActivitiesComplexType.class;
    }
}
