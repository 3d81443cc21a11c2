/*
 * Maps TransformationModuleComplexType to XML. It writes a version attribute, a timeZone element
 * and two optional boolean flags, then the repeated variable and transformation elements. The list
 * handlers tie each repeated element to a getter that returns the entries and an add method that
 * takes one new entry, building every entry with its constructor. Each transformation entry is a
 * TransformationFunctionComplexType, the type mapped by
 * TransformationFunctionComplexTypeDescriptor. All configuration happens in the constructor; only
 * the access mode and the Java class are overridden.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TransformationModuleComplexTypeDescriptor: the XML form of TransformationModuleComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TransformationModuleComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TransformationModuleComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TransformationModuleComplexType");
        // The sequence follows the order in which the element descriptors are added: timeZone, the
        // two flags, every variable, then every transformation.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _version
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_version", "version", org.exolab.castor.xml.NodeType.Attribute);
        // version is the only attribute here and, unlike the elements, gets no namespace URI.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TransformationModuleComplexType::getVersion, TransformationModuleComplexType::setVersion));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeZone
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_timeZone", "timeZone", org.exolab.castor.xml.NodeType.Element);
        // timeZone is kept as a plain String, with no parsing or check applied by this descriptor.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TransformationModuleComplexType::getTimeZone, TransformationModuleComplexType::setTimeZone));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _writeMissingsOutsideRangeLimits
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_writeMissingsOutsideRangeLimits", "writeMissingsOutsideRangeLimits", org.exolab.castor.xml.NodeType.Element);
        // Both boolean flags get the has and delete methods next to the getter and setter, so a
        // flag that was never set is not the same as false.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TransformationModuleComplexType::getWriteMissingsOutsideRangeLimits, TransformationModuleComplexType::hasWriteMissingsOutsideRangeLimits, TransformationModuleComplexType::setWriteMissingsOutsideRangeLimits, TransformationModuleComplexType::deleteWriteMissingsOutsideRangeLimits));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _preserveManualEdits
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_preserveManualEdits", "preserveManualEdits", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TransformationModuleComplexType::getPreserveManualEdits, TransformationModuleComplexType::hasPreserveManualEdits, TransformationModuleComplexType::setPreserveManualEdits, TransformationModuleComplexType::deletePreserveManualEdits));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _variableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.VariableDefinitionComplexType.class, "_variableList", "variable", org.exolab.castor.xml.NodeType.Element);
        // For each variable element read, a new VariableDefinitionComplexType is built and handed
        // to addVariable. With three variable elements, addVariable is called three times. When
        // marshalling, getVariable supplies the entries to write.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TransformationModuleComplexType, nl.ixvodex.fews.castor.VariableDefinitionComplexType>(TransformationModuleComplexType::getVariable, TransformationModuleComplexType::addVariable, nl.ixvodex.fews.castor.VariableDefinitionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // The multivalued flag lets the field repeat; together with the list handler, it is the
        // only difference from the single-valued fields above.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _transformationList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TransformationFunctionComplexType.class, "_transformationList", "transformation", org.exolab.castor.xml.NodeType.Element);
        // Same pattern as variable. Because this descriptor is added after the variable one, all
        // transformation elements follow all variable elements in the sequence.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TransformationModuleComplexType, nl.ixvodex.fews.castor.TransformationFunctionComplexType>(TransformationModuleComplexType::getTransformation, TransformationModuleComplexType::addTransformation, nl.ixvodex.fews.castor.TransformationFunctionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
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
        // The Java class Castor instantiates and reads for this descriptor.
        return nl.ixvodex.fews.castor.TransformationModuleComplexType.class;
    }
}
