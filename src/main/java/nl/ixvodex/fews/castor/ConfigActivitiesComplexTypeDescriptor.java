/*
 * Tells Castor how ConfigActivitiesComplexType maps to XML: it has one child element,
 * exportCurrentConfig, in the fews namespace. The element is read and written through the bean's
 * getter and setter. Its own content is mapped by ExportConfigActivityComplexTypeDescriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ConfigActivitiesComplexTypeDescriptor: the XML form of ConfigActivitiesComplexType: the exportCurrentConfig element.
 */
public class ConfigActivitiesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ConfigActivitiesComplexTypeDescriptor() {
        super();
        setXMLName("configActivitiesComplexType");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _exportCurrentConfig
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportConfigActivityComplexType.class, "_exportCurrentConfig", "exportCurrentConfig", org.exolab.castor.xml.NodeType.Element);
        // Besides the getter and setter, the handler receives the ExportConfigActivityComplexType
        // constructor reference, so it has a way to create the nested object.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ConfigActivitiesComplexType::getExportCurrentConfig, ConfigActivitiesComplexType::setExportCurrentConfig, nl.ixvodex.fews.castor.ExportConfigActivityComplexType::new));
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ExportConfigActivityComplexTypeDescriptor());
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
        return nl.ixvodex.fews.castor.ConfigActivitiesComplexType.class;
    }
}
