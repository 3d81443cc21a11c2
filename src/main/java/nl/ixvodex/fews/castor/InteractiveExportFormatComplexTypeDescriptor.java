/*
 * Castor XML class descriptor for InteractiveExportFormatComplexType, telling the marshaller and
 * unmarshaller how each property of that class maps to an XML element or attribute in the fews
 * namespace. The constructor builds one field descriptor per property, each with a handler made of
 * method references that reads, writes or creates the value, and a field validator. Descriptors
 * are registered in the order the sequence compositor expects, so moving a block changes the
 * element order used for this type. The remaining methods report fixed metadata: Java class, XML
 * name, namespace, identity and validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Class InteractiveExportFormatComplexTypeDescriptor.
 */
public class InteractiveExportFormatComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public InteractiveExportFormatComplexTypeDescriptor() {
        // The base class holds the field descriptor lists and compositor state that
        // addFieldDescriptor and setCompositorAsSequence fill below.
        super();
        // Type-level namespace returned by getNameSpaceURI; every element field below repeats the
        // same URI so child elements are qualified the same way.
        _nsURI = "http://www.ixvodex.nl/fews";
        _xmlName = "InteractiveExportFormatComplexType";
        // False means the type is not a global element or an element with an anonymous type, and
        // isElementDefinition reports exactly this value.
        _elementDefinition = false;

        //-- set grouping compositor
        setCompositorAsSequence();
        // Both locals are reused for every field: each block replaces desc with a new descriptor,
        // and setValidator after addFieldDescriptor still reaches the registered object, because
        // the same instance was added.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize element descriptors

        //-- _interactiveExportFormatComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoice.class, "_interactiveExportFormatComplexTypeChoice", "interactiveExportFormatComplexTypeChoice", org.exolab.castor.xml.NodeType.Element);
        // This handler takes a getter, a setter and a constructor reference, so the unmarshaller
        // can create a fresh choice object before filling it from nested XML.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InteractiveExportFormatComplexType::getInteractiveExportFormatComplexTypeChoice, InteractiveExportFormatComplexType::setInteractiveExportFormatComplexTypeChoice, nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoice::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: at most one instance of this child is held, through the plain setter
        // rather than a list.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _interactiveExportFormatComplexTypeChoice
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A validator with no occurrence limits set keeps the library's defaults for this field.
        desc.setValidator(fieldValidator);

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        // The name property is mapped as an XML attribute, and unlike the element fields no
        // namespace URI is set on it, so it stays unqualified.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(InteractiveExportFormatComplexType::getName, InteractiveExportFormatComplexType::setName));
        // Immutable tells Castor to replace the String value as a whole through the setter instead
        // of modifying an existing instance.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _name
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _idMapId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_idMapId", "idMapId", org.exolab.castor.xml.NodeType.Element);
        // idMapId, unitConversionsId and flagConversionsId below are plain String elements that
        // follow the same getter/setter pattern.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(InteractiveExportFormatComplexType::getIdMapId, InteractiveExportFormatComplexType::setIdMapId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _idMapId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _unitConversionsId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_unitConversionsId", "unitConversionsId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(InteractiveExportFormatComplexType::getUnitConversionsId, InteractiveExportFormatComplexType::setUnitConversionsId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _unitConversionsId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _flagConversionsId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_flagConversionsId", "flagConversionsId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(InteractiveExportFormatComplexType::getFlagConversionsId, InteractiveExportFormatComplexType::setFlagConversionsId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _flagConversionsId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _table
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TableMetadataComplexType.class, "_table", "table", org.exolab.castor.xml.NodeType.Element);
        // The table child is a complex type, so it needs the new-instance handler to construct
        // TableMetadataComplexType while unmarshalling.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InteractiveExportFormatComplexType::getTable, InteractiveExportFormatComplexType::setTable, nl.ixvodex.fews.castor.TableMetadataComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _table
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _exportAttributeList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExportAttributeType.class, "_exportAttributeList", "exportAttribute", org.exolab.castor.xml.NodeType.Element);
        // The list handler reads the current list with getExportAttribute and appends each parsed
        // exportAttribute element through addExportAttribute, creating every item with the
        // ExportAttributeType constructor.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<InteractiveExportFormatComplexType, nl.ixvodex.fews.castor.ExportAttributeType>(InteractiveExportFormatComplexType::getExportAttribute, InteractiveExportFormatComplexType::addExportAttribute, nl.ixvodex.fews.castor.ExportAttributeType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued must be true here so repeated exportAttribute elements go through the list
        // handler instead of overwriting a single value.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _exportAttributeList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 0 lets the list be empty, so a document with no exportAttribute elements still
        // validates; no maxOccurs is set, so no upper limit is applied here.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);

        //-- _interactiveExportFormatComplexTypeChoice3
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoice3.class, "_interactiveExportFormatComplexTypeChoice3", "interactiveExportFormatComplexTypeChoice3", org.exolab.castor.xml.NodeType.Element);
        // Second nested choice group, placed after the attribute list in the sequence.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InteractiveExportFormatComplexType::getInteractiveExportFormatComplexTypeChoice3, InteractiveExportFormatComplexType::setInteractiveExportFormatComplexTypeChoice3, nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoice3::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _interactiveExportFormatComplexTypeChoice3
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _convertValuesToEnumerationLabels
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_convertValuesToEnumerationLabels", "convertValuesToEnumerationLabels", org.exolab.castor.xml.NodeType.Element);
        // A primitive boolean cannot be null, so besides getter and setter the handler takes a has
        // method and a delete method to tell an unset value from false, the same pattern the
        // sequence class keeps with its _hasExportUnreliable flag.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(InteractiveExportFormatComplexType::getConvertValuesToEnumerationLabels, InteractiveExportFormatComplexType::hasConvertValuesToEnumerationLabels, InteractiveExportFormatComplexType::setConvertValuesToEnumerationLabels, InteractiveExportFormatComplexType::deleteConvertValuesToEnumerationLabels));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _convertValuesToEnumerationLabels
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _interactiveExportFormatComplexTypeChoice2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoice2.class, "_interactiveExportFormatComplexTypeChoice2", "interactiveExportFormatComplexTypeChoice2", org.exolab.castor.xml.NodeType.Element);
        // Last element in the sequence; a second choice group held as its own object and created
        // on demand like the other choice fields.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InteractiveExportFormatComplexType::getInteractiveExportFormatComplexTypeChoice2, InteractiveExportFormatComplexType::setInteractiveExportFormatComplexTypeChoice2, nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeChoice2::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _interactiveExportFormatComplexTypeChoice2
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

    } //-- nl.ixvodex.fews.castor.InteractiveExportFormatComplexTypeDescriptor()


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
        // The class instantiated and filled when an InteractiveExportFormatComplexType element is
        // unmarshalled.
        return nl.ixvodex.fews.castor.InteractiveExportFormatComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // _nsPrefix is never assigned, so this is null and no fixed prefix is requested for the
        // namespace.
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
        // The descriptor acts as its own TypeValidator, through the validation logic inherited
        // from XMLClassDescriptorImpl, which checks the registered field validators.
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
        // The name matches the one set in the constructor, InteractiveExportFormatComplexType.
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
        // Returns the false value fixed in the constructor.
        return _elementDefinition;
    }

}
