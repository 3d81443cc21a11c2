package nl.ixvodex.fews.castor;

/**
 * Class ImportRunDescriptor.
 */
@SuppressWarnings({"rawtypes"})
public class ImportRunDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {



      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    // Unlike the ComplexType descriptors, the XML name here is the element name "importRun".
    private java.lang.String xmlName = "importRun";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportRunDescriptor() {
        super();
        setCompositorAsSequence();
        org.exolab.castor.mapping.FieldDescriptor fieldDescriptor = null;
        java.lang.Class eventProducer = null;
        java.lang.Class finalType = null;

        //-- _importList
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl xmlFieldDescriptorImpl4 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ImportRunComplexType.class, "_importList", "import", org.exolab.castor.xml.NodeType.Element);
        // Each repeated "import" element is unmarshalled into a new ImportRunComplexType and
        // appended through add_import.
        org.exolab.castor.mapping.FieldHandler handler4 = (new org.exolab.castor.xml.XmlListFieldHandler<ImportRun, nl.ixvodex.fews.castor.ImportRunComplexType>(ImportRun::get_import,
                ImportRun::add_import, ImportRunComplexType::new));
        xmlFieldDescriptorImpl4.setHandler(handler4);
        xmlFieldDescriptorImpl4.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with minOccurs 1 means an importRun needs at least one import element.
        // No maximum is set.
        xmlFieldDescriptorImpl4.setRequired(true);
        xmlFieldDescriptorImpl4.setMultivalued(true);
        addFieldDescriptor(xmlFieldDescriptorImpl4);

        //-- validation code for: xmlFieldDescriptorImpl4
        org.exolab.castor.xml.FieldValidator fieldValidator5 = new org.exolab.castor.xml.FieldValidator();
        fieldValidator5.setMinOccurs(1);
        xmlFieldDescriptorImpl4.setValidator(fieldValidator5);
    }



      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned, so this always returns null.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        // The Java class is ImportRun, not a ComplexType class, to match the element name used
        // above.
        return nl.ixvodex.fews.castor.ImportRun.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
