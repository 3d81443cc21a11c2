package nl.ixvodex.fews.castor;

/**
 * Class PredefinedColumnComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class PredefinedColumnComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI;
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public PredefinedColumnComplexTypeDescriptor() {
        // All three fields are attributes, which XML leaves unordered, so no compositor is set.
        super();
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "PredefinedColumnComplexType";
        
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  temp        = null;
        org.exolab.castor.xml.FieldValidator      fieldValidator  = null;
        @SuppressWarnings("unused")
		java.lang.String _tempName             = null;
        @SuppressWarnings("unused")
		java.lang.String _tempXMLName          = null;
        @SuppressWarnings("unused")
		java.lang.String _tempDateTimePattern  = null;

        //-- initialize attribute descriptors

        //-- _id
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // Strings are treated as immutable values and replaced whole through their setters.
        temp.setImmutable(true);
        
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(PredefinedColumnComplexType::getId, PredefinedColumnComplexType::setId)
        );
        // id is not marked required, so a missing id passes validation. Only a present id is
        // length-checked.
        addFieldDescriptor(temp);
        //-- validation code for: _id
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            // A 64-character id passes and a 65-character id fails validation.
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        
        //-- _columnName
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_columnName", "columnName", org.exolab.castor.xml.NodeType.Attribute);
        temp.setImmutable(true);
        
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(PredefinedColumnComplexType::getColumnName, PredefinedColumnComplexType::setColumnName)
        );
        // columnName is also optional. When present it needs at least one character and has no
        // upper length limit.
        addFieldDescriptor(temp);
        //-- validation code for: _columnName
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        
        //-- _width
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_width", "width", org.exolab.castor.xml.NodeType.Attribute);
        
        // width is written as an attribute only while hasWidth is true. deleteWidth removes it
        // from the output.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(PredefinedColumnComplexType::getWidth, PredefinedColumnComplexType::hasWidth, PredefinedColumnComplexType::setWidth, PredefinedColumnComplexType::deleteWidth)
        );
        addFieldDescriptor(temp);
        //-- validation code for: _width
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        
        { //-- local scope
            org.exolab.castor.xml.validators.IntegerValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.IntegerValidator();
            // Inclusive lower bound: width 1 passes, while 0 and negative values fail.
            typeValidator.setMinInclusive(1);
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.PredefinedColumnComplexTypeDescriptor()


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
     * @return the extended descriptor
     */
    @Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // This type extends no other descriptor.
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
        // identity is never assigned, so this returns null.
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
        return nl.ixvodex.fews.castor.PredefinedColumnComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so no fixed namespace prefix is used.
        return this.nsPrefix;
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
        return this.nsURI;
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
        return this.xmlName;
    }

}
