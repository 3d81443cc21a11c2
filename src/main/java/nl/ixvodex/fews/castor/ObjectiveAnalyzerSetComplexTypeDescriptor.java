/*
 * Maps ObjectiveAnalyzerSetComplexType to and from XML for Castor. It has one attribute, name, and
 * five elements in a fixed sequence: target, workflowDescriptorId, inputVariable, peakVariable and
 * targetVariable. Each descriptor pairs an XML name with the bean's getter and setter through
 * method references. The nested types Target and PeakVariableComplexType are built with
 * constructor references when read back.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ObjectiveAnalyzerSetComplexTypeDescriptor: the XML form of ObjectiveAnalyzerSetComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ObjectiveAnalyzerSetComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ObjectiveAnalyzerSetComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ObjectiveAnalyzerSetComplexType");
        // Under the sequence compositor, elements must appear in the order their descriptors are
        // added below, so reordering the blocks changes the accepted document layout.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ObjectiveAnalyzerSetComplexType::getName, ObjectiveAnalyzerSetComplexType::setName));
        // Unlike the element descriptors below, this attribute descriptor gets no namespace URI.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _target
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.Target.class, "_target", "target", org.exolab.castor.xml.NodeType.Element);
        // Supplies Target::new so that unmarshalling a target element creates a new Target, fills
        // it from the child content and hands it to setTarget.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ObjectiveAnalyzerSetComplexType::getTarget, ObjectiveAnalyzerSetComplexType::setTarget, nl.ixvodex.fews.castor.Target::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _workflowDescriptorId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_workflowDescriptorId", "workflowDescriptorId", org.exolab.castor.xml.NodeType.Element);
        // workflowDescriptorId and inputVariable are single-valued String elements, stored as
        // immutable values.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ObjectiveAnalyzerSetComplexType::getWorkflowDescriptorId, ObjectiveAnalyzerSetComplexType::setWorkflowDescriptorId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _inputVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_inputVariable", "inputVariable", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ObjectiveAnalyzerSetComplexType::getInputVariable, ObjectiveAnalyzerSetComplexType::setInputVariable));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _peakVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PeakVariableComplexType.class, "_peakVariable", "peakVariable", org.exolab.castor.xml.NodeType.Element);
        // Same pattern as target: a new PeakVariableComplexType is created for each peakVariable
        // element read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ObjectiveAnalyzerSetComplexType::getPeakVariable, ObjectiveAnalyzerSetComplexType::setPeakVariable, nl.ixvodex.fews.castor.PeakVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _targetVariable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_targetVariable", "targetVariable", org.exolab.castor.xml.NodeType.Element);
        // targetVariable is the last element of the sequence.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ObjectiveAnalyzerSetComplexType::getTargetVariable, ObjectiveAnalyzerSetComplexType::setTargetVariable));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so this descriptor declares no access mode.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Identifies the bean class that this descriptor describes.
        return nl.ixvodex.fews.castor.ObjectiveAnalyzerSetComplexType.class;
    }
}
