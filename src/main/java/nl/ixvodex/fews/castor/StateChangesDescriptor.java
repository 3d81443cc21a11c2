/*
 * Describes StateChanges to Castor as a sequence of two element fields. The first is
 * evaluationType, whose text maps to an enum type. The second is any number of stateChange
 * elements, each a DecisionStateChangeComplexType appended to the bean.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StateChangesDescriptor: the XML form of StateChanges: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class StateChangesDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public StateChangesDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StateChanges");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _evaluationType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.StateChangeEvaluationTypeEnumStringType.class, "_evaluationType", "evaluationType", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler wraps the plain getter and setter pair and converts between the element
        // text and StateChangeEvaluationTypeEnumStringType.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.StateChangeEvaluationTypeEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(StateChanges::getEvaluationType, StateChanges::setEvaluationType)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _stateChangeList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DecisionStateChangeComplexType.class, "_stateChangeList", "stateChange", org.exolab.castor.xml.NodeType.Element);
        // Reading adds through addStateChange, one call per stateChange element, and the
        // constructor reference creates each new item; writing uses getStateChange. The XML name
        // is stateChange, in the singular, although the field is _stateChangeList.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<StateChanges, nl.ixvodex.fews.castor.DecisionStateChangeComplexType>(StateChanges::getStateChange, StateChanges::addStateChange, nl.ixvodex.fews.castor.DecisionStateChangeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so three stateChange elements in a row give three entries, and the last one
        // does not overwrite the first two.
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
        return nl.ixvodex.fews.castor.StateChanges.class;
    }
}
