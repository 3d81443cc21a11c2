/*
 * Tells the Castor XML framework how RateOfChangeValidationLimitFunctionComplexType maps to XML.
 * The constructor registers one field descriptor per property. Each descriptor pairs a handler,
 * which reads and writes through the bean's getters, setters and adder, with a validator that
 * Castor applies when checking the object. The two attributes, constantLimit and validationFlag,
 * are registered first, followed by the repeated monthLimit element. The namespace, XML name and
 * Java class are fixed in fields and returned by the getter methods below.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RateOfChangeValidationLimitFunctionComplexTypeDescriptor.
 */
public class RateOfChangeValidationLimitFunctionComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    
    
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
    private java.lang.String xmlName = "RateOfChangeValidationLimitFunctionComplexType";
    
    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;
    
      //----------------/
     //- Constructors -/
    //----------------/
    
    public RateOfChangeValidationLimitFunctionComplexTypeDescriptor() {
        super();
        // Declares the child elements as a sequence, so they are expected in the order their
        // descriptors are added.
        setCompositorAsSequence();
        // These three locals are reused for every field, so each handler and validator must be
        // attached before the next XMLFieldDescriptorImpl overwrites desc.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.XMLFieldHandler             handler        = null;
        org.exolab.castor.xml.FieldValidator         fieldValidator = null;
        //-- initialize attribute descriptors
        
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_constantLimit", "constantLimit", org.exolab.castor.xml.NodeType.Attribute);
        // Marked immutable because the String value is replaced as a whole through the setter,
        // never changed in place.
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) 
                throws java.lang.IllegalStateException
            {
                RateOfChangeValidationLimitFunctionComplexType target = (RateOfChangeValidationLimitFunctionComplexType) object;
                return target.getConstantLimit();
            }
            public void setValue(java.lang.Object object, java.lang.Object value) 
                throws java.lang.IllegalStateException, java.lang.IllegalArgumentException
            {
                try {
                    RateOfChangeValidationLimitFunctionComplexType target = (RateOfChangeValidationLimitFunctionComplexType) object;
                    target.setConstantLimit( (java.lang.String) value);
                } catch (java.lang.Exception ex) {
                    // Any failure, such as a ClassCastException from a value of the wrong type, is
                    // rethrown as IllegalStateException carrying only the original exception's
                    // text.
                    throw new java.lang.IllegalStateException(ex.toString());
                }
            }
            // Returns null because there is no child object to build for a String attribute; the
            // value comes from the attribute text.
            public java.lang.Object newInstance(java.lang.Object parent) {
                return null;
            }
        };
        desc.setHandler(handler);
        addFieldDescriptor(desc);
        
        //-- validation code for: _constantLimit
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator typeValidator= new org.exolab.castor.xml.validators.StringValidator();
        // Keeps the attribute text exactly as written, without trimming or collapsing whitespace.
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.RateOfChangeValidationLimitFlagEnumStringType.class, "_validationFlag", "validationFlag", org.exolab.castor.xml.NodeType.Attribute);
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) 
                throws java.lang.IllegalStateException
            {
                RateOfChangeValidationLimitFunctionComplexType target = (RateOfChangeValidationLimitFunctionComplexType) object;
                return target.getValidationFlag();
            }
            public void setValue(java.lang.Object object, java.lang.Object value) 
                throws java.lang.IllegalStateException, java.lang.IllegalArgumentException
            {
                try {
                    RateOfChangeValidationLimitFunctionComplexType target = (RateOfChangeValidationLimitFunctionComplexType) object;
                    target.setValidationFlag( (nl.ixvodex.fews.castor.types.RateOfChangeValidationLimitFlagEnumStringType) value);
                } catch (java.lang.Exception ex) {
                    throw new java.lang.IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                return null;
            }
        };
        // EnumFieldHandler converts between the attribute text and RateOfChangeValidationLimitFlagEnumStringType, so the
        // inner handler only ever sees enum objects.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.RateOfChangeValidationLimitFlagEnumStringType.class, handler));
        // Set after the EnumFieldHandler wrapper is installed; the wrapped value is replaced
        // through setValidationFlag, never modified in place.
        desc.setImmutable(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _validationFlag
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // This validator gets no type validator and no occurrence limits here.
        desc.setValidator(fieldValidator);
        //-- initialize element descriptors
        
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MonthLimitFunctionComplexType.class, "_monthLimitList", "monthLimit", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue(java.lang.Object object) 
                throws java.lang.IllegalStateException
            {
                RateOfChangeValidationLimitFunctionComplexType target = (RateOfChangeValidationLimitFunctionComplexType) object;
                // Returns an array built from the bean's list, and Castor writes one monthLimit
                // element per entry in list order.
                return target.getMonthLimit();
            }
            public void setValue(java.lang.Object object, java.lang.Object value) 
                throws java.lang.IllegalStateException, java.lang.IllegalArgumentException
            {
                try {
                    RateOfChangeValidationLimitFunctionComplexType target = (RateOfChangeValidationLimitFunctionComplexType) object;
                    // Called once per unmarshalled monthLimit element, so elements are appended in
                    // document order. A thirteenth element makes addMonthLimit throw
                    // IndexOutOfBoundsException, which reaches Castor as IllegalStateException.
                    target.addMonthLimit( (nl.ixvodex.fews.castor.MonthLimitFunctionComplexType) value);
                } catch (java.lang.Exception ex) {
                    throw new java.lang.IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                // Gives Castor an empty MonthLimitFunctionComplexType to fill from each monthLimit
                // element before setValue appends it.
                return new nl.ixvodex.fews.castor.MonthLimitFunctionComplexType();
            }
        };
        desc.setHandler(handler);
        // Only this element descriptor gets an explicit namespace; the two attribute descriptors
        // above are left without one.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued makes Castor pass items to setValue one at a time instead of handing over a
        // whole collection.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _monthLimitList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // With both minimum and maximum at 12, validation requires exactly twelve monthLimit
        // entries. For example, 11 entries fail validation; a 13th entry is already refused by
        // addMonthLimit before validation runs.
        fieldValidator.setMinOccurs(12);
        fieldValidator.setMaxOccurs(12);
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.RateOfChangeValidationLimitFunctionComplexTypeDescriptor()
    
    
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
        // No access mode is specified for this class.
        return null;
    }
    
    /**
     * Method getExtends.
     * 
     * @return the extends for this class.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        // Null because this descriptor names no parent class descriptor.
        return null;
    }
    
    /**
     * Method getIdentity.
     * 
     * @return the identity field for this class.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        // identity is never assigned in this class, so this returns null.
        return identity;
    }
    
    /**
     * Method getJavaClass.
     * 
     * @return the Java class for this class.
     */
    public java.lang.Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.RateOfChangeValidationLimitFunctionComplexType.class;
    }
    
    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix()
    {
        // nsPrefix is never assigned in this class, so no namespace prefix is supplied.
        return nsPrefix;
    }
    
    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    }
    
    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor serves as its own type validator, so the checks it makes come from the
        // field validators attached in the constructor.
        return this;
    }
    
    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName()
    {
        return xmlName;
    }
    
}
