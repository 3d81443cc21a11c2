/*
 * Tells Castor how ExportMessagesComplexType maps to XML. It sets the type's XML name and
 * registers two single-valued child elements in the fews namespace, general and then activities.
 * Each element gets a handler that reads and writes through the bean's getter and setter and can
 * construct the child object. Each element also gets a nested descriptor for that child's own
 * content.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExportMessagesComplexTypeDescriptor: the XML form of ExportMessagesComplexType: general and activities elements.
 */
public class ExportMessagesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ExportMessagesComplexTypeDescriptor() {
        super();
        setXMLName("exportMessagesComplexType");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _general
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GeneralExportMessagesComplexType.class, "_general", "general", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets the handler create a new GeneralExportMessagesComplexType
        // to fill from the general element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportMessagesComplexType::getGeneral, ExportMessagesComplexType::setGeneral, nl.ixvodex.fews.castor.GeneralExportMessagesComplexType::new));
        // Supplies the mapping for the general element's own content.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.GeneralExportMessagesComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _activities
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MessagesActivitiesComplexType.class, "_activities", "activities", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportMessagesComplexType::getActivities, ExportMessagesComplexType::setActivities, nl.ixvodex.fews.castor.MessagesActivitiesComplexType::new));
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.MessagesActivitiesComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * Returns null, so this descriptor specifies no access mode.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // This must be the class whose getters and setters the handlers above reference.
        return nl.ixvodex.fews.castor.ExportMessagesComplexType.class;
    }
}
