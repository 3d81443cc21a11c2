package nl.ixvodex.fews.castor;

/**
 * Class SliderComplexTypeChoiceSequenceDescriptor.
 */
@SuppressWarnings("all")
public class SliderComplexTypeChoiceSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * xmlName stays null, so getXMLName gives no element name for this sequence; its two fields
     * are read and written as children of the enclosing element.
     */
    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public SliderComplexTypeChoiceSequenceDescriptor() {
        super();
        // Fields are matched in the order they are added below, so the parameter id element must
        // come before the unit element.
        setCompositorAsSequence();
                Object unused = null;
                Object unused1 = null;
                Object unused2 = null;
        // The parameter id element is required and must be 1 to 64 characters long; whitespace is
        // kept as written.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc01 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_maximumAllowedValueParameterId", "maximumAllowedValueParameterId",org.exolab.castor.xml.NodeType.Element);
        // Strings are replaced through the setter, never changed in place.
        desc01.setImmutable(true);
        desc01.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SliderComplexTypeChoiceSequence::getMaximumAllowedValueParameterId,SliderComplexTypeChoiceSequence::setMaximumAllowedValueParameterId));
            desc01.setNameSpaceURI("http://www.ixvodex.nl/fews");
            desc01.setRequired(true);
        desc01.setMultivalued(false);
        addFieldDescriptor(desc01);
        org.exolab.castor.xml.FieldValidator valu011 = new org.exolab.castor.xml.FieldValidator();
        valu011.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator valu012 = new org.exolab.castor.xml.validators.StringValidator();
        // With these bounds an empty id fails validation, as does a 65-character id; a
        // 64-character id passes.
        valu012.setMinLength(1);
        valu012.setMaxLength(64);
        valu012.setWhiteSpace("preserve");
        valu011.setValidator(valu012);
        desc01.setValidator(valu011);
        // The unit element is optional: there is no setRequired and no minimum occurrence, so a
        // missing unit leaves the field null.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc02 = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_maximumAllowedValueParameterUnit", "maximumAllowedValueParameterUnit",org.exolab.castor.xml.NodeType.Element);
        desc02.setImmutable(true);
        desc02.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SliderComplexTypeChoiceSequence::getMaximumAllowedValueParameterUnit,SliderComplexTypeChoiceSequence::setMaximumAllowedValueParameterUnit));
            desc02.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc02.setMultivalued(false);
        addFieldDescriptor(desc02);
        org.exolab.castor.xml.FieldValidator valu021 = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator valu022 = new org.exolab.castor.xml.validators.StringValidator();
        // Only whitespace handling is set for the unit, so any length, including empty, passes.
        valu022.setWhiteSpace("preserve");
        valu021.setValidator(valu022);
        desc02.setValidator(valu021);
    }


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
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends abstract class for this descriptor.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no identity field.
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
        return nl.ixvodex.fews.castor.SliderComplexTypeChoiceSequence.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling as XML.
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
        // The descriptor acts as its own type validator and checks the field rules registered in
        // the constructor.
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
