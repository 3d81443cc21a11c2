package nl.ixvodex.fews.castor;

/**
 * Class UseThresholdWarningLevelColorsComplexTypeDescriptor.
 */
public class UseThresholdWarningLevelColorsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public UseThresholdWarningLevelColorsComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "UseThresholdWarningLevelColorsComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _colorType
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.SvgObjectColorTypeEnumStringType.class, "_colorType", "colorType", 
                org.exolab.castor.xml.NodeType.Element);
        org.exolab.castor.xml.XmlFieldGetterSetter colorTypeHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(UseThresholdWarningLevelColorsComplexType::getColorType, UseThresholdWarningLevelColorsComplexType::setColorType);
        temp.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.SvgObjectColorTypeEnumStringType.class, colorTypeHandler));
        temp.setImmutable(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _thresholdGroupId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_thresholdGroupId", "thresholdGroupId", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(UseThresholdWarningLevelColorsComplexType::getThresholdGroupId, UseThresholdWarningLevelColorsComplexType::setThresholdGroupId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _thresholdReference
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ThresholdReferenceEnumStringType.class, "_thresholdReference", "thresholdReference", 
                org.exolab.castor.xml.NodeType.Element);
        org.exolab.castor.xml.XmlFieldGetterSetter thresholdReferenceHandler = new org.exolab.castor.xml.XmlFieldGetterSetter(UseThresholdWarningLevelColorsComplexType::getThresholdReference, UseThresholdWarningLevelColorsComplexType::setThresholdReference);
        temp.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ThresholdReferenceEnumStringType.class, thresholdReferenceHandler));
        temp.setImmutable(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _variableList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ScadaVariableComplexType.class, "_variableList", "variable", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<UseThresholdWarningLevelColorsComplexType, nl.ixvodex.fews.castor.ScadaVariableComplexType>(UseThresholdWarningLevelColorsComplexType::getVariable, UseThresholdWarningLevelColorsComplexType::addVariable,
                nl.ixvodex.fews.castor.ScadaVariableComplexType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _variableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(0);
        temp.setValidator(fieldValidator);

    } //-- UseThresholdWarningLevelColorsComplexTypeDescriptor()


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
        return nl.ixvodex.fews.castor.UseThresholdWarningLevelColorsComplexType.class;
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
