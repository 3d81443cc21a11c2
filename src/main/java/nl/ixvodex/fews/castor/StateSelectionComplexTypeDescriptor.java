/*
 * Describes to Castor XML how a StateSelectionComplexType maps to the StateSelectionComplexType
 * element in the fews namespace. The instance initializer builds one field descriptor per content
 * item and registers them in sequence order. Each descriptor pairs a handler made of method
 * references into StateSelectionComplexType with a validator. The getters below report the class,
 * XML name and namespace that the marshaller and unmarshaller look up.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StateSelectionComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class StateSelectionComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "StateSelectionComplexType";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    {
        // Sequence compositor: the choice content must come before the optional
        // overrulingColdStateModuleInstanceId element, in the same order the two descriptors are
        // added below.
        setCompositorAsSequence();
        java.lang.reflect.Field _field          = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _fieldDescriptor = null;
        org.exolab.castor.xml.FieldValidator  _fieldValidator = null;
        org.exolab.castor.xml.TypeValidator   _typeValidator = null;

        //-- _stateSelectionComplexTypeChoice
        {
            _field = null;
            // This XML name is a placeholder that is not written out, because the descriptor is
            // marked as a container below.
            _fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StateSelectionComplexTypeChoice.class, "_stateSelectionComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
            // The third reference lets the unmarshaller create a new
            // StateSelectionComplexTypeChoice when none is set yet, and then fill it.
            _fieldDescriptor.setHandler (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StateSelectionComplexType::getStateSelectionComplexTypeChoice, 
                                                                                        StateSelectionComplexType::setStateSelectionComplexTypeChoice, 
                                                                                        StateSelectionComplexTypeChoice::new));
            // As a container, the choice object's own elements appear directly inside this
            // element, with no wrapper element, and the nested descriptor supplies their mapping.
            _fieldDescriptor.setContainer(true);
            _fieldDescriptor.setClassDescriptor(new nl.ixvodex.fews.castor.StateSelectionComplexTypeChoiceDescriptor());
            //-- validation code for: _stateSelectionComplexTypeChoice
            _fieldValidator = new org.exolab.castor.xml.FieldValidator();
            // This is required and has minOccurs 1 below, so validation fails when
            // getStateSelectionComplexTypeChoice returns null.
            _fieldDescriptor.setRequired(true);

            _fieldDescriptor.setMultivalued(false);
            addFieldDescriptor(_fieldDescriptor);
            
            _fieldValidator.setMinOccurs(1);
            _fieldDescriptor.setValidator(_fieldValidator);
        }
        //-- _overrulingColdStateModuleInstanceId
        {
            _field = null;
            _fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_overrulingColdStateModuleInstanceId", "overrulingColdStateModuleInstanceId", org.exolab.castor.xml.NodeType.Element);
            // Strings cannot be changed in place, so the handler replaces the value through the
            // setter.
            _fieldDescriptor.setImmutable(true);
            _fieldDescriptor.setHandler (new org.exolab.castor.xml.XmlFieldGetterSetter(StateSelectionComplexType::getOverrulingColdStateModuleInstanceId, 
                                                                                        StateSelectionComplexType::setOverrulingColdStateModuleInstanceId));
            _fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");

            _fieldDescriptor.setMultivalued(false);
            addFieldDescriptor(_fieldDescriptor);
            
            //-- validation code for: _overrulingColdStateModuleInstanceId
            _fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                // There is no setRequired and no minOccurs, so the element may be absent. When it
                // is present, whitespace is kept: " a " counts as 3 characters and passes, an
                // empty string (0) fails minLength 1, and 65 characters fail maxLength 64.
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
        // Null: this descriptor inherits no fields from a base type's descriptor.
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
        // identity is never assigned in this class, so this returns null and the type has no
        // identity field.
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
        return nl.ixvodex.fews.castor.StateSelectionComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so null is returned and no fixed prefix is requested.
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
        // The descriptor is its own validator, so validating an instance runs the field validators
        // registered in the initializer.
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
