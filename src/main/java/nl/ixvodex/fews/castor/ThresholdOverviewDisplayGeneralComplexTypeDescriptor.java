/*
 * Describes to Castor how a ThresholdOverviewDisplayGeneralComplexType is read from and written to
 * XML in the fews namespace. The constructor registers two element fields under a sequence
 * compositor, displayName first and forecastFilter second. The order of the addFieldDescriptor
 * calls is the element order. Each field is reached through the bound class's getter and setter.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ThresholdOverviewDisplayGeneralComplexTypeDescriptor: the XML form of ThresholdOverviewDisplayGeneralComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ThresholdOverviewDisplayGeneralComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ThresholdOverviewDisplayGeneralComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ThresholdOverviewDisplayGeneralComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _displayName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_displayName", "displayName", org.exolab.castor.xml.NodeType.Element);
        // The getter and setter pair lets Castor copy the text of a displayName element straight
        // into the bean and back.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ThresholdOverviewDisplayGeneralComplexType::getDisplayName, ThresholdOverviewDisplayGeneralComplexType::setDisplayName));
        desc.setImmutable(true);
        // The per-field namespace makes the displayName element qualified with the same URI as its
        // parent type.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _forecastFilter
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ForecastFilterComplexType.class, "_forecastFilter", "forecastFilter", org.exolab.castor.xml.NodeType.Element);
        // When a forecastFilter element is read, the handler first creates a
        // ForecastFilterComplexType with its no-argument constructor, then fills it and passes it
        // to setForecastFilter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ThresholdOverviewDisplayGeneralComplexType::getForecastFilter, ThresholdOverviewDisplayGeneralComplexType::setForecastFilter, nl.ixvodex.fews.castor.ForecastFilterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, so at most one forecastFilter object is kept; the setter replaces any
        // earlier one.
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
        return nl.ixvodex.fews.castor.ThresholdOverviewDisplayGeneralComplexType.class;
    }
}
