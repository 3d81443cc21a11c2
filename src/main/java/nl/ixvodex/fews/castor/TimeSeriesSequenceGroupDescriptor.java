package nl.ixvodex.fews.castor;

public class TimeSeriesSequenceGroupDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "TimeSeriesSequenceGroup";

    //------------------------------------------------------------------
    // private ClassDescriptor fields
    //------------------------------------------------------------------

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    //------------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------------

    public TimeSeriesSequenceGroupDescriptor() {
        super();
        // The compositor is a sequence, so timeSeriesSet must come first, then convertDatum, then
        // checkMissing, in the order they are registered below.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.XMLFieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize element descriptors

        //-- _timeSeriesSet
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSeriesSetComplexType.class, "_timeSeriesSet", "timeSeriesSet", org.exolab.castor.xml.NodeType.Element);
        // The TimeSeriesSetComplexType::new factory lets the unmarshaller create the nested object
        // before filling it from the child element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                TimeSeriesSequenceGroup::getTimeSeriesSet,
                TimeSeriesSequenceGroup::setTimeSeriesSet,
                TimeSeriesSetComplexType::new
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with minOccurs 1 below, so validation fails whenever getTimeSeriesSet
        // returns null.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _timeSeriesSet
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // Requires at least one occurrence. setMultivalued(false) keeps the field to a single
            // value.
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _convertDatum
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_convertDatum", "convertDatum", org.exolab.castor.xml.NodeType.Element);
        // The has and delete accessors let an unset convertDatum be left out instead of written as
        // false. They are backed by the _has_ flags in TimeSeriesSequenceGroup.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                TimeSeriesSequenceGroup::getConvertDatum,
                TimeSeriesSequenceGroup::hasConvertDatum,
                TimeSeriesSequenceGroup::setConvertDatum,
                TimeSeriesSequenceGroup::deleteConvertDatum
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _convertDatum
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
        desc.setValidator(fieldValidator);
        //-- _checkMissing
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_checkMissing", "checkMissing", org.exolab.castor.xml.NodeType.Element);
        // Uses the same optional handling as convertDatum, so an unset checkMissing is omitted
        // from the output.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                TimeSeriesSequenceGroup::getCheckMissing,
                TimeSeriesSequenceGroup::hasCheckMissing,
                TimeSeriesSequenceGroup::setCheckMissing,
                TimeSeriesSequenceGroup::deleteCheckMissing
        ));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _checkMissing
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.TimeSeriesSequenceGroupDescriptor()

    //------------------------------------------------------/
    //- Methods from org.exolab.castor.mapping.ClassDescriptor
    //------------------------------------------------------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode()

    /**
     * Method getExtends.
     *
     * @return the extended class descriptor for this class.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // There is no base descriptor, so all three fields must be declared in the constructor.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends()

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned, so this always returns null.
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity()

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.TimeSeriesSequenceGroup.class;
    } //-- java.lang.Class getJavaClass()

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so this always returns null and elements are qualified by
        // nsURI alone.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix()

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI()

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor serves as its own TypeValidator and applies the required and minOccurs
        // rules set in the constructor.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator()

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    } //-- java.lang.String getXMLName()

}
