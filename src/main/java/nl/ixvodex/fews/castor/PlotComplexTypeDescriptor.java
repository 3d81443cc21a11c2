/*
 * Maps PlotComplexType to XML with an id attribute, then elements in sequence order, two repeating
 * lists and a container field whose own descriptor supplies further children. Scalars use plain or
 * optional-primitive handlers. Object fields supply a constructor so Castor can create nested
 * values when reading. List fields append one item per repeated element.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PlotComplexTypeDescriptor: the XML form of PlotComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class PlotComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public PlotComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("PlotComplexType");
        // Elements follow the registration order below (description, legendFontSize,
        // axisTitleFontSize, tickLabelFontSize, tickTimeStep, synchronizeParameterAxis,
        // visibilityGroup, subplot), so moving a block changes the accepted order; the id
        // attribute is outside this ordering.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(PlotComplexType::getId, PlotComplexType::setId));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(PlotComplexType::getDescription, PlotComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _legendFontSize
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_legendFontSize", "legendFontSize", org.exolab.castor.xml.NodeType.Element);
        // With the optional primitive handler, the element is left out when hasLegendFontSize
        // reports false, and deleteLegendFontSize is how the handler clears it. For example, unset
        // gives no element, while 12 gives <legendFontSize>12</legendFontSize>.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(PlotComplexType::getLegendFontSize, PlotComplexType::hasLegendFontSize, PlotComplexType::setLegendFontSize, PlotComplexType::deleteLegendFontSize));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _axisTitleFontSize
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_axisTitleFontSize", "axisTitleFontSize", org.exolab.castor.xml.NodeType.Element);
        // Same optional pattern; the three font sizes are independent, so any subset may appear.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(PlotComplexType::getAxisTitleFontSize, PlotComplexType::hasAxisTitleFontSize, PlotComplexType::setAxisTitleFontSize, PlotComplexType::deleteAxisTitleFontSize));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _tickLabelFontSize
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_tickLabelFontSize", "tickLabelFontSize", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(PlotComplexType::getTickLabelFontSize, PlotComplexType::hasTickLabelFontSize, PlotComplexType::setTickLabelFontSize, PlotComplexType::deleteTickLabelFontSize));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _tickTimeStep
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeStepComplexType.class, "_tickTimeStep", "tickTimeStep", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference lets the handler create a fresh TimeStepComplexType for Castor
        // to fill while reading a tickTimeStep element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PlotComplexType::getTickTimeStep, PlotComplexType::setTickTimeStep, nl.ixvodex.fews.castor.TimeStepComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _synchronizeParameterAxis
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_synchronizeParameterAxis", "synchronizeParameterAxis", org.exolab.castor.xml.NodeType.Element);
        // A boolean handled the same way, so an unset flag is omitted rather than written as
        // false.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(PlotComplexType::getSynchronizeParameterAxis, PlotComplexType::hasSynchronizeParameterAxis, PlotComplexType::setSynchronizeParameterAxis, PlotComplexType::deleteSynchronizeParameterAxis));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _visibilityGroupList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_visibilityGroupList", "visibilityGroup", org.exolab.castor.xml.NodeType.Element);
        // Each repeated visibilityGroup element is appended through addVisibilityGroup; when
        // writing, each item from getVisibilityGroup becomes its own element, so an empty list
        // writes none.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<PlotComplexType, java.lang.String>(PlotComplexType::getVisibilityGroup, PlotComplexType::addVisibilityGroup));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _subplotList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SubPlotComplexType.class, "_subplotList", "subplot", org.exolab.castor.xml.NodeType.Element);
        // Subplots are nested objects, so a new SubPlotComplexType is created for each subplot
        // element read and then added via addSubplot.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<PlotComplexType, nl.ixvodex.fews.castor.SubPlotComplexType>(PlotComplexType::getSubplot, PlotComplexType::addSubplot, nl.ixvodex.fews.castor.SubPlotComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _plotComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PlotComplexTypeChoice.class, "_plotComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PlotComplexType::getPlotComplexTypeChoice, PlotComplexType::setPlotComplexTypeChoice, nl.ixvodex.fews.castor.PlotComplexTypeChoice::new));
        // As a container, this field writes no element of its own and its XML name is never used;
        // the choice's fields, described by PlotComplexTypeChoiceDescriptor, appear directly
        // inside the plot element.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.PlotComplexTypeChoiceDescriptor());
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
        // Castor creates PlotComplexType instances from this class when reading.
        return nl.ixvodex.fews.castor.PlotComplexType.class;
    }
}
