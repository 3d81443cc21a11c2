/*
 * Describes to Castor how a TimeSeriesImportRunComplexType maps to XML. The constructor fixes the
 * namespace, the element name and a sequence compositor. It then registers nine child elements,
 * seven repeating and two single, each with a handler that reads and writes the bound object and
 * its own FieldValidator. Namespace URI and XML name go through the inherited setters, so the
 * inherited getters report them. Castor finds the target class through getJavaClass and then works
 * through the registered field descriptors.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportRunComplexTypeDescriptor: the XML form of TimeSeriesImportRunComplexType (id, name, value, version, label, unit, start,
 * end, multiplier and divider as attributes, the other fields as elements, as in the other descriptors of
 * this package).
 */
public class TimeSeriesImportRunComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * All field mappings are added in this constructor; no other method in this class adds any.
     */
    public TimeSeriesImportRunComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TimeSeriesImportRunComplexType");
        // Under the sequence compositor, the order of the addFieldDescriptor calls below is the
        // element order: timeSeriesSet comes first and interpolateSerie last, so moving a block
        // changes that order.
        setCompositorAsSequence();
        // One local is reused for every field, but each block assigns a new XMLFieldDescriptorImpl
        // before configuring it, so no setting carries over from the previous field.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _timeSeriesSetList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_timeSeriesSetList", "timeSeriesSet", org.exolab.castor.xml.NodeType.Element);
        // The list handler gets the getter for the whole list, the add method for one item and a
        // constructor reference that supplies each new TimeSeriesSetComplexType; with
        // setMultivalued(true), two timeSeriesSet elements give two list entries.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TimeSeriesImportRunComplexType, nl.ixvodex.fews.castor.TimeSeriesSetComplexType>(TimeSeriesImportRunComplexType::getTimeSeriesSet, TimeSeriesImportRunComplexType::addTimeSeriesSet, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        // Each field gets its own FieldValidator instance rather than a shared one, so a setting
        // on one field's validator does not reach another.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _general
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexType.class, "_general", "general", org.exolab.castor.xml.NodeType.Element);
        // general is a single element: the handler reads and writes it through getGeneral and
        // setGeneral and uses the constructor reference to create the
        // TimeSeriesImportGeneralComplexType it fills.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesImportRunComplexType::getGeneral, TimeSeriesImportRunComplexType::setGeneral, nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Marks general as single-valued, unlike the list fields around it.
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _toleranceList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeStampToleranceComplexType.class, "_toleranceList", "tolerance", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TimeSeriesImportRunComplexType, nl.ixvodex.fews.castor.TimeStampToleranceComplexType>(TimeSeriesImportRunComplexType::getTolerance, TimeSeriesImportRunComplexType::addTolerance, nl.ixvodex.fews.castor.TimeStampToleranceComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _delayList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DelayComplexType.class, "_delayList", "delay", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TimeSeriesImportRunComplexType, nl.ixvodex.fews.castor.DelayComplexType>(TimeSeriesImportRunComplexType::getDelay, TimeSeriesImportRunComplexType::addDelay, nl.ixvodex.fews.castor.DelayComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _startTimeShiftList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesImportStartTimeShiftComplexType.class, "_startTimeShiftList", "startTimeShift", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TimeSeriesImportRunComplexType, nl.ixvodex.fews.castor.TimeSeriesImportStartTimeShiftComplexType>(TimeSeriesImportRunComplexType::getStartTimeShift, TimeSeriesImportRunComplexType::addStartTimeShift, nl.ixvodex.fews.castor.TimeSeriesImportStartTimeShiftComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _properties
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PropertiesComplexType.class, "_properties", "properties", org.exolab.castor.xml.NodeType.Element);
        // properties is the other single-valued element, bound like general through a getter, a
        // setter and a constructor reference.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TimeSeriesImportRunComplexType::getProperties, TimeSeriesImportRunComplexType::setProperties, nl.ixvodex.fews.castor.PropertiesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _externUnitList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExternUnit.class, "_externUnitList", "externUnit", org.exolab.castor.xml.NodeType.Element);
        // externUnit, gribRecordTimeIgnore and interpolateSerie follow the same list pattern as
        // timeSeriesSet; their XML names are singular, while the field names carry the List
        // suffix.
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TimeSeriesImportRunComplexType, nl.ixvodex.fews.castor.ExternUnit>(TimeSeriesImportRunComplexType::getExternUnit, TimeSeriesImportRunComplexType::addExternUnit, nl.ixvodex.fews.castor.ExternUnit::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _gribRecordTimeIgnoreList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GribRecordTimeIgnore.class, "_gribRecordTimeIgnoreList", "gribRecordTimeIgnore", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TimeSeriesImportRunComplexType, nl.ixvodex.fews.castor.GribRecordTimeIgnore>(TimeSeriesImportRunComplexType::getGribRecordTimeIgnore, TimeSeriesImportRunComplexType::addGribRecordTimeIgnore, nl.ixvodex.fews.castor.GribRecordTimeIgnore::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
        //-- _interpolateSerieList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InterpolateSerie.class, "_interpolateSerieList", "interpolateSerie", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<TimeSeriesImportRunComplexType, nl.ixvodex.fews.castor.InterpolateSerie>(TimeSeriesImportRunComplexType::getInterpolateSerie, TimeSeriesImportRunComplexType::addInterpolateSerie, nl.ixvodex.fews.castor.InterpolateSerie::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    /**
     * Returns null, so no access mode is specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Binds this descriptor to TimeSeriesImportRunComplexType; the handlers above take method
     * references of that class, so the two must stay in step.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.TimeSeriesImportRunComplexType.class;
    }
}
