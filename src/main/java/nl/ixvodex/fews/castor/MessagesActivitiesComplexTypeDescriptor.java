/*
 * Maps MessagesActivitiesComplexType to XML for Castor. The constructor registers one descriptor
 * per child element. Each binds an element name in the fews namespace to the bean's getter and
 * setter, a constructor reference for the child type, and the child type's own descriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MessagesActivitiesComplexTypeDescriptor: the XML form of MessagesActivitiesComplexType: the forecasterNotesExportActivities and logMessagesExportActivities elements.
 */
public class MessagesActivitiesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public MessagesActivitiesComplexTypeDescriptor() {
        super();
        // The root name starts with a lower-case m, unlike the Java class name, so XML handled
        // through this descriptor uses messagesActivitiesComplexType.
        setXMLName("messagesActivitiesComplexType");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _forecasterNotesExportActivities
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ForecasterNotesExportActivitiesComplexType.class, "_forecasterNotesExportActivities", "forecasterNotesExportActivities", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MessagesActivitiesComplexType::getForecasterNotesExportActivities, MessagesActivitiesComplexType::setForecasterNotesExportActivities, nl.ixvodex.fews.castor.ForecasterNotesExportActivitiesComplexType::new));
        // Attaches the child type's descriptor, so the contents of the nested element are mapped
        // by ForecasterNotesExportActivitiesComplexTypeDescriptor.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ForecasterNotesExportActivitiesComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Not a collection: the field holds one child object, read and written through the single
        // getter and setter above.
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _logMessagesExportActivities
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LogMessagesExportActivitiesComplexType.class, "_logMessagesExportActivities", "logMessagesExportActivities", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MessagesActivitiesComplexType::getLogMessagesExportActivities, MessagesActivitiesComplexType::setLogMessagesExportActivities, nl.ixvodex.fews.castor.LogMessagesExportActivitiesComplexType::new));
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.LogMessagesExportActivitiesComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is declared for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.MessagesActivitiesComplexType.class;
    }
}
