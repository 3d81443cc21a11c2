package nl.ixvodex.fews.castor;

/**
 * Class RowPerEventTimeHtmlTableInstanceComplexTypeDescriptor.
 * 
 */
public class RowPerEventTimeHtmlTableInstanceComplexTypeDescriptor extends
        org.exolab.castor.xml.util.XMLClassDescriptorImpl {


  //--------------------------/
  //- Class/Member Variables -/
  //--------------------------/

    /**
     * Field nsPrefix.
     */
    private String nsPrefix;

    /**
     * Field nsURI.
     */
    private String nsURI;

    /**
     * Field xmlName.
     */
    private String xmlName;

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


  //----------------/
  //- Constructors -/
  //----------------/

    public RowPerEventTimeHtmlTableInstanceComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "RowPerEventTimeHtmlTableInstanceComplexType";
        // No compositor is set. This type has only attributes, so there is no element order to
        // enforce.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        org.exolab.castor.xml.FieldValidator _fieldValidator = null;

        //-- initialize attribute descriptors
        _xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        _xmlFieldDescriptor.setImmutable(true);
        org.exolab.castor.xml.XmlFieldGetterSetter _fgs_id = new org.exolab.castor.xml.XmlFieldGetterSetter(RowPerEventTimeHtmlTableInstanceComplexType::getId, RowPerEventTimeHtmlTableInstanceComplexType::setId);
        _xmlFieldDescriptor.setHandler(_fgs_id);
        // Required attribute. With minOccurs 1 below, validation fails when id is null.
        _xmlFieldDescriptor.setRequired(true);
        addFieldDescriptor(_xmlFieldDescriptor);

        //-- validation code for: _id
        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _fieldValidator.setMinOccurs(1);
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // id must be 1 to 64 characters, with whitespace preserved. An empty attribute or one
            // of 65 characters fails.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            _fieldValidator.setValidator(typeValidator);
        }
        _xmlFieldDescriptor.setValidator(_fieldValidator);
        // formatId follows the same rules as id: required, 1 to 64 characters, whitespace
        // preserved. Each attribute is checked on its own.
        _xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_formatId", "formatId", org.exolab.castor.xml.NodeType.Attribute);
        _xmlFieldDescriptor.setImmutable(true);
        org.exolab.castor.xml.XmlFieldGetterSetter _fgs_formatId = new org.exolab.castor.xml.XmlFieldGetterSetter(RowPerEventTimeHtmlTableInstanceComplexType::getFormatId, RowPerEventTimeHtmlTableInstanceComplexType::setFormatId);
        _xmlFieldDescriptor.setHandler(_fgs_formatId);
        _xmlFieldDescriptor.setRequired(true);
        addFieldDescriptor(_xmlFieldDescriptor);

        //-- validation code for: _formatId
        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        _fieldValidator.setMinOccurs(1);
        { //-- local scope
          org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            _fieldValidator.setValidator(typeValidator);
        }
        _xmlFieldDescriptor.setValidator(_fieldValidator);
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
     * @return the extends of this class.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Null means this type has no base descriptor.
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
    public Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.RowPerEventTimeHtmlTableInstanceComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public String getNameSpaceURI(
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
    public String getXMLName(
    ) {
        return xmlName;
    }

}
