package nl.ixvodex.fews.castor;

/**
 * Class descriptor for TimeShiftVariableComplexType.
 *
 */
@SuppressWarnings("all")
public class TimeShiftVariableComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor {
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
    public TimeShiftVariableComplexTypeDescriptor(){
        super();
        // Registers the FunctionBaseComplexType descriptor as the one this type extends;
        // getExtends returns it through super.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor());
        // Every element below is also placed in this namespace by its own setNameSpaceURI call.
        // Changing the URI here alone would leave the elements in the old namespace.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "TimeShiftVariableComplexType";
        // Sequence compositor: the elements follow the order their descriptors are added below,
        // which is inputVariable, shiftValuesVariable, outputVariable, then className. Reordering
        // the addFieldDescriptor calls changes that order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler   handler         = null;
        org.exolab.castor.xml.FieldValidator     fieldValidator  = null;

        //-- initialize element descriptors

        //-- _inputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class,
                                                     "_inputVariable",
                                                     "inputVariable",
                                                     org.exolab.castor.xml.NodeType.Element);

        // Besides the getter and setter, the handler gets a constructor reference so it can create
        // a new InputVariableComplexType for this element.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.TimeShiftVariableComplexType::getInputVariable,
                nl.ixvodex.fews.castor.TimeShiftVariableComplexType::setInputVariable,
                nl.ixvodex.fews.castor.InputVariableComplexType::new );

        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // setRequired here and the minOccurs of 1 below both make a missing inputVariable a
        // validation failure.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _inputVariable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _shiftValuesVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class,
                                                     "_shiftValuesVariable",
                                                     "shiftValuesVariable",
                                                     org.exolab.castor.xml.NodeType.Element);

        // shiftValuesVariable reuses InputVariableComplexType and its constructor. In XML it is
        // told apart from inputVariable only by element name and position.
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                nl.ixvodex.fews.castor.TimeShiftVariableComplexType::getShiftValuesVariable,
                nl.ixvodex.fews.castor.TimeShiftVariableComplexType::setShiftValuesVariable,
                nl.ixvodex.fews.castor.InputVariableComplexType::new );

        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _shiftValuesVariable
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
                nl.ixvodex.fews.castor.TimeShiftVariableComplexType::getOutputVariable,
                nl.ixvodex.fews.castor.TimeShiftVariableComplexType::setOutputVariable,
                nl.ixvodex.fews.castor.OutputVariableComplexType::new );

        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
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

        // className is immutable and, unlike the other elements, is neither marked required nor
        // given a minOccurs. It may therefore be absent, in which case the value set by the
        // constructor remains.
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(
                nl.ixvodex.fews.castor.TimeShiftVariableComplexType::getClassName,
                nl.ixvodex.fews.castor.TimeShiftVariableComplexType::setClassName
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
            // A className that is present must hold at least one character. Whitespace is
            // preserved, so a single space still passes the length check.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.TimeShiftVariableComplexTypeDescriptor()


    //-----------/
    //- Methods -/
    //-----------/

    /** Method getAccessMode.
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // null means no access mode is specified for this class.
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
        // identity is never assigned in this class, so this always returns the superclass's
        // identity.
        return identity == null?super.getIdentity():identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity()

    /** Method getJavaClass.
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.TimeShiftVariableComplexType.class;
    } //-- java.lang.Class getJavaClass()

    /** Method getNameSpacePrefix.
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this always returns null.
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
        // The descriptor serves as its own TypeValidator.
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
