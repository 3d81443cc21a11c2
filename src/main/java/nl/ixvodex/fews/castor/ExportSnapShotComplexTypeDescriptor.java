/*
 * Tells the Castor XML framework how to map ExportSnapShotComplexType to and from XML under the
 * element name exportSnapShotComplexType. The constructor registers one field descriptor for each
 * child element, general and then activities. Each descriptor links the element name to the bean's
 * getter, its setter and a constructor for new child objects, and carries a nested descriptor for
 * that child's own fields. getJavaClass ties the whole descriptor to the bean class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExportSnapShotComplexTypeDescriptor: the XML form of ExportSnapShotComplexType: general and activities elements.
 */
public class ExportSnapShotComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ExportSnapShotComplexTypeDescriptor() {
        super();
        setXMLName("exportSnapShotComplexType");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _general
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GeneralExportSnapShotComplexType.class, "_general", "general", org.exolab.castor.xml.NodeType.Element);
        // When marshaling, the handler reads the value through getGeneral; when unmarshaling, it
        // builds a fresh GeneralExportSnapShotComplexType from the constructor reference and
        // stores it with setGeneral.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportSnapShotComplexType::getGeneral, ExportSnapShotComplexType::setGeneral, nl.ixvodex.fews.castor.GeneralExportSnapShotComplexType::new));
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.GeneralExportSnapShotComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, so the element binds to one object reference rather than to a collection.
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _activities
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SnapShotActivitiesComplexType.class, "_activities", "activities", org.exolab.castor.xml.NodeType.Element);
        // Same pattern as general, applied to the activities element and
        // SnapShotActivitiesComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportSnapShotComplexType::getActivities, ExportSnapShotComplexType::setActivities, nl.ixvodex.fews.castor.SnapShotActivitiesComplexType::new));
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.SnapShotActivitiesComplexTypeDescriptor());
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
        return nl.ixvodex.fews.castor.ExportSnapShotComplexType.class;
    }
}
