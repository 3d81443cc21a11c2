/*
 * Describes ParameterGroupsComplexType to Castor: a version attribute, then a description element,
 * a unit conversion group, a default spectrum-domain parameter id, a group of special parameters
 * and a repeated parameterGroup element. The two groups are container fields whose own descriptors
 * supply fields written inline in this element. Every descriptor binds the bean's accessors
 * through method references and is registered in sequence order. Each parameterGroup item is a
 * ParameterGroupComplexType, the class mapped by ParameterGroupComplexTypeDescriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ParameterGroupsComplexTypeDescriptor: the XML form of ParameterGroupsComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ParameterGroupsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ParameterGroupsComplexTypeDescriptor() {
        super();
        // Name and namespace go into the superclass through its setters, so the inherited getters
        // return them; no getter for either is overridden here.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ParameterGroupsComplexType");
        // Element order in the output follows the order of the addFieldDescriptor calls below.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _version
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        // version is the only attribute and gets no namespace URI, so it is matched unqualified.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterGroupsComplexType::getVersion, ParameterGroupsComplexType::setVersion));
        // The String is treated as a value created from the attribute text in one step.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        // The description element, in contrast to version, carries the fews namespace URI set
        // below.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterGroupsComplexType::getDescription, ParameterGroupsComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _unitConversionSequence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.UnitConversionSequence.class, "_unitConversionSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Container field: the fields of UnitConversionSequence appear directly as children of
        // this element, between description and defaultSpectrumDomainParameterId, and the
        // placeholder XML name is not meant to be written.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ParameterGroupsComplexType::getUnitConversionSequence, ParameterGroupsComplexType::setUnitConversionSequence, nl.ixvodex.fews.castor.UnitConversionSequence::new));
        desc.setContainer(true);
        // UnitConversionSequenceDescriptor supplies the names and handlers of the inlined fields;
        // the constructor reference lets the handler create the holder object that receives them.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.UnitConversionSequenceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _defaultSpectrumDomainParameterId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_defaultSpectrumDomainParameterId", "defaultSpectrumDomainParameterId", org.exolab.castor.xml.NodeType.Element);
        // A plain single String element, unlike the container groups around it.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ParameterGroupsComplexType::getDefaultSpectrumDomainParameterId, ParameterGroupsComplexType::setDefaultSpectrumDomainParameterId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _specialParametersSequence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SpecialParametersSequence.class, "_specialParametersSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Second container group, placed after defaultSpectrumDomainParameterId;
        // SpecialParametersSequenceDescriptor provides the fields inlined at this point.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ParameterGroupsComplexType::getSpecialParametersSequence, ParameterGroupsComplexType::setSpecialParametersSequence, nl.ixvodex.fews.castor.SpecialParametersSequence::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.SpecialParametersSequenceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _parameterGroupList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ParameterGroupComplexType.class, "_parameterGroupList", "parameterGroup", org.exolab.castor.xml.NodeType.Element);
        // Each parameterGroup element adds one new ParameterGroupComplexType through
        // addParameterGroup; a document without parameterGroup elements never calls it.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ParameterGroupsComplexType, nl.ixvodex.fews.castor.ParameterGroupComplexType>(ParameterGroupsComplexType::getParameterGroup, ParameterGroupsComplexType::addParameterGroup, nl.ixvodex.fews.castor.ParameterGroupComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Repeating, matching the list handler above.
        desc.setMultivalued(true);
        // Nothing configured on this validator, so its defaults govern how many parameterGroup
        // elements are accepted.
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
        // The bean class whose instances this descriptor maps.
        return nl.ixvodex.fews.castor.ParameterGroupsComplexType.class;
    }
}
