/*
 * Tells Castor how ExportConfigComplexType maps to XML: two single-valued nested elements, general
 * and activities, both in the fews namespace. Each field gets a handler that can construct a fresh
 * child bean through a constructor reference, plus its own child class descriptor. Building this
 * descriptor therefore also builds a GeneralExportConfigComplexTypeDescriptor and a
 * ConfigActivitiesComplexTypeDescriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExportConfigComplexTypeDescriptor: the XML form of ExportConfigComplexType: general and activities elements.
 */
public class ExportConfigComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ExportConfigComplexTypeDescriptor() {
        super();
        setXMLName("exportConfigComplexType");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _general
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GeneralExportConfigComplexType.class, "_general", "general", org.exolab.castor.xml.NodeType.Element);
        // Unlike the plain XmlFieldGetterSetter used for string fields, this variant also takes a
        // constructor reference, giving Castor a way to create the nested object.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportConfigComplexType::getGeneral, ExportConfigComplexType::setGeneral, nl.ixvodex.fews.castor.GeneralExportConfigComplexType::new));
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.GeneralExportConfigComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // A default FieldValidator with no extra settings is attached to each field.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _activities
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ConfigActivitiesComplexType.class, "_activities", "activities", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportConfigComplexType::getActivities, ExportConfigComplexType::setActivities, nl.ixvodex.fews.castor.ConfigActivitiesComplexType::new));
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ConfigActivitiesComplexTypeDescriptor());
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
        return nl.ixvodex.fews.castor.ExportConfigComplexType.class;
    }
}
