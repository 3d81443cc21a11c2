/*
 * Tells Castor how a ChartAxisFormatComplexType maps to XML elements in the fews namespace. The
 * constructor registers its fields in sequence order: optional primitive bounds and margins, then
 * the tick choice group, a scale unit, caption and format strings, two fonts and a rating curve.
 * Primitive fields use handlers that also take has and delete methods, object fields use handlers
 * given a constructor, and the choice group is embedded through its own descriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ChartAxisFormatComplexTypeDescriptor: the XML form of ChartAxisFormatComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ChartAxisFormatComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ChartAxisFormatComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ChartAxisFormatComplexType");
        // Sequence order follows the order of the addFieldDescriptor calls below, so moving a
        // block changes where that element is expected.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _min
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_min", "min", org.exolab.castor.xml.NodeType.Element);
        // min is a primitive float, and the hasMin and deleteMin methods let the handler tell an
        // absent element from an explicit 0.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ChartAxisFormatComplexType::getMin, ChartAxisFormatComplexType::hasMin, ChartAxisFormatComplexType::setMin, ChartAxisFormatComplexType::deleteMin));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _max
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_max", "max", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ChartAxisFormatComplexType::getMax, ChartAxisFormatComplexType::hasMax, ChartAxisFormatComplexType::setMax, ChartAxisFormatComplexType::deleteMax));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _lowerMarginPercentage
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_lowerMarginPercentage", "lowerMarginPercentage", org.exolab.castor.xml.NodeType.Element);
        // The two margin percentages are ints held the same way as min and max, each with its own
        // presence-flag methods.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ChartAxisFormatComplexType::getLowerMarginPercentage, ChartAxisFormatComplexType::hasLowerMarginPercentage, ChartAxisFormatComplexType::setLowerMarginPercentage, ChartAxisFormatComplexType::deleteLowerMarginPercentage));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _upperMarginPercentage
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_upperMarginPercentage", "upperMarginPercentage", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ChartAxisFormatComplexType::getUpperMarginPercentage, ChartAxisFormatComplexType::hasUpperMarginPercentage, ChartAxisFormatComplexType::setUpperMarginPercentage, ChartAxisFormatComplexType::deleteUpperMarginPercentage));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _chartAxisFormatComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ChartAxisFormatComplexTypeChoice.class, "_chartAxisFormatComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The handler is given the ChartAxisFormatComplexTypeChoice constructor to make the holder
        // object, which it stores through setChartAxisFormatComplexTypeChoice.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ChartAxisFormatComplexType::getChartAxisFormatComplexTypeChoice, ChartAxisFormatComplexType::setChartAxisFormatComplexTypeChoice, nl.ixvodex.fews.castor.ChartAxisFormatComplexTypeChoice::new));
        // As a container, this field has no element of its own: tickUnit, tick or numberOfTicks
        // appear directly inside the axis format element, so no element carries the XML name given
        // above.
        desc.setContainer(true);
        // Handing the field the choice descriptor directly tells Castor how to map the container's
        // members, including their namespace and the choice rule.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ChartAxisFormatComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _scaleUnit
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_scaleUnit", "scaleUnit", org.exolab.castor.xml.NodeType.Element);
        // scaleUnit is an optional double that follows the same presence-flag handling as the
        // other primitive fields.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ChartAxisFormatComplexType::getScaleUnit, ChartAxisFormatComplexType::hasScaleUnit, ChartAxisFormatComplexType::setScaleUnit, ChartAxisFormatComplexType::deleteScaleUnit));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _caption
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_caption", "caption", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ChartAxisFormatComplexType::getCaption, ChartAxisFormatComplexType::setCaption));
        // Strings are marked immutable, so Castor replaces the value as a whole rather than
        // changing it in place. Apart from that, caption and format are plain get and set fields.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _format
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_format", "format", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ChartAxisFormatComplexType::getFormat, ChartAxisFormatComplexType::setFormat));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _font
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FontComplexType.class, "_font", "font", org.exolab.castor.xml.NodeType.Element);
        // font and titleFont share FontComplexType but are separate fields under different element
        // names. Each handler gets the FontComplexType constructor to build the object when its
        // element is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ChartAxisFormatComplexType::getFont, ChartAxisFormatComplexType::setFont, nl.ixvodex.fews.castor.FontComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _titleFont
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FontComplexType.class, "_titleFont", "titleFont", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ChartAxisFormatComplexType::getTitleFont, ChartAxisFormatComplexType::setTitleFont, nl.ixvodex.fews.castor.FontComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _ratingCurve
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ChartAxisRatingCurveComplexType.class, "_ratingCurve", "ratingCurve", org.exolab.castor.xml.NodeType.Element);
        // ratingCurve maps to one optional ChartAxisRatingCurveComplexType, built through its
        // constructor when the element is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ChartAxisFormatComplexType::getRatingCurve, ChartAxisFormatComplexType::setRatingCurve, nl.ixvodex.fews.castor.ChartAxisRatingCurveComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * Returns null, leaving the access mode unspecified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Ties this descriptor to ChartAxisFormatComplexType, the class Castor creates and fills
        // when it reads this type.
        return nl.ixvodex.fews.castor.ChartAxisFormatComplexType.class;
    }
}
