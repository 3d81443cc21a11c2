/*
 * Tells the Castor XML framework how a DisplayOptionsSequence is read from and written to XML in
 * the fews namespace. The constructor builds one field descriptor per child element, in the order
 * the elements must appear. Each descriptor couples a handler over the bean's accessors with a
 * FieldValidator that states occurrence and value rules. String and enum properties use plain
 * getter/setter handlers, primitive properties use handlers that also take has and delete methods
 * so an absent element can be told apart from a zero or false value, and nested objects use
 * handlers given a constructor for new instances. Only preferredColor and lineStyle are required;
 * every other element may be omitted.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DisplayOptionsSequenceDescriptor.
 * 
 */
public class DisplayOptionsSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field nsPrefix
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Field xmlName
     */
    private java.lang.String xmlName = "DisplayOptionsSequence";

    /**
     * Field identity
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public DisplayOptionsSequenceDescriptor() {

        // desc is this descriptor. With the sequence compositor, the order of the
        // addFieldDescriptor calls below fixes the order of child elements, so inserting a field
        // in the middle changes which documents validate.
        org.exolab.castor.xml.util.XMLClassDescriptorImpl desc = this;
        desc.setCompositorAsSequence();
        Object o = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl fieldDescriptor = null;

        // -- _preferredColor
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayOptionsSequence::getPreferredColor,
                DisplayOptionsSequence::setPreferredColor);
        // preferredColor is a required String element, through setRequired plus minOccurs 1 below,
        // so a DisplayOptionsSequence without it is rejected.
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_preferredColor", "preferredColor", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(handler);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        desc.addFieldDescriptor(fieldDescriptor);

        // validation for element preferredColor
            org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // The preserve whitespace rule checks the color text exactly as written, without
            // trimming or collapsing spaces.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _lineStyle
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType.class, "_lineStyle", "lineStyle", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayOptionsSequence::getLineStyle,
                DisplayOptionsSequence::setLineStyle);
        // EnumFieldHandler wraps the plain getter/setter. Element text is converted to a
        // ChartLineStyleEnumStringType value before setLineStyle is called, and the enum is turned
        // back into text when writing.
        handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType.class, handler);
        fieldDescriptor.setHandler( handler );
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // lineStyle is required as well, so together with minOccurs 1 below, a missing element
        // fails validation.
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        desc.addFieldDescriptor(fieldDescriptor);

        // validation for element lineStyle
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // Only occurrence is checked for lineStyle. No type validator is attached, so value
            // checking rests on the enum conversion in the handler.
            fieldValidator.setMinOccurs(1);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _lineWidth
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(DisplayOptionsSequence::getLineWidth,
                DisplayOptionsSequence::hasLineWidth, DisplayOptionsSequence::setLineWidth,
                DisplayOptionsSequence::deleteLineWidth);
        // lineWidth is a primitive double, which cannot be null, so the handler also gets
        // hasLineWidth and deleteLineWidth to track whether the element was present. Neither
        // setImmutable nor setRequired is called, so the element is optional.
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_lineWidth", "lineWidth", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setHandler( handler );
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        desc.addFieldDescriptor(fieldDescriptor);

        // validation for element lineWidth
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.DoubleValidator typeValidator = new org.exolab.castor.xml.validators.DoubleValidator();
            // The lower bound is 0.0 inclusive: widths of 0.0 or 1.5 pass and -0.5 fails
            // validation. There is no upper bound.
            typeValidator.setMinInclusive(0.0);
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _displayOptionsSequenceChoice
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DisplayOptionsSequence::getDisplayOptionsSequenceChoice,
                DisplayOptionsSequence::setDisplayOptionsSequenceChoice, DisplayOptionsSequenceChoice::new);
        // The choice group is a container with a name never meant to be used. It has no element of
        // its own, and its child elements appear directly inside DisplayOptionsSequence, between
        // lineWidth and markerSize.
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                DisplayOptionsSequenceChoice.class, "_displayOptionsSequenceChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The handler was given DisplayOptionsSequenceChoice::new as a factory, so the group
        // object can be created while reading.
        fieldDescriptor.setHandler( handler );
        fieldDescriptor.setContainer(true);
        // Unlike maxTimeSpan, the nested descriptor is attached directly, so the rules for the
        // choice's contents come from DisplayOptionsSequenceChoiceDescriptor. No namespace is set
        // on the container itself because it is never written as an element.
        fieldDescriptor.setClassDescriptor(new DisplayOptionsSequenceChoiceDescriptor());
        fieldDescriptor.setMultivalued(false);
        desc.addFieldDescriptor(fieldDescriptor);

        // validation for element displayOptionsSequenceChoice
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The choice's FieldValidator has no minOccurs and no type validator, so the group itself
        // is optional here; rules on its contents live in its own descriptor.
        fieldDescriptor.setValidator(fieldValidator);
        // -- _markerSize
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(DisplayOptionsSequence::getMarkerSize,
                DisplayOptionsSequence::hasMarkerSize, DisplayOptionsSequence::setMarkerSize,
                DisplayOptionsSequence::deleteMarkerSize);
        // markerSize is an optional int element whose presence is tracked with hasMarkerSize and
        // deleteMarkerSize, like the other primitives.
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_markerSize", "markerSize", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setHandler( handler );
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        desc.addFieldDescriptor(fieldDescriptor);

        // validation for element markerSize
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.IntegerValidator typeValidator = new org.exolab.castor.xml.validators.IntegerValidator();
            // Marker size must lie in 2..72 inclusive: 2 and 72 pass, while 1 and 73 fail
            // validation.
            typeValidator.setMinInclusive(2);
            typeValidator.setMaxInclusive(72);
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _min
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(DisplayOptionsSequence::getMin,
                DisplayOptionsSequence::hasMin, DisplayOptionsSequence::setMin, DisplayOptionsSequence::deleteMin);
        // min and max are optional double elements whose DoubleValidators set no bounds, so any
        // double passes; nothing in this descriptor compares min with max.
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_min", "min", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setHandler( handler );
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        desc.addFieldDescriptor(fieldDescriptor);

        // validation for element min
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.DoubleValidator typeValidator = new org.exolab.castor.xml.validators.DoubleValidator();
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _max
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(DisplayOptionsSequence::getMax,
                DisplayOptionsSequence::hasMax, DisplayOptionsSequence::setMax, DisplayOptionsSequence::deleteMax);
        // max mirrors min: an optional, unbounded double with has/delete presence tracking.
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_max", "max", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setHandler( handler );
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        desc.addFieldDescriptor(fieldDescriptor);

        // validation for element max
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.DoubleValidator typeValidator = new org.exolab.castor.xml.validators.DoubleValidator();
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _precision
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(DisplayOptionsSequence::getPrecision,
                DisplayOptionsSequence::hasPrecision, DisplayOptionsSequence::setPrecision,
                DisplayOptionsSequence::deletePrecision);
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(int.class, "_precision", "precision", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setHandler( handler );
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        desc.addFieldDescriptor(fieldDescriptor);

        // validation for element precision
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.IntegerValidator typeValidator = new org.exolab.castor.xml.validators.IntegerValidator();
            // Precision may not be negative: 0 and 3 pass, -1 fails, and no upper bound is set.
            typeValidator.setMinInclusive(0);
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _scaleUnit
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(DisplayOptionsSequence::getScaleUnit,
                DisplayOptionsSequence::hasScaleUnit, DisplayOptionsSequence::setScaleUnit,
                DisplayOptionsSequence::deleteScaleUnit);
        // scaleUnit is an optional double with the same inclusive lower bound of 0.0 as lineWidth,
        // so 0.0 is accepted and any negative value fails.
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(double.class, "_scaleUnit", "scaleUnit", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setHandler( handler );
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        desc.addFieldDescriptor(fieldDescriptor);

        // validation for element scaleUnit
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.DoubleValidator typeValidator = new org.exolab.castor.xml.validators.DoubleValidator();
            typeValidator.setMinInclusive(0.0);
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _inverted
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(DisplayOptionsSequence::getInverted,
                DisplayOptionsSequence::hasInverted, DisplayOptionsSequence::setInverted,
                DisplayOptionsSequence::deleteInverted);
        // inverted is an optional boolean element. Its BooleanValidator only checks that the value
        // is a valid boolean, and the has/delete pair keeps an absent element distinct from false.
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_inverted", "inverted", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setHandler( handler );
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        desc.addFieldDescriptor(fieldDescriptor);

        // validation for element inverted
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _logarithmic
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(DisplayOptionsSequence::getLogarithmic,
                DisplayOptionsSequence::hasLogarithmic, DisplayOptionsSequence::setLogarithmic,
                DisplayOptionsSequence::deleteLogarithmic);
        // logarithmic follows the same optional boolean pattern as inverted; hasLogarithmic keeps
        // false apart from an absent element.
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_logarithmic", "logarithmic", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setHandler( handler );
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        desc.addFieldDescriptor(fieldDescriptor);

        // validation for element logarithmic
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _step
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(DisplayOptionsSequence::getStep,
                DisplayOptionsSequence::hasStep, DisplayOptionsSequence::setStep, DisplayOptionsSequence::deleteStep);
        // step is the third optional boolean in a row, with the same validator and presence
        // tracking.
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_step", "step", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setHandler( handler );
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        desc.addFieldDescriptor(fieldDescriptor);

        // validation for element step
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _maxTimeSpan
        handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(DisplayOptionsSequence::getMaxTimeSpan,
                DisplayOptionsSequence::setMaxTimeSpan, TimeSpanComplexType::new);
        // maxTimeSpan is a nested TimeSpanComplexType element, and its handler is given
        // TimeSpanComplexType::new so a new object can be created while reading. No class
        // descriptor is set here, so Castor resolves one for that class itself.
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                TimeSpanComplexType.class, "_maxTimeSpan", "maxTimeSpan", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setHandler( handler );
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        desc.addFieldDescriptor(fieldDescriptor);

        // validation for element maxTimeSpan
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The FieldValidator is empty, so maxTimeSpan is optional and this descriptor does not
        // check its contents.
        fieldDescriptor.setValidator(fieldValidator);
        // -- _maxValueDifference
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(DisplayOptionsSequence::getMaxValueDifference,
                DisplayOptionsSequence::hasMaxValueDifference, DisplayOptionsSequence::setMaxValueDifference,
                DisplayOptionsSequence::deleteMaxValueDifference);
        // maxValueDifference is the only float field. FloatValidator sets no bounds, so any float
        // passes, including negative values.
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_maxValueDifference", "maxValueDifference", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setHandler( handler );
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        desc.addFieldDescriptor(fieldDescriptor);

        // validation for element maxValueDifference
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.FloatValidator typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _legendItemPerEnsembleMember
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(DisplayOptionsSequence::getLegendItemPerEnsembleMember,
                DisplayOptionsSequence::hasLegendItemPerEnsembleMember,
                DisplayOptionsSequence::setLegendItemPerEnsembleMember,
                DisplayOptionsSequence::deleteLegendItemPerEnsembleMember);
        // legendItemPerEnsembleMember is another optional boolean whose presence is tracked
        // through has/delete.
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_legendItemPerEnsembleMember", "legendItemPerEnsembleMember", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setHandler( handler );
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        desc.addFieldDescriptor(fieldDescriptor);

        // validation for element legendItemPerEnsembleMember
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _tableHeaderBackgroundColor
        handler = new org.exolab.castor.xml.XmlFieldGetterSetter(DisplayOptionsSequence::getTableHeaderBackgroundColor,
                DisplayOptionsSequence::setTableHeaderBackgroundColor);
        // tableHeaderBackgroundColor is the last element of the sequence. Unlike preferredColor,
        // it is an optional String, with no required flag and no minOccurs.
        fieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_tableHeaderBackgroundColor", "tableHeaderBackgroundColor", org.exolab.castor.xml.NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(handler);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        desc.addFieldDescriptor(fieldDescriptor);

        // validation for element tableHeaderBackgroundColor
            fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode()     {
        return null;
    }

    /**
     * Method getExtends
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends()     {
        return null;
    }

    /**
     * Method getIdentity
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()     {
        return identity;
    }

    /**
     * Method getJavaClass
     */
    public java.lang.Class getJavaClass()     {
        // Binds this descriptor to DisplayOptionsSequence; every handler above refers to that
        // class's accessors.
        return nl.ixvodex.fews.castor.DisplayOptionsSequence.class;
    }

    /**
     * Method getNameSpacePrefix
     */
    public java.lang.String getNameSpacePrefix()     {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI
     */
    public java.lang.String getNameSpaceURI()     {
        // Each element field above also sets this same namespace URI; the choice container does
        // not.
        return nsURI;
    }

    /**
     * Method getValidator
     */
    public org.exolab.castor.xml.TypeValidator getValidator()     {
        // Returns the descriptor itself as the type validator, so validating a
        // DisplayOptionsSequence applies the per-field validators built in the constructor.
        return this;
    }

    /**
     * Method getXMLName
     */
    public java.lang.String getXMLName()     {
        // Returns DisplayOptionsSequence, the XML name reported for this type.
        return xmlName;
    }

}
