package nl.ixvodex.fews.castor;

/**
 * Class ImportArchiveRunComplexTypeDescriptor.
 * 
 */
public class ImportArchiveRunComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl  {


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

    public ImportArchiveRunComplexTypeDescriptor() {
        super();
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "ImportArchiveRunComplexType";
        // In a sequence compositor, element order follows the order of addFieldDescriptor calls
        // below: archiveType first, then includeGrids. Reordering those calls changes the expected
        // XML order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp       = null;
        org.exolab.castor.xml.XmlFieldGetterSetter        handler    = null;
        org.exolab.castor.xml.FieldValidator              fieldValidator = null;
        //-- initialize element descriptors

        //-- _archiveType
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ArchiveTypeStringType.class, "_archiveType", "archiveType", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(ImportArchiveRunComplexType::getArchiveType, ImportArchiveRunComplexType::setArchiveType);
        // The enum handler converts between the element text and ArchiveTypeStringType. The plain
        // getter/setter pair only moves the converted value in and out.
        temp.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ArchiveTypeStringType.class, handler));
        // Marked immutable, so the value is replaced through the setter rather than modified in
        // place.
        temp.setImmutable(true);
        // Must match the class namespace set in the constructor, or the element will not be
        // matched.
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        // No type validator is attached to archiveType. Checking the value is left to the enum
        // conversion.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _includeGrids
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_includeGrids", "includeGrids", org.exolab.castor.xml.NodeType.Element);
        // Goes through has/delete so that an absent element stays distinguishable from an explicit
        // false.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ImportArchiveRunComplexType::getIncludeGrids,
                ImportArchiveRunComplexType::hasIncludeGrids, ImportArchiveRunComplexType::setIncludeGrids,
                ImportArchiveRunComplexType::deleteIncludeGrids));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            org.exolab.castor.xml.validators.BooleanValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.ImportArchiveRunComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended ClassDescriptor
     */
    @Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        // identity is never assigned, so this is always null: the class has no identity field.
        return this.identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Class object described by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.ImportArchiveRunComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix()
    {
        // nsPrefix is never assigned, so no fixed prefix is requested and this returns null.
        return this.nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpaceURI()
    {
        return this.nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor serves as its own type validator, applying the field validators set up in
        // the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName()
    {
        return this.xmlName;
    }

}
