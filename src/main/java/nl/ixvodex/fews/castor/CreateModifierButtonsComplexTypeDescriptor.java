package nl.ixvodex.fews.castor;

/**
 * Class CreateModifierButtonsComplexTypeDescriptor.
 *
 */
public class CreateModifierButtonsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field nsPrefix
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName
     */
    private java.lang.String xmlName;

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public CreateModifierButtonsComplexTypeDescriptor() {
        // Maps an element that holds only a list of modifierId entries.
        super();
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "CreateModifierButtonsComplexType";
        // Elements are expected in the order their descriptors are added. With a single child this
        // only matters if more are added.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  temp      = null;
        org.exolab.castor.xml.FieldValidator      fieldValidator  = null;

        //-- initialize element descriptors

        //-- _modifierIdList
        {
            
            temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_modifierIdList", "modifierId", org.exolab.castor.xml.NodeType.Element);
            temp.setImmutable(true);
            // The text of each modifierId element becomes one String, appended through
            // addModifierId. No factory is needed, because the text is the value.
            temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<CreateModifierButtonsComplexType, java.lang.String>(CreateModifierButtonsComplexType::getModifierId, CreateModifierButtonsComplexType::addModifierId));
            temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
            temp.setMultivalued(true);            addFieldDescriptor(temp);

            //-- validation code for: _modifierIdList
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            // Zero is allowed and there is no setRequired call, so an instance with no modifierId
            // at all is valid.
            fieldValidator.setMinOccurs(0);
            { //-- local scope
                org.exolab.castor.xml.validators.StringValidator typeValidator;
                typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                // Each id present must have 1 to 64 characters, counting spaces because whitespace
                // is preserved. An empty id fails, and so does a 65-character one.
                typeValidator.setMinLength(1);
                typeValidator.setMaxLength(64);
                typeValidator.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator);
            }
            temp.setValidator(fieldValidator);
        }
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
     * @return the extended descriptor
     */
    @Override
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
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned, so this is always null.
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
        return nl.ixvodex.fews.castor.CreateModifierButtonsComplexType.class;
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
        // The descriptor validates instances itself, so the list rules above apply there.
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
