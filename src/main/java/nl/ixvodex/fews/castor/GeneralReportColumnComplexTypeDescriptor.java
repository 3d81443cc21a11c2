package nl.ixvodex.fews.castor;

/**
 * Class GeneralReportColumnComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class GeneralReportColumnComplexTypeDescriptor extends nl.ixvodex.fews.castor.ReportColumnComplexTypeDescriptor {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI.
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName.
     */
    private java.lang.String xmlName;


      //----------------/
     //- Constructors -/
    //----------------/

    public GeneralReportColumnComplexTypeDescriptor() {
        super();
        // Fields inherited from ReportColumnComplexType stay with the parent descriptor instead of
        // being copied here. getExtends and getIdentity below delegate to that parent.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.ReportColumnComplexTypeDescriptor());
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "GeneralReportColumnComplexType";
        
        // Elements declared in this descriptor are expected in the order they are added.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.XMLFieldHandler              handler        = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;
        //-- initialize element descriptors
        
        //-- _cellFormatId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_cellFormatId", "cellFormatId", org.exolab.castor.xml.NodeType.Element);
        // A String cannot change in place, so the handler always replaces the field through the
        // setter.
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(
                    GeneralReportColumnComplexType::getCellFormatId,
                    GeneralReportColumnComplexType::setCellFormatId);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // No setRequired call or minOccurs is set for cellFormatId, so the element may be left
        // out.
        addFieldDescriptor(desc);
        
        //-- validation code for: _cellFormatId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // With these limits, "a" and a 64-character id pass, while an empty string or a
            // 65-character id fails validation.
            typeValidator.setMinLength( 1 );
            typeValidator.setMaxLength( 64 );
            // preserve keeps spaces, tabs and line breaks as written, so they count towards the
            // length; " id " is four characters.
            typeValidator.setWhiteSpace( "preserve" );
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return super.getExtends();
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned here, so the identity always comes from the parent
        // descriptor.
        if (identity == null)
            return super.getIdentity();
        else
            return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.GeneralReportColumnComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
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
    @Override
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
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
