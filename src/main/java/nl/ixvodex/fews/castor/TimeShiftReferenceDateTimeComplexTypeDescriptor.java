/*
 * Describes to Castor how TimeShiftReferenceDateTimeComplexType maps to and from XML. The
 * constructor builds one field descriptor per element, each pairing an XML name with the binding's
 * getter and setter and a validator. It registers them in the order inputVariable,
 * referenceDateTime, direction, outputVariable, className, which matters because the compositor is
 * a sequence. The methods below only report values fixed in the constructor or the binding class,
 * and the descriptor also serves as its own type validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Class descriptor for TimeShiftReferenceDateTimeComplexType.
 *
 */
@SuppressWarnings("all")
public class TimeShiftReferenceDateTimeComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor {
    // Field descriptors
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /** Field nsPrefix */
    private java.lang.String nsPrefix;

    /** Field nsURI */
    private java.lang.String nsURI;

    /** Field xmlName */
    private java.lang.String xmlName;

    /** Field identity */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    //----------------/
    //- Constructors -/
    //----------------/
    public TimeShiftReferenceDateTimeComplexTypeDescriptor(){
        super();
        // The base descriptor is linked as the parent without copying its field descriptors into
        // this one, so inherited fields stay described by FunctionBaseComplexTypeDescriptor.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor());
        // The same namespace is repeated on every field descriptor below, so changing it here
        // alone would leave the elements in the old namespace.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "TimeShiftReferenceDateTimeComplexType";
        // Declares the elements as an XML sequence, so the order of the addFieldDescriptor calls
        // below is the order in which the elements are expected.
        setCompositorAsSequence();
        // These three locals are reused for every field. Each block reassigns them before use, so
        // a new block that skipped one of them would pick up the previous field's object.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler   handler         = null;
        org.exolab.castor.xml.FieldValidator     fieldValidator  = null;

        //-- initialize element descriptors

        //-- _inputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class,
                                                     "_inputVariable",
                                                     "inputVariable",
                                                     org.exolab.castor.xml.NodeType.Element);

        // The handler couples the binding's getter and setter with a constructor reference for
        // InputVariableComplexType, giving Castor a factory for the child object of this element.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.TimeShiftReferenceDateTimeComplexType::getInputVariable,
                nl.ixvodex.fews.castor.TimeShiftReferenceDateTimeComplexType::setInputVariable,
                nl.ixvodex.fews.castor.InputVariableComplexType::new );

        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marked required and single-valued, so an instance without an inputVariable fails
        // validation. The minimum of one occurrence set below states the same rule for the element
        // count.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _inputVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _referenceDateTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DateTimeStringComplexType.class,
                                                     "_referenceDateTime",
                                                     "referenceDateTime",
                                                     org.exolab.castor.xml.NodeType.Element);

        // Same shape as inputVariable, with DateTimeStringComplexType as the child type created
        // for referenceDateTime.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.TimeShiftReferenceDateTimeComplexType::getReferenceDateTime,
                nl.ixvodex.fews.castor.TimeShiftReferenceDateTimeComplexType::setReferenceDateTime,
                nl.ixvodex.fews.castor.DateTimeStringComplexType::new );

        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required like inputVariable, so a missing reference date/time also fails validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _referenceDateTime
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _direction
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.TimeShiftReferenceDateTimeDirectionEnumStringType.class,
                                                     "_direction",
                                                     "direction",
                                                     org.exolab.castor.xml.NodeType.Element);

        // This plain getter/setter handler is not used on its own; it is wrapped on the next line.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.TimeShiftReferenceDateTimeComplexType::getDirection,
                nl.ixvodex.fews.castor.TimeShiftReferenceDateTimeComplexType::setDirection);

        // EnumFieldHandler wraps the accessors so the text of the direction element is converted
        // to and from TimeShiftReferenceDateTimeDirectionEnumStringType. The cast is needed
        // because handler is declared as the general FieldHandler type.
        handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.TimeShiftReferenceDateTimeDirectionEnumStringType.class, (org.exolab.castor.xml.XmlFieldGetterSetter)handler);
        // Immutable tells Castor to set the direction value as a whole, which fits an enum value
        // that has no child elements to fill in.
        desc.setImmutable(true);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _direction
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _outputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class,
                                                     "_outputVariable",
                                                     "outputVariable",
                                                     org.exolab.castor.xml.NodeType.Element);

        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.TimeShiftReferenceDateTimeComplexType::getOutputVariable,
                nl.ixvodex.fews.castor.TimeShiftReferenceDateTimeComplexType::setOutputVariable,
                nl.ixvodex.fews.castor.OutputVariableComplexType::new );

        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // outputVariable is the fourth and last required element of the sequence.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _outputVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class,
                                                     "_className",
                                                     "className",
                                                     org.exolab.castor.xml.NodeType.Element);

        // className is also immutable, but unlike the four elements above it is never marked
        // required and gets no minimum occurrence, so leaving it out still passes validation.
        desc.setImmutable(true);
        // A plain getter/setter handler with no factory is enough for a String value.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.TimeShiftReferenceDateTimeComplexType::getClassName,
                nl.ixvodex.fews.castor.TimeShiftReferenceDateTimeComplexType::setClassName
        );

        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _className
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            final org.exolab.castor.xml.validators.StringValidator typeValidator
                    = new org.exolab.castor.xml.validators.StringValidator();
            // When present, the value must have at least one character. Because whitespace is
            // preserved, nothing is trimmed before the check: a single space passes while an empty
            // string fails.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.TimeShiftReferenceDateTimeComplexTypeDescriptor()


    //-----------/
    //- Methods -/
    //-----------/

    /** Method getAccessMode.
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // No access mode is given for this class.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode()

    /** Method getExtends.
     * @return the extends
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return super.getExtends();
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends()

    /** Method getIdentity.
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // The identity field is never assigned in this class, so this always defers to the base
        // descriptor's identity.
        return identity == null?super.getIdentity():identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity()

    /** Method getJavaClass.
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        // Links this descriptor back to the binding class it describes.
        return nl.ixvodex.fews.castor.TimeShiftReferenceDateTimeComplexType.class;
    } //-- java.lang.Class getJavaClass()

    /** Method getNameSpacePrefix.
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this returns null and no namespace prefix is supplied for
        // marshalling.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix()

    /** Method getNameSpaceURI.
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI()

    /** Method getValidator.
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor itself acts as the TypeValidator for the class, so validation of a
        // binding runs through the field validators registered in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator()

    /** Method getXMLName.
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    } //-- java.lang.String getXMLName()

}
