package nl.ixvodex.fews.castor;

/**
 * Class ModuleExecutionControllerRunComplexTypeDescriptor.
 */
public class ModuleExecutionControllerRunComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public ModuleExecutionControllerRunComplexTypeDescriptor() {
        super();
        // Only the namespace URI is set. nsPrefix is never assigned, so getNameSpacePrefix returns
        // null.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ModuleExecutionControllerRunComplexType";
        // With a sequence, the elements are expected in the order the descriptors are added below:
        // mecGeneral, module, diagnosticDetails, jmsConnectionDetails. Reordering the calls
        // changes that order.
        setCompositorAsSequence();
        org.exolab.castor.xml.XMLFieldDescriptor  temp = null;
        org.exolab.castor.xml.XMLFieldHandler     handler = null;
        org.exolab.castor.xml.FieldValidator      fieldValidator = null;
        //-- initialize element descriptors

        //-- _mecGeneral
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MecGeneralComplexType.class, "_mecGeneral", "mecGeneral", org.exolab.castor.xml.NodeType.Element);
        // The three method references give the getter, the setter and the constructor for this
        // field's element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( ModuleExecutionControllerRunComplexType::getMecGeneral
        , ModuleExecutionControllerRunComplexType::setMecGeneral
        , MecGeneralComplexType::new ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _mecGeneral
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // mecGeneral is not marked required, and its validator sets no minimum occurrence.
        desc.setValidator(fieldValidator);
        //-- _module
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExecuteActivityComplexType.class, "_module", "module", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( ModuleExecutionControllerRunComplexType::getModule
        , ModuleExecutionControllerRunComplexType::setModule
        , ExecuteActivityComplexType::new ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // module is required here, and its validator also demands at least one occurrence.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _module
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _diagnosticDetails
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DiagnosticDetailsComplexType.class, "_diagnosticDetails", "diagnosticDetails", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( ModuleExecutionControllerRunComplexType::getDiagnosticDetails
        , ModuleExecutionControllerRunComplexType::setDiagnosticDetails
        , DiagnosticDetailsComplexType::new ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // diagnosticDetails is required in the same way as module.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _diagnosticDetails
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _jmsConnectionDetails
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MecJmsConnectionDetailsComplexType.class, "_jmsConnectionDetails", "jmsConnectionDetails", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance( ModuleExecutionControllerRunComplexType::getJmsConnectionDetails
        , ModuleExecutionControllerRunComplexType::setJmsConnectionDetails
        , MecJmsConnectionDetailsComplexType::new ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _jmsConnectionDetails
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // jmsConnectionDetails is optional like mecGeneral: not required, with no minimum set.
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
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        // No access mode is given for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends attribute for the class descriptor
     * associated with the class represented by this descriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        // null means no base class descriptor is declared.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity attribute for the class descriptor
     * associated with the class represented by this descriptor
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        // identity is never assigned, so this always returns null.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by the class descriptor
     */
    public java.lang.Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.ModuleExecutionControllerRunComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the name space prefix to use when marshaling as XML
     */
    public java.lang.String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the name space URI used when marshaling as XML
     */
    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class descriptor
     */
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor serves as its own type validator.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described
     */
    public java.lang.String getXMLName()
    {
        return xmlName;
    }

}
