package nl.ixvodex.fews.castor;

/**
 * Class LinkRotationToDataComplexTypeDescriptor.
 */
public class LinkRotationToDataComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _elementDefinition.
     */
    private boolean _elementDefinition;

    /**
     * Field _nsPrefix.
     */
    private java.lang.String _nsPrefix;

    /**
     * Field _nsURI.
     */
    private java.lang.String _nsURI;

    /**
     * Field _xmlName.
     */
    private java.lang.String _xmlName;

    /**
     * Field _identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public LinkRotationToDataComplexTypeDescriptor() {
        super();
        _nsURI = "http://www.ixvodex.nl/fews";
        _xmlName = "LinkRotationToDataComplexType";
        _elementDefinition = false;

        //-- set grouping compositor
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize element descriptors

        //-- _rotationLowerLimit
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_rotationLowerLimit", "rotationLowerLimit", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(LinkRotationToDataComplexType::getRotationLowerLimit, LinkRotationToDataComplexType::hasRotationLowerLimit, LinkRotationToDataComplexType::setRotationLowerLimit, LinkRotationToDataComplexType::deleteRotationLowerLimit));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _rotationLowerLimit
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _rotationUpperLimit
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_rotationUpperLimit", "rotationUpperLimit", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(LinkRotationToDataComplexType::getRotationUpperLimit, LinkRotationToDataComplexType::hasRotationUpperLimit, LinkRotationToDataComplexType::setRotationUpperLimit, LinkRotationToDataComplexType::deleteRotationUpperLimit));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _rotationUpperLimit
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _anchorPointX
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_anchorPointX", "anchorPointX", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(LinkRotationToDataComplexType::getAnchorPointX, LinkRotationToDataComplexType::hasAnchorPointX, LinkRotationToDataComplexType::setAnchorPointX, LinkRotationToDataComplexType::deleteAnchorPointX));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _anchorPointX
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _anchorPointY
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_anchorPointY", "anchorPointY", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(LinkRotationToDataComplexType::getAnchorPointY, LinkRotationToDataComplexType::hasAnchorPointY, LinkRotationToDataComplexType::setAnchorPointY, LinkRotationToDataComplexType::deleteAnchorPointY));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _anchorPointY
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _variable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ScadaVariableComplexType.class, "_variable", "variable", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LinkRotationToDataComplexType::getVariable, LinkRotationToDataComplexType::setVariable, nl.ixvodex.fews.castor.ScadaVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _variable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _dataLowerLimit
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_dataLowerLimit", "dataLowerLimit", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(LinkRotationToDataComplexType::getDataLowerLimit, LinkRotationToDataComplexType::hasDataLowerLimit, LinkRotationToDataComplexType::setDataLowerLimit, LinkRotationToDataComplexType::deleteDataLowerLimit));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _dataLowerLimit
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _dataUpperLimit
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_dataUpperLimit", "dataUpperLimit", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(LinkRotationToDataComplexType::getDataUpperLimit, LinkRotationToDataComplexType::hasDataUpperLimit, LinkRotationToDataComplexType::setDataUpperLimit, LinkRotationToDataComplexType::deleteDataUpperLimit));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _dataUpperLimit
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

    } //-- nl.ixvodex.fews.castor.LinkRotationToDataComplexTypeDescriptor()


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
        return null;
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
        return _identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.LinkRotationToDataComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        return _nsPrefix;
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
        return _nsURI;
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
        return _xmlName;
    }

    /**
     * Method isElementDefinition.
     * 
     * @return true if XML schema definition of this Class is that
     * of a global
     * element or element with anonymous type definition.
     */
    public boolean isElementDefinition(
    ) {
        return _elementDefinition;
    }

}
