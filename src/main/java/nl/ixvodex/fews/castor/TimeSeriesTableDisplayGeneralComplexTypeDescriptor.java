/*
 * Describes to Castor how TimeSeriesTableDisplayGeneralComplexType maps to XML in the fews
 * namespace. The constructor names the type, makes its content a sequence and registers four
 * element fields in order: displayName and description as single strings, forecastFilter as one
 * nested object, and variable as a repeated nested object collected into a list. Each field is
 * reached through method references on the bean. Each also gets a FieldValidator with no bounds
 * set here.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesTableDisplayGeneralComplexTypeDescriptor: the XML form of TimeSeriesTableDisplayGeneralComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TimeSeriesTableDisplayGeneralComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TimeSeriesTableDisplayGeneralComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TimeSeriesTableDisplayGeneralComplexType");
        // With a sequence compositor, the order of the four addFieldDescriptor calls below gives
        // the expected order: displayName, description, forecastFilter, then variable.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _displayName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_displayName", "displayName", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesTableDisplayGeneralComplexType::getDisplayName, TimeSeriesTableDisplayGeneralComplexType::setDisplayName));
        // Marks the String value as immutable for Castor, so it is handled as a whole value passed
        // to setDisplayName rather than changed in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesTableDisplayGeneralComplexType::getDescription, TimeSeriesTableDisplayGeneralComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _forecastFilter
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesTableDisplayForecastFilterComplexType.class, "_forecastFilter", "forecastFilter", org.exolab.castor.xml.NodeType.Element);
        // Unlike the two string fields, this handler also takes the
        // TimeSeriesTableDisplayForecastFilterComplexType constructor, as the value is a nested
        // object rather than text.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesTableDisplayGeneralComplexType::getForecastFilter, TimeSeriesTableDisplayGeneralComplexType::setForecastFilter, nl.ixvodex.fews.castor.TimeSeriesTableDisplayForecastFilterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _variableList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesTableDisplayVariableDefinitionComplexType.class, "_variableList", "variable", org.exolab.castor.xml.NodeType.Element);
        // Each variable element is appended through addVariable, so repeated elements are
        // collected one by one; the XML name is variable while the bean field is _variableList.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TimeSeriesTableDisplayGeneralComplexType, nl.ixvodex.fews.castor.TimeSeriesTableDisplayVariableDefinitionComplexType>(TimeSeriesTableDisplayGeneralComplexType::getVariable, TimeSeriesTableDisplayGeneralComplexType::addVariable, nl.ixvodex.fews.castor.TimeSeriesTableDisplayVariableDefinitionComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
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
        // Names the bean class whose method references the handlers above use.
        return nl.ixvodex.fews.castor.TimeSeriesTableDisplayGeneralComplexType.class;
    }
}
