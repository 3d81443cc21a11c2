/*
 * Tells Castor how a MinimumNumberOfNonMissingValuesCheckComplexType maps to XML in the fews
 * namespace. The constructor registers six fields in sequence order: an id attribute, a repeated
 * variable element, a checkRelativePeriod element, a required int minNumberOfValues, a log event
 * group whose elements sit directly inside this type, and a className element. Each field reads
 * and writes the object through method references, and getJavaClass names the class Castor creates
 * when it unmarshals.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MinimumNumberOfNonMissingValuesCheckComplexTypeDescriptor: the XML form of MinimumNumberOfNonMissingValuesCheckComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class MinimumNumberOfNonMissingValuesCheckComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public MinimumNumberOfNonMissingValuesCheckComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("MinimumNumberOfNonMissingValuesCheckComplexType");
        // Sequence: the elements must follow the order in which their descriptors are added below.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // id is the only attribute, and it gets no namespace, so unlike the elements it stays
        // unqualified.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(MinimumNumberOfNonMissingValuesCheckComplexType::getId, MinimumNumberOfNonMissingValuesCheckComplexType::setId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _variableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType.class, "_variableList", "variable", org.exolab.castor.xml.NodeType.Element);
        // The list handler reads the whole list through getVariable, appends each unmarshalled
        // element with addVariable, and creates each new entry from the constructor reference.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<MinimumNumberOfNonMissingValuesCheckComplexType, nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType>(MinimumNumberOfNonMissingValuesCheckComplexType::getVariable, MinimumNumberOfNonMissingValuesCheckComplexType::addVariable, nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _checkRelativePeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_checkRelativePeriod", "checkRelativePeriod", org.exolab.castor.xml.NodeType.Element);
        // A fresh RelativePeriodComplexType is created from the constructor reference, filled from
        // the element, and then passed to the setter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MinimumNumberOfNonMissingValuesCheckComplexType::getCheckRelativePeriod, MinimumNumberOfNonMissingValuesCheckComplexType::setCheckRelativePeriod, nl.ixvodex.fews.castor.RelativePeriodComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _minNumberOfValues
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_minNumberOfValues", "minNumberOfValues", org.exolab.castor.xml.NodeType.Element);
        // An int cannot be null, so the handler also takes hasMinNumberOfValues to tell a value
        // that was never set from a set zero.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(MinimumNumberOfNonMissingValuesCheckComplexType::getMinNumberOfValues, MinimumNumberOfNonMissingValuesCheckComplexType::hasMinNumberOfValues, MinimumNumberOfNonMissingValuesCheckComplexType::setMinNumberOfValues));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _logEventGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LogEventGroup.class, "_logEventGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MinimumNumberOfNonMissingValuesCheckComplexType::getLogEventGroup, MinimumNumberOfNonMissingValuesCheckComplexType::setLogEventGroup, nl.ixvodex.fews.castor.LogEventGroup::new));
        // A container field has no XML element of its own, so the name given above is not written;
        // the group's own elements, described by LogEventGroupDescriptor, appear directly inside
        // this type.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.LogEventGroupDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(MinimumNumberOfNonMissingValuesCheckComplexType::getClassName, MinimumNumberOfNonMissingValuesCheckComplexType::setClassName));
        // Immutable: the string is replaced through setClassName, not changed in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * No access mode is specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * The class Castor instantiates for this element when it unmarshals, and the class it matches
     * objects against when it marshals.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.MinimumNumberOfNonMissingValuesCheckComplexType.class;
    }
}
