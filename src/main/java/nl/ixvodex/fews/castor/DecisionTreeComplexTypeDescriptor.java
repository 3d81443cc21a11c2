/*
 * Maps DecisionTreeComplexType to XML as one barrierId element followed by a repeated decision
 * element. Each decision element is read into a DecisionComplexType described by
 * DecisionComplexTypeDescriptor, so this descriptor links a module's trees to their individual
 * decisions.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DecisionTreeComplexTypeDescriptor: the XML form of DecisionTreeComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class DecisionTreeComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DecisionTreeComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("DecisionTreeComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _barrierId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_barrierId", "barrierId", org.exolab.castor.xml.NodeType.Element);
        // barrierId is a single immutable String element read and written through getBarrierId and
        // setBarrierId.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DecisionTreeComplexType::getBarrierId, DecisionTreeComplexType::setBarrierId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _decisionList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DecisionComplexType.class, "_decisionList", "decision", org.exolab.castor.xml.NodeType.Element);
        // DecisionComplexType::new is that class's public no-argument constructor. Each decision
        // element produces one new instance, which is given to addDecision; getDecision supplies
        // the values when writing.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<DecisionTreeComplexType, nl.ixvodex.fews.castor.DecisionComplexType>(DecisionTreeComplexType::getDecision, DecisionTreeComplexType::addDecision, nl.ixvodex.fews.castor.DecisionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Reports no access mode for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // The class whose accessors the two handlers above reference.
        return nl.ixvodex.fews.castor.DecisionTreeComplexType.class;
    }
}
