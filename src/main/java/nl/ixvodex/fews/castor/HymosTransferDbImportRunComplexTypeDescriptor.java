package nl.ixvodex.fews.castor;

/**
 * Class HymosTransferDbImportRunComplexTypeDescriptor.
 */
@SuppressWarnings({"rawtypes"})
public class HymosTransferDbImportRunComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {



      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "HymosTransferDbImportRunComplexType";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public HymosTransferDbImportRunComplexTypeDescriptor() {
        super();
        // The content is declared as a sequence, which matters once more than one child type is
        // added.
        setCompositorAsSequence();
        org.exolab.castor.mapping.FieldDescriptor fieldDescriptor = null;
        java.lang.Class eventProducer = null;
        java.lang.Class finalType = null;

        //-- _importList
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl xmlFieldDescriptorImpl4 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.HymosTransferDbImportRunTaskComplexType.class, "_importList", "import", org.exolab.castor.xml.NodeType.Element);
        // The list handler appends one HymosTransferDbImportRunTaskComplexType per repeated
        // "import" element. It reads all of them back through get_import when marshalling.
        org.exolab.castor.mapping.FieldHandler handler4 = (new org.exolab.castor.xml.XmlListFieldHandler<HymosTransferDbImportRunComplexType, nl.ixvodex.fews.castor.HymosTransferDbImportRunTaskComplexType>(HymosTransferDbImportRunComplexType::get_import,
                HymosTransferDbImportRunComplexType::add_import, HymosTransferDbImportRunTaskComplexType::new));
        xmlFieldDescriptorImpl4.setHandler(handler4);
        xmlFieldDescriptorImpl4.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with minOccurs 1 means at least one import element is needed. No
        // maxOccurs is set, so the number of import elements has no upper limit.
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
        // The Java class differs from the element type name only by the missing namespace; both
        // are fixed here.
        return nl.ixvodex.fews.castor.HymosTransferDbImportRunComplexType.class;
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
