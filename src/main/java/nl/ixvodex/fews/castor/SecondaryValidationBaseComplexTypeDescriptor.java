/*
 * Describes to Castor's XML binding how a SecondaryValidationBaseComplexType maps to XML in the
 * fews namespace. The constructor registers one field descriptor per Java field, each tied to the
 * bean's accessors by method references: the two string id lists as attributes, then the class
 * name, the optional point count and the list of variable definitions as elements. Each list field
 * also gets a FieldValidator with a minimum of zero, so those fields may be absent. The methods
 * after the constructor only report metadata fixed at construction.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SecondaryValidationBaseComplexTypeDescriptor.
 */
public class SecondaryValidationBaseComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set once in the constructor; the same URI string is also set on every field descriptor
     * below, so changing it here alone would leave the fields in the old namespace.
     */
    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned, so getIdentity returns null and the type has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SecondaryValidationBaseComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "SecondaryValidationBaseComplexType";
        // Both locals are reused by every field block; a validator is attached to whatever
        // descriptor temp holds at that moment, so each block must finish before temp is
        // reassigned.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _inputVariableIdList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_inputVariableIdList", "inputVariableId", 
                org.exolab.castor.xml.NodeType.Attribute);
        // The getter returns a fresh array built by toArray on a zero-length String array, while
        // the adder appends one value to the backing ArrayList; duplicates and nulls are appended
        // as given.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SecondaryValidationBaseComplexType, java.lang.String>(SecondaryValidationBaseComplexType::getInputVariableId, SecondaryValidationBaseComplexType::addInputVariableId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _inputVariableIdList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Minimum zero makes the list optional; no maximum is set, so any number of ids is
        // accepted.
        fieldValidator.setMinOccurs(0);
        // Attached after addFieldDescriptor, yet it still reaches the registered descriptor
        // because temp refers to that same object.
        temp.setValidator(fieldValidator);

        //-- _outputVariableIdList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_outputVariableIdList", "outputVariableId", 
                org.exolab.castor.xml.NodeType.Attribute);
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SecondaryValidationBaseComplexType, java.lang.String>(SecondaryValidationBaseComplexType::getOutputVariableId, SecondaryValidationBaseComplexType::addOutputVariableId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _outputVariableIdList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        temp.setValidator(fieldValidator);

        //-- initialize element descriptors

        //-- _className
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SecondaryValidationBaseComplexType::getClassName, SecondaryValidationBaseComplexType::setClassName));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _numberOfPoints
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_numberOfPoints", "numberOfPoints", 
                org.exolab.castor.xml.NodeType.Element);
        // Integer.TYPE is the primitive int class. An int cannot be null, so the handler also gets
        // hasNumberOfPoints and deleteNumberOfPoints: a count that was never set reads 0 from
        // getNumberOfPoints, exactly like an explicit 0, and only the flag tells them apart.
        // setNumberOfPoints raises the flag; deleteNumberOfPoints lowers it but leaves the old
        // number stored.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(SecondaryValidationBaseComplexType::getNumberOfPoints,
                SecondaryValidationBaseComplexType::hasNumberOfPoints,
                SecondaryValidationBaseComplexType::setNumberOfPoints,
                SecondaryValidationBaseComplexType::deleteNumberOfPoints));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _variableDefinitionList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType.class, "_variableDefinitionList", "variableDefinition", 
                org.exolab.castor.xml.NodeType.Element);
        // Unlike the two string lists, this handler is also given the definition type's
        // constructor, a way to create new definition objects for the list.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SecondaryValidationBaseComplexType, nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType>(SecondaryValidationBaseComplexType::getVariableDefinition, SecondaryValidationBaseComplexType::addVariableDefinition,
                nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _variableDefinitionList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Minimum zero, so an instance without any variable definition is allowed.
        fieldValidator.setMinOccurs(0);
        temp.setValidator(fieldValidator);

    } //-- SecondaryValidationBaseComplexTypeDescriptor()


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
        // No access mode is specified for this class, so callers receive null.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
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
        return nl.ixvodex.fews.castor.SecondaryValidationBaseComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so no prefix is reported and null comes back.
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
        // The descriptor serves as its own TypeValidator, so validating a
        // SecondaryValidationBaseComplexType goes through this descriptor and the field validators
        // registered in the constructor.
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
