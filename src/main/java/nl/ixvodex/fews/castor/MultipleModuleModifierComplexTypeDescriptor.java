/*
 * Describes to Castor how a MultipleModuleModifierComplexType maps to XML in one fixed namespace.
 * The constructor registers one field descriptor per bean field: two attributes first, then the
 * elements. Each descriptor gets a handler built from the bean's getters, setters or adders, so
 * marshalling reads through those methods and unmarshalling writes back through them. The choice
 * and sequence groups are registered as containers that hand their children to nested descriptors.
 * The overridden methods only return state fixed here.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MultipleModuleModifierComplexTypeDescriptor.
 */
public class MultipleModuleModifierComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set once in the constructor and returned by getNameSpaceURI; every field descriptor below
     * repeats the same URI.
     */
    private java.lang.String nsURI;

    /**
     * Set to the bean's type name in the constructor and returned by getXMLName.
     */
    private java.lang.String xmlName;

    /**
     * Nothing here assigns this, so it keeps its default null and getIdentity reports no identity
     * field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public MultipleModuleModifierComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "MultipleModuleModifierComplexType";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        // Stays null until the two list fields are reached; only those get a validator.
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _id
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", 
                org.exolab.castor.xml.NodeType.Attribute);
        // An attribute holds plain text, so a getter and setter pair is enough and no factory is
        // needed.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(MultipleModuleModifierComplexType::getId, MultipleModuleModifierComplexType::setId));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _name
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", 
                org.exolab.castor.xml.NodeType.Attribute);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(MultipleModuleModifierComplexType::getName, MultipleModuleModifierComplexType::setName));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- initialize element descriptors

        //-- _defaultValidTime
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EmptyElement.class, "_defaultValidTime", "defaultValidTime", 
                org.exolab.castor.xml.NodeType.Element);
        // The NewInstance handler also carries a constructor reference, so unmarshalling can
        // create the child object before filling it from the element.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MultipleModuleModifierComplexType::getDefaultValidTime, MultipleModuleModifierComplexType::setDefaultValidTime,
                nl.ixvodex.fews.castor.EmptyElement::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _hideParameters
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.HideParameters.class, "_hideParameters", "hideParameters", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MultipleModuleModifierComplexType::getHideParameters, MultipleModuleModifierComplexType::setHideParameters,
                nl.ixvodex.fews.castor.HideParameters::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _multipleModuleModifierComplexTypeChoiceList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeChoice.class, "_multipleModuleModifierComplexTypeChoiceList", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        // Reading goes through the array getter, which returns a copy of the list. Writing calls
        // the adder once per parsed group, so items keep document order.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<MultipleModuleModifierComplexType, nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeChoice>(MultipleModuleModifierComplexType::getMultipleModuleModifierComplexTypeChoice, MultipleModuleModifierComplexType::addMultipleModuleModifierComplexTypeChoice,
                nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeChoice::new));
        // The group has no element of its own, which is why its XML name is a placeholder. Its
        // children are matched through the nested choice descriptor set on the next line.
        temp.setContainer(true);
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeChoiceDescriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets repeated choice groups each create a new
        // MultipleModuleModifierComplexTypeChoice and append it to the list.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _multipleModuleModifierComplexTypeChoiceList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // With minOccurs 0 the list may be empty. The validator is attached to temp, so it must be
        // set before temp is reassigned to the next field.
        fieldValidator.setMinOccurs(0);
        temp.setValidator(fieldValidator);

        //-- _multipleModuleModifierComplexTypeSequence
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeSequence.class, "_multipleModuleModifierComplexTypeSequence", "-error-if-this-is-used-", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MultipleModuleModifierComplexType::getMultipleModuleModifierComplexTypeSequence, MultipleModuleModifierComplexType::setMultipleModuleModifierComplexTypeSequence,
                nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeSequence::new));
        // Same container pattern as the choice list, but single-valued: at most one sequence
        // object is held.
        temp.setContainer(true);
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.MultipleModuleModifierComplexTypeSequenceDescriptor());
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _useAttributeModifiers
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_useAttributeModifiers", "useAttributeModifiers", 
                org.exolab.castor.xml.NodeType.Element);
        // A boolean cannot be null, so presence is tracked separately. setUseAttributeModifiers
        // also sets the has-flag, and delete clears it. This lets an element that is absent be
        // told apart from an explicit false; for example, after delete, hasUseAttributeModifiers
        // is false even if the stored value is true.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(MultipleModuleModifierComplexType::getUseAttributeModifiers,
                MultipleModuleModifierComplexType::hasUseAttributeModifiers,
                MultipleModuleModifierComplexType::setUseAttributeModifiers,
                MultipleModuleModifierComplexType::deleteUseAttributeModifiers));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- _userDefinedXYEditorList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.UserDefinedXYEditorComplexType.class, "_userDefinedXYEditorList", "userDefinedXYEditor", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<MultipleModuleModifierComplexType, nl.ixvodex.fews.castor.UserDefinedXYEditorComplexType>(MultipleModuleModifierComplexType::getUserDefinedXYEditor, MultipleModuleModifierComplexType::addUserDefinedXYEditor,
                nl.ixvodex.fews.castor.UserDefinedXYEditorComplexType::new));
        // Unlike the choice list, each item has its own element name, so no container or nested
        // descriptor is needed.
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(true);
        addFieldDescriptor(temp);

        //-- validation code for: _userDefinedXYEditorList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The editor list may also be empty; this validator belongs to the editor descriptor just
        // added.
        fieldValidator.setMinOccurs(0);
        temp.setValidator(fieldValidator);

    } //-- MultipleModuleModifierComplexTypeDescriptor()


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
        // No access mode is specified for this class.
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
        // Always null here, because identity is never assigned.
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
        // Castor uses this class to instantiate the bean when unmarshalling this type.
        return nl.ixvodex.fews.castor.MultipleModuleModifierComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // nsPrefix is never assigned, so this returns null.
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
        // The descriptor acts as its own type validator and applies the field validators
        // registered above.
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
        // Returns the name set in the constructor, "MultipleModuleModifierComplexType".
        return xmlName;
    }

}
