/*
 * Builds the Castor XML binding metadata for AnimationComplexType, so the marshaller and
 * unmarshaller know how each property maps to XML. The constructor links a
 * GridPlotComplexTypeDescriptor as the base type, then registers one field descriptor per subclass
 * property, each naming the Java field, the XML node name, whether it is an element or an
 * attribute, and a handler built from the class's getter and setter method references. The getters
 * below then report fixed namespace, XML name, Java class and identity details that Castor queries
 * while reading or writing documents.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AnimationComplexTypeDescriptor.
 */
public class AnimationComplexTypeDescriptor extends nl.ixvodex.fews.castor.GridPlotComplexTypeDescriptor {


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

    public AnimationComplexTypeDescriptor() {
        // The superclass constructor runs first and builds the parent descriptor's own state; the
        // statements below then add this type's fields on top of it.
        super();
        // Registers a separate GridPlotComplexTypeDescriptor instance as the base of this type
        // without flattening it, so the inherited fields stay described by that parent descriptor
        // instead of being re-added to this descriptor's field list.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.GridPlotComplexTypeDescriptor());
        // Every element field below repeats this same namespace URI, while the two attribute
        // fields, width and id, get no namespace.
        _nsURI = "http://www.ixvodex.nl/fews";
        _xmlName = "AnimationComplexType";
        // Marks the type as a named complex type rather than a global element, which
        // isElementDefinition reports.
        _elementDefinition = false;

        //-- set grouping compositor
        setCompositorAsSequence();
        // desc and fieldValidator are reused for each field block, so each setValidator call
        // attaches to whichever descriptor was assigned most recently; moving a setValidator line
        // above its own desc assignment would attach it to the previous field.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize element descriptors

        //-- _valueLabels
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ValueLabelsComplexType.class, "_valueLabels", "valueLabels", org.exolab.castor.xml.NodeType.Element);
        // This handler variant takes a constructor reference as well, so the unmarshaller can
        // create a fresh ValueLabelsComplexType for the nested element before filling it and
        // passing it to setValueLabels.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AnimationComplexType::getValueLabels, AnimationComplexType::setValueLabels, nl.ixvodex.fews.castor.ValueLabelsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, so at most one valueLabels value is held and set through the plain setter
        // rather than added to a collection.
        desc.setMultivalued(false);
        // The sequence compositor set above means the order of addFieldDescriptor calls in this
        // constructor is the element order the descriptor describes.
        addFieldDescriptor(desc);

        //-- validation code for: _valueLabels
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The validator is created with no bounds set here, so it carries only its default
        // settings.
        desc.setValidator(fieldValidator);

