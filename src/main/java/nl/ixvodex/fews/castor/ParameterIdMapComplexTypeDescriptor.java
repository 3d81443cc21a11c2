/*
 * Describes ParameterIdMapComplexType to Castor as an element whose content is entirely
 * attributes: an internal id with ensemble, ensemble member and five qualifier attributes, and an
 * external set of the same kinds. Each attribute descriptor binds the bean's getter and setter
 * through method references and is registered with the superclass. The two ensemble member indexes
 * are primitive ints and use a handler that also calls the bean's has and delete methods, so an
 * index of zero can be told apart from a missing attribute. A sequence compositor is set, but no
 * element descriptor is added, so it has no elements to order.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ParameterIdMapComplexTypeDescriptor: the XML form of ParameterIdMapComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ParameterIdMapComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ParameterIdMapComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Stored in the superclass, so the inherited getXMLName returns it.
        setXMLName("ParameterIdMapComplexType");
        setCompositorAsSequence();
        // desc is reassigned for each attribute; every block configures its descriptor fully
        // before registering it.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _internal
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internal", "internal", org.exolab.castor.xml.NodeType.Attribute);
        // No namespace URI is set, so this attribute is matched unqualified; the same holds for
        // every attribute here except internalQualifier4, externalEnsemble and
        // externalEnsembleMemberIndex.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterIdMapComplexType::getInternal, ParameterIdMapComplexType::setInternal));
        // Immutable marks the String as a value taken whole from the attribute text.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        // A FieldValidator with nothing configured on it, so only its defaults apply.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalEnsemble
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalEnsemble", "internalEnsemble", org.exolab.castor.xml.NodeType.Attribute);
        // A String attribute like internal; null from the getter is its only way to be absent.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterIdMapComplexType::getInternalEnsemble, ParameterIdMapComplexType::setInternalEnsemble));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalEnsembleMemberIndex
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_internalEnsembleMemberIndex", "internalEnsembleMemberIndex", org.exolab.castor.xml.NodeType.Attribute);
        // int.class with the optional primitive handler: hasInternalEnsembleMemberIndex, not the
        // int value, decides whether an index is present, so 0 is a valid index, and
        // deleteInternalEnsembleMemberIndex marks it absent.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ParameterIdMapComplexType::getInternalEnsembleMemberIndex, ParameterIdMapComplexType::hasInternalEnsembleMemberIndex, ParameterIdMapComplexType::setInternalEnsembleMemberIndex, ParameterIdMapComplexType::deleteInternalEnsembleMemberIndex));
        // Not marked immutable, unlike the String attributes around it.
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalEnsembleMemberId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalEnsembleMemberId", "internalEnsembleMemberId", org.exolab.castor.xml.NodeType.Attribute);
        // Unlike the index above, this String attribute gets no presence method; null stands for
        // absence.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterIdMapComplexType::getInternalEnsembleMemberId, ParameterIdMapComplexType::setInternalEnsembleMemberId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalQualifier
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalQualifier", "internalQualifier", org.exolab.castor.xml.NodeType.Attribute);
        // internalQualifier and internalQualifier1 to internalQualifier4 are separate
        // single-valued fields, not a list, so each has its own getter and setter pair and its own
        // descriptor.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterIdMapComplexType::getInternalQualifier, ParameterIdMapComplexType::setInternalQualifier));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalQualifier1
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalQualifier1", "internalQualifier1", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterIdMapComplexType::getInternalQualifier1, ParameterIdMapComplexType::setInternalQualifier1));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalQualifier2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalQualifier2", "internalQualifier2", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterIdMapComplexType::getInternalQualifier2, ParameterIdMapComplexType::setInternalQualifier2));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalQualifier3
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalQualifier3", "internalQualifier3", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterIdMapComplexType::getInternalQualifier3, ParameterIdMapComplexType::setInternalQualifier3));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _internalQualifier4
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_internalQualifier4", "internalQualifier4", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterIdMapComplexType::getInternalQualifier4, ParameterIdMapComplexType::setInternalQualifier4));
        desc.setImmutable(true);
        // Unlike the other internal attributes, internalQualifier4 is given the fews namespace
        // URI, so the namespace it is matched under differs from that of its siblings.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _external
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_external", "external", org.exolab.castor.xml.NodeType.Attribute);
        // The external attributes follow, with the same kinds of field as the internal set above.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterIdMapComplexType::getExternal, ParameterIdMapComplexType::setExternal));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalQualifier
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalQualifier", "externalQualifier", org.exolab.castor.xml.NodeType.Attribute);
        // externalQualifier and externalQualifier1 to externalQualifier4 are again five
        // independent String attributes.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterIdMapComplexType::getExternalQualifier, ParameterIdMapComplexType::setExternalQualifier));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalQualifier1
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalQualifier1", "externalQualifier1", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterIdMapComplexType::getExternalQualifier1, ParameterIdMapComplexType::setExternalQualifier1));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalQualifier2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalQualifier2", "externalQualifier2", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterIdMapComplexType::getExternalQualifier2, ParameterIdMapComplexType::setExternalQualifier2));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalQualifier3
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalQualifier3", "externalQualifier3", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterIdMapComplexType::getExternalQualifier3, ParameterIdMapComplexType::setExternalQualifier3));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalQualifier4
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalQualifier4", "externalQualifier4", org.exolab.castor.xml.NodeType.Attribute);
        // The last external qualifier; unlike internalQualifier4, it sets no namespace URI.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterIdMapComplexType::getExternalQualifier4, ParameterIdMapComplexType::setExternalQualifier4));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalEnsemble
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalEnsemble", "externalEnsemble", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterIdMapComplexType::getExternalEnsemble, ParameterIdMapComplexType::setExternalEnsemble));
        desc.setImmutable(true);
        // externalEnsemble is given the fews namespace URI, while internalEnsemble above has none.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalEnsembleMemberIndex
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_externalEnsembleMemberIndex", "externalEnsembleMemberIndex", org.exolab.castor.xml.NodeType.Attribute);
        // Same presence handling as internalEnsembleMemberIndex: hasExternalEnsembleMemberIndex
        // decides presence, so 0 is a real index; this one also carries the fews namespace URI and
        // is not marked immutable.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ParameterIdMapComplexType::getExternalEnsembleMemberIndex, ParameterIdMapComplexType::hasExternalEnsembleMemberIndex, ParameterIdMapComplexType::setExternalEnsembleMemberIndex, ParameterIdMapComplexType::deleteExternalEnsembleMemberIndex));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _externalEnsembleMemberId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_externalEnsembleMemberId", "externalEnsembleMemberId", org.exolab.castor.xml.NodeType.Attribute);
        // The last attribute registered; with no element descriptors added, the element body stays
        // empty.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterIdMapComplexType::getExternalEnsembleMemberId, ParameterIdMapComplexType::setExternalEnsembleMemberId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is specified for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // The bean class whose instances this descriptor maps; namespace, XML name and validator
        // come from the inherited getters.
        return nl.ixvodex.fews.castor.ParameterIdMapComplexType.class;
    }
}
