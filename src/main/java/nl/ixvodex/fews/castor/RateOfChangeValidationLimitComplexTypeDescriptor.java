/*
 * Describes RateOfChangeValidationLimitComplexType to Castor. It maps constantLimit,
 * validationFlag, label and comment to XML attributes, and monthLimit to repeated child elements
 * in a namespace. Each field descriptor gets a handler built from the bean's getter and setter
 * method references, plus a FieldValidator that sets occurrence and type rules. All descriptors
 * are built once in the constructor, and the accessor methods only return the fixed values set
 * there.
 */
package nl.ixvodex.fews.castor;

/**
 * Class RateOfChangeValidationLimitComplexTypeDescriptor.
 * 
 */
public class RateOfChangeValidationLimitComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set once in the constructor and returned by getNameSpaceURI; nsPrefix is never assigned and
     * stays null.
     */
    private java.lang.String nsURI;

    /**
     * XML name reported by getXMLName.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned, so getIdentity returns null, meaning the class has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public RateOfChangeValidationLimitComplexTypeDescriptor() {
        // The base class keeps the list that each addFieldDescriptor call below adds to.
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "RateOfChangeValidationLimitComplexType";

        //-- set grouping compositor
        setCompositorAsSequence();
        // These three locals are reused and reassigned for every field block, so each block must
        // set its own descriptor, handler and validator before calling addFieldDescriptor.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.mapping.FieldHandler              handler        = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _constantLimit
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(Float.TYPE, "_constantLimit", "constantLimit", org.exolab.castor.xml.NodeType.Attribute);
        // A float cannot be null, so hasConstantLimit reports whether a value was set;
        // setConstantLimit turns that flag on.
        handler = new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter( RateOfChangeValidationLimitComplexType::getConstantLimit,
                RateOfChangeValidationLimitComplexType::hasConstantLimit,
                RateOfChangeValidationLimitComplexType::setConstantLimit );
        desc.setHandler( handler );
        // Marks the attribute as mandatory for marshalling and unmarshalling.
        desc.setRequired(true);
            addFieldDescriptor(desc);

        //-- validation code for: _constantLimit
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // With minOccurs 1 and a FloatValidator, validation fails when constantLimit is absent.
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            org.exolab.castor.xml.validators.FloatValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _validationFlag
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.RateOfChangeValidationLimitFlagEnumStringType.class, "_validationFlag", "validationFlag", org.exolab.castor.xml.NodeType.Attribute);
        // EnumFieldHandler wraps the plain getter and setter and converts between the attribute
        // text and the enum-string type.
        org.exolab.castor.xml.XMLFieldHandler typeHandler = new org.exolab.castor.xml.XmlFieldGetterSetter( RateOfChangeValidationLimitComplexType::getValidationFlag,
                RateOfChangeValidationLimitComplexType::setValidationFlag );
        handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.RateOfChangeValidationLimitFlagEnumStringType.class, typeHandler);
        desc.setImmutable(true);
        desc.setHandler(handler);
        addFieldDescriptor(desc);

        //-- validation code for: _validationFlag
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No type validator and default occurrences, so the flag attribute is optional; the bean
        // constructor already sets a default flag.
        desc.setValidator(fieldValidator);
        //-- _label
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ValidationLabelEnumStringType.class, "_label", "label", org.exolab.castor.xml.NodeType.Attribute);
        typeHandler = new org.exolab.castor.xml.XmlFieldGetterSetter( RateOfChangeValidationLimitComplexType::getLabel,
                RateOfChangeValidationLimitComplexType::setLabel );
        handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ValidationLabelEnumStringType.class, typeHandler);
        desc.setImmutable(true);
        desc.setHandler(handler);
        addFieldDescriptor(desc);

        //-- validation code for: _label
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The label attribute is optional, like validationFlag.
        desc.setValidator(fieldValidator);
        //-- _comment
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_comment", "comment", org.exolab.castor.xml.NodeType.Attribute);
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter( RateOfChangeValidationLimitComplexType::getComment,
                RateOfChangeValidationLimitComplexType::setComment );
        desc.setHandler(handler);
        addFieldDescriptor(desc);

        //-- validation code for: _comment
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // A minimum length of 1 makes an empty comment string invalid, while "preserve" keeps
            // whitespace as written.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- initialize element descriptors

        //-- _monthLimitList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MonthLimitComplexType.class, "_monthLimitList", "monthLimit", org.exolab.castor.xml.NodeType.Element);
        // The list handler reads entries through the array getter and appends parsed entries
        // through addMonthLimit. It builds each entry during unmarshalling with the
        // MonthLimitComplexType constructor.
        handler = new org.exolab.castor.xml.XmlListFieldHandler<RateOfChangeValidationLimitComplexType, nl.ixvodex.fews.castor.MonthLimitComplexType>( RateOfChangeValidationLimitComplexType::getMonthLimit,
                RateOfChangeValidationLimitComplexType::addMonthLimit,
                MonthLimitComplexType::new);
        // The child elements use the same namespace URI as the class.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setHandler(handler);
        // Multivalued lets Castor pass each repeated monthLimit element to the adder instead of
        // treating it as a single value.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _monthLimitList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Exactly 12 entries are required, so 11 fails validation. The bean's addMonthLimit also
        // throws IndexOutOfBoundsException on a 13th entry.
        fieldValidator.setMinOccurs(12);
        fieldValidator.setMaxOccurs(12);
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
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended class
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.RateOfChangeValidationLimitComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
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
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor is its own TypeValidator and checks an instance using the field
        // validators registered in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        // Used as the element name when this type is marshalled as XML.
        return xmlName;
    }

}