        //-- _textLabels
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_textLabels", "textLabels", org.exolab.castor.xml.NodeType.Element);
        // String fields need no factory, so the simpler handler with only getter and setter is
        // used; the value comes straight from the element's text.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(AnimationComplexType::getTextLabels, AnimationComplexType::setTextLabels));
        // Marked immutable, so a String value is replaced through setTextLabels as a whole rather
        // than modified in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _textLabels
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _height
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_height", "height", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(AnimationComplexType::getHeight, AnimationComplexType::setHeight));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _height
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _width
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_width", "width", org.exolab.castor.xml.NodeType.Attribute);
        // width is a primitive int, which cannot be null, so the handler also takes hasWidth and
        // deleteWidth; a fresh object has width 0 and hasWidth false, and only after setWidth,
        // even setWidth(0), does hasWidth become true.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(AnimationComplexType::getWidth, AnimationComplexType::hasWidth, AnimationComplexType::setWidth, AnimationComplexType::deleteWidth));
        // Unlike the element fields, no namespace URI is set for this attribute.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _width
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _geoMap
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GeoMapComplexType.class, "_geoMap", "geoMap", org.exolab.castor.xml.NodeType.Element);
        // Nested geoMap content is built through GeoMapComplexType::new before setGeoMap stores
        // it.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AnimationComplexType::getGeoMap, AnimationComplexType::setGeoMap, nl.ixvodex.fews.castor.GeoMapComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _geoMap
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _gridPlotComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GridPlotComplexTypeChoice.class, "_gridPlotComplexTypeChoice", "gridPlotComplexTypeChoice", org.exolab.castor.xml.NodeType.Element);
        // The grid plot choice group is held as one child object created through its own
        // constructor reference.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AnimationComplexType::getGridPlotComplexTypeChoice, AnimationComplexType::setGridPlotComplexTypeChoice, nl.ixvodex.fews.castor.GridPlotComplexTypeChoice::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _gridPlotComplexTypeChoice
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _contourLinesColor
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_contourLinesColor", "contourLinesColor", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(AnimationComplexType::getContourLinesColor, AnimationComplexType::setContourLinesColor));
        // Immutable like the other String fields, so the colour text is always replaced whole.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _contourLinesColor
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _movieFrameDurationMillis
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_movieFrameDurationMillis", "movieFrameDurationMillis", org.exolab.castor.xml.NodeType.Element);
        // Same optional-primitive pattern as width, but for an element:
        // hasMovieFrameDurationMillis separates an unset value from 0, and
        // deleteMovieFrameDurationMillis clears the flag without resetting the stored int.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(AnimationComplexType::getMovieFrameDurationMillis, AnimationComplexType::hasMovieFrameDurationMillis, AnimationComplexType::setMovieFrameDurationMillis, AnimationComplexType::deleteMovieFrameDurationMillis));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _movieFrameDurationMillis
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _arrowClassBreaksChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ArrowClassBreaksChoice.class, "_arrowClassBreaksChoice", "arrowClassBreaksChoice", org.exolab.castor.xml.NodeType.Element);
        // The arrow class breaks choice group is created through its constructor reference and
        // stored as one child object.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AnimationComplexType::getArrowClassBreaksChoice, AnimationComplexType::setArrowClassBreaksChoice, nl.ixvodex.fews.castor.ArrowClassBreaksChoice::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _arrowClassBreaksChoice
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _gridPlotLegendChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GridPlotLegendChoice.class, "_gridPlotLegendChoice", "gridPlotLegendChoice", org.exolab.castor.xml.NodeType.Element);
        // The legend choice group follows the same pattern as the other choice groups in this
        // constructor.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AnimationComplexType::getGridPlotLegendChoice, AnimationComplexType::setGridPlotLegendChoice, nl.ixvodex.fews.castor.GridPlotLegendChoice::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _gridPlotLegendChoice
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _labelFont
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.FontComplexType.class, "_labelFont", "labelFont", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AnimationComplexType::getLabelFont, AnimationComplexType::setLabelFont, nl.ixvodex.fews.castor.FontComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _labelFont
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _id
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", org.exolab.castor.xml.NodeType.Attribute);
        // id is a String attribute, so it uses the plain getter and setter handler.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(AnimationComplexType::getId, AnimationComplexType::setId));
        desc.setImmutable(true);
        // As with width, no namespace URI is set for this attribute.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _id
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _computeMapExtentToShowAllNonMissingTimeSeries
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ComputeMapExtentToShowAllNonMissingTimeSeries.class, "_computeMapExtentToShowAllNonMissingTimeSeries", "computeMapExtentToShowAllNonMissingTimeSeries", org.exolab.castor.xml.NodeType.Element);
        // Last field registered, so under the sequence compositor it comes after labelFont and id.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(AnimationComplexType::getComputeMapExtentToShowAllNonMissingTimeSeries, AnimationComplexType::setComputeMapExtentToShowAllNonMissingTimeSeries, nl.ixvodex.fews.castor.ComputeMapExtentToShowAllNonMissingTimeSeries::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _computeMapExtentToShowAllNonMissingTimeSeries
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

    } //-- nl.ixvodex.fews.castor.AnimationComplexTypeDescriptor()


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
        // Returning null means this descriptor specifies no access mode of its own.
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
        // _identity is never assigned in this class, so this branch always runs and the identity
        // comes from the parent descriptor's getIdentity.
        if (_identity == null) {
            return super.getIdentity();
        }
        // Reached only if _identity were set to a non-null value.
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
        // The handlers above use AnimationComplexType method references, so this class is the one
        // the descriptor binds to.
        return nl.ixvodex.fews.castor.AnimationComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override()
    public java.lang.String getNameSpacePrefix(
    ) {
        // _nsPrefix is never assigned in this class, so this returns null.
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
        // Returns the namespace URI set in the constructor.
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
        // The descriptor acts as its own TypeValidator, so the field validators attached in the
        // constructor are the ones applied when AnimationComplexType is validated.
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
        // Returns the XML name set in the constructor.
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
        // Always false here, because the constructor sets it and nothing changes it afterwards.
        return _elementDefinition;
    }

}
