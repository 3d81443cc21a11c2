/*
 * Describes to the Castor XML framework how a GridShapeFileComplexType maps to XML in the fews
 * namespace. The constructor registers nine field descriptors in sequence order, each linking an
 * XML name to a pair of GridShapeFileComplexType getter and setter references. Three fields are
 * nested objects (the choice group, the XY sequence and the shape-file sequence) whose handlers
 * also carry a constructor; the rest are strings, one of them, label, written as an attribute. The
 * overridden getters return the values kept in this class's own fields, namespace URI, XML name,
 * element-definition flag, prefix and identity, rather than values stored through superclass
 * setters.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GridShapeFileComplexTypeDescriptor.
 */
public class GridShapeFileComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public GridShapeFileComplexTypeDescriptor() {
        super();
        // Kept in this class's own field and returned by the getNameSpaceURI override below; it
        // matches the URI each element field sets on itself.
        _nsURI = "http://www.ixvodex.nl/fews";
        _xmlName = "GridShapeFileComplexType";
        // Returned by isElementDefinition, so this descriptor reports its type as not a global
        // element or anonymous-typed element definition.
        _elementDefinition = false;

        //-- set grouping compositor
        setCompositorAsSequence();
        // Both variables are reused for every field; each block builds one descriptor and one
        // validator before the next block overwrites them.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize element descriptors

        //-- _gridShapeFileComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GridShapeFileComplexTypeChoice.class, "_gridShapeFileComplexTypeChoice", "gridShapeFileComplexTypeChoice", org.exolab.castor.xml.NodeType.Element);
        // The nested choice object is created through the constructor reference; its own
        // descriptor groups geoDatum and projectionFileAvailable as a choice, so that object
        // carries one of the two.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GridShapeFileComplexType::getGridShapeFileComplexTypeChoice, GridShapeFileComplexType::setGridShapeFileComplexTypeChoice, nl.ixvodex.fews.castor.GridShapeFileComplexTypeChoice::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // The descriptor is added before its validator is attached, which works only because the
        // validator is set on this same desc object before desc is reassigned.
        addFieldDescriptor(desc);

        //-- validation code for: _gridShapeFileComplexTypeChoice
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Must stay before the next desc assignment; once desc points to the next field, this
        // descriptor can no longer be reached to receive a validator.
        desc.setValidator(fieldValidator);

        //-- _file
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_file", "file", org.exolab.castor.xml.NodeType.Element);
        // A plain String element: the two-argument handler reads and writes the file value with no
        // object creation.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GridShapeFileComplexType::getFile, GridShapeFileComplexType::setFile));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _file
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _gridFileXYSequence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GridFileXYSequence.class, "_gridFileXYSequence", "gridFileXYSequence", org.exolab.castor.xml.NodeType.Element);
        // Second nested object, created through GridFileXYSequence::new when the handler needs a
        // new instance.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GridShapeFileComplexType::getGridFileXYSequence, GridShapeFileComplexType::setGridFileXYSequence, nl.ixvodex.fews.castor.GridFileXYSequence::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _gridFileXYSequence
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _gridShapeFileComplexTypeSequence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GridShapeFileComplexTypeSequence.class, "_gridShapeFileComplexTypeSequence", "gridShapeFileComplexTypeSequence", org.exolab.castor.xml.NodeType.Element);
        // Third nested object, handled the same way with its own constructor reference.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GridShapeFileComplexType::getGridShapeFileComplexTypeSequence, GridShapeFileComplexType::setGridShapeFileComplexTypeSequence, nl.ixvodex.fews.castor.GridShapeFileComplexTypeSequence::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _gridShapeFileComplexTypeSequence
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _area
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_area", "area", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GridShapeFileComplexType::getArea, GridShapeFileComplexType::setArea));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _area
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _z
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_z", "z", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GridShapeFileComplexType::getZ, GridShapeFileComplexType::setZ));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _z
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _label
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_label", "label", org.exolab.castor.xml.NodeType.Attribute);
        // The only attribute here: for an element carrying label="x", the unmarshaller calls
        // setLabel("x"), and getLabel feeds the attribute back when marshalling.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GridShapeFileComplexType::getLabel, GridShapeFileComplexType::setLabel));
        desc.setImmutable(true);
        // No namespace URI is set for this attribute, unlike every element field in this
        // constructor.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _label
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _geoDatum
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_geoDatum", "geoDatum", org.exolab.castor.xml.NodeType.Element);
        // This geoDatum is separate from the one inside the choice object; the two are stored in
        // different objects and set through different setters.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GridShapeFileComplexType::getGeoDatum, GridShapeFileComplexType::setGeoDatum));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _geoDatum
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _gridFileZAreaLabelSequence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_gridFileZAreaLabelSequence", "gridFileZAreaLabelSequence", org.exolab.castor.xml.NodeType.Element);
        // Although its name ends in Sequence, this field is bound as a single String element with
        // a plain getter and setter, not as a nested object.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GridShapeFileComplexType::getGridFileZAreaLabelSequence, GridShapeFileComplexType::setGridFileZAreaLabelSequence));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _gridFileZAreaLabelSequence
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Last validator, attached to the gridFileZAreaLabelSequence descriptor, the final field
        // in the sequence.
        desc.setValidator(fieldValidator);

    } //-- nl.ixvodex.fews.castor.GridShapeFileComplexTypeDescriptor()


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
        // This descriptor gives no access mode; callers receive null.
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
        // _identity is never assigned in this class, so this returns null, meaning no identity
        // field is reported.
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
        // Ties the descriptor to GridShapeFileComplexType; every handler above references methods
        // of that class.
        return nl.ixvodex.fews.castor.GridShapeFileComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // _nsPrefix is never assigned here, so no namespace prefix is supplied and null is
        // returned.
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
        // The descriptor acts as its own type validator, so validation of this type goes through
        // the field validators registered above.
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
        // Reports the false value set in the constructor.
        return _elementDefinition;
    }

}
