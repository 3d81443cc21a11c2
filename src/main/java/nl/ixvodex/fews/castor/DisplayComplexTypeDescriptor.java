/*
 * Tells Castor how DisplayComplexType and its fields map to the DisplayComplexType element in the
 * fews namespace. The constructor builds one field descriptor per field and adds them in sequence
 * order: id and name as attributes, then child elements, repeating lists, and container fields
 * whose own class descriptors place their elements directly inside this one. Every handler is
 * built from method references to DisplayComplexType, so unmarshalling calls its setters and add
 * methods and marshalling calls its getters. Choice3 items are each wrapped in a new
 * DisplayComplexTypeChoice3 before they are added.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DisplayComplexTypeDescriptor: the XML form of DisplayComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class DisplayComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public DisplayComplexTypeDescriptor() {
        super();
        // The class-level namespace qualifies the DisplayComplexType element. Child element
        // descriptors set it again on themselves, while the two attribute descriptors do not, so
        // id and name carry no namespace.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("DisplayComplexType");
        // With a sequence compositor, the order of the addFieldDescriptor calls below is the order
        // of the children; moving a block changes where its element is expected.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayComplexType::getId, DisplayComplexType::setId));
        // String fields are marked immutable: a value is replaced through the setter, never
        // changed in place.
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // Each descriptor is registered right after it is configured, and desc is then reused for
        // the next field.
        addFieldDescriptor(desc);

        //-- _name
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayComplexType::getName, DisplayComplexType::setName));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayComplexType::getDescription, DisplayComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _viewPermission
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_viewPermission", "viewPermission", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayComplexType::getViewPermission, DisplayComplexType::setViewPermission));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _editPermission
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_editPermission", "editPermission", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayComplexType::getEditPermission, DisplayComplexType::setEditPermission));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _enabledModifierGroups
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EnabledModifierGroups.class, "_enabledModifierGroups", "enabledModifierGroups", org.exolab.castor.xml.NodeType.Element);
        // This handler also gets a factory, EnabledModifierGroups::new, so unmarshalling can make
        // a fresh child object for the element, fill it, and pass it to setEnabledModifierGroups.
        // Unlike the String fields, this one is not marked immutable.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DisplayComplexType::getEnabledModifierGroups, DisplayComplexType::setEnabledModifierGroups, nl.ixvodex.fews.castor.EnabledModifierGroups::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);



        //-- _plotPerForecast
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_plotPerForecast", "plotPerForecast", org.exolab.castor.xml.NodeType.Element);
        // plotPerForecast is a primitive boolean, which cannot be null, so the handler takes
        // hasPlotPerForecast and deletePlotPerForecast besides get and set to tell an unset value
        // from false. This matches the _has flags kept for primitive fields in
        // DisplayComplexTypeChoice2 and DisplayComplexTypeChoice6Sequence.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(DisplayComplexType::getPlotPerForecast, DisplayComplexType::hasPlotPerForecast, DisplayComplexType::setPlotPerForecast, DisplayComplexType::deletePlotPerForecast));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _explorerFilterIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_explorerFilterIdList", "explorerFilterId", org.exolab.castor.xml.NodeType.Element);
        // The Java field is a list, but the element name is the singular explorerFilterId: each
        // occurrence is appended through addExplorerFilterId, and getExplorerFilterId supplies the
        // values when writing.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<DisplayComplexType, java.lang.String>(DisplayComplexType::getExplorerFilterId, DisplayComplexType::addExplorerFilterId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _explorerLocationId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_explorerLocationId", "explorerLocationId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayComplexType::getExplorerLocationId, DisplayComplexType::setExplorerLocationId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _displayComplexTypeChoice3List: each location (set) id is one choice, read as the choice's item
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DisplayComplexTypeChoice3Item.class, "_displayComplexTypeChoice3List", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // For each location entry read, the lambda wraps the DisplayComplexTypeChoice3Item in a
        // new DisplayComplexTypeChoice3 through setDisplayComplexTypeChoice3Item and adds that
        // wrapper to the display. DisplayComplexTypeChoice3Item::new makes the item that receives
        // the parsed values, so two location ids in the XML give two choice objects, each holding
        // one item.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<DisplayComplexType, nl.ixvodex.fews.castor.DisplayComplexTypeChoice3Item>(DisplayComplexType::getDisplayComplexTypeChoice3, (display, item) -> {
            DisplayComplexTypeChoice3 choice = new DisplayComplexTypeChoice3();
            choice.setDisplayComplexTypeChoice3Item(item);
            display.addDisplayComplexTypeChoice3(choice);
        }, nl.ixvodex.fews.castor.DisplayComplexTypeChoice3Item::new));
        // As a container, this field has no element of its own: locationId and locationSetId from
        // DisplayComplexTypeChoice3ItemDescriptor appear directly among the display's children. No
        // namespace is set on this descriptor because those inner fields carry it.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.DisplayComplexTypeChoice3ItemDescriptor());
        // Multivalued allows several location entries in a row, each producing its own choice
        // through the lambda above.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _moduleInstanceIdList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_moduleInstanceIdList", "moduleInstanceId", org.exolab.castor.xml.NodeType.Element);
        // moduleInstanceId repeats in the same way as explorerFilterId, with each occurrence
        // appended through addModuleInstanceId.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<DisplayComplexType, java.lang.String>(DisplayComplexType::getModuleInstanceId, DisplayComplexType::addModuleInstanceId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _moduleInstanceIdPatternSequence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModuleInstanceIdPatternSequence.class, "_moduleInstanceIdPatternSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The pattern sequence is a single container object created through
        // ModuleInstanceIdPatternSequence::new; its own descriptor supplies the child elements,
        // which in this sequence come after moduleInstanceId and before not.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DisplayComplexType::getModuleInstanceIdPatternSequence, DisplayComplexType::setModuleInstanceIdPatternSequence, nl.ixvodex.fews.castor.ModuleInstanceIdPatternSequence::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ModuleInstanceIdPatternSequenceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _not
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesFilterNotComplexType.class, "_not", "not", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DisplayComplexType::getNot, DisplayComplexType::setNot, nl.ixvodex.fews.castor.TimeSeriesFilterNotComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);


        //-- _locationConstraints
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ConstraintsComplexType.class, "_locationConstraints", "locationConstraints", org.exolab.castor.xml.NodeType.Element);
        // locationConstraints, tickTimeStep and relativeViewPeriodScroller follow the same
        // pattern: a named element whose child object is made by a factory and passed to the
        // setter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DisplayComplexType::getLocationConstraints, DisplayComplexType::setLocationConstraints, nl.ixvodex.fews.castor.ConstraintsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);


        //-- _tickTimeStep
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeStepComplexType.class, "_tickTimeStep", "tickTimeStep", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DisplayComplexType::getTickTimeStep, DisplayComplexType::setTickTimeStep, nl.ixvodex.fews.castor.TimeStepComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _displayComplexTypeChoice6
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DisplayComplexTypeChoice6.class, "_displayComplexTypeChoice6", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // Choice6 is a single container. DisplayComplexTypeChoice6Descriptor, which uses a choice
        // compositor, maps plotId, so a plotId element here lands in the DisplayComplexTypeChoice6
        // made by the factory through setPlotId.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DisplayComplexType::getDisplayComplexTypeChoice6, DisplayComplexType::setDisplayComplexTypeChoice6, nl.ixvodex.fews.castor.DisplayComplexTypeChoice6::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.DisplayComplexTypeChoice6Descriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _showAsVerticalProfile
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_showAsVerticalProfile", "showAsVerticalProfile", org.exolab.castor.xml.NodeType.Element);
        // showAsVerticalProfile follows the same optional primitive pattern as plotPerForecast,
        // with its own has and delete methods.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(DisplayComplexType::getShowAsVerticalProfile, DisplayComplexType::hasShowAsVerticalProfile, DisplayComplexType::setShowAsVerticalProfile, DisplayComplexType::deleteShowAsVerticalProfile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _relativeViewPeriodScroller
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativeViewPeriodScrollerComplexType.class, "_relativeViewPeriodScroller", "relativeViewPeriodScroller", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DisplayComplexType::getRelativeViewPeriodScroller, DisplayComplexType::setRelativeViewPeriodScroller, nl.ixvodex.fews.castor.RelativeViewPeriodScrollerComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _displayViewType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ViewType.class, "_displayViewType", "displayViewType", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler wraps the plain getter and setter and converts between the element text
        // and a ViewType value, so DisplayComplexType holds the enum rather than a String.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ViewType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayComplexType::getDisplayViewType, DisplayComplexType::setDisplayViewType)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _statisticalFunctionChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StatisticalFunctionChoice.class, "_statisticalFunctionChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // StatisticalFunctionChoice is the last child of the sequence; as a container, its
        // elements, given by StatisticalFunctionChoiceDescriptor, are written directly inside the
        // display.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DisplayComplexType::getStatisticalFunctionChoice, DisplayComplexType::setStatisticalFunctionChoice, nl.ixvodex.fews.castor.StatisticalFunctionChoice::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.StatisticalFunctionChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so this descriptor gives no access mode for DisplayComplexType.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Ties this descriptor to DisplayComplexType, the class whose getters and setters the
        // handlers above call.
        return nl.ixvodex.fews.castor.DisplayComplexType.class;
    }
}
