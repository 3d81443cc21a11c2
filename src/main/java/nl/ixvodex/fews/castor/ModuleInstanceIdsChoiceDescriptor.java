package nl.ixvodex.fews.castor;

/**
 * Class ModuleInstanceIdsChoiceDescriptor.
 */
public class ModuleInstanceIdsChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public ModuleInstanceIdsChoiceDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _moduleInstanceIdList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_moduleInstanceIdList", "moduleInstanceId", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ModuleInstanceIdsChoice, java.lang.String>(ModuleInstanceIdsChoice::getModuleInstanceId, ModuleInstanceIdsChoice::addModuleInstanceId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _moduleInstanceIdList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        temp.setValidator(fieldValidator);

        //-- _moduleInstanceIdPatternSequence
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModuleInstanceIdPatternSequence.class, "_moduleInstanceIdPatternSequence", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ModuleInstanceIdsChoice::getModuleInstanceIdPatternSequence, ModuleInstanceIdsChoice::setModuleInstanceIdPatternSequence,
                nl.ixvodex.fews.castor.ModuleInstanceIdPatternSequence::new));
        temp.setContainer(true);
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.ModuleInstanceIdPatternSequenceDescriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _moduleInstanceSetId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_moduleInstanceSetId", "moduleInstanceSetId", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ModuleInstanceIdsChoice::getModuleInstanceSetId, ModuleInstanceIdsChoice::setModuleInstanceSetId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

    } //-- ModuleInstanceIdsChoiceDescriptor()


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
        return nl.ixvodex.fews.castor.ModuleInstanceIdsChoice.class;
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
