package nl.ixvodex.fews.castor;

/**
 * Class StateVariableValueDescriptor.
 */
@SuppressWarnings("all")
public class StateVariableValueDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "stateVariableValue";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    {
        // No sequence compositor is set here, unlike the other descriptors. Both fields are
        // attributes, so element order does not apply.
        java.lang.reflect.Field _field          = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _fieldDescriptor = null;
        org.exolab.castor.xml.FieldValidator  _fieldValidator = null;
        org.exolab.castor.xml.TypeValidator   _typeValidator = null;

        //-- _stateVariableId
        {
            _field = null;
            // stateVariableId is a required attribute of 1 to 64 characters, with whitespace
            // preserved.
            _fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_stateVariableId", "stateVariableId", org.exolab.castor.xml.NodeType.Attribute);
            _fieldDescriptor.setImmutable(true);
            _fieldDescriptor.setHandler (new org.exolab.castor.xml.XmlFieldGetterSetter(StateVariableValue::getStateVariableId, 
                                                                                        StateVariableValue::setStateVariableId));

            _fieldDescriptor.setRequired(true);

            addFieldDescriptor(_fieldDescriptor);
            
            //-- validation code for: _stateVariableId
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
        //-- _value
        {
            _field = null;
            _fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_value", "value", org.exolab.castor.xml.NodeType.Attribute);
            // A primitive float cannot be null, so the handler asks hasValue whether the attribute
            // is present. Without that check, an unset value would look like 0.0.
            _fieldDescriptor.setHandler (new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(StateVariableValue::getValue, 
                                                                                     StateVariableValue::hasValue, 
                                                                                     StateVariableValue::setValue));

            // Required, so validation fails until setValue has been called, even if the value
            // would be 0.0.
            _fieldDescriptor.setRequired(true);

            addFieldDescriptor(_fieldDescriptor);
            
            //-- validation code for: _value
            _fieldValidator = new org.exolab.castor.xml.FieldValidator();
            _fieldValidator.setMinOccurs(1);
            { //-- local scope
                org.exolab.castor.xml.validators.FloatValidator typeValidator;
                // No bounds are set on this FloatValidator, so any float value is accepted.
                typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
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
        return nl.ixvodex.fews.castor.StateVariableValue.class;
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
