package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesSetRelativePeriodComplexTypeDescriptor: the XML form of TimeSeriesSetRelativePeriodComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TimeSeriesSetRelativePeriodComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TimeSeriesSetRelativePeriodComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TimeSeriesSetRelativePeriodComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _unit
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.TimeUnitEnumStringType.class, "_unit", "unit", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.TimeUnitEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesSetRelativePeriodComplexType::getUnit, TimeSeriesSetRelativePeriodComplexType::setUnit)));
        desc.setImmutable(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _start
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_start", "start", org.exolab.castor.xml.NodeType.Attribute);
        // start is an optional int: hasStart separates an absent start from a start of 0, and
        // deleteStart lets the handler clear it, much as deleteSkipLocationsWithoutRelation resets
        // its has-flag in TimeSeriesSetComplexTypeSequence.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesSetRelativePeriodComplexType::getStart, TimeSeriesSetRelativePeriodComplexType::hasStart, TimeSeriesSetRelativePeriodComplexType::setStart, TimeSeriesSetRelativePeriodComplexType::deleteStart));
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _end
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_end", "end", org.exolab.castor.xml.NodeType.Attribute);
        // end uses the required handler, which gets hasEnd but no delete method, so end can be
        // checked for presence but not cleared through this handler.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(TimeSeriesSetRelativePeriodComplexType::getEnd, TimeSeriesSetRelativePeriodComplexType::hasEnd, TimeSeriesSetRelativePeriodComplexType::setEnd));
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _startOverrulable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_startOverrulable", "startOverrulable", org.exolab.castor.xml.NodeType.Attribute);
        // The two overrule flags follow the start pattern; because the value is a boolean,
        // hasStartOverrulable is what tells an unset flag from an explicit false.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesSetRelativePeriodComplexType::getStartOverrulable, TimeSeriesSetRelativePeriodComplexType::hasStartOverrulable, TimeSeriesSetRelativePeriodComplexType::setStartOverrulable, TimeSeriesSetRelativePeriodComplexType::deleteStartOverrulable));
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _endOverrulable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_endOverrulable", "endOverrulable", org.exolab.castor.xml.NodeType.Attribute);
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(TimeSeriesSetRelativePeriodComplexType::getEndOverrulable, TimeSeriesSetRelativePeriodComplexType::hasEndOverrulable, TimeSeriesSetRelativePeriodComplexType::setEndOverrulable, TimeSeriesSetRelativePeriodComplexType::deleteEndOverrulable));
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(TimeSeriesSetRelativePeriodComplexType::getDescription, TimeSeriesSetRelativePeriodComplexType::setDescription));
        desc.setImmutable(true);
        // Only the description element carries the namespace, which matches the element fields of
        // the other descriptors in this package.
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
        return nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType.class;
    }
}
