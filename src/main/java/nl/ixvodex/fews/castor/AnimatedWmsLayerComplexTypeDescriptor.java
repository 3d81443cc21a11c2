/*
 * Tells Castor how AnimatedWmsLayerComplexType maps to XML in the fews namespace. The constructor
 * registers eight child elements under a sequence compositor. Four nested groups and
 * userAndPassword are each created through a constructor reference and bound through the type's
 * getters and setters. The rest are an optional boolean toolTipAvailable, a single url string and
 * a repeatable wmsLayerName string list. The XML name, namespace and element-definition flag sit
 * in this class's own fields, which the overridden getters hand back; the prefix and identity
 * fields are never assigned, so their getters return null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AnimatedWmsLayerComplexTypeDescriptor.
 */
public class AnimatedWmsLayerComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public AnimatedWmsLayerComplexTypeDescriptor() {
        super();
        // The overridden getters below return these fields rather than anything held by the base
        // class, so the name and namespace must be set here; no setXMLName call is made.
        _nsURI = "http://www.ixvodex.nl/fews";
        _xmlName = "AnimatedWmsLayerComplexType";
        // False marks this as a named complex type, not a global element or one with an anonymous
        // type.
        _elementDefinition = false;

        //-- set grouping compositor
        setCompositorAsSequence();
        // With the sequence compositor just set, the descriptors are added in this order: image
        // options, vendor parameters, toolTipAvailable, time parameters, userAndPassword, version
        // options, url, then wmsLayerName. desc and fieldValidator are reused for each field in
        // turn.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize element descriptors

        //-- _wmsImageOptionsGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WmsImageOptionsGroup.class, "_wmsImageOptionsGroup", "wmsImageOptionsGroup", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets the handler create a WmsImageOptionsGroup when the
        // element is read; the getter and setter bind it to the type's field.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AnimatedWmsLayerComplexType::getWmsImageOptionsGroup, AnimatedWmsLayerComplexType::setWmsImageOptionsGroup, nl.ixvodex.fews.castor.WmsImageOptionsGroup::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // The descriptor is added before its validator is set. The validator still applies,
        // because it is attached to this same desc object before desc is pointed at the next
        // field.
        addFieldDescriptor(desc);

        //-- validation code for: _wmsImageOptionsGroup
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A plain FieldValidator with nothing further configured is attached to every field in
        // this constructor.
        desc.setValidator(fieldValidator);

        //-- _wmsVendorParametersGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WmsVendorParametersGroup.class, "_wmsVendorParametersGroup", "wmsVendorParametersGroup", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AnimatedWmsLayerComplexType::getWmsVendorParametersGroup, AnimatedWmsLayerComplexType::setWmsVendorParametersGroup, nl.ixvodex.fews.castor.WmsVendorParametersGroup::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _wmsVendorParametersGroup
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _toolTipAvailable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_toolTipAvailable", "toolTipAvailable", org.exolab.castor.xml.NodeType.Element);
        // A primitive boolean cannot be null, so presence is tracked apart from the value: the
        // handler gets the getter, hasToolTipAvailable, the setter and deleteToolTipAvailable.
        // setToolTipAvailable(false) still raises the has-flag, so an explicit false differs from
        // an unset field. deleteToolTipAvailable clears only the flag and leaves the stored value.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(AnimatedWmsLayerComplexType::getToolTipAvailable, AnimatedWmsLayerComplexType::hasToolTipAvailable, AnimatedWmsLayerComplexType::setToolTipAvailable, AnimatedWmsLayerComplexType::deleteToolTipAvailable));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _toolTipAvailable
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _animatedWmsTimeParametersGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AnimatedWmsTimeParametersGroup.class, "_animatedWmsTimeParametersGroup", "animatedWmsTimeParametersGroup", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AnimatedWmsLayerComplexType::getAnimatedWmsTimeParametersGroup, AnimatedWmsLayerComplexType::setAnimatedWmsTimeParametersGroup, nl.ixvodex.fews.castor.AnimatedWmsTimeParametersGroup::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _animatedWmsTimeParametersGroup
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _userAndPassword
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.UserAndPassword.class, "_userAndPassword", "userAndPassword", org.exolab.castor.xml.NodeType.Element);
        // userAndPassword is a nested object like the groups, created through its constructor and
        // stored with setUserAndPassword.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AnimatedWmsLayerComplexType::getUserAndPassword, AnimatedWmsLayerComplexType::setUserAndPassword, nl.ixvodex.fews.castor.UserAndPassword::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _userAndPassword
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _wmsVersionOptionsGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WmsVersionOptionsGroup.class, "_wmsVersionOptionsGroup", "wmsVersionOptionsGroup", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AnimatedWmsLayerComplexType::getWmsVersionOptionsGroup, AnimatedWmsLayerComplexType::setWmsVersionOptionsGroup, nl.ixvodex.fews.castor.WmsVersionOptionsGroup::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _wmsVersionOptionsGroup
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _url
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_url", "url", org.exolab.castor.xml.NodeType.Element);
        // A String needs no factory, so this handler takes only the getter and the setter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(AnimatedWmsLayerComplexType::getUrl, AnimatedWmsLayerComplexType::setUrl));
        // Marked immutable because String values are replaced whole and never changed in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _url
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _wmsLayerName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_wmsLayerNameList", "wmsLayerName", org.exolab.castor.xml.NodeType.Element);
        // The field name points at _wmsLayerNameList. The handler reads through getWmsLayerName,
        // which returns a copied array, and appends each element through addWmsLayerName.
        // setWmsLayerName, which clears the list first, is not passed to the handler.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<AnimatedWmsLayerComplexType, java.lang.String>(AnimatedWmsLayerComplexType::getWmsLayerName, AnimatedWmsLayerComplexType::addWmsLayerName));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so each wmsLayerName element adds one entry; duplicates are kept because
        // the list is an ArrayList.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _wmsLayerName
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

    } //-- nl.ixvodex.fews.castor.AnimatedWmsLayerComplexTypeDescriptor()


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
        // No access mode is specified for this class.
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
        // _identity is never assigned in this class, so this returns null and the type has no
        // identity field.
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
        return nl.ixvodex.fews.castor.AnimatedWmsLayerComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // _nsPrefix is never assigned, so no prefix is supplied and null is returned.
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
        // Returns the fews namespace set in the constructor, the same URI each field descriptor
        // uses.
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
        // The descriptor serves as its own TypeValidator, so validating the class goes through the
        // implementation inherited from XMLClassDescriptorImpl.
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
        // Returns the name set in the constructor, AnimatedWmsLayerComplexType with a capital
        // first letter.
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
        // Returns the false value set in the constructor.
        return _elementDefinition;
    }

}
