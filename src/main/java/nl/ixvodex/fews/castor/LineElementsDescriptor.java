/*
 * Tells Castor how LineElements maps onto XML. The constructor registers one field descriptor per
 * child element, in the order the elements must appear. The overridden getters report the bound
 * Java class, the namespace and the validator. While marshalling or unmarshalling, Castor walks
 * these descriptors in sequence and reaches each value through method references to LineElements
 * getters and setters, plus has/delete methods for the optional booleans. Nested types are created
 * on demand through constructor references, and the markerElements group contributes its own
 * children through MarkerElementsDescriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LineElementsDescriptor.
 * 
 * Describes the sequence elements of LineElements for castor, one field per element.
 */
public class LineElementsDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set in the constructor to the same URI that every field descriptor below repeats, so
     * changing one without the others would put elements in different namespaces.
     */
    private java.lang.String nsURI;

    /**
     * Never assigned in the constructor, so getXMLName returns null.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned, so getIdentity reports no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public LineElementsDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // Fields are matched in the order addFieldDescriptor is called below: color, lineStyle,
        // the marker group, axis, ratingAxis, lookupAxis, datumAxis, the three visibility flags,
        // then label. Reordering the blocks changes the expected element order.
        setCompositorAsSequence();
        //-- _color
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_color", "color", org.exolab.castor.xml.NodeType.Element);
        // Strings are marked immutable, so Castor sets a whole new value through setColor instead
        // of changing an existing one in place.
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LineElements::getColor, LineElements::setColor));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        // Each block attaches its own FieldValidator only after the descriptor has been added. No
        // occurrence limits are configured on any of them here.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _lineStyle
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType.class, "_lineStyle", "lineStyle", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler wraps the plain accessors and converts between element text and
        // ChartLineStyleEnumStringType values, so setLineStyle receives a typed value rather than
        // a string.
        temp.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(LineElements::getLineStyle, LineElements::setLineStyle)));
        temp.setImmutable(true);
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _markerElements
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MarkerElements.class, "_markerElements", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // a model group: its own fields stand directly in the enclosing element
        temp.setContainer(true);
        // The group's descriptor is supplied directly, so Castor can resolve the group's child
        // fields while it walks this container.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.MarkerElementsDescriptor());
        // The constructor reference lets Castor create a fresh MarkerElements when unmarshalling
        // needs one to hold the group's children.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LineElements::getMarkerElements, LineElements::setMarkerElements, nl.ixvodex.fews.castor.MarkerElements::new));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _axis
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ChartAxisEnumStringType.class, "_axis", "axis", org.exolab.castor.xml.NodeType.Element);
        // Same enum wrapping as lineStyle, here for ChartAxisEnumStringType through getAxis and
        // setAxis.
        temp.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ChartAxisEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(LineElements::getAxis, LineElements::setAxis)));
        temp.setImmutable(true);
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _ratingAxis
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RatingAxisComplexType.class, "_ratingAxis", "ratingAxis", org.exolab.castor.xml.NodeType.Element);
        // New RatingAxisComplexType instances come from the constructor reference whenever a
        // ratingAxis element is read.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LineElements::getRatingAxis, LineElements::setRatingAxis, nl.ixvodex.fews.castor.RatingAxisComplexType::new));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _lookupAxis
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LookupAxisComplexType.class, "_lookupAxis", "lookupAxis", org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LineElements::getLookupAxis, LineElements::setLookupAxis, nl.ixvodex.fews.castor.LookupAxisComplexType::new));
        // An explicit LookupAxisComplexTypeDescriptor instance is bound to this field, as is done
        // for the marker group.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.LookupAxisComplexTypeDescriptor());
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _datumAxis
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ChartDatumAxisComplexType.class, "_datumAxis", "datumAxis", org.exolab.castor.xml.NodeType.Element);
        // Same pattern as ratingAxis: a nested object that is created through its constructor
        // reference.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(LineElements::getDatumAxis, LineElements::setDatumAxis, nl.ixvodex.fews.castor.ChartDatumAxisComplexType::new));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _visibleInLegend
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_visibleInLegend", "visibleInLegend", org.exolab.castor.xml.NodeType.Element);
        // The primitive Boolean.TYPE, combined with has/delete methods, keeps an unset flag
        // distinct from false. hasVisibleInLegend decides whether the element is present, and
        // deleteVisibleInLegend clears that state.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(LineElements::getVisibleInLegend, LineElements::hasVisibleInLegend, LineElements::setVisibleInLegend, LineElements::deleteVisibleInLegend));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _visibleInTable
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_visibleInTable", "visibleInTable", org.exolab.castor.xml.NodeType.Element);
        // Same optional-primitive handling as visibleInLegend, using the table accessors.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(LineElements::getVisibleInTable, LineElements::hasVisibleInTable, LineElements::setVisibleInTable, LineElements::deleteVisibleInTable));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _visibleInPlot
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_visibleInPlot", "visibleInPlot", org.exolab.castor.xml.NodeType.Element);
        // Same optional-primitive handling, using the plot accessors.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(LineElements::getVisibleInPlot, LineElements::hasVisibleInPlot, LineElements::setVisibleInPlot, LineElements::deleteVisibleInPlot));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _label
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_label", "label", org.exolab.castor.xml.NodeType.Element);
        // The last element of the sequence; it is handled like color, as an immutable string.
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LineElements::getLabel, LineElements::setLabel));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is declared for LineElements.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // There is no parent descriptor, so only the fields registered in the constructor describe
        // LineElements.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Binds this descriptor to LineElements. Every method and constructor reference used in
        // the constructor must belong to that class or to its nested types.
        return nl.ixvodex.fews.castor.LineElements.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        // Always null, because nsPrefix is never assigned.
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor itself acts as the validator, checking an instance through the
        // FieldValidators attached to each field descriptor.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
