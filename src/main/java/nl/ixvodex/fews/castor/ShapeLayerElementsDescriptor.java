/*
 * Tells castor how ShapeLayerElements maps to XML in the fews namespace. The constructor registers
 * one field descriptor per child element or nested model group, and the overridden getters report
 * the class, namespace and validator. Plain strings use direct getter and setter handlers, and the
 * two enumerations are wrapped in EnumFieldHandler. Primitive ints and booleans are also given has
 * and delete methods, and the repeated lineWidth element uses a list handler. The seven nested
 * choice and sequence groups are registered as containers, each with its own descriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ShapeLayerElementsDescriptor.
 * 
 * Describes the sequence elements of ShapeLayerElements for castor, one field per element.
 */
public class ShapeLayerElementsDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Set in the constructor. The same URI is also put on every field descriptor, so the child
     * elements are bound in the same namespace as the class.
     */
    private java.lang.String nsURI;

    /**
     * Never assigned in this class, so getXMLName returns null; nsPrefix above is likewise never
     * assigned.
     */
    private java.lang.String xmlName;

    /**
     * Never assigned here, so getIdentity always returns null and ShapeLayerElements has no
     * identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShapeLayerElementsDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // With a sequence compositor, the child elements follow the order of the
        // addFieldDescriptor calls below, so moving a block changes the element order. For
        // example, toolTip is registered fifth and comes after charset, visible and the first two
        // groups.
        setCompositorAsSequence();
        //-- _charset
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.CharsetEnumStringType.class, "_charset", "charset", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler converts between the element text and a CharsetEnumStringType value
        // around the plain getCharset and setCharset pair.
        temp.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.CharsetEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(ShapeLayerElements::getCharset, ShapeLayerElements::setCharset)));
        // Marked immutable: the value is a whole enumeration constant that is replaced through the
        // setter, not changed in place.
        temp.setImmutable(true);
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The validator is attached after addFieldDescriptor. temp is still the same registered
        // descriptor object, so the setting takes effect, and every field below repeats this
        // default FieldValidator.
        temp.setValidator(fieldValidator);
        //-- _visible
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_visible", "visible", org.exolab.castor.xml.NodeType.Element);
        // Besides the getter and setter, the handler receives hasVisible and deleteVisible, so the
        // presence of the primitive boolean can be checked and cleared, not just its value.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ShapeLayerElements::getVisible, ShapeLayerElements::hasVisible, ShapeLayerElements::setVisible, ShapeLayerElements::deleteVisible));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _shapeLayerElementsChoice
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ShapeLayerElementsChoice.class, "_shapeLayerElementsChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // a model group: its own fields stand directly in the enclosing element
        temp.setContainer(true);
        // The XML name given above is not the one bound; the nested
        // ShapeLayerElementsChoiceDescriptor supplies the element names of the group's fields.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.ShapeLayerElementsChoiceDescriptor());
        // The constructor reference gives the handler a way to create the ShapeLayerElementsChoice
        // group object that the group's elements are stored in.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ShapeLayerElements::getShapeLayerElementsChoice, ShapeLayerElements::setShapeLayerElementsChoice, nl.ixvodex.fews.castor.ShapeLayerElementsChoice::new));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _shapeLayerElementsSequence
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ShapeLayerElementsSequence.class, "_shapeLayerElementsSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // a model group: its own fields stand directly in the enclosing element
        temp.setContainer(true);
        // Same container pattern as the choice group, with ShapeLayerElementsSequence::new
        // building the group object and ShapeLayerElementsSequenceDescriptor naming its elements.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ShapeLayerElements::getShapeLayerElementsSequence, ShapeLayerElements::setShapeLayerElementsSequence, nl.ixvodex.fews.castor.ShapeLayerElementsSequence::new));
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.ShapeLayerElementsSequenceDescriptor());
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _toolTip
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_toolTip", "toolTip", org.exolab.castor.xml.NodeType.Element);
        // A plain String element, marked immutable like charset and bound through getToolTip and
        // setToolTip with no conversion.
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ShapeLayerElements::getToolTip, ShapeLayerElements::setToolTip));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _scaleRange
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ScaleRange.class, "_scaleRange", "scaleRange", org.exolab.castor.xml.NodeType.Element);
        // scaleRange is an ordinary nested element, not a container. It keeps its own element
        // name, no class descriptor is set here, and ScaleRange::new creates its object.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ShapeLayerElements::getScaleRange, ShapeLayerElements::setScaleRange, nl.ixvodex.fews.castor.ScaleRange::new));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _shapeLayerElementsChoice2
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ShapeLayerElementsChoice2.class, "_shapeLayerElementsChoice2", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // a model group: its own fields stand directly in the enclosing element
        temp.setContainer(true);
        // Groups the fill and line colour alternatives of ShapeLayerElementsChoice2, whose
        // descriptor uses a choice compositor.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ShapeLayerElements::getShapeLayerElementsChoice2, ShapeLayerElements::setShapeLayerElementsChoice2, nl.ixvodex.fews.castor.ShapeLayerElementsChoice2::new));
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.ShapeLayerElementsChoice2Descriptor());
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _shapeLayerElementsChoice3
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ShapeLayerElementsChoice3.class, "_shapeLayerElementsChoice3", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // a model group: its own fields stand directly in the enclosing element
        temp.setContainer(true);
        // Groups fill colour, fill RGB colour, point icon and a boolean point size from
        // ShapeLayerElementsChoice3Descriptor, which is also a choice.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ShapeLayerElements::getShapeLayerElementsChoice3, ShapeLayerElements::setShapeLayerElementsChoice3, nl.ixvodex.fews.castor.ShapeLayerElementsChoice3::new));
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.ShapeLayerElementsChoice3Descriptor());
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _opaquenessPercentage
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_opaquenessPercentage", "opaquenessPercentage", org.exolab.castor.xml.NodeType.Element);
        // opaquenessPercentage is a primitive int (Integer.TYPE), so, like visible, it passes has
        // and delete methods to record whether it was given.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ShapeLayerElements::getOpaquenessPercentage, ShapeLayerElements::hasOpaquenessPercentage, ShapeLayerElements::setOpaquenessPercentage, ShapeLayerElements::deleteOpaquenessPercentage));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _linePattern
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.LinePatternEnumStringType.class, "_linePattern", "linePattern", org.exolab.castor.xml.NodeType.Element);
        // Handled like charset: EnumFieldHandler converts between the element text and
        // LinePatternEnumStringType.
        temp.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.LinePatternEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(ShapeLayerElements::getLinePattern, ShapeLayerElements::setLinePattern)));
        temp.setImmutable(true);
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _lineDashLength
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_lineDashLength", "lineDashLength", org.exolab.castor.xml.NodeType.Element);
        // The dash, dot and gap lengths that follow are separate primitive ints, each with its own
        // has and delete pair.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ShapeLayerElements::getLineDashLength, ShapeLayerElements::hasLineDashLength, ShapeLayerElements::setLineDashLength, ShapeLayerElements::deleteLineDashLength));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _lineDotLength
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_lineDotLength", "lineDotLength", org.exolab.castor.xml.NodeType.Element);
        // Same optional-int pattern as lineDashLength.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ShapeLayerElements::getLineDotLength, ShapeLayerElements::hasLineDotLength, ShapeLayerElements::setLineDotLength, ShapeLayerElements::deleteLineDotLength));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _lineGapLength
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_lineGapLength", "lineGapLength", org.exolab.castor.xml.NodeType.Element);
        // Same optional-int pattern as lineDashLength.
        temp.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ShapeLayerElements::getLineGapLength, ShapeLayerElements::hasLineGapLength, ShapeLayerElements::setLineGapLength, ShapeLayerElements::deleteLineGapLength));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _lineWidthList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LayerLineWidthComplexType.class, "_lineWidthList", "lineWidth", org.exolab.castor.xml.NodeType.Element);
        // The Java field is _lineWidthList but the element name is lineWidth. The handler gets
        // getLineWidth to read the list, addLineWidth to add each item, and a constructor for new
        // LayerLineWidthComplexType items.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ShapeLayerElements, nl.ixvodex.fews.castor.LayerLineWidthComplexType>(ShapeLayerElements::getLineWidth, ShapeLayerElements::addLineWidth, nl.ixvodex.fews.castor.LayerLineWidthComplexType::new));
        // The only multivalued field in this constructor; every other field is registered with
        // setMultivalued(false).
        temp.setMultivalued(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _shapeLayerElementsChoice4
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ShapeLayerElementsChoice4.class, "_shapeLayerElementsChoice4", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // a model group: its own fields stand directly in the enclosing element
        temp.setContainer(true);
        // Groups pointIconId and pointSize from ShapeLayerElementsChoice4. Here pointSize is a
        // String, unlike the boolean pointSize in ShapeLayerElementsChoice3.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ShapeLayerElements::getShapeLayerElementsChoice4, ShapeLayerElements::setShapeLayerElementsChoice4, nl.ixvodex.fews.castor.ShapeLayerElementsChoice4::new));
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.ShapeLayerElementsChoice4Descriptor());
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _shapeLayerElementsSequence2
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ShapeLayerElementsSequence2.class, "_shapeLayerElementsSequence2", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // a model group: its own fields stand directly in the enclosing element
        temp.setContainer(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ShapeLayerElements::getShapeLayerElementsSequence2, ShapeLayerElements::setShapeLayerElementsSequence2, nl.ixvodex.fews.castor.ShapeLayerElementsSequence2::new));
        // Another inline sequence group; ShapeLayerElementsSequence2Descriptor supplies its
        // element names.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.ShapeLayerElementsSequence2Descriptor());
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _shapeLayerElementsSequence3
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ShapeLayerElementsSequence3.class, "_shapeLayerElementsSequence3", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // a model group: its own fields stand directly in the enclosing element
        temp.setContainer(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ShapeLayerElements::getShapeLayerElementsSequence3, ShapeLayerElements::setShapeLayerElementsSequence3, nl.ixvodex.fews.castor.ShapeLayerElementsSequence3::new));
        // The last registered field, so its elements come last in the sequence.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.ShapeLayerElementsSequence3Descriptor());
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
        // No access mode is declared for this class.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // ShapeLayerElements is described without a base class descriptor.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Pairs this descriptor with ShapeLayerElements, whose getters and setters the handlers
        // above call.
        return nl.ixvodex.fews.castor.ShapeLayerElements.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        // The fews URI set in the constructor.
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor itself serves as the type validator, checking the object against the
        // FieldValidators attached to each field above.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        // Null, because xmlName is never set in this class.
        return xmlName;
    }

}
