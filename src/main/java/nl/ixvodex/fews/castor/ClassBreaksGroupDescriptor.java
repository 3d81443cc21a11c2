/*
 * Maps ClassBreaksGroup to XML for Castor in the same way: scalar properties become elements in
 * the fews namespace, are read and written through method references, and keep the order in which
 * they are registered. Three fields are containers rather than elements of their own: two single
 * sequence objects and a list of choice objects, each with its own nested descriptor. The fields
 * of each container are written directly inside the group element. Optional numeric and boolean
 * values go through has and delete methods, so an unset value differs from zero or false.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ClassBreaksGroupDescriptor: the XML form of ClassBreaksGroup: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ClassBreaksGroupDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Registration order sets the sequence order. The description and missing-value settings come
     * first, then unitVisible and rescaleAroundOrdinalValue, then the two sequence containers, and
     * finally the repeating choices.
     */
    public ClassBreaksGroupDescriptor() {
        super();
        setXMLName("ClassBreaksGroup");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ClassBreaksGroup::getDescription, ClassBreaksGroup::setDescription));
        // Like the other string fields, description is immutable, so a value read from XML
        // replaces the field through setDescription.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _missingValueColor
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_missingValueColor", "missingValueColor", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ClassBreaksGroup::getMissingValueColor, ClassBreaksGroup::setMissingValueColor));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _missingValueOpaquenessPercentage
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_missingValueOpaquenessPercentage", "missingValueOpaquenessPercentage", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ClassBreaksGroup::getMissingValueOpaquenessPercentage, ClassBreaksGroup::hasMissingValueOpaquenessPercentage, ClassBreaksGroup::setMissingValueOpaquenessPercentage, ClassBreaksGroup::deleteMissingValueOpaquenessPercentage));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _unitVisible
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_unitVisible", "unitVisible", org.exolab.castor.xml.NodeType.Element);
        // unitVisible is a primitive boolean. Without the has and delete methods, an absent
        // element could not be told apart from false.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ClassBreaksGroup::getUnitVisible, ClassBreaksGroup::hasUnitVisible, ClassBreaksGroup::setUnitVisible, ClassBreaksGroup::deleteUnitVisible));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _rescaleAroundOrdinalValue
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_rescaleAroundOrdinalValue", "rescaleAroundOrdinalValue", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ClassBreaksGroup::getRescaleAroundOrdinalValue, ClassBreaksGroup::hasRescaleAroundOrdinalValue, ClassBreaksGroup::setRescaleAroundOrdinalValue, ClassBreaksGroup::deleteRescaleAroundOrdinalValue));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _classBreaksGroupSequence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ClassBreaksGroupSequence.class, "_classBreaksGroupSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets the handler create a ClassBreaksGroupSequence to fill
        // while reading. The setter then stores it on the group.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ClassBreaksGroup::getClassBreaksGroupSequence, ClassBreaksGroup::setClassBreaksGroupSequence, nl.ixvodex.fews.castor.ClassBreaksGroupSequence::new));
        desc.setContainer(true);
        // The nested descriptor tells Castor how to map the fields inside the container. It must
        // describe the same class that is passed as the field type above.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ClassBreaksGroupSequenceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _classBreaksGroupSequence2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ClassBreaksGroupSequence2.class, "_classBreaksGroupSequence2", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ClassBreaksGroup::getClassBreaksGroupSequence2, ClassBreaksGroup::setClassBreaksGroupSequence2, nl.ixvodex.fews.castor.ClassBreaksGroupSequence2::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ClassBreaksGroupSequence2Descriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _classBreaksGroupChoiceList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ClassBreaksGroupChoice.class, "_classBreaksGroupChoiceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Choices repeat. Each choice read is created through the constructor reference and
        // appended with addClassBreaksGroupChoice, so two choices in the XML give a list of two in
        // document order. getClassBreaksGroupChoice supplies them for writing.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ClassBreaksGroup, nl.ixvodex.fews.castor.ClassBreaksGroupChoice>(ClassBreaksGroup::getClassBreaksGroupChoice, ClassBreaksGroup::addClassBreaksGroupChoice, nl.ixvodex.fews.castor.ClassBreaksGroupChoice::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ClassBreaksGroupChoiceDescriptor());
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Tells Castor which class to instantiate for a ClassBreaksGroup element; the method
        // references in the constructor belong to this class.
        return nl.ixvodex.fews.castor.ClassBreaksGroup.class;
    }
}
