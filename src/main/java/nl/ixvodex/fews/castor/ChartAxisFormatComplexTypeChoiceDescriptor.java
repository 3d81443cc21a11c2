/*
 * Describes the choice group inside a chart axis format: a tickUnit number, a list of tick
 * elements, or a numberOfTicks count. No namespace is set for the group itself, but each of the
 * three field descriptors carries the fews namespace. ChartAxisFormatComplexTypeDescriptor embeds
 * this descriptor as a container field, so the chosen member appears directly inside the axis
 * format element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ChartAxisFormatComplexTypeChoiceDescriptor: the XML form of ChartAxisFormatComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ChartAxisFormatComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ChartAxisFormatComplexTypeChoiceDescriptor() {
        super();
        setXMLName("ChartAxisFormatComplexTypeChoice");
        // The choice compositor means that one of the three fields below is expected in the
        // content, rather than a sequence of all of them.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _tickUnit
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_tickUnit", "tickUnit", org.exolab.castor.xml.NodeType.Element);
        // tickUnit is a primitive double, so the handler also takes hasTickUnit and
        // deleteTickUnit, because a bare 0.0 cannot tell a missing element from a value of zero.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ChartAxisFormatComplexTypeChoice::getTickUnit, ChartAxisFormatComplexTypeChoice::hasTickUnit, ChartAxisFormatComplexTypeChoice::setTickUnit, ChartAxisFormatComplexTypeChoice::deleteTickUnit));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _tickList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ChartAxisTickComplexType.class, "_tickList", "tick", org.exolab.castor.xml.NodeType.Element);
        // Each tick element becomes a new ChartAxisTickComplexType that is passed to addTick, and
        // the ticks are read back through getTick when writing.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ChartAxisFormatComplexTypeChoice, nl.ixvodex.fews.castor.ChartAxisTickComplexType>(ChartAxisFormatComplexTypeChoice::getTick, ChartAxisFormatComplexTypeChoice::addTick, nl.ixvodex.fews.castor.ChartAxisTickComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _numberOfTicks
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_numberOfTicks", "numberOfTicks", org.exolab.castor.xml.NodeType.Element);
        // numberOfTicks is an int handled like tickUnit, with its own has and delete methods to
        // mark whether it was set.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ChartAxisFormatComplexTypeChoice::getNumberOfTicks, ChartAxisFormatComplexTypeChoice::hasNumberOfTicks, ChartAxisFormatComplexTypeChoice::setNumberOfTicks, ChartAxisFormatComplexTypeChoice::deleteNumberOfTicks));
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
        return nl.ixvodex.fews.castor.ChartAxisFormatComplexTypeChoice.class;
    }
}
