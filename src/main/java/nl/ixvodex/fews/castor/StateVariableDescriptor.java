package nl.ixvodex.fews.castor;

/**
 * Class StateVariableDescriptor.
 */
@SuppressWarnings("all")
public class StateVariableDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "stateVariable";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    {
        // Child elements are matched in sequence. Only variableId is an element here, because id
        // is an attribute.
        setCompositorAsSequence();
        java.lang.reflect.Field _field          = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _fieldDescriptor = null;
        org.exolab.castor.xml.FieldValidator  _fieldValidator = null;
        org.exolab.castor.xml.TypeValidator   _typeValidator = null;

        //-- _id
        {
            _field = null;
            // id is an XML attribute. Unlike variableId below, it is given no namespace URI.
            _fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
            _fieldDescriptor.setImmutable(true);
            _fieldDescriptor.setHandler (new org.exolab.castor.xml.XmlFieldGetterSetter(StateVariable::getId, 
                                                                                        StateVariable::setId));

            // Required, with minOccurs 1 below, so a missing or null id fails validation.
            _fieldDescriptor.setRequired(true);

            addFieldDescriptor(_fieldDescriptor);
            
            //-- validation code for: _id
            _fieldValidator = new org.exolab.castor.xml.FieldValidator();
            _fieldValidator.setMinOccurs(1);
            { //-- local scope
                org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                // The allowed length is 1 to 64 characters: an empty id fails, and so does a
                // 65-character one. Whitespace is preserved, so surrounding spaces count toward
                // the length.
                typeValidator.setMinLength(1);
                typeValidator.setMaxLength(64);
                typeValidator.setWhiteSpace("preserve");
                _fieldValidator.setValidator(typeValidator);
            }
            _fieldDescriptor.setValidator(_fieldValidator);
        }
        //-- _variableId
        {
            _field = null;
            // variableId is a child element in the fews namespace.
            _fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_variableId", "variableId", org.exolab.castor.xml.NodeType.Element);
            _fieldDescriptor.setImmutable(true);
            _fieldDescriptor.setHandler (new org.exolab.castor.xml.XmlFieldGetterSetter(StateVariable::getVariableId, 
                                                                                        StateVariable::setVariableId));
            _fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");

            // Required and single-valued, so there must be exactly one variableId element, also 1
            // to 64 characters long.
            _fieldDescriptor.setRequired(true);
            _fieldDescriptor.setMultivalued(false);
            addFieldDescriptor(_fieldDescriptor);
            
            //-- validation code for: _variableId
            _fieldValidator = new org.exolab.castor.xml.FieldValidator();
            _fieldValidator.setMinOccurs(1);
            { //-- local scope
                org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                typeValidator.setMinLength(1);
                typeValidator.setMaxLength(64);
                typeValidator.setWhiteSpace("preserve");
                _fieldValidator.setValidator(typeValidator);
            }
            _fieldDescriptor.setValidator(_fieldValidator);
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
     * @return the extended ClassDescriptor
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity XMLFieldDescriptor
     */
    @Override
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
    @Override
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.StateVariable.class;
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
        // The descriptor itself serves as the type validator for the class.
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
