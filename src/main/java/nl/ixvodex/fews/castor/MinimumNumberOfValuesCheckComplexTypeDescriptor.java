/*
 * Maps a MinimumNumberOfValuesCheckComplexType to and from XML for Castor, in the fews namespace.
 * The constructor adds six fields in sequence order: an id attribute, zero or more variable
 * elements, checkRelativePeriod, a required int minNumberOfValues, a log event group container
 * that places its elements inline, and className. Each handler reaches the object only through the
 * method references it is given, and getJavaClass names the class built when unmarshalling.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MinimumNumberOfValuesCheckComplexTypeDescriptor: the XML form of MinimumNumberOfValuesCheckComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class MinimumNumberOfValuesCheckComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public MinimumNumberOfValuesCheckComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("MinimumNumberOfValuesCheckComplexType");
        // Sequence: the order of the addFieldDescriptor calls below is the order the elements must
        // have.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // id is the only attribute and is left without a namespace, so it is unqualified while the
        // elements are qualified.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(MinimumNumberOfValuesCheckComplexType::getId, MinimumNumberOfValuesCheckComplexType::setId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _variableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType.class, "_variableList", "variable", org.exolab.castor.xml.NodeType.Element);
        // Entries are read through getVariable for marshalling; on unmarshalling each one is
        // created from the constructor reference and added with addVariable.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<MinimumNumberOfValuesCheckComplexType, nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType>(MinimumNumberOfValuesCheckComplexType::getVariable, MinimumNumberOfValuesCheckComplexType::addVariable, nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so repeated variable elements all land in one list.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _checkRelativePeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_checkRelativePeriod", "checkRelativePeriod", org.exolab.castor.xml.NodeType.Element);
        // The handler creates a RelativePeriodComplexType, has it filled from the element, and
        // stores it through the setter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MinimumNumberOfValuesCheckComplexType::getCheckRelativePeriod, MinimumNumberOfValuesCheckComplexType::setCheckRelativePeriod, nl.ixvodex.fews.castor.RelativePeriodComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _minNumberOfValues
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_minNumberOfValues", "minNumberOfValues", org.exolab.castor.xml.NodeType.Element);
        // Since an int cannot be null, hasMinNumberOfValues is what tells the handler whether a
        // value was set, as distinct from a set zero.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(MinimumNumberOfValuesCheckComplexType::getMinNumberOfValues, MinimumNumberOfValuesCheckComplexType::hasMinNumberOfValues, MinimumNumberOfValuesCheckComplexType::setMinNumberOfValues));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _logEventGroup
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LogEventGroup.class, "_logEventGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MinimumNumberOfValuesCheckComplexType::getLogEventGroup, MinimumNumberOfValuesCheckComplexType::setLogEventGroup, nl.ixvodex.fews.castor.LogEventGroup::new));
        // A container is written without an element of its own, so the XML name above is not used;
        // LogEventGroupDescriptor supplies the elements that appear directly in this type.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.LogEventGroupDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(MinimumNumberOfValuesCheckComplexType::getClassName, MinimumNumberOfValuesCheckComplexType::setClassName));
        // Immutable: className is replaced through its setter, not changed in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is given for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // The class Castor creates for this element when it unmarshals and checks against when it
        // marshals.
        return nl.ixvodex.fews.castor.MinimumNumberOfValuesCheckComplexType.class;
    }
}
