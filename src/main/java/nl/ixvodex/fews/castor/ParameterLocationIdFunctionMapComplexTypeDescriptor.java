/*
 * Tells Castor how a ParameterLocationIdFunctionMapComplexType object is read from and written to
 * XML. The constructor first sets the element name, namespace and compositor for the type. It then
 * builds one field descriptor per property, each pairing an XML attribute name with getter and
 * setter method references on that class, and registers them in a fixed order. Every property here
 * is mapped as an attribute, so none becomes a child element. Castor uses this descriptor list
 * together with the class returned by getJavaClass, so the two have to describe the same type.
 * String properties are marked immutable, and the one int property uses a handler that also takes
 * has and delete methods.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ParameterLocationIdFunctionMapComplexTypeDescriptor: the XML form of ParameterLocationIdFunctionMapComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ParameterLocationIdFunctionMapComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Each block below creates a fresh XMLFieldDescriptorImpl, configures it completely and only
     * then passes it to addFieldDescriptor. No descriptor is changed after it is registered, and
     * desc is only a reused variable name, never the same object twice.
     */
    public ParameterLocationIdFunctionMapComplexTypeDescriptor() {
        super();
        // This namespace applies to the element for this type only. Each field block sets or skips
        // its own namespace separately, and several of them set none.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ParameterLocationIdFunctionMapComplexType");
        // A sequence compositor orders child elements, but every field registered below is an
        // attribute, so in this type it has no element content to order.
        setCompositorAsSequence();
        // The constructor arguments of each XMLFieldDescriptorImpl are, in order: the Java type,
        // the field name with its leading underscore, the XML attribute name without it, and the
        // node type.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _internalLocationSet
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalLocationSet", "internalLocationSet", org.exolab.castor.xml.NodeType.Attribute);
        // The handler is how Castor reaches the value. The getter supplies it when writing XML,
        // and the setter stores the parsed attribute text when reading. Because these are method
        // references, renaming an accessor on the type fails at compile time here rather than at
        // run time.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getInternalLocationSet, ParameterLocationIdFunctionMapComplexType::setInternalLocationSet));
        // Marks the String value as immutable, so it is replaced as a whole through the setter
        // rather than modified in place.
        desc.setImmutable(true);
        // This attribute gets the package namespace explicitly, unlike several blocks further
        // down.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // An attribute can appear only once on an element, so the field holds a single value and
        // no collection handling is involved.
        desc.setMultivalued(false);
        // A plain FieldValidator, with no minimum or maximum occurrence set on it in this code.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // Registration order follows the block order in this constructor. A new property therefore
        // needs a complete block like this one, placed where it should appear in the list.
        addFieldDescriptor(desc);

        //-- _internalParameter
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalParameter", "internalParameter", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getInternalParameter, ParameterLocationIdFunctionMapComplexType::setInternalParameter));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalQualifier
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalQualifier", "internalQualifier", org.exolab.castor.xml.NodeType.Attribute);
        // This block and the three numbered qualifier blocks after it leave the field namespace
        // unset, while the _internalQualifier4 block sets it. Copying a block to add a property
        // carries that choice along.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getInternalQualifier, ParameterLocationIdFunctionMapComplexType::setInternalQualifier));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalQualifier1
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalQualifier1", "internalQualifier1", org.exolab.castor.xml.NodeType.Attribute);
        // Each numbered qualifier has its own getter and setter pair. Nothing in this descriptor
        // links qualifiers 1 to 4 to _internalQualifier or to each other.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getInternalQualifier1, ParameterLocationIdFunctionMapComplexType::setInternalQualifier1));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalQualifier2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalQualifier2", "internalQualifier2", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getInternalQualifier2, ParameterLocationIdFunctionMapComplexType::setInternalQualifier2));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalQualifier3
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalQualifier3", "internalQualifier3", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getInternalQualifier3, ParameterLocationIdFunctionMapComplexType::setInternalQualifier3));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalQualifier4
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalQualifier4", "internalQualifier4", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getInternalQualifier4, ParameterLocationIdFunctionMapComplexType::setInternalQualifier4));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalEnsemble
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalEnsemble", "internalEnsemble", org.exolab.castor.xml.NodeType.Attribute);
        // _internalEnsemble, like the unnumbered and first three qualifiers, gets no namespace of
        // its own.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getInternalEnsemble, ParameterLocationIdFunctionMapComplexType::setInternalEnsemble));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalEnsembleMemberIndex
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_internalEnsembleMemberIndex", "internalEnsembleMemberIndex", org.exolab.castor.xml.NodeType.Attribute);
        // This is the only int property in this descriptor. An int cannot be null, so this handler
        // takes four method references: getter, has-check, setter and delete. That lets the type
        // keep presence apart from the value, for example an absent attribute versus
        // internalEnsembleMemberIndex="0".
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getInternalEnsembleMemberIndex, ParameterLocationIdFunctionMapComplexType::hasInternalEnsembleMemberIndex, ParameterLocationIdFunctionMapComplexType::setInternalEnsembleMemberIndex, ParameterLocationIdFunctionMapComplexType::deleteInternalEnsembleMemberIndex));
        // There is no setImmutable call here, unlike the String blocks; the value passes through
        // the four-method handler instead.
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalEnsembleMemberId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalEnsembleMemberId", "internalEnsembleMemberId", org.exolab.castor.xml.NodeType.Attribute);
        // Like _internalEnsemble, this String attribute is registered without a namespace.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getInternalEnsembleMemberId, ParameterLocationIdFunctionMapComplexType::setInternalEnsembleMemberId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalParameterFunction
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalParameterFunction", "internalParameterFunction", org.exolab.castor.xml.NodeType.Attribute);
        // The properties from here through _internalEnsembleMemberIdFunction end in Function, and
        // each of these internal function blocks sets the package namespace.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getInternalParameterFunction, ParameterLocationIdFunctionMapComplexType::setInternalParameterFunction));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalQualifierFunction
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalQualifierFunction", "internalQualifierFunction", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getInternalQualifierFunction, ParameterLocationIdFunctionMapComplexType::setInternalQualifierFunction));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalQualifierFunction1
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalQualifierFunction1", "internalQualifierFunction1", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getInternalQualifierFunction1, ParameterLocationIdFunctionMapComplexType::setInternalQualifierFunction1));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalQualifierFunction2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalQualifierFunction2", "internalQualifierFunction2", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getInternalQualifierFunction2, ParameterLocationIdFunctionMapComplexType::setInternalQualifierFunction2));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalQualifierFunction3
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalQualifierFunction3", "internalQualifierFunction3", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getInternalQualifierFunction3, ParameterLocationIdFunctionMapComplexType::setInternalQualifierFunction3));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalQualifierFunction4
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalQualifierFunction4", "internalQualifierFunction4", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getInternalQualifierFunction4, ParameterLocationIdFunctionMapComplexType::setInternalQualifierFunction4));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalEnsembleFunction
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalEnsembleFunction", "internalEnsembleFunction", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getInternalEnsembleFunction, ParameterLocationIdFunctionMapComplexType::setInternalEnsembleFunction));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalEnsembleMemberIndexFunction
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalEnsembleMemberIndexFunction", "internalEnsembleMemberIndexFunction", org.exolab.castor.xml.NodeType.Attribute);
        // Although its name echoes the int property _internalEnsembleMemberIndex, this property is
        // declared as a String with the plain two-method handler, so its value is carried as text.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getInternalEnsembleMemberIndexFunction, ParameterLocationIdFunctionMapComplexType::setInternalEnsembleMemberIndexFunction));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalEnsembleMemberIdFunction
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalEnsembleMemberIdFunction", "internalEnsembleMemberIdFunction", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getInternalEnsembleMemberIdFunction, ParameterLocationIdFunctionMapComplexType::setInternalEnsembleMemberIdFunction));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalLocationFunction
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalLocationFunction", "externalLocationFunction", org.exolab.castor.xml.NodeType.Attribute);
        // The external properties start here. The location function is followed by a lookup
        // attribute id and a lookup text, each mapped as an independent String attribute; this
        // descriptor does not link them in any way.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getExternalLocationFunction, ParameterLocationIdFunctionMapComplexType::setExternalLocationFunction));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalLocationFunctionLookupAttributeId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalLocationFunctionLookupAttributeId", "externalLocationFunctionLookupAttributeId", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getExternalLocationFunctionLookupAttributeId, ParameterLocationIdFunctionMapComplexType::setExternalLocationFunctionLookupAttributeId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalLocationFunctionLookupText
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalLocationFunctionLookupText", "externalLocationFunctionLookupText", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getExternalLocationFunctionLookupText, ParameterLocationIdFunctionMapComplexType::setExternalLocationFunctionLookupText));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalParameterFunction
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalParameterFunction", "externalParameterFunction", org.exolab.castor.xml.NodeType.Attribute);
        // _externalParameterFunction and _externalQualifierFunction leave the namespace unset. The
        // numbered external qualifier functions and the ensemble functions after them all set it.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getExternalParameterFunction, ParameterLocationIdFunctionMapComplexType::setExternalParameterFunction));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalQualifierFunction
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalQualifierFunction", "externalQualifierFunction", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getExternalQualifierFunction, ParameterLocationIdFunctionMapComplexType::setExternalQualifierFunction));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalQualifierFunction1
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalQualifierFunction1", "externalQualifierFunction1", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getExternalQualifierFunction1, ParameterLocationIdFunctionMapComplexType::setExternalQualifierFunction1));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalQualifierFunction2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalQualifierFunction2", "externalQualifierFunction2", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getExternalQualifierFunction2, ParameterLocationIdFunctionMapComplexType::setExternalQualifierFunction2));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalQualifierFunction3
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalQualifierFunction3", "externalQualifierFunction3", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getExternalQualifierFunction3, ParameterLocationIdFunctionMapComplexType::setExternalQualifierFunction3));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalQualifierFunction4
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalQualifierFunction4", "externalQualifierFunction4", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getExternalQualifierFunction4, ParameterLocationIdFunctionMapComplexType::setExternalQualifierFunction4));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalEnsembleFunction
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalEnsembleFunction", "externalEnsembleFunction", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getExternalEnsembleFunction, ParameterLocationIdFunctionMapComplexType::setExternalEnsembleFunction));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalEnsembleMemberIndexFunction
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalEnsembleMemberIndexFunction", "externalEnsembleMemberIndexFunction", org.exolab.castor.xml.NodeType.Attribute);
        // Like its internal twin, the external member index function is a String. In the other
        // descriptor of this package, _externalEnsembleMemberIndex itself is an int.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getExternalEnsembleMemberIndexFunction, ParameterLocationIdFunctionMapComplexType::setExternalEnsembleMemberIndexFunction));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalEnsembleMemberIdFunction
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalEnsembleMemberIdFunction", "externalEnsembleMemberIdFunction", org.exolab.castor.xml.NodeType.Attribute);
        // This is the last field block; any descriptor added after it would come last in the
        // registered list.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdFunctionMapComplexType::getExternalEnsembleMemberIdFunction, ParameterLocationIdFunctionMapComplexType::setExternalEnsembleMemberIdFunction));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so this descriptor declares no access mode of its own for the mapped
        // class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Names the class that Castor creates and fills when reading this type. Every method
        // reference in the constructor points into this same class, so the two must be kept in
        // step.
        return nl.ixvodex.fews.castor.ParameterLocationIdFunctionMapComplexType.class;
    }
}
