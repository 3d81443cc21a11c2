/*
 * Tells Castor how a ModifierComplexType object is read from and written to XML in the PI
 * namespace. The constructor sets the type name and namespace through the base class setters and
 * picks a sequence compositor. It then registers fifteen field descriptors in element order, the
 * last being a container for the modifier-kind choice described by
 * ModifierComplexTypeChoiceDescriptor. Each descriptor binds one element name to method references
 * on ModifierComplexType. None is marked required, so every element may be absent as far as this
 * descriptor is concerned.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Class ModifierComplexTypeDescriptor: the XML form of ModifierComplexType (elements in field order, the modifier kinds
 * in the choice container).
 */
public class ModifierComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ModifierComplexTypeDescriptor() {
        super();
        // Namespace and name are stored in the base class through setters, so unlike
        // MapStackComplexTypeDescriptor this class does not override getNameSpaceURI or
        // getXMLName.
        setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        setXMLName("ModifierComplexType");
        // With a sequence compositor, the registration order below is the element order in the
        // XML: name comes first and the choice container comes last.
        setCompositorAsSequence();
        // This variable is reused for each element in turn, and each block sets its validator
        // before calling addFieldDescriptor.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ModifierComplexType::getName, ModifierComplexType::setName));
        // String elements are marked immutable, so each value is set whole through the setter.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        // A default validator without minOccurs leaves name optional, like every element of this
        // type.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ModifierComplexType::getDescription, ModifierComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _userDefinedDescriptions
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.PropertiesComplexType.class, "_userDefinedDescriptions", "userDefinedDescriptions", org.exolab.castor.xml.NodeType.Element);
        // userDefinedDescriptions is an object, so its handler also carries the
        // PropertiesComplexType constructor used to create it while reading.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ModifierComplexType::getUserDefinedDescriptions, ModifierComplexType::setUserDefinedDescriptions, nl.ixvodex.fews.castor.pi.PropertiesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _modifierType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_modifierType", "modifierType", org.exolab.castor.xml.NodeType.Element);
        // modifierType is a free String here, and nothing in this descriptor checks it against the
        // choice content.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ModifierComplexType::getModifierType, ModifierComplexType::setModifierType));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _modifierId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_modifierId", "modifierId", org.exolab.castor.xml.NodeType.Element);
        // modifierId is a primitive int and cannot be null, so its presence is tracked apart from
        // its value. Besides the getter and setter, the handler takes hasModifierId and
        // deleteModifierId, which lets an absent element be told apart from 0.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ModifierComplexType::getModifierId, ModifierComplexType::hasModifierId, ModifierComplexType::setModifierId, ModifierComplexType::deleteModifierId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _whatIfId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_whatIfId", "whatIfId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ModifierComplexType::getWhatIfId, ModifierComplexType::setWhatIfId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _systemActivityDescriptorId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_systemActivityDescriptorId", "systemActivityDescriptorId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ModifierComplexType::getSystemActivityDescriptorId, ModifierComplexType::setSystemActivityDescriptorId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _creationTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.DateTimeComplexType.class, "_creationTime", "creationTime", org.exolab.castor.xml.NodeType.Element);
        // creationTime, startTime, endTime and validTime all use DateTimeComplexType. Each has its
        // own getter and setter pair, so the four values stay separate objects.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ModifierComplexType::getCreationTime, ModifierComplexType::setCreationTime, nl.ixvodex.fews.castor.pi.DateTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _startTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.DateTimeComplexType.class, "_startTime", "startTime", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ModifierComplexType::getStartTime, ModifierComplexType::setStartTime, nl.ixvodex.fews.castor.pi.DateTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _endTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.DateTimeComplexType.class, "_endTime", "endTime", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ModifierComplexType::getEndTime, ModifierComplexType::setEndTime, nl.ixvodex.fews.castor.pi.DateTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _validTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.DateTimeComplexType.class, "_validTime", "validTime", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ModifierComplexType::getValidTime, ModifierComplexType::setValidTime, nl.ixvodex.fews.castor.pi.DateTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _priority
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_priority", "priority", org.exolab.castor.xml.NodeType.Element);
        // priority follows the same optional-primitive pattern as modifierId, with has and delete
        // references alongside get and set.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ModifierComplexType::getPriority, ModifierComplexType::hasPriority, ModifierComplexType::setPriority, ModifierComplexType::deletePriority));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _userId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_userId", "userId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ModifierComplexType::getUserId, ModifierComplexType::setUserId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _enabled
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_enabled", "enabled", org.exolab.castor.xml.NodeType.Element);
        // enabled is a primitive boolean, and the has and delete references let an absent element
        // be told apart from false.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ModifierComplexType::getEnabled, ModifierComplexType::hasEnabled, ModifierComplexType::setEnabled, ModifierComplexType::deleteEnabled));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _modifierComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.pi.ModifierComplexTypeChoice.class, "_modifierComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ModifierComplexType::getModifierComplexTypeChoice, ModifierComplexType::setModifierComplexTypeChoice, nl.ixvodex.fews.castor.pi.ModifierComplexTypeChoice::new));
        desc.setContainer(true);
        // A fresh nested descriptor is created for each ModifierComplexTypeDescriptor instance and
        // supplies the alternative elements.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.pi.ModifierComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * This is the class created for this descriptor, and it must be the class whose methods the
     * handlers above reference.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.pi.ModifierComplexType.class;
    }
}
