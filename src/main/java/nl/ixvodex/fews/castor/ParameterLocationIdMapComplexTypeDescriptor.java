/*
 * Tells Castor how a ParameterLocationIdMapComplexType is read from and written to XML, following
 * the same pattern as the function-map descriptor. The constructor sets the element name,
 * namespace and sequence compositor, then registers one attribute descriptor per property, each
 * linked to a getter and setter on that class. Every property is an attribute, split into an
 * internal and an external group. Each group covers module instance, location, parameter,
 * qualifiers 0 to 4, ensemble, member index and member id, and the external group adds a parameter
 * qualifier. String properties use the two-method handler and are immutable, while both member
 * indexes are ints with a four-method handler.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ParameterLocationIdMapComplexTypeDescriptor: the XML form of ParameterLocationIdMapComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ParameterLocationIdMapComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Runs the full setup on every construction. Field descriptors are created fresh each time, so
     * two instances of this descriptor share no field objects.
     */
    public ParameterLocationIdMapComplexTypeDescriptor() {
        super();
        // Sets the namespace for this type's element only; each attribute block below decides its
        // own namespace separately.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ParameterLocationIdMapComplexType");
        // The sequence ordering has nothing to act on here, because no block registers an element
        // node.
        setCompositorAsSequence();
        // The same variable is reassigned for each property. The Java-side name keeps its leading
        // underscore, while the XML attribute name drops it.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _internalModuleInstance
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalModuleInstance", "internalModuleInstance", org.exolab.castor.xml.NodeType.Attribute);
        // The function map starts with _internalLocationSet, but this type begins with the module
        // instance and then a single location. Each is read and written through its own getter and
        // setter pair.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdMapComplexType::getInternalModuleInstance, ParameterLocationIdMapComplexType::setInternalModuleInstance));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalLocation
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalLocation", "internalLocation", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdMapComplexType::getInternalLocation, ParameterLocationIdMapComplexType::setInternalLocation));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalParameter
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalParameter", "internalParameter", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdMapComplexType::getInternalParameter, ParameterLocationIdMapComplexType::setInternalParameter));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalQualifier
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalQualifier", "internalQualifier", org.exolab.castor.xml.NodeType.Attribute);
        // _internalQualifier through _internalQualifier3 carry no namespace setting, while
        // _internalQualifier4 has one. This is the same split as in the function-map descriptor.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdMapComplexType::getInternalQualifier, ParameterLocationIdMapComplexType::setInternalQualifier));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalQualifier1
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalQualifier1", "internalQualifier1", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdMapComplexType::getInternalQualifier1, ParameterLocationIdMapComplexType::setInternalQualifier1));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalQualifier2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalQualifier2", "internalQualifier2", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdMapComplexType::getInternalQualifier2, ParameterLocationIdMapComplexType::setInternalQualifier2));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalQualifier3
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalQualifier3", "internalQualifier3", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdMapComplexType::getInternalQualifier3, ParameterLocationIdMapComplexType::setInternalQualifier3));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalQualifier4
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalQualifier4", "internalQualifier4", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdMapComplexType::getInternalQualifier4, ParameterLocationIdMapComplexType::setInternalQualifier4));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalEnsemble
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalEnsemble", "internalEnsemble", org.exolab.castor.xml.NodeType.Attribute);
        // _internalEnsemble is registered without a namespace, and so is _internalEnsembleMemberId
        // below it.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdMapComplexType::getInternalEnsemble, ParameterLocationIdMapComplexType::setInternalEnsemble));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalEnsembleMemberIndex
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_internalEnsembleMemberIndex", "internalEnsembleMemberIndex", org.exolab.castor.xml.NodeType.Attribute);
        // This is the first of two int properties. Besides getter and setter, the handler receives
        // the type's has and delete methods, so the type can tell an instance that never had the
        // attribute from one holding 0.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ParameterLocationIdMapComplexType::getInternalEnsembleMemberIndex, ParameterLocationIdMapComplexType::hasInternalEnsembleMemberIndex, ParameterLocationIdMapComplexType::setInternalEnsembleMemberIndex, ParameterLocationIdMapComplexType::deleteInternalEnsembleMemberIndex));
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalEnsembleMemberId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalEnsembleMemberId", "internalEnsembleMemberId", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdMapComplexType::getInternalEnsembleMemberId, ParameterLocationIdMapComplexType::setInternalEnsembleMemberId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalModuleInstance
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalModuleInstance", "externalModuleInstance", org.exolab.castor.xml.NodeType.Attribute);
        // The external group starts here. Module instance, location, parameter and parameter
        // qualifier all set the package namespace.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdMapComplexType::getExternalModuleInstance, ParameterLocationIdMapComplexType::setExternalModuleInstance));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalLocation
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalLocation", "externalLocation", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdMapComplexType::getExternalLocation, ParameterLocationIdMapComplexType::setExternalLocation));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalParameter
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalParameter", "externalParameter", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdMapComplexType::getExternalParameter, ParameterLocationIdMapComplexType::setExternalParameter));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalParameterQualifier
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalParameterQualifier", "externalParameterQualifier", org.exolab.castor.xml.NodeType.Attribute);
        // _externalParameterQualifier has no internal counterpart in this type. It is a separate
        // String attribute, apart from the qualifier series that follows.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdMapComplexType::getExternalParameterQualifier, ParameterLocationIdMapComplexType::setExternalParameterQualifier));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalQualifier
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalQualifier", "externalQualifier", org.exolab.castor.xml.NodeType.Attribute);
        // External qualifiers 0 to 4 all leave the namespace unset, including the fourth. In the
        // internal series, only the fourth sets it.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdMapComplexType::getExternalQualifier, ParameterLocationIdMapComplexType::setExternalQualifier));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalQualifier1
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalQualifier1", "externalQualifier1", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdMapComplexType::getExternalQualifier1, ParameterLocationIdMapComplexType::setExternalQualifier1));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalQualifier2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalQualifier2", "externalQualifier2", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdMapComplexType::getExternalQualifier2, ParameterLocationIdMapComplexType::setExternalQualifier2));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalQualifier3
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalQualifier3", "externalQualifier3", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdMapComplexType::getExternalQualifier3, ParameterLocationIdMapComplexType::setExternalQualifier3));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalQualifier4
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalQualifier4", "externalQualifier4", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdMapComplexType::getExternalQualifier4, ParameterLocationIdMapComplexType::setExternalQualifier4));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalEnsemble
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalEnsemble", "externalEnsemble", org.exolab.castor.xml.NodeType.Attribute);
        // _externalEnsemble sets the package namespace, whereas _internalEnsemble does not.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdMapComplexType::getExternalEnsemble, ParameterLocationIdMapComplexType::setExternalEnsemble));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalEnsembleMemberIndex
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_externalEnsembleMemberIndex", "externalEnsembleMemberIndex", org.exolab.castor.xml.NodeType.Attribute);
        // This is the second int property, handled like _internalEnsembleMemberIndex. It has has
        // and delete methods for presence and no setImmutable call.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ParameterLocationIdMapComplexType::getExternalEnsembleMemberIndex, ParameterLocationIdMapComplexType::hasExternalEnsembleMemberIndex, ParameterLocationIdMapComplexType::setExternalEnsembleMemberIndex, ParameterLocationIdMapComplexType::deleteExternalEnsembleMemberIndex));
        // Unlike _internalEnsembleMemberIndex, this int attribute also gets the package namespace
        // on its descriptor.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalEnsembleMemberId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalEnsembleMemberId", "externalEnsembleMemberId", org.exolab.castor.xml.NodeType.Attribute);
        // This is the last block. _externalEnsembleMemberId gets no namespace, matching
        // _internalEnsembleMemberId.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterLocationIdMapComplexType::getExternalEnsembleMemberId, ParameterLocationIdMapComplexType::setExternalEnsembleMemberId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is declared by this descriptor for the mapped class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Names the class Castor instantiates and fills when reading this type. All getter,
        // setter, has and delete references in the constructor belong to it, so renaming or moving
        // that class means changing both places.
        return nl.ixvodex.fews.castor.ParameterLocationIdMapComplexType.class;
    }
}
