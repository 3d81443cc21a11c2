/*
 * Tells Castor how ExportObservedComplexType is written to and read from XML under the name
 * exportObservedComplexType. It registers two single-valued elements in the fews namespace,
 * general followed by activities. For each element, a handler moves the value through the bean's
 * getter and setter and can construct the child. A nested descriptor then maps the child's
 * contents.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExportObservedComplexTypeDescriptor: the XML form of ExportObservedComplexType: general and activities elements.
 */
public class ExportObservedComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ExportObservedComplexTypeDescriptor() {
        super();
        setXMLName("exportObservedComplexType");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _general
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GeneralExportObservedSectionComplexType.class, "_general", "general", org.exolab.castor.xml.NodeType.Element);
        // The third argument lets the handler build a new GeneralExportObservedSectionComplexType
        // to fill from the general element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportObservedComplexType::getGeneral, ExportObservedComplexType::setGeneral, nl.ixvodex.fews.castor.GeneralExportObservedSectionComplexType::new));
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.GeneralExportObservedSectionComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _activities
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ObservedActivitiesComplexType.class, "_activities", "activities", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportObservedComplexType::getActivities, ExportObservedComplexType::setActivities, nl.ixvodex.fews.castor.ObservedActivitiesComplexType::new));
        // Points Castor at the descriptor for ObservedActivitiesComplexType, which maps the
        // activities element's own content.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ObservedActivitiesComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null here means no access mode is specified for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // This has to match the type of the getter and setter references used in the handlers.
        return nl.ixvodex.fews.castor.ExportObservedComplexType.class;
    }
}
