package nl.ixvodex.fews.castor;

/**
 *
 * Class NetcdfObservedExportActivityComplexTypeChoiceDescriptor.
 * 
**/
@SuppressWarnings("serial")
public class NetcdfObservedExportActivityComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Instance Variables -----/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * xmlName stays null because the constructor never sets it.
     */
    private java.lang.String xmlName;
    
    /**
     * Identity is never assigned, so getIdentity always returns null.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;
    

      //----------------/
     //- Constructors -/
    //----------------/

    public NetcdfObservedExportActivityComplexTypeChoiceDescriptor() {
        super();
        // The choice compositor lets only one of fileName and fileNamePrefix appear in an
        // instance.
        setCompositorAsChoice();
        
        //-- initialize attribute descriptors
        
        //-- initialize element descriptors
        
        //-- _fileName
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fileName", "fileName", org.exolab.castor.xml.NodeType.Element);
        org.exolab.castor.xml.XMLFieldHandler handler1 = new org.exolab.castor.xml.XmlFieldGetterSetter( nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexTypeChoice::getFileName, nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexTypeChoice::setFileName );
        // The field is marked immutable because a String value is replaced through the setter,
        // never changed in place.
        desc.setImmutable(true);
        desc.setHandler(handler1);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required applies only to the branch taken, since the fields sit in a choice.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _fileName
        org.exolab.castor.xml.FieldValidator desc_fileNameFieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Exactly one fileName is expected: minOccurs is 1 and the field is not multivalued.
        desc_fileNameFieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // An empty fileName fails validation. With whitespace preserved, a value of a single
            // space still has length 1 and passes.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            desc_fileNameFieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(desc_fileNameFieldValidator);
        
        //-- _fileNamePrefix
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fileNamePrefix", "fileNamePrefix", org.exolab.castor.xml.NodeType.Element);
        handler1 = new org.exolab.castor.xml.XmlFieldGetterSetter( nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexTypeChoice::getFileNamePrefix, nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexTypeChoice::setFileNamePrefix );
        desc.setImmutable(true);
        desc.setHandler(handler1);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _fileNamePrefix
        org.exolab.castor.xml.FieldValidator desc_fileNamePrefixFieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc_fileNamePrefixFieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Same rule as fileName: an empty fileNamePrefix is rejected, and whitespace counts
            // toward the minimum length of 1.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            desc_fileNamePrefixFieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(desc_fileNamePrefixFieldValidator);
    } //-- nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexTypeChoiceDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // No access mode is declared for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends
     */
    @Override()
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
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.NetcdfObservedExportActivityComplexTypeChoice.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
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
    @Override()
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
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor returns itself as the validator, so the string rules above are what get
        // checked.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
