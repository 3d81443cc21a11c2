package nl.ixvodex.fews.castor;

/**
 * Class TimeControlTypeDescriptor.
 */
@SuppressWarnings("UnusedDeclaration")
public class TimeControlTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Field nsPrefix
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName
     */
    private java.lang.String xmlName;

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    //--------------/
    //- Constructors -/
    //--------------/

    public TimeControlTypeDescriptor()
    {
        super();
        // All four child elements below use this same namespace.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "timeControlType";

        //-- set grouping compositor
        setCompositorAsSequence();

        //-- _pause
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_pause", "pause", org.exolab.castor.xml.NodeType.Element);
        // The optional-primitive handler takes a has-check and a delete call, so an absent pause
        // element stays unset instead of reading as false.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeControlType::getPause, TimeControlType::hasPause, TimeControlType::setPause, TimeControlType::deletePause));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // A single boolean, so at most one pause element.
        desc.setMultivalued(false);
        // Fields are added in the order pause, next, set, fastForwardBackward. Under the sequence
        // compositor this is the element order, so moving these blocks changes the expected XML.
        addFieldDescriptor(desc);

        //-- validation code for: _pause
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Checks only that the text is a boolean; no other constraint applies.
        org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
        //-- _next
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_next", "next", org.exolab.castor.xml.NodeType.Element);
        // Same optional handling as pause, wired to the next accessors.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeControlType::getNext, TimeControlType::hasNext, TimeControlType::setNext, TimeControlType::deleteNext));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _next
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Each field gets new validator objects; only the local variables are reused.
        typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
        //-- _set
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_set", "set", org.exolab.castor.xml.NodeType.Element);
        // Same optional handling, wired to the set accessors.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeControlType::getSet, TimeControlType::hasSet, TimeControlType::setSet, TimeControlType::deleteSet));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _set
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
        //-- _fastForwardBackward
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_fastForwardBackward", "fastForwardBackward", org.exolab.castor.xml.NodeType.Element);
        // Same optional handling, wired to the fastForwardBackward accessors.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeControlType::getFastForwardBackward, TimeControlType::hasFastForwardBackward, TimeControlType::setFastForwardBackward, TimeControlType::deleteFastForwardBackward));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _fastForwardBackward
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
        fieldValidator.setValidator(typeValidator);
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
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Null means no access mode is declared for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends super class for this class descriptor
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // No parent type, so all four fields are declared in this descriptor.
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
        // identity is never assigned, so this returns null.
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
        return nl.ixvodex.fews.castor.TimeControlType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        return this.nsPrefix;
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
        return this.nsURI;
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
        // This descriptor serves as its own type validator.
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
        return this.xmlName;
    }

}
