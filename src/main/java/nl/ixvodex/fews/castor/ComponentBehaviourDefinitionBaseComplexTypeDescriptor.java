/*
 * Describes to Castor how ComponentBehaviourDefinitionBaseComplexType maps to XML in the namespace
 * set below. The constructor registers one field descriptor per bean property. Each descriptor is
 * wired to the bean's getter and setter through method references, so marshalling reads values and
 * unmarshalling writes them back. The properties form an ordered sequence of six elements. One of
 * them is a container that hands off to
 * ComponentBehaviourDefinitionBaseComplexTypeChoiceDescriptor for the choice between the
 * single-click and double-click actions. The remaining getters report the XML name, namespace and
 * flags stored by the constructor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ComponentBehaviourDefinitionBaseComplexTypeDescriptor.
 */
public class ComponentBehaviourDefinitionBaseComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public ComponentBehaviourDefinitionBaseComplexTypeDescriptor() {
        super();
        // The same URI is also passed to every element descriptor through setNameSpaceURI, so
        // changing it means editing each of those calls too.
        _nsURI = "http://www.ixvodex.nl/fews";
        _xmlName = "ComponentBehaviourDefinitionBaseComplexType";
        // False because the XML name names a complex type rather than a global element;
        // isElementDefinition returns this value unchanged.
        _elementDefinition = false;

        //-- set grouping compositor
        setCompositorAsSequence();
        // With the sequence compositor set above, the order of the addFieldDescriptor calls below
        // is the element order: svgObjectId, linkPropertiesToData, useThresholdWarningLevelColors,
        // toolTip, the choice, then useThresholdWarningLevelSymbols, so reordering these blocks
        // changes the expected XML.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        // Both variables are reused for every field, and each descriptor is fully configured
        // before the variable is reassigned.
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize element descriptors

        //-- _svgObjectId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_svgObjectId", "svgObjectId", org.exolab.castor.xml.NodeType.Element);
        // A String value is built from element text, so this plain getter/setter handler needs no
        // factory, unlike the complex-type fields below.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ComponentBehaviourDefinitionBaseComplexType::getSvgObjectId, ComponentBehaviourDefinitionBaseComplexType::setSvgObjectId));
        // Marks the String as immutable, so Castor replaces the value through the setter instead
        // of updating an existing object.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _svgObjectId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The validator is attached after addFieldDescriptor, which still works because desc
        // refers to the registered descriptor until the next field reassigns it.
        desc.setValidator(fieldValidator);

        //-- _linkPropertiesToData
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LinkPropertiesToDataComplexType.class, "_linkPropertiesToData", "linkPropertiesToData", org.exolab.castor.xml.NodeType.Element);
        // The third argument is a factory; when unmarshalling, Castor uses it to create a new
        // LinkPropertiesToDataComplexType and then passes it to the setter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ComponentBehaviourDefinitionBaseComplexType::getLinkPropertiesToData, ComponentBehaviourDefinitionBaseComplexType::setLinkPropertiesToData, nl.ixvodex.fews.castor.LinkPropertiesToDataComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, so the element is held in one field rather than a list, unlike the
        // multivalued slider list in CompoundModifierComplexTypeDescriptor.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _linkPropertiesToData
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _useThresholdWarningLevelColors
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.UseThresholdWarningLevelColorsComplexType.class, "_useThresholdWarningLevelColors", "useThresholdWarningLevelColors", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ComponentBehaviourDefinitionBaseComplexType::getUseThresholdWarningLevelColors, ComponentBehaviourDefinitionBaseComplexType::setUseThresholdWarningLevelColors, nl.ixvodex.fews.castor.UseThresholdWarningLevelColorsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _useThresholdWarningLevelColors
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _toolTip
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ScadaToolTipComplexType.class, "_toolTip", "toolTip", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ComponentBehaviourDefinitionBaseComplexType::getToolTip, ComponentBehaviourDefinitionBaseComplexType::setToolTip, nl.ixvodex.fews.castor.ScadaToolTipComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _toolTip
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _componentBehaviourDefinitionBaseComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ComponentBehaviourDefinitionBaseComplexTypeChoice.class, "_componentBehaviourDefinitionBaseComplexTypeChoice", "componentBehaviourDefinitionBaseComplexTypeChoice", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ComponentBehaviourDefinitionBaseComplexType::getComponentBehaviourDefinitionBaseComplexTypeChoice, ComponentBehaviourDefinitionBaseComplexType::setComponentBehaviourDefinitionBaseComplexTypeChoice, nl.ixvodex.fews.castor.ComponentBehaviourDefinitionBaseComplexTypeChoice::new));
        // As a container, the choice object has no wrapper element of its own:
        // leftSingleClickAction or leftDoubleClickAction appears directly inside this type and is
        // stored in a ComponentBehaviourDefinitionBaseComplexTypeChoice created by the factory.
        desc.setContainer(true);
        // The nested descriptor supplies the choice compositor and the two action field
        // descriptors used for the container's contents.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ComponentBehaviourDefinitionBaseComplexTypeChoiceDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _componentBehaviourDefinitionBaseComplexTypeChoice
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No occurrence bounds are set on this validator, as with the other fields of this type.
        desc.setValidator(fieldValidator);

        //-- _useThresholdWarningLevelSymbols
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.UseThresholdWarningLevelSymbolsComplexType.class, "_useThresholdWarningLevelSymbols", "useThresholdWarningLevelSymbols", org.exolab.castor.xml.NodeType.Element);
        // Added last, so in the sequence this element follows whichever action element the choice
        // holds.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ComponentBehaviourDefinitionBaseComplexType::getUseThresholdWarningLevelSymbols, ComponentBehaviourDefinitionBaseComplexType::setUseThresholdWarningLevelSymbols, nl.ixvodex.fews.castor.UseThresholdWarningLevelSymbolsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _useThresholdWarningLevelSymbols
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

    } //-- nl.ixvodex.fews.castor.ComponentBehaviourDefinitionBaseComplexTypeDescriptor()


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
        // Null means no access mode is specified for this class.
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
        // The constructor never assigns _identity, so this returns null and the type has no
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
        // Ties the descriptor to the bean class that the handlers' method references operate on.
        return nl.ixvodex.fews.castor.ComponentBehaviourDefinitionBaseComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // The constructor never sets _nsPrefix, so null is returned and no particular prefix is
        // requested.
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
        // The descriptor itself serves as the type validator, checking instances against the field
        // validators registered in the constructor.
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
        // Returns the type name set in the constructor.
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
        // Always false for this descriptor, as fixed by the constructor.
        return _elementDefinition;
    }

}
