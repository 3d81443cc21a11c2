/*
 * Maps ImportExternalForecastComplexType to the importExternalForecastComplexType element, which
 * has two string child elements: importFolder, then timeSeriesSetIdMap. Each is read and written
 * through the bean's getter and setter. Neither field is marked required, so either element may be
 * absent, and its property then keeps the null it starts with.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ImportExternalForecastComplexTypeDescriptor: the XML form of ImportExternalForecastComplexType: importFolder and timeSeriesSetIdMap elements.
 */
public class ImportExternalForecastComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ImportExternalForecastComplexTypeDescriptor() {
        super();
        setXMLName("importExternalForecastComplexType");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _importFolder
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_importFolder", "importFolder", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ImportExternalForecastComplexType::getImportFolder, ImportExternalForecastComplexType::setImportFolder));
        // Immutable: the string value is set whole from the element text rather than built up as
        // an object.
        desc.setImmutable(true);
        // The child element is qualified with this namespace when written and matched against it
        // when read.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeSeriesSetIdMap
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_timeSeriesSetIdMap", "timeSeriesSetIdMap", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ImportExternalForecastComplexType::getTimeSeriesSetIdMap, ImportExternalForecastComplexType::setTimeSeriesSetIdMap));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null declares no access mode of its own, which leaves the choice to Castor's default.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ImportExternalForecastComplexType.class;
    }
}
