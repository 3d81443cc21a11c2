/*
 * Describes to the Castor XML framework how a CoverageTileArchiveLayerComplexType object maps to
 * XML in the declared namespace, so the object can be marshalled and unmarshalled. The constructor
 * builds one field descriptor per attribute or child element, attaches a handler made of the
 * bean's method references and a validator with the occurrence and length rules, and registers it.
 * The getters then report the fixed class, namespace and XML name that Castor reads while it walks
 * those descriptors. All state is set once in the constructor and only read afterwards.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CoverageTileArchiveLayerComplexTypeDescriptor.
 *
 */
public class CoverageTileArchiveLayerComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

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


      //----------------/
     //- Constructors -/
    //----------------/

    public CoverageTileArchiveLayerComplexTypeDescriptor() {
        super();
        // Type-level namespace; each element descriptor below repeats the same URI so that the
        // children are matched in that namespace too.
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "CoverageTileArchiveLayerComplexType";
        // Child elements form an ordered sequence, so the element blocks below are registered in
        // schema order; moving a block changes the order this descriptor holds them in.
        setCompositorAsSequence();
        // Both locals are reused by every block below, so each block must assign a new instance
        // before configuring it and must not touch the previous one.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  temp      = null;
        org.exolab.castor.xml.FieldValidator      fieldValidator  = null;

        //-- initialize attribute descriptors
        
        //-- _id
        {
            
            // Attributes carry no namespace URI here, unlike the element descriptors further down.
            temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
            // Strings are taken as whole values that are set directly, not objects Castor creates
            // and then fills in.
            temp.setImmutable(true);
            temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CoverageTileArchiveLayerComplexType::getId, CoverageTileArchiveLayerComplexType::setId));
            // Required attribute, and paired with minOccurs 1 below, so a layer without an id
            // fails validation.
            temp.setRequired(true);            addFieldDescriptor(temp);

            //-- validation code for: _id
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            fieldValidator.setMinOccurs(1);
            { //-- local scope
                org.exolab.castor.xml.validators.StringValidator typeValidator;
                typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                typeValidator.setMinLength(1);
                // Example: an id of 64 characters passes and one of 65 fails; an empty id fails
                // the minimum length of 1.
                typeValidator.setMaxLength(64);
                // Keeps the value exactly as written, with no replacing or collapsing of spaces,
                // tabs or line breaks.
                typeValidator.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator);
            }
            temp.setValidator(fieldValidator);
        }

        //-- _name
        {
            
            temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
            temp.setImmutable(true);
            // Not marked required and given no minOccurs, so the name attribute may be absent.
            temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CoverageTileArchiveLayerComplexType::getName, CoverageTileArchiveLayerComplexType::setName));            addFieldDescriptor(temp);

            //-- validation code for: _name
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                org.exolab.castor.xml.validators.StringValidator typeValidator;
                typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                // Only applies when a name is present: an empty string fails, and since no maximum
                // is set, any longer value passes.
                typeValidator.setMinLength(1);
                typeValidator.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator);
            }
            temp.setValidator(fieldValidator);
        }

        //-- initialize element descriptors

        //-- _description
        {
            
            temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
            // Optional single element, since it has neither setRequired nor minOccurs, and only
            // its whitespace handling is constrained.
            temp.setImmutable(true);
            temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CoverageTileArchiveLayerComplexType::getDescription, CoverageTileArchiveLayerComplexType::setDescription));
            temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
            temp.setMultivalued(false);            addFieldDescriptor(temp);

            //-- validation code for: _description
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                org.exolab.castor.xml.validators.StringValidator typeValidator;
                typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                typeValidator.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator);
            }
            temp.setValidator(fieldValidator);
        }

        //-- _viewPermission
        {
            
            temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_viewPermission", "viewPermission", org.exolab.castor.xml.NodeType.Element);
            temp.setImmutable(true);
            temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CoverageTileArchiveLayerComplexType::getViewPermission, CoverageTileArchiveLayerComplexType::setViewPermission));
            temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
            // Optional single-valued element like description, with whitespace preserved and no
            // length limits.
            temp.setMultivalued(false);            addFieldDescriptor(temp);

            //-- validation code for: _viewPermission
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                org.exolab.castor.xml.validators.StringValidator typeValidator;
                typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                typeValidator.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator);
            }
            temp.setValidator(fieldValidator);
        }

        //-- _fileList
        {
            
            // The field name says list while the XML name is "file", so each repeated file element
            // becomes one entry.
            temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_fileList", "file", org.exolab.castor.xml.NodeType.Element);
            temp.setImmutable(true);
            // No factory is passed because the entries are plain Strings; each unmarshalled value
            // is appended through addFile, and getFile supplies the values when writing.
            temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<CoverageTileArchiveLayerComplexType, java.lang.String>(CoverageTileArchiveLayerComplexType::getFile, CoverageTileArchiveLayerComplexType::addFile));
            temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
            temp.setRequired(true);
            // Multivalued plus minOccurs 1 means one or more file elements: zero fails validation,
            // and no upper bound is set.
            temp.setMultivalued(true);            addFieldDescriptor(temp);

            //-- validation code for: _fileList
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            fieldValidator.setMinOccurs(1);
            { //-- local scope
                org.exolab.castor.xml.validators.StringValidator typeValidator;
                typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                typeValidator.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator);
            }
            temp.setValidator(fieldValidator);
        }

        //-- _visible
        {
            
            // Boolean.TYPE is the primitive boolean, so the field has no null to mark absence.
            temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_visible", "visible", org.exolab.castor.xml.NodeType.Element);
            // Since the primitive cannot be null, the handler takes four accessors: a getter, a
            // has-check, a setter and a delete, so Castor can tell an unset value from false.
            temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(CoverageTileArchiveLayerComplexType::getVisible, CoverageTileArchiveLayerComplexType::hasVisible, CoverageTileArchiveLayerComplexType::setVisible, CoverageTileArchiveLayerComplexType::deleteVisible));
            temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
            // No setRequired and no minOccurs, so visible may be left out of the XML.
            temp.setMultivalued(false);            addFieldDescriptor(temp);

            //-- validation code for: _visible
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                org.exolab.castor.xml.validators.BooleanValidator typeValidator;
                // The boolean validator checks the value against the boolean type; the descriptor
                // adds no other constraint.
                typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
                fieldValidator.setValidator(typeValidator);
            }
            temp.setValidator(fieldValidator);
        }

        //-- _unit
        {
            
            temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_unit", "unit", org.exolab.castor.xml.NodeType.Element);
            temp.setImmutable(true);
            // Unit is an optional free-text element with whitespace preserved and no length
            // limits.
            temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(CoverageTileArchiveLayerComplexType::getUnit, CoverageTileArchiveLayerComplexType::setUnit));
            temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
            temp.setMultivalued(false);            addFieldDescriptor(temp);

            //-- validation code for: _unit
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                org.exolab.castor.xml.validators.StringValidator typeValidator;
                typeValidator = new org.exolab.castor.xml.validators.StringValidator();
                typeValidator.setWhiteSpace("preserve");
                fieldValidator.setValidator(typeValidator);
            }
            temp.setValidator(fieldValidator);
        }

        //-- _useAsLocalDatumReference
        {
            
            temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_useAsLocalDatumReference", "useAsLocalDatumReference", org.exolab.castor.xml.NodeType.Element);
            // Same four-accessor handler as visible, so an absent element and an explicit false
            // stay distinct.
            temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(CoverageTileArchiveLayerComplexType::getUseAsLocalDatumReference, CoverageTileArchiveLayerComplexType::hasUseAsLocalDatumReference, CoverageTileArchiveLayerComplexType::setUseAsLocalDatumReference, CoverageTileArchiveLayerComplexType::deleteUseAsLocalDatumReference));
            temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
            temp.setMultivalued(false);            addFieldDescriptor(temp);

            //-- validation code for: _useAsLocalDatumReference
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            { //-- local scope
                org.exolab.castor.xml.validators.BooleanValidator typeValidator;
                typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
                fieldValidator.setValidator(typeValidator);
            }
            temp.setValidator(fieldValidator);
        }

        //-- _classBreaks
        {
            
            // Unlike the String fields, this element maps to a nested complex type, whose own
            // descriptor describes its content.
            temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ClassBreaksComplexType.class, "_classBreaks", "classBreaks", org.exolab.castor.xml.NodeType.Element);
            // The constructor reference lets Castor create a new ClassBreaksComplexType when the
            // element is read and then pass it to setClassBreaks.
            temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(CoverageTileArchiveLayerComplexType::getClassBreaks, CoverageTileArchiveLayerComplexType::setClassBreaks, ClassBreaksComplexType::new));
            temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
            temp.setRequired(true);
            // Required single child: with minOccurs 1 below, a layer lacking classBreaks fails
            // validation.
            temp.setMultivalued(false);            addFieldDescriptor(temp);

            //-- validation code for: _classBreaks
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
            fieldValidator.setMinOccurs(1);
            temp.setValidator(fieldValidator);
        }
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
        // Returning null means this descriptor sets no access mode of its own.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended descriptor
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Null means the described class is not declared as extending another described type.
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
        // The identity field is never assigned in this class, so this returns null.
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
        // Binds this descriptor to the Java class whose accessors the handlers above call.
        return nl.ixvodex.fews.castor.CoverageTileArchiveLayerComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        // Never assigned in this class, so this stays null and no prefix is given for marshalling.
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
        // Returns the namespace set in the constructor, the same URI the element descriptors use.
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
        // The descriptor serves as its own type validator, so class-level validation runs through
        // the field validators registered in the constructor.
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
        // The XML name set in the constructor, which matches the schema type name rather than an
        // element name.
        return xmlName;
    }

}
