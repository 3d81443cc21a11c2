package nl.ixvodex.fews.castor;

/**
 * Class StateVariablesDescriptor.
 */
@SuppressWarnings("all")
public class StateVariablesDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "stateVariables";
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    {
        // Child elements are handled as an XML sequence.
        setCompositorAsSequence();
        java.lang.reflect.Field _field          = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _fieldDescriptor = null;
        org.exolab.castor.xml.FieldValidator  _fieldValidator = null;
        org.exolab.castor.xml.TypeValidator   _typeValidator = null;

        //-- _stateVariableList
        {
            _field = null;
            // The Java field is a list, but each entry maps to one repeated stateVariable element,
            // not to a wrapper element.
            _fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StateVariable.class, "_stateVariableList", "stateVariable", org.exolab.castor.xml.NodeType.Element);
            // On unmarshal, each stateVariable element creates a StateVariable through the
            // constructor reference and is appended with addStateVariable.
            _fieldDescriptor.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<StateVariables, nl.ixvodex.fews.castor.StateVariable>(StateVariables::getStateVariable,
                                                                            StateVariables::addStateVariable, 
                                                                            StateVariable::new));
            _fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");

            // Required, with minOccurs 1 and no maximum set: at least one stateVariable is needed,
            // so an empty list fails validation.
            _fieldDescriptor.setRequired(true);
            _fieldDescriptor.setMultivalued(true);
            addFieldDescriptor(_fieldDescriptor);
            
            //-- validation code for: _stateVariableList
            _fieldValidator = new org.exolab.castor.xml.FieldValidator();
            _fieldValidator.setMinOccurs(1);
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
        return nl.ixvodex.fews.castor.StateVariables.class;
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
