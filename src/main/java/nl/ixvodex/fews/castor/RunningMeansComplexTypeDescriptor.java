package nl.ixvodex.fews.castor;

/**
 * Class RunningMeansComplexTypeDescriptor.
 */
public class RunningMeansComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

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
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Field xmlName
     */
    private java.lang.String xmlName = "RunningMeansComplexType";

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public RunningMeansComplexTypeDescriptor() {
        super();
        // The sequence compositor expects elements in the order their descriptors are added:
        // allDataVariableId first, then exTidalVariableId. Reordering the blocks below changes
        // that order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        // -- initialize element descriptors

        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(String.class, "_allDataVariableId", "allDataVariableId", org.exolab.castor.xml.NodeType.Element);
        // A String cannot be changed in place, so the handler always sets a whole new value.
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RunningMeansComplexType::getAllDataVariableId, RunningMeansComplexType::setAllDataVariableId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with minOccurs 1 means an instance without this element fails
        // validation.
        temp.setRequired(true);
        temp.setMultivalued(false);
        
        addFieldDescriptor(temp);
        
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Length must be 1 to 64 characters, so "" fails and so does a 65-character id. With
            // whitespace "preserve", leading and trailing spaces are kept and count toward the
            // length.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        // The second field gets the same rules: required, 1 to 64 characters, whitespace
        // preserved.
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(String.class, "_exTidalVariableId", "exTidalVariableId", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(RunningMeansComplexType::getExTidalVariableId, RunningMeansComplexType::setExTidalVariableId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        
        addFieldDescriptor(temp);
        
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends class for this XMLClassDescriptor.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     *         identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Class for this XMLClassDescriptor.
     */
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.RunningMeansComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     *         unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     *         XMLClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName() {
        // Returns "RunningMeansComplexType", the XML name Castor uses for this type.
        return xmlName;
    }

}
