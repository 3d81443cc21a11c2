/*
 * Tells Castor how LocationIdMapComplexType maps to XML: twelve single-valued String attributes,
 * read and written through the class's matching getters and setters. There are two groups of six:
 * internal, internalQualifier and internalQualifier1 to 4, and the same names beginning with
 * external. Each attribute is matched by its XML name, so on unmarshalling internalQualifier2="x"
 * reaches setInternalQualifier2("x"), and marshalling writes whatever getInternalQualifier2
 * returns. No child elements are declared, so the sequence compositor has nothing to order.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LocationIdMapComplexTypeDescriptor: the XML form of LocationIdMapComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class LocationIdMapComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public LocationIdMapComplexTypeDescriptor() {
        super();
        // The namespace is set on the type itself. The attribute descriptors below set none of
        // their own, unlike the element descriptors in this package, which each repeat it.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("LocationIdMapComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _internal
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internal", "internal", org.exolab.castor.xml.NodeType.Attribute);
        // The handler binds the getter and setter by method reference, so renaming either accessor
        // in LocationIdMapComplexType must be mirrored here, or this class stops compiling.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationIdMapComplexType::getInternal, LocationIdMapComplexType::setInternal));
        desc.setImmutable(true);
        // An attribute can occur only once on an element, so each of these fields holds at most
        // one string.
        desc.setMultivalued(false);
        // Each field gets its own FieldValidator instance; no validator is shared between
        // descriptors.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // Registering adds the attribute to the names Castor knows for this type. An input
        // attribute whose name is not registered here maps to no field.
        addFieldDescriptor(desc);

        //-- _internalQualifier
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalQualifier", "internalQualifier", org.exolab.castor.xml.NodeType.Attribute);
        // internalQualifier has its own accessors, separate from the numbered qualifiers, so
        // setting it leaves internalQualifier1 to 4 untouched.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationIdMapComplexType::getInternalQualifier, LocationIdMapComplexType::setInternalQualifier));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalQualifier1
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalQualifier1", "internalQualifier1", org.exolab.castor.xml.NodeType.Attribute);
        // The numbered qualifiers follow one naming pattern in which XML name, field name and
        // accessor suffix must agree, for example internalQualifier1, _internalQualifier1 and
        // get/setInternalQualifier1.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationIdMapComplexType::getInternalQualifier1, LocationIdMapComplexType::setInternalQualifier1));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalQualifier2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalQualifier2", "internalQualifier2", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationIdMapComplexType::getInternalQualifier2, LocationIdMapComplexType::setInternalQualifier2));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalQualifier3
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalQualifier3", "internalQualifier3", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationIdMapComplexType::getInternalQualifier3, LocationIdMapComplexType::setInternalQualifier3));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalQualifier4
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalQualifier4", "internalQualifier4", org.exolab.castor.xml.NodeType.Attribute);
        // internalQualifier4 closes the internal group of six attributes.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationIdMapComplexType::getInternalQualifier4, LocationIdMapComplexType::setInternalQualifier4));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _external
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_external", "external", org.exolab.castor.xml.NodeType.Attribute);
        // The external group mirrors the internal one attribute for attribute, so a change to one
        // side's qualifier set usually needs the same change on the other.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationIdMapComplexType::getExternal, LocationIdMapComplexType::setExternal));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalQualifier
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalQualifier", "externalQualifier", org.exolab.castor.xml.NodeType.Attribute);
        // externalQualifier is bound to its own pair of accessors, just as internalQualifier is.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationIdMapComplexType::getExternalQualifier, LocationIdMapComplexType::setExternalQualifier));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalQualifier1
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalQualifier1", "externalQualifier1", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationIdMapComplexType::getExternalQualifier1, LocationIdMapComplexType::setExternalQualifier1));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalQualifier2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalQualifier2", "externalQualifier2", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationIdMapComplexType::getExternalQualifier2, LocationIdMapComplexType::setExternalQualifier2));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalQualifier3
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalQualifier3", "externalQualifier3", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationIdMapComplexType::getExternalQualifier3, LocationIdMapComplexType::setExternalQualifier3));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalQualifier4
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalQualifier4", "externalQualifier4", org.exolab.castor.xml.NodeType.Attribute);
        // externalQualifier4 is the last of the twelve attributes.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LocationIdMapComplexType::getExternalQualifier4, LocationIdMapComplexType::setExternalQualifier4));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is declared for this type.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Castor instantiates this class for a matching element, then applies the attribute
        // setters registered above to the new instance.
        return nl.ixvodex.fews.castor.LocationIdMapComplexType.class;
    }
}
