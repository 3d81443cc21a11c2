package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;

/**
 * Class ValidationRuleSetComplexTypeChoiceDescriptor.
 */
public class ValidationRuleSetComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    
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
    
    public ValidationRuleSetComplexTypeChoiceDescriptor() {
        super();
        // The compositor is declared as a choice rather than a sequence.
        setCompositorAsChoice();
        java.lang.Class peerClass = null;
        
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator typeValidator = null;
        
        //-- _extremeValues
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExtremeValuesComplexType.class, "_extremeValuesList", "extremeValues", org.exolab.castor.xml.NodeType.Element);
        // The list handler uses getExtremeValues, addExtremeValues and the
        // ExtremeValuesComplexType constructor from ValidationRuleSetComplexTypeChoice.
        handler = new XmlListFieldHandler<ValidationRuleSetComplexTypeChoice, nl.ixvodex.fews.castor.ExtremeValuesComplexType>(ValidationRuleSetComplexTypeChoice::getExtremeValues,
                ValidationRuleSetComplexTypeChoice::addExtremeValues, nl.ixvodex.fews.castor.ExtremeValuesComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Repeatable, matching the list behind it.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _extremeValues
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // At least one extremeValues element is expected by this validator.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _extremeValuesFunctions
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExtremeValuesFunctionsComplexType.class, "_extremeValuesFunctions", "extremeValuesFunctions", org.exolab.castor.xml.NodeType.Element);
        // Single-valued, so the handler uses the setter instead of an adder. Each unmarshalled
        // value replaces the previous one through setExtremeValuesFunctions.
        handler = new XmlFieldGetterSetterNewInstance(ValidationRuleSetComplexTypeChoice::getExtremeValuesFunctions,
                ValidationRuleSetComplexTypeChoice::setExtremeValuesFunctions, nl.ixvodex.fews.castor.ExtremeValuesFunctionsComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Explicitly single-valued, unlike every other element field in these descriptors.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _extremeValuesFunctions
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No occurrence bounds are set on this validator, unlike the minOccurs 1 on extremeValues.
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
        // identity is never assigned, so this returns null.
        return identity;
    }
    
    /**
     * Method getJavaClass
     */
    public java.lang.Class getJavaClass()
    {
        // Binds this descriptor to ValidationRuleSetComplexTypeChoice.
        return nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice.class;
    }
    
    /**
     * Method getNameSpacePrefix
     */
    public java.lang.String getNameSpacePrefix()
    {
        // nsPrefix is never set, so no prefix is supplied.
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
        // The descriptor acts as its own TypeValidator, applying the field validators from the
        // constructor.
        return this;
    }
    
    /**
     * Method getXMLName
     */
    public java.lang.String getXMLName()
    {
        // xmlName is never assigned, so the group reports no element name.
        return xmlName;
    }
    
}
