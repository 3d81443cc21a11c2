/*
 * Describes to Castor how TimeSeriesTableDisplayVariableDefinitionComplexType maps to XML in the
 * fews namespace: a sequence of a variableId string element followed by a timeSeriesSet nested
 * element. Both fields are single-valued, are reached through the bean's getters and setters, and
 * each gets a FieldValidator with no bounds set here.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesTableDisplayVariableDefinitionComplexTypeDescriptor: the XML form of TimeSeriesTableDisplayVariableDefinitionComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TimeSeriesTableDisplayVariableDefinitionComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TimeSeriesTableDisplayVariableDefinitionComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TimeSeriesTableDisplayVariableDefinitionComplexType");
        // Sequence order follows the addFieldDescriptor calls, so variableId is expected before
        // timeSeriesSet, even though the bean declares the two fields the other way round.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _variableId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_variableId", "variableId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesTableDisplayVariableDefinitionComplexType::getVariableId, TimeSeriesTableDisplayVariableDefinitionComplexType::setVariableId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeSeriesSet
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_timeSeriesSet", "timeSeriesSet", org.exolab.castor.xml.NodeType.Element);
        // The TimeSeriesSetComplexType constructor is passed here because this value is a nested
        // object, not text like variableId.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesTableDisplayVariableDefinitionComplexType::getTimeSeriesSet, TimeSeriesTableDisplayVariableDefinitionComplexType::setTimeSeriesSet, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.TimeSeriesTableDisplayVariableDefinitionComplexType.class;
    }
}
