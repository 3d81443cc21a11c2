/*
 * Describes to Castor how LevelThresholdValueComplexType is read from and written to XML in the
 * fews namespace. Under a sequence compositor, the constructor registers the levelThresholdId and
 * description elements, then the inline choice between value and valueFunction, then a label
 * attribute. After those come any number of warningArea elements and the up and down action log
 * event type id elements. Every field is bound through method references to the bean, and
 * getJavaClass links the descriptor to that bean.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LevelThresholdValueComplexTypeDescriptor: the XML form of LevelThresholdValueComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class LevelThresholdValueComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public LevelThresholdValueComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("LevelThresholdValueComplexType");
        // With a sequence compositor, the order of the addFieldDescriptor calls below is taken as
        // the element order, so reordering them changes the XML that is expected.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _levelThresholdId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_levelThresholdId", "levelThresholdId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LevelThresholdValueComplexType::getLevelThresholdId, LevelThresholdValueComplexType::setLevelThresholdId));
        // A String cannot be changed in place, so the immutable flag makes the framework replace
        // the value through the setter.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LevelThresholdValueComplexType::getDescription, LevelThresholdValueComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _levelThresholdValueComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LevelThresholdValueComplexTypeChoice.class, "_levelThresholdValueComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The choice is a container, so its own placeholder name is never written and its value or
        // valueFunction element sits directly inside the parent. The handler supplies a new
        // LevelThresholdValueComplexTypeChoice from the constructor reference. Reading
        // <value>2.5</value> inside the parent therefore ends with a choice object whose getValue
        // is 2.5f and whose hasValue is true.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LevelThresholdValueComplexType::getLevelThresholdValueComplexTypeChoice, LevelThresholdValueComplexType::setLevelThresholdValueComplexTypeChoice, nl.ixvodex.fews.castor.LevelThresholdValueComplexTypeChoice::new));
        desc.setContainer(true);
        // The nested descriptor is given explicitly so the framework knows which child elements
        // belong to the choice and how each maps to its fields.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.LevelThresholdValueComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _label
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_label", "label", org.exolab.castor.xml.NodeType.Attribute);
        // label is an attribute, so unlike the element fields it gets no namespace URI of its own.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LevelThresholdValueComplexType::getLabel, LevelThresholdValueComplexType::setLabel));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _warningAreaList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_warningAreaList", "warningArea", org.exolab.castor.xml.NodeType.Element);
        // The text of each warningArea element becomes one string appended with addWarningArea,
        // and no factory is passed because the string is built from that text. Marshalling writes
        // one element per entry of getWarningArea.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<LevelThresholdValueComplexType, java.lang.String>(LevelThresholdValueComplexType::getWarningArea, LevelThresholdValueComplexType::addWarningArea));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _upActionLogEventTypeId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_upActionLogEventTypeId", "upActionLogEventTypeId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LevelThresholdValueComplexType::getUpActionLogEventTypeId, LevelThresholdValueComplexType::setUpActionLogEventTypeId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _downActionLogEventTypeId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_downActionLogEventTypeId", "downActionLogEventTypeId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LevelThresholdValueComplexType::getDownActionLogEventTypeId, LevelThresholdValueComplexType::setDownActionLogEventTypeId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is declared for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.LevelThresholdValueComplexType.class;
    }
}
