/*
 * Tells Castor how a ChartComplexTypeChoice maps to XML: a leftAxisTickUnit number or a run of
 * leftAxisTick elements, both in the fews namespace. The constructor registers one field
 * descriptor for each of the two fields, and ChartComplexTypeDescriptor places an instance of this
 * descriptor inline inside a chart element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ChartComplexTypeChoiceDescriptor: the XML form of ChartComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ChartComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ChartComplexTypeChoiceDescriptor() {
        super();
        setXMLName("ChartComplexTypeChoice");
        // The choice compositor lets one branch appear: either one leftAxisTickUnit element or
        // leftAxisTick elements, never a mix of the two.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _leftAxisTickUnit
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_leftAxisTickUnit", "leftAxisTickUnit", org.exolab.castor.xml.NodeType.Element);
        // A double cannot be null, so the has and delete methods track whether the unit was given;
        // it is written only when set.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ChartComplexTypeChoice::getLeftAxisTickUnit, ChartComplexTypeChoice::hasLeftAxisTickUnit, ChartComplexTypeChoice::setLeftAxisTickUnit, ChartComplexTypeChoice::deleteLeftAxisTickUnit));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _leftAxisTickList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ChartAxisTickComplexType.class, "_leftAxisTickList", "leftAxisTick", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ChartComplexTypeChoice, nl.ixvodex.fews.castor.ChartAxisTickComplexType>(ChartComplexTypeChoice::getLeftAxisTick, ChartComplexTypeChoice::addLeftAxisTick, nl.ixvodex.fews.castor.ChartAxisTickComplexType::new));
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
        return nl.ixvodex.fews.castor.ChartComplexTypeChoice.class;
    }
}
