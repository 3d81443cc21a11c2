/*
 * Tells Castor how an InterpolationSpatialTransformationChoiceComplexType maps to XML as a choice
 * among nine elements, each holding one spatial interpolation method. The constructor registers
 * one field descriptor per alternative. Each descriptor's handler reads and writes the matching
 * field through the choice type's getter and setter, and gets a constructor reference for the
 * method's own complex type. None of the alternatives is required on its own; the choice
 * compositor is what makes them alternatives. The overridden getters give the Java class, XML name
 * and namespace, and this descriptor keeps no identity or namespace prefix.
 */
package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialTransformationChoiceComplexTypeDescriptor.
 */
public class InterpolationSpatialTransformationChoiceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _elementDefinition.
     */
    private boolean _elementDefinition;

    /**
     * Field _nsPrefix.
     */
    private java.lang.String _nsPrefix;

    /**
     * Field _nsURI.
     */
    private java.lang.String _nsURI;

    /**
     * Field _xmlName.
     */
    private java.lang.String _xmlName;

    /**
     * Field _identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialTransformationChoiceComplexTypeDescriptor() {
        super();
        // The same namespace that every alternative's descriptor below is given, so chosen
        // elements are matched in this namespace.
        _nsURI = "http://www.ixvodex.nl/fews";
        _xmlName = "InterpolationSpatialTransformationChoiceComplexType";
        // Makes isElementDefinition return false for this type.
        _elementDefinition = false;

        //-- set grouping compositor
        setCompositorAsChoice();
        // Both locals are reused for each alternative. Under the choice compositor the nine
        // descriptors below form a single group, and a document carries one element from it.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize element descriptors

        //-- _inputAverageTimesOutputArea
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InterpolationSpatialInputAverageTimesOutputAreaComplexType.class, "_inputAverageTimesOutputArea", "inputAverageTimesOutputArea", org.exolab.castor.xml.NodeType.Element);
        // The handler gets the getter, the setter and a constructor reference. The constructor
        // reference supplies the InterpolationSpatialInputAverageTimesOutputAreaComplexType for an
        // incoming element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InterpolationSpatialTransformationChoiceComplexType::getInputAverageTimesOutputArea, InterpolationSpatialTransformationChoiceComplexType::setInputAverageTimesOutputArea, nl.ixvodex.fews.castor.InterpolationSpatialInputAverageTimesOutputAreaComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued and not marked required, with a validator that sets no minimum. Each
        // alternative is optional by itself, and the one-of rule comes from the choice group.
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _average
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InterpolationSpatialAverageComplexType.class, "_average", "average", org.exolab.castor.xml.NodeType.Element);
        // The XML name average is matched to the handler built from getAverage and setAverage.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InterpolationSpatialTransformationChoiceComplexType::getAverage, InterpolationSpatialTransformationChoiceComplexType::setAverage, nl.ixvodex.fews.castor.InterpolationSpatialAverageComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _sum
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InterpolationSpatialSumComplexType.class, "_sum", "sum", org.exolab.castor.xml.NodeType.Element);
        // Worked case: a sum element in the namespace matches this descriptor.
        // InterpolationSpatialSumComplexType::new supplies the object, whose constructor fixes the
        // sum function's class name, and setSum stores it in _sum while the other eight fields
        // stay null.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InterpolationSpatialTransformationChoiceComplexType::getSum, InterpolationSpatialTransformationChoiceComplexType::setSum, nl.ixvodex.fews.castor.InterpolationSpatialSumComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _minimum
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InterpolationSpatialMinimumComplexType.class, "_minimum", "minimum", org.exolab.castor.xml.NodeType.Element);
        // The minimum alternative, described in turn by
        // InterpolationSpatialMinimumComplexTypeDescriptor with a required input and output.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InterpolationSpatialTransformationChoiceComplexType::getMinimum, InterpolationSpatialTransformationChoiceComplexType::setMinimum, nl.ixvodex.fews.castor.InterpolationSpatialMinimumComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _maximum
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InterpolationSpatialMaximumComplexType.class, "_maximum", "maximum", org.exolab.castor.xml.NodeType.Element);
        // The maximum alternative is set up like the others: optional on its own, with its object
        // supplied by its constructor reference.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InterpolationSpatialTransformationChoiceComplexType::getMaximum, InterpolationSpatialTransformationChoiceComplexType::setMaximum, nl.ixvodex.fews.castor.InterpolationSpatialMaximumComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _closestDistance
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InterpolationSpatialClosestDistanceComplexType.class, "_closestDistance", "closestDistance", org.exolab.castor.xml.NodeType.Element);
        // closestDistance follows the same pattern as the others, with the getter, setter and
        // constructor of its own type.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InterpolationSpatialTransformationChoiceComplexType::getClosestDistance, InterpolationSpatialTransformationChoiceComplexType::setClosestDistance, nl.ixvodex.fews.castor.InterpolationSpatialClosestDistanceComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _inverseDistance
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InterpolationSpatialInverseDistanceComplexType.class, "_inverseDistance", "inverseDistance", org.exolab.castor.xml.NodeType.Element);
        // inverseDistance: the element name, handler methods and constructor all belong to the
        // inverse-distance alternative.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InterpolationSpatialTransformationChoiceComplexType::getInverseDistance, InterpolationSpatialTransformationChoiceComplexType::setInverseDistance, nl.ixvodex.fews.castor.InterpolationSpatialInverseDistanceComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _thiessenPolygon
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InterpolationSpatialThiessenPolygonComplexType.class, "_thiessenPolygon", "thiessenPolygon", org.exolab.castor.xml.NodeType.Element);
        // thiessenPolygon is stored through setThiessenPolygon. Its inner input and output are
        // then checked by their own required validators.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InterpolationSpatialTransformationChoiceComplexType::getThiessenPolygon, InterpolationSpatialTransformationChoiceComplexType::setThiessenPolygon, nl.ixvodex.fews.castor.InterpolationSpatialThiessenPolygonComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _weighted
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InterpolationSpatialWeightedComplexType.class, "_weighted", "weighted", org.exolab.castor.xml.NodeType.Element);
        // weighted is the last alternative registered, and its handler follows the same
        // getter/setter/constructor pattern.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(InterpolationSpatialTransformationChoiceComplexType::getWeighted, InterpolationSpatialTransformationChoiceComplexType::setWeighted, nl.ixvodex.fews.castor.InterpolationSpatialWeightedComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

    } //-- nl.ixvodex.fews.castor.InterpolationSpatialTransformationChoiceComplexTypeDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // This class declares no access mode, so callers get null.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // Returns _identity directly, and _identity is never assigned, so the result is always
        // null. Unlike the function descriptors, this one has no superclass fallback.
        return _identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override()
    public java.lang.Class getJavaClass(
    ) {
        // The class whose objects this descriptor fills during unmarshalling and reads during
        // marshalling.
        return nl.ixvodex.fews.castor.InterpolationSpatialTransformationChoiceComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // _nsPrefix is never assigned, so this returns null.
        return _nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpaceURI(
    ) {
        // The namespace URI set in the constructor.
        return _nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor is its own type validator, so checks follow the choice compositor and the
        // nine field validators added above.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override()
    public java.lang.String getXMLName(
    ) {
        // The XML name set in the constructor.
        return _xmlName;
    }

    /**
     * Method isElementDefinition.
     * 
     * @return true if XML schema definition of this Class is that
     * of a global
     * element or element with anonymous type definition.
     */
    public boolean isElementDefinition(
    ) {
        // Always false, since _elementDefinition is set to false in the constructor and never
        // changed.
        return _elementDefinition;
    }

}
