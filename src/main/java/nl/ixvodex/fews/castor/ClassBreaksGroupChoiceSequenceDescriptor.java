/*
 * Describes to Castor how a ClassBreaksGroupChoiceSequence maps to XML. The constructor registers
 * one field descriptor per bean property, pairing its Java type and field name with an element
 * name in the fews namespace and with method references that read and write the bean. All seven
 * fields are mapped as elements, not attributes. The sequence compositor means the elements are
 * expected in the order they are added. getJavaClass names the bean class the mapping applies to.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ClassBreaksGroupChoiceSequenceDescriptor: the XML form of ClassBreaksGroupChoiceSequence: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ClassBreaksGroupChoiceSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Builds the whole mapping once per descriptor instance. The single desc variable is reused,
     * so each descriptor must be fully configured before addFieldDescriptor is called, because the
     * next assignment replaces it.
     */
    public ClassBreaksGroupChoiceSequenceDescriptor() {
        super();
        setXMLName("ClassBreaksGroupChoiceSequence");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _lowerValueList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_lowerValueList", "lowerValue", org.exolab.castor.xml.NodeType.Element);
        // lowerValue may repeat. When writing, the list handler reads every value through
        // getLowerValue. When reading, it calls addLowerValue once per element, so three
        // lowerValue elements yield three floats in document order. setMultivalued(true) below
        // allows the repetition.
        desc.setHandler(new org.exolab.castor.xml.XmlListPrimitiveFieldHandler<ClassBreaksGroupChoiceSequence, Float>(ClassBreaksGroupChoiceSequence::getLowerValue, ClassBreaksGroupChoiceSequence::addLowerValue));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _lowerColor
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_lowerColor", "lowerColor", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ClassBreaksGroupChoiceSequence::getLowerColor, ClassBreaksGroupChoiceSequence::setLowerColor));
        // Strings are marked immutable, so Castor stores a new value through setLowerColor rather
        // than changing the held one in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _lowerOpaquenessPercentage
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_lowerOpaquenessPercentage", "lowerOpaquenessPercentage", org.exolab.castor.xml.NodeType.Element);
        // The optional handler gets a has method and a delete method next to the getter and
        // setter, so it can tell an int that was never set from an explicit zero.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ClassBreaksGroupChoiceSequence::getLowerOpaquenessPercentage, ClassBreaksGroupChoiceSequence::hasLowerOpaquenessPercentage, ClassBreaksGroupChoiceSequence::setLowerOpaquenessPercentage, ClassBreaksGroupChoiceSequence::deleteLowerOpaquenessPercentage));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _upperColor
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_upperColor", "upperColor", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ClassBreaksGroupChoiceSequence::getUpperColor, ClassBreaksGroupChoiceSequence::setUpperColor));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _upperOpaquenessPercentage
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_upperOpaquenessPercentage", "upperOpaquenessPercentage", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ClassBreaksGroupChoiceSequence::getUpperOpaquenessPercentage, ClassBreaksGroupChoiceSequence::hasUpperOpaquenessPercentage, ClassBreaksGroupChoiceSequence::setUpperOpaquenessPercentage, ClassBreaksGroupChoiceSequence::deleteUpperOpaquenessPercentage));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _lowerSymbolSize
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_lowerSymbolSize", "lowerSymbolSize", org.exolab.castor.xml.NodeType.Element);
        // Symbol sizes use the same optional pattern as the opaqueness fields, and they come after
        // both colour groups in the sequence, lower before upper.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ClassBreaksGroupChoiceSequence::getLowerSymbolSize, ClassBreaksGroupChoiceSequence::hasLowerSymbolSize, ClassBreaksGroupChoiceSequence::setLowerSymbolSize, ClassBreaksGroupChoiceSequence::deleteLowerSymbolSize));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _upperSymbolSize
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_upperSymbolSize", "upperSymbolSize", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ClassBreaksGroupChoiceSequence::getUpperSymbolSize, ClassBreaksGroupChoiceSequence::hasUpperSymbolSize, ClassBreaksGroupChoiceSequence::setUpperSymbolSize, ClassBreaksGroupChoiceSequence::deleteUpperSymbolSize));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Names the bean class this descriptor reads into and writes from. It must be the class whose
     * method references are used in the constructor.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ClassBreaksGroupChoiceSequence.class;
    }
}
