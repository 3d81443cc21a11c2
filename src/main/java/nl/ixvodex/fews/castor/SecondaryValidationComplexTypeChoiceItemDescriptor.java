/*
 * Describes to Castor the alternatives a SecondaryValidationComplexTypeChoiceItem can hold: nine
 * check types, each an element in the fews namespace with its own bean type. The constructor
 * declares the content as a choice, then registers every alternative the same way: a single-valued
 * element descriptor, a handler built from the item's getter, its setter and the check type's
 * constructor, and a default FieldValidator. Because each handler names the item's accessors by
 * method reference, adding or removing a check means changing the item class and this list
 * together. Beyond the field list, only the XML name, the Java class and a null access mode are
 * reported.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SecondaryValidationComplexTypeChoiceItemDescriptor: the XML form of SecondaryValidationComplexTypeChoiceItem: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class SecondaryValidationComplexTypeChoiceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public SecondaryValidationComplexTypeChoiceItemDescriptor() {
        super();
        // The class is given only an XML name; the fews namespace URI is set on each field
        // descriptor below.
        setXMLName("SecondaryValidationComplexTypeChoiceItem");
        // With a choice compositor the item carries one of the nine alternatives rather than a
        // sequence of all of them.
        setCompositorAsChoice();
        // Reused by all nine blocks; each block configures and adds its descriptor before the next
        // new replaces it.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _minNumberOfValuesCheck
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MinimumNumberOfValuesCheckComplexType.class, "_minNumberOfValuesCheck", "minNumberOfValuesCheck", org.exolab.castor.xml.NodeType.Element);
        // The getter reads the current check, the setter stores one, and the constructor reference
        // provides a fresh MinimumNumberOfValuesCheckComplexType when one must be created.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SecondaryValidationComplexTypeChoiceItem::getMinNumberOfValuesCheck, SecondaryValidationComplexTypeChoiceItem::setMinNumberOfValuesCheck, nl.ixvodex.fews.castor.MinimumNumberOfValuesCheckComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // A plain FieldValidator with no minimum or maximum set; every alternative below gets the
        // same kind.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _minNonMissingValuesCheck
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MinimumNumberOfNonMissingValuesCheckComplexType.class, "_minNonMissingValuesCheck", "minNonMissingValuesCheck", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SecondaryValidationComplexTypeChoiceItem::getMinNonMissingValuesCheck, SecondaryValidationComplexTypeChoiceItem::setMinNonMissingValuesCheck, nl.ixvodex.fews.castor.MinimumNumberOfNonMissingValuesCheckComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _minReliableOrDoubtfulValuesCheck
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MinimumNumberOfReliableOrDoubtfulValuesCheckComplexType.class, "_minReliableOrDoubtfulValuesCheck", "minReliableOrDoubtfulValuesCheck", org.exolab.castor.xml.NodeType.Element);
        // Its own bean type, distinct from the reliable-only check registered next, so the two
        // element names map to different classes.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SecondaryValidationComplexTypeChoiceItem::getMinReliableOrDoubtfulValuesCheck, SecondaryValidationComplexTypeChoiceItem::setMinReliableOrDoubtfulValuesCheck, nl.ixvodex.fews.castor.MinimumNumberOfReliableOrDoubtfulValuesCheckComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _minReliableValuesCheck
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MinimumNumberOfReliableValuesCheckComplexType.class, "_minReliableValuesCheck", "minReliableValuesCheck", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SecondaryValidationComplexTypeChoiceItem::getMinReliableValuesCheck, SecondaryValidationComplexTypeChoiceItem::setMinReliableValuesCheck, nl.ixvodex.fews.castor.MinimumNumberOfReliableValuesCheckComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _seriesComparisonCheck
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SeriesComparisonCheckComplexType.class, "_seriesComparisonCheck", "seriesComparisonCheck", org.exolab.castor.xml.NodeType.Element);
        // From here the alternatives are comparison and statistical checks rather than value
        // counts, but they are wired exactly like the count checks above.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SecondaryValidationComplexTypeChoiceItem::getSeriesComparisonCheck, SecondaryValidationComplexTypeChoiceItem::setSeriesComparisonCheck, nl.ixvodex.fews.castor.SeriesComparisonCheckComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _flagsComparisonCheck
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FlagsComparisonCheckComplexType.class, "_flagsComparisonCheck", "flagsComparisonCheck", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SecondaryValidationComplexTypeChoiceItem::getFlagsComparisonCheck, SecondaryValidationComplexTypeChoiceItem::setFlagsComparisonCheck, nl.ixvodex.fews.castor.FlagsComparisonCheckComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _spatialHomogeneityCheck
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SpatialHomogeneityCheckComplexType.class, "_spatialHomogeneityCheck", "spatialHomogeneityCheck", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SecondaryValidationComplexTypeChoiceItem::getSpatialHomogeneityCheck, SecondaryValidationComplexTypeChoiceItem::setSpatialHomogeneityCheck, nl.ixvodex.fews.castor.SpatialHomogeneityCheckComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _mannKendallCheck
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MannKendallCheckComplexType.class, "_mannKendallCheck", "mannKendallCheck", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SecondaryValidationComplexTypeChoiceItem::getMannKendallCheck, SecondaryValidationComplexTypeChoiceItem::setMannKendallCheck, nl.ixvodex.fews.castor.MannKendallCheckComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _flagPersistencyCheck
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FlagPersistencyCheckComplexType.class, "_flagPersistencyCheck", "flagPersistencyCheck", org.exolab.castor.xml.NodeType.Element);
        // Last alternative; a new check type needs a block like this one, with the namespace, the
        // single-valued flag and a validator, plus a getter and setter on the item.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SecondaryValidationComplexTypeChoiceItem::getFlagPersistencyCheck, SecondaryValidationComplexTypeChoiceItem::setFlagPersistencyCheck, nl.ixvodex.fews.castor.FlagPersistencyCheckComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is specified, so callers receive null.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Ties this descriptor to the item class whose accessors the handlers above call.
        return nl.ixvodex.fews.castor.SecondaryValidationComplexTypeChoiceItem.class;
    }
}
