package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlListFieldHandler;

public class ValidationRuleSetComplexTypeChoice5Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/
    
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;
    
    
    //----------------/
    //- Constructors -/
    //----------------/
    
    public ValidationRuleSetComplexTypeChoice5Descriptor() {
        super();
        // Marks this descriptor's compositor as a choice rather than a sequence.
        setCompositorAsChoice();
        java.lang.Class peerClass = null;
        
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator typeValidator = null;
        
        //-- _oscillation
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OscillationComplexType.class, "_oscillationList", "oscillation", org.exolab.castor.xml.NodeType.Element);
        // The handler is wired to getOscillation, addOscillation and the OscillationComplexType
        // constructor. Renaming or changing those members in ValidationRuleSetComplexTypeChoice5
        // breaks this mapping.
        handler = new XmlListFieldHandler<ValidationRuleSetComplexTypeChoice5, nl.ixvodex.fews.castor.OscillationComplexType>(ValidationRuleSetComplexTypeChoice5::getOscillation,
                ValidationRuleSetComplexTypeChoice5::addOscillation, nl.ixvodex.fews.castor.OscillationComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marks the oscillation element as repeatable, matching the list behind it.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _oscillation
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The validator requires at least one oscillation element. Unlike the Choice6 descriptor,
        // the field itself is not marked required.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _oscillationFunctions
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OscillationFunctionsComplexType.class, "_oscillationFunctionsList", "oscillationFunctions", org.exolab.castor.xml.NodeType.Element);
        handler = new XmlListFieldHandler<ValidationRuleSetComplexTypeChoice5, nl.ixvodex.fews.castor.OscillationFunctionsComplexType>(ValidationRuleSetComplexTypeChoice5::getOscillationFunctions,
                ValidationRuleSetComplexTypeChoice5::addOscillationFunctions, nl.ixvodex.fews.castor.OscillationFunctionsComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _oscillationFunctions
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The same lower bound of one applies to oscillationFunctions, and this field is also not
        // marked required.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }
    
    
    //-----------/
    //- Methods -/
    //-----------/
    
    /**
     * Method getAccessMode
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        // No access mode is declared for this type.
        return null;
    }
    
    /**
     * Method getExtends
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        // Null means no base class descriptor is declared.
        return null;
    }
    
    /**
     * Method getIdentity
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        // identity is never assigned in this class, so this returns null and the type has no
        // identity field.
        return identity;
    }
    
    /**
     * Method getJavaClass
     */
    public java.lang.Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice5.class;
    }
    
    /**
     * Method getNameSpacePrefix
     */
    public java.lang.String getNameSpacePrefix()
    {
        // nsPrefix is never assigned here, so no prefix is supplied and only the namespace URI
        // qualifies the elements.
        return nsPrefix;
    }
    
    /**
     * Method getNameSpaceURI
     */
    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    }
    
    /**
     * Method getValidator
     */
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor serves as its own TypeValidator, so validation runs through the
        // FieldValidators added in the constructor.
        return this;
    }
    
    /**
     * Method getXMLName
     */
    public java.lang.String getXMLName()
    {
        // xmlName is never assigned in this class, so the group reports no element name of its
        // own.
        return xmlName;
    }
    
}
