/*
 * Describes to Castor the XML form of MergeTransformationChoiceComplexType as ten single-valued
 * elements in the fews namespace, one per merge transformation kind from copy to weighted. Each
 * field descriptor joins a Java field name, its XML element name and a handler built from the
 * class's getter, its setter and a constructor reference for the nested type. On reading, the
 * handler creates the nested object, fills it and passes it to the setter. The fields are
 * registered in alphabetical order under a sequence compositor, and getJavaClass links the
 * descriptor to the bound class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MergeTransformationChoiceComplexTypeDescriptor: the XML form of MergeTransformationChoiceComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class MergeTransformationChoiceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Builds the whole mapping eagerly; no other method here adds or changes fields, so every
     * instance describes the same ten fields.
     */
    public MergeTransformationChoiceComplexTypeDescriptor() {
        super();
        // Namespace and XML name of the class itself; each field below repeats the same namespace,
        // so its element matches only when qualified with it.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("MergeTransformationChoiceComplexType");
        // Sequence compositor, whereas the choice descriptor in this package calls
        // setCompositorAsChoice instead.
        setCompositorAsSequence();
        // One local is reused for every field, and each descriptor is fully configured before
        // addFieldDescriptor registers it.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _copy
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MergeCopyComplexType.class, "_copy", "copy", org.exolab.castor.xml.NodeType.Element);
        // Worked case: on reading a copy element, a MergeCopyComplexType is built with its no-arg
        // constructor, filled from the element's content and passed to setCopy; on writing,
        // getCopy supplies the object.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MergeTransformationChoiceComplexType::getCopy, MergeTransformationChoiceComplexType::setCopy, nl.ixvodex.fews.castor.MergeCopyComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued: one copy element maps to one field, not to a list.
        desc.setMultivalued(false);
        // Each field gets its own new FieldValidator, and no occurrence bounds are set on it here.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _interpolation
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MergeInterpolationComplexType.class, "_interpolation", "interpolation", org.exolab.castor.xml.NodeType.Element);
        // Same pattern as copy, for the interpolation element and MergeInterpolationComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MergeTransformationChoiceComplexType::getInterpolation, MergeTransformationChoiceComplexType::setInterpolation, nl.ixvodex.fews.castor.MergeInterpolationComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _mean
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MergeMeanComplexType.class, "_mean", "mean", org.exolab.castor.xml.NodeType.Element);
        // Same pattern for the mean element, built as a MergeMeanComplexType.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MergeTransformationChoiceComplexType::getMean, MergeTransformationChoiceComplexType::setMean, nl.ixvodex.fews.castor.MergeMeanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _relations
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MergeRelationsComplexType.class, "_relations", "relations", org.exolab.castor.xml.NodeType.Element);
        // The relations, selectDataSource and selectLocation fields follow the identical pattern;
        // only the element name, nested type and accessors differ.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MergeTransformationChoiceComplexType::getRelations, MergeTransformationChoiceComplexType::setRelations, nl.ixvodex.fews.castor.MergeRelationsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _selectDataSource
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MergeSelectDataSourceComplexType.class, "_selectDataSource", "selectDataSource", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MergeTransformationChoiceComplexType::getSelectDataSource, MergeTransformationChoiceComplexType::setSelectDataSource, nl.ixvodex.fews.castor.MergeSelectDataSourceComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _selectLocation
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MergeSelectLocationComplexType.class, "_selectLocation", "selectLocation", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MergeTransformationChoiceComplexType::getSelectLocation, MergeTransformationChoiceComplexType::setSelectLocation, nl.ixvodex.fews.castor.MergeSelectLocationComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _simple
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MergeSimpleComplexType.class, "_simple", "simple", org.exolab.castor.xml.NodeType.Element);
        // The nested type here is MergeSimpleComplexType, the class that
        // MergeSimpleComplexTypeDescriptor describes.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MergeTransformationChoiceComplexType::getSimple, MergeTransformationChoiceComplexType::setSimple, nl.ixvodex.fews.castor.MergeSimpleComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _synoptic
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MergeSynopticComplexType.class, "_synoptic", "synoptic", org.exolab.castor.xml.NodeType.Element);
        // Synoptic, toggle and weighted complete the ten fields in the same form.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MergeTransformationChoiceComplexType::getSynoptic, MergeTransformationChoiceComplexType::setSynoptic, nl.ixvodex.fews.castor.MergeSynopticComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _toggle
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MergeToggleComplexType.class, "_toggle", "toggle", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MergeTransformationChoiceComplexType::getToggle, MergeTransformationChoiceComplexType::setToggle, nl.ixvodex.fews.castor.MergeToggleComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _weighted
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MergeWeightedComplexType.class, "_weighted", "weighted", org.exolab.castor.xml.NodeType.Element);
        // Registered last, so weighted comes last in this descriptor's field order.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(MergeTransformationChoiceComplexType::getWeighted, MergeTransformationChoiceComplexType::setWeighted, nl.ixvodex.fews.castor.MergeWeightedComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        // Without this call the weighted element would have no mapping, even though the descriptor
        // is fully configured.
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is specified for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Ties this descriptor to MergeTransformationChoiceComplexType, whose accessors the
        // handlers above call.
        return nl.ixvodex.fews.castor.MergeTransformationChoiceComplexType.class;
    }
}
