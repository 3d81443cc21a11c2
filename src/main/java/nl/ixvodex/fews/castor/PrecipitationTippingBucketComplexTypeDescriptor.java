/*
 * Describes how PrecipitationTippingBucketComplexType maps to XML for Castor, so the Marshaller,
 * Unmarshaller and Validator calls in that class can work through it. The constructor builds one
 * field descriptor per element, in a fixed sequence, under the base function descriptor. Each
 * descriptor pairs the element name with getter and setter references on the bean and, for nested
 * types, a constructor reference. Each descriptor also carries a FieldValidator, which holds the
 * occurrence and value rules. The accessor methods return the namespace, XML name and validator
 * that Castor asks for while walking the object.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PrecipitationTippingBucketComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class PrecipitationTippingBucketComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor {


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

    public PrecipitationTippingBucketComplexTypeDescriptor() {
        super();
        
        
        // Registers a fresh base function descriptor as the parent, so fields declared on
        // FunctionBaseComplexType are described there rather than repeated in this constructor.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor());
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "PrecipitationTippingBucketComplexType";
        
        // With a sequence compositor, the order of the addFieldDescriptor calls below is the
        // element order that validation expects.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  temp        = null;
        org.exolab.castor.xml.FieldValidator      fieldValidator  = null;
        @SuppressWarnings("unused")
		java.lang.String _tempName             = null;
        @SuppressWarnings("unused")
		java.lang.String _tempXMLName          = null;
        @SuppressWarnings("unused")
		java.lang.String _tempDateTimePattern  = null;

        //-- initialize element descriptors

        //-- _tippingBucketPrecipitation
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_tippingBucketPrecipitation", "tippingBucketPrecipitation", org.exolab.castor.xml.NodeType.Element);
        
        // The InputVariableComplexType::new factory lets the unmarshaller create the nested object
        // before filling it and passing it to the setter.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PrecipitationTippingBucketComplexType::getTippingBucketPrecipitation, PrecipitationTippingBucketComplexType::setTippingBucketPrecipitation, InputVariableComplexType::new)
        );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marked as required, and it also gets minOccurs 1 further down, so a bean whose
        // tippingBucketPrecipitation is null fails validate() and isValid() returns false.
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        //-- validation code for: _tippingBucketPrecipitation
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        
        
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        temp.setValidator(fieldValidator);
        
        //-- _defaultValue
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_defaultValue", "defaultValue", org.exolab.castor.xml.NodeType.Element);
        
        // A float field can never be null, so the handler reads hasDefaultValue to tell a value
        // that was never set from an explicit 0.0. deleteDefaultValue only clears that flag.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(PrecipitationTippingBucketComplexType::getDefaultValue, PrecipitationTippingBucketComplexType::hasDefaultValue, PrecipitationTippingBucketComplexType::setDefaultValue, PrecipitationTippingBucketComplexType::deleteDefaultValue)
        );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        //-- validation code for: _defaultValue
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        
        {   //-- local scope
            org.exolab.castor.xml.validators.FloatValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
            // The FloatValidator is given no bounds, so any float value passes. Only the type
            // itself is checked.
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
        
        //-- _maxInterpolationGapLength
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_maxInterpolationGapLength", "maxInterpolationGapLength", org.exolab.castor.xml.NodeType.Element);
        
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PrecipitationTippingBucketComplexType::getMaxInterpolationGapLength, PrecipitationTippingBucketComplexType::setMaxInterpolationGapLength, TimeSpanComplexType::new)
        );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        //-- validation code for: _maxInterpolationGapLength
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // This FieldValidator gets no minOccurs and the descriptor is not marked required, so the
        // maxInterpolationGapLength element may be left out.
        temp.setValidator(fieldValidator);
        
        //-- _maxExtrapolationGapLength
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_maxExtrapolationGapLength", "maxExtrapolationGapLength", org.exolab.castor.xml.NodeType.Element);
        
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PrecipitationTippingBucketComplexType::getMaxExtrapolationGapLength, PrecipitationTippingBucketComplexType::setMaxExtrapolationGapLength, TimeSpanComplexType::new)
        );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        //-- validation code for: _maxExtrapolationGapLength
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // This is optional in the same way as the interpolation gap, so a null
        // maxExtrapolationGapLength passes validation.
        temp.setValidator(fieldValidator);
        
        //-- _precipitation
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_precipitation", "precipitation", org.exolab.castor.xml.NodeType.Element);
        
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PrecipitationTippingBucketComplexType::getPrecipitation, PrecipitationTippingBucketComplexType::setPrecipitation, OutputVariableComplexType::new)
        );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Output side of the function: as with the input element, a null precipitation makes
        // validation fail.
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        //-- validation code for: _precipitation
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        
        
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        temp.setValidator(fieldValidator);
        
        //-- _className
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        // String values are treated as immutable, so the handler replaces the field through
        // setClassName instead of changing an existing object.
        temp.setImmutable(true);
        
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(PrecipitationTippingBucketComplexType::getClassName, PrecipitationTippingBucketComplexType::setClassName)
        );
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);
        //-- validation code for: _className
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Requires at least one character. The bean's constructor already sets the full
            // function class name, so an empty string passes the type check only if a caller
            // explicitly sets one and skips validation.
            typeValidator.setMinLength(1);
            // With whitespace preserved, leading or trailing spaces stay part of className and
            // still count toward the minimum length.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        temp.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.PrecipitationTippingBucketComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // No access mode is declared for this type, so the caller falls back to its own default.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended descriptor
     */
    @Override()
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return super.getExtends();
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // The constructor never assigns identity, so the identity field, if any, comes from the
        // superclass descriptor.
        return (identity == null) 
            ? super.getIdentity()
            : identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass(
    ) {
        // Ties the descriptor to the bean class, which is how Castor pairs the bean with this
        // descriptor when marshalling or unmarshalling it.
        return nl.ixvodex.fews.castor.PrecipitationTippingBucketComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is not assigned in the constructor, so this returns null and no particular
        // prefix is requested for the namespace.
        return this.nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpaceURI(
    ) {
        return this.nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor serves as its own TypeValidator, so the field validators built in the
        // constructor are the ones applied when the bean's validate() runs.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName(
    ) {
        // Returns the complex type name set in the constructor, which differs from the element
        // names registered for the individual fields.
        return this.xmlName;
    }

}
