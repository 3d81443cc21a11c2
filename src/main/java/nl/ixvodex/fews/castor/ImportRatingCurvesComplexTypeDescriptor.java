/*
 * Castor class descriptor mapping ImportRatingCurvesComplexType to the
 * importRatingCurvesComplexType element, which has a single child element, importFolder. The
 * bean's getter and setter read and write that element and store the string unchanged.
 */
package nl.ixvodex.fews.castor;

public class ImportRatingCurvesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ImportRatingCurvesComplexTypeDescriptor() {
        super();
        setXMLName("importRatingCurvesComplexType");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _importFolder
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_importFolder", "importFolder", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ImportRatingCurvesComplexType::getImportFolder, ImportRatingCurvesComplexType::setImportFolder));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // A bare FieldValidator gives no length or pattern check, so an empty importFolder is
        // accepted by this descriptor.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Binds this descriptor to the bean class whose accessors the handler above calls.
        return nl.ixvodex.fews.castor.ImportRatingCurvesComplexType.class;
    }
}
