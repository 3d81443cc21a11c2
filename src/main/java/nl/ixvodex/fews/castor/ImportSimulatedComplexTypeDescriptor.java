/*
 * Castor class descriptor for ImportSimulatedComplexType. The constructor registers one descriptor
 * per string child element, importFolder and then timeSeriesSetIdMap. Castor reads or writes each
 * element through a handler built from the bean's getter and setter. Those accessors store the
 * value exactly as given, so null or empty text reaches the bean unchanged.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ImportSimulatedComplexTypeDescriptor: the XML form of ImportSimulatedComplexType: importFolder and timeSeriesSetIdMap elements.
 */
public class ImportSimulatedComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ImportSimulatedComplexTypeDescriptor() {
        super();
        setXMLName("importSimulatedComplexType");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _importFolder
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_importFolder", "importFolder", org.exolab.castor.xml.NodeType.Element);
        // Reading and writing depend on the getImportFolder and setImportFolder method references,
        // not on direct access to the private field.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ImportSimulatedComplexType::getImportFolder, ImportSimulatedComplexType::setImportFolder));
        // Immutable means a change to this field creates a new String value instead of updating
        // the old one in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeSeriesSetIdMap
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_timeSeriesSetIdMap", "timeSeriesSetIdMap", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ImportSimulatedComplexType::getTimeSeriesSetIdMap, ImportSimulatedComplexType::setTimeSeriesSetIdMap));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // Only a bare FieldValidator is set, so timeSeriesSetIdMap, like importFolder, has no
        // length or pattern constraint here.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ImportSimulatedComplexType.class;
    }
}
