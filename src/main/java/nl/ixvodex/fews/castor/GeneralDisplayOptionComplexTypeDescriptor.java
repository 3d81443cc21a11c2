/*
 * Describes to Castor's XML binding how a GeneralDisplayOptionComplexType maps to and from
 * elements in the fews namespace. The constructor builds one field descriptor per element and
 * registers them in sequence order. Each descriptor carries a handler that reads and writes the
 * value through the type's accessors, and a validator that constrains it. The overridden getters
 * then expose the fixed class, namespace, XML name and validator that the marshaller and
 * unmarshaller look up when they process this type.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ChainageUnitEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class GeneralDisplayOptionComplexTypeDescriptor.
 * 
 */
@SuppressWarnings("unchecked")
public class GeneralDisplayOptionComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /** The XML Name. */
    private java.lang.String xmlName;

    /** The XML Name space. */
    private java.lang.String nsURI;

    /** The XML Name space prefix. */
    private java.lang.String nsPrefix;

    /** The identity field. */
    private XMLFieldDescriptor identity;

    /**
     * Every descriptor is built and registered here, once per descriptor instance. Nothing is
     * added later, so the element set and its order are fixed when construction finishes.
     */
    public GeneralDisplayOptionComplexTypeDescriptor() {
        super();
        // Only the namespace URI and XML name are assigned; nsPrefix and identity keep their
        // default null, so getNameSpacePrefix and getIdentity return null.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "GeneralDisplayOptionComplexType";
        
        // These two locals are reused for every field. Each block overwrites them, so a validator
        // must be attached to desc before desc is replaced by the next field's descriptor.
        XMLFieldDescriptorImpl desc           = null;
        FieldValidator         fieldValidator = null;
    
        //-- set grouping compositor
        setCompositorAsSequence();
        
        //-- _legendFontSize
        desc = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_legendFontSize", "legendFontSize", NodeType.Element);
        // Primitive int fields cannot hold null, so the handler also takes the has and delete
        // methods. That lets an element that was never set be told apart from one that holds the
        // int default of 0.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(GeneralDisplayOptionComplexType::getLegendFontSize,
                GeneralDisplayOptionComplexType::hasLegendFontSize,
                GeneralDisplayOptionComplexType::setLegendFontSize,
                GeneralDisplayOptionComplexType::deleteLegendFontSize));
        // Each element gets the same namespace URI as the class, so a legendFontSize element in
        // another namespace or in no namespace does not match this field.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, so at most one legendFontSize element maps onto this field.
        desc.setMultivalued(false);
        // Under the sequence compositor set above, the order of these addFieldDescriptor calls is
        // the element order; moving a block changes the expected order of the XML children.
        addFieldDescriptor(desc);
        
        //-- validation code for: _legendFontSize
        fieldValidator = new FieldValidator();
        { //-- local scope
            IntegerValidator iV = new IntegerValidator();
            // Font sizes must be at least 1. A legendFontSize of 0 or -3 fails validation, while 1
            // and larger pass, and no upper bound is set.
            iV.setMinInclusive(1);
            fieldValidator.setValidator(iV);
        }
        // The validator is attached after addFieldDescriptor. This still takes effect because desc
        // is the same object that was registered.
        desc.setValidator(fieldValidator);
        //-- _legendTextFunction
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_legendTextFunction", "legendTextFunction", NodeType.Element);
        // String values cannot be changed in place, so the field is flagged immutable and a new
        // value is always passed through the setter.
        desc.setImmutable(true);
        // A String field can be null, so a plain getter and setter pair is enough here, with no
        // has or delete methods as the primitive fields need.
        desc.setHandler(new XmlFieldGetterSetter(GeneralDisplayOptionComplexType::getLegendTextFunction,
                GeneralDisplayOptionComplexType::setLegendTextFunction));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _legendTextFunction
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator sV = new StringValidator();
            // With whitespace set to preserve, the text content is kept as written, with no
            // trimming or collapsing of internal spaces.
            sV.setWhiteSpace("preserve");
            fieldValidator.setValidator(sV);
        }
        desc.setValidator(fieldValidator);
        //-- _showLocationInLegendWithSingleLocation
        desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_showLocationInLegendWithSingleLocation", "showLocationInLegendWithSingleLocation", NodeType.Element);
        // Boolean primitives default to false, so the has and delete methods are needed to tell an
        // explicit false from an element that is absent.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(GeneralDisplayOptionComplexType::getShowLocationInLegendWithSingleLocation,
                GeneralDisplayOptionComplexType::hasShowLocationInLegendWithSingleLocation,
                GeneralDisplayOptionComplexType::setShowLocationInLegendWithSingleLocation,
                GeneralDisplayOptionComplexType::deleteShowLocationInLegendWithSingleLocation));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _showLocationInLegendWithSingleLocation
        fieldValidator = new FieldValidator();
        { //-- local scope
            // Boolean fields get a BooleanValidator with no extra settings, so only the boolean
            // value check applies. The local is named iV as in the integer blocks.
            BooleanValidator iV = new BooleanValidator();
            fieldValidator.setValidator(iV);
        }
        desc.setValidator(fieldValidator);
        //-- _axisTitleFontSize
        desc = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_axisTitleFontSize", "axisTitleFontSize", NodeType.Element);
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(GeneralDisplayOptionComplexType::getAxisTitleFontSize,
                GeneralDisplayOptionComplexType::hasAxisTitleFontSize,
                GeneralDisplayOptionComplexType::setAxisTitleFontSize,
                GeneralDisplayOptionComplexType::deleteAxisTitleFontSize));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _axisTitleFontSize
        fieldValidator = new FieldValidator();
        { //-- local scope
            IntegerValidator iV = new IntegerValidator();
            // Same lower bound as legendFontSize: axisTitleFontSize must be 1 or more.
            iV.setMinInclusive(1);
            fieldValidator.setValidator(iV);
        }
        desc.setValidator(fieldValidator);
        //-- _tickLabelFontSize
        desc = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_tickLabelFontSize", "tickLabelFontSize", NodeType.Element);
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(GeneralDisplayOptionComplexType::getTickLabelFontSize,
                GeneralDisplayOptionComplexType::hasTickLabelFontSize,
                GeneralDisplayOptionComplexType::setTickLabelFontSize,
                GeneralDisplayOptionComplexType::deleteTickLabelFontSize));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _tickLabelFontSize
        fieldValidator = new FieldValidator();
        { //-- local scope
            IntegerValidator iV = new IntegerValidator();
            // tickLabelFontSize also rejects 0 and negative values, and has no upper limit.
            iV.setMinInclusive(1);
            fieldValidator.setValidator(iV);
        }
        desc.setValidator(fieldValidator);
        //-- _thresholdLabelFontSize
        desc = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_thresholdLabelFontSize", "thresholdLabelFontSize", NodeType.Element);
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(GeneralDisplayOptionComplexType::getThresholdLabelFontSize,
                GeneralDisplayOptionComplexType::hasThresholdLabelFontSize,
                GeneralDisplayOptionComplexType::setThresholdLabelFontSize,
                GeneralDisplayOptionComplexType::deleteThresholdLabelFontSize));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _thresholdLabelFontSize
        fieldValidator = new FieldValidator();
        { //-- local scope
            IntegerValidator iV = new IntegerValidator();
            // thresholdLabelFontSize follows the same at-least-1 rule as the other font sizes.
            iV.setMinInclusive(1);
            fieldValidator.setValidator(iV);
        }
        desc.setValidator(fieldValidator);
        //-- _barMarginPercentage
        desc = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_barMarginPercentage", "barMarginPercentage", NodeType.Element);
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(GeneralDisplayOptionComplexType::getBarMarginPercentage,
                GeneralDisplayOptionComplexType::hasBarMarginPercentage,
                GeneralDisplayOptionComplexType::setBarMarginPercentage,
                GeneralDisplayOptionComplexType::deleteBarMarginPercentage));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _barMarginPercentage
        fieldValidator = new FieldValidator();
        { //-- local scope
            IntegerValidator iV = new IntegerValidator();
            // Unlike the font sizes, 0 is allowed here. With the maximum below, the accepted range
            // is 0 to 100 inclusive.
            iV.setMinInclusive(0);
                    // Both bounds are inclusive: a barMarginPercentage of 100 passes and 101
                    // fails, and 0 passes and -1 fails.
                    iV.setMaxInclusive(100);
            fieldValidator.setValidator(iV);
        }
        desc.setValidator(fieldValidator);
        //-- _toolTipMargin
        desc = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_toolTipMargin", "toolTipMargin", NodeType.Element);
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(GeneralDisplayOptionComplexType::getToolTipMargin,
                GeneralDisplayOptionComplexType::hasToolTipMargin,
                GeneralDisplayOptionComplexType::setToolTipMargin,
                GeneralDisplayOptionComplexType::deleteToolTipMargin));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _toolTipMargin
        fieldValidator = new FieldValidator();
        { //-- local scope
            IntegerValidator iV = new IntegerValidator();
            // toolTipMargin must be at least 1, so a zero margin is rejected.
            iV.setMinInclusive(1);
            fieldValidator.setValidator(iV);
        }
        desc.setValidator(fieldValidator);
        //-- _valueColumnWidth
        desc = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_valueColumnWidth", "valueColumnWidth", NodeType.Element);
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(GeneralDisplayOptionComplexType::getValueColumnWidth,
                GeneralDisplayOptionComplexType::hasValueColumnWidth,
                GeneralDisplayOptionComplexType::setValueColumnWidth,
                GeneralDisplayOptionComplexType::deleteValueColumnWidth));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _valueColumnWidth
        fieldValidator = new FieldValidator();
        { //-- local scope
            IntegerValidator iV = new IntegerValidator();
            // valueColumnWidth must be at least 1, so a zero-width column fails validation.
            iV.setMinInclusive(1);
            fieldValidator.setValidator(iV);
        }
        desc.setValidator(fieldValidator);
        //-- _convertDatum
        desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_convertDatum", "convertDatum", NodeType.Element);
        // Optional boolean handled like showLocationInLegendWithSingleLocation, with has and
        // delete to record presence.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(GeneralDisplayOptionComplexType::getConvertDatum,
                GeneralDisplayOptionComplexType::hasConvertDatum,
                GeneralDisplayOptionComplexType::setConvertDatum,
                GeneralDisplayOptionComplexType::deleteConvertDatum));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _convertDatum
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator iV = new BooleanValidator();
            fieldValidator.setValidator(iV);
        }
        desc.setValidator(fieldValidator);
        //-- _autoScaleForAllThresholds
        desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_autoScaleForAllThresholds", "autoScaleForAllThresholds", NodeType.Element);
        // Same optional-boolean pattern: delete clears the presence flag, so the value is treated
        // as not set.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(GeneralDisplayOptionComplexType::getAutoScaleForAllThresholds,
                GeneralDisplayOptionComplexType::hasAutoScaleForAllThresholds,
                GeneralDisplayOptionComplexType::setAutoScaleForAllThresholds,
                GeneralDisplayOptionComplexType::deleteAutoScaleForAllThresholds));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _autoScaleForAllThresholds
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator iV = new BooleanValidator();
            fieldValidator.setValidator(iV);
        }
        desc.setValidator(fieldValidator);
        //-- _onlyShowThresholdsSharedByAllSeries
        desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_onlyShowThresholdsSharedByAllSeries", "onlyShowThresholdsSharedByAllSeries", NodeType.Element);
        // Presence is tracked separately from the value, so an explicit false is kept as set.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(GeneralDisplayOptionComplexType::getOnlyShowThresholdsSharedByAllSeries,
                GeneralDisplayOptionComplexType::hasOnlyShowThresholdsSharedByAllSeries,
                GeneralDisplayOptionComplexType::setOnlyShowThresholdsSharedByAllSeries,
                GeneralDisplayOptionComplexType::deleteOnlyShowThresholdsSharedByAllSeries));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _onlyShowThresholdsSharedByAllSeries
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator iV = new BooleanValidator();
            fieldValidator.setValidator(iV);
        }
        desc.setValidator(fieldValidator);
        //-- _unreliablesVisibleInChart
        desc = new XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_unreliablesVisibleInChart", "unreliablesVisibleInChart", NodeType.Element);
        // Optional boolean with presence tracking, validated only as a boolean.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(GeneralDisplayOptionComplexType::getUnreliablesVisibleInChart,
                GeneralDisplayOptionComplexType::hasUnreliablesVisibleInChart,
                GeneralDisplayOptionComplexType::setUnreliablesVisibleInChart,
                GeneralDisplayOptionComplexType::deleteUnreliablesVisibleInChart));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _unreliablesVisibleInChart
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator iV = new BooleanValidator();
            fieldValidator.setValidator(iV);
        }
        desc.setValidator(fieldValidator);
        //-- _maximumInterpolationGap
        desc = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_maximumInterpolationGap", "maximumInterpolationGap", NodeType.Element);
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(GeneralDisplayOptionComplexType::getMaximumInterpolationGap,
                GeneralDisplayOptionComplexType::hasMaximumInterpolationGap,
                GeneralDisplayOptionComplexType::setMaximumInterpolationGap,
                GeneralDisplayOptionComplexType::deleteMaximumInterpolationGap));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _maximumInterpolationGap
        fieldValidator = new FieldValidator();
        { //-- local scope
            IntegerValidator iV = new IntegerValidator();
            // A gap of 0 is accepted and negative gaps fail. There is no upper bound, so any
            // non-negative int passes.
            iV.setMinInclusive(0);
            fieldValidator.setValidator(iV);
        }
        desc.setValidator(fieldValidator);
        //-- _valueEditorPermission
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_valueEditorPermission", "valueEditorPermission", NodeType.Element);
        desc.setImmutable(true);
        // Plain String handler, since a null reference can stand for an absent element.
        desc.setHandler(new XmlFieldGetterSetter(GeneralDisplayOptionComplexType::getValueEditorPermission,
                GeneralDisplayOptionComplexType::setValueEditorPermission));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _valueEditorPermission
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator sV = new StringValidator();
            // Preserve keeps the permission text exactly as given, including leading or trailing
            // spaces.
            sV.setWhiteSpace("preserve");
            fieldValidator.setValidator(sV);
        }
        desc.setValidator(fieldValidator);
        //-- _labelEditorPermission
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_labelEditorPermission", "labelEditorPermission", NodeType.Element);
        desc.setImmutable(true);
        // Same String mapping as valueEditorPermission: getter and setter only, with the value
        // flagged immutable.
        desc.setHandler(new XmlFieldGetterSetter(GeneralDisplayOptionComplexType::getLabelEditorPermission,
                GeneralDisplayOptionComplexType::setLabelEditorPermission));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _labelEditorPermission
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator sV = new StringValidator();
            sV.setWhiteSpace("preserve");
            fieldValidator.setValidator(sV);
        }
        desc.setValidator(fieldValidator);
        //-- _commentEditorPermission
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_commentEditorPermission", "commentEditorPermission", NodeType.Element);
        desc.setImmutable(true);
        // Plain String accessors; null means no commentEditorPermission element.
        desc.setHandler(new XmlFieldGetterSetter(GeneralDisplayOptionComplexType::getCommentEditorPermission,
                GeneralDisplayOptionComplexType::setCommentEditorPermission));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _commentEditorPermission
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator sV = new StringValidator();
            sV.setWhiteSpace("preserve");
            fieldValidator.setValidator(sV);
        }
        desc.setValidator(fieldValidator);
        //-- _chainageUnit
        desc = new XMLFieldDescriptorImpl(ChainageUnitEnumStringType.class, "_chainageUnit", "chainageUnit", NodeType.Element);
        // This getter and setter pair works on the enum type itself. It is not set on desc
        // directly but wrapped on the next line.
        XmlFieldGetterSetter handler = new XmlFieldGetterSetter(GeneralDisplayOptionComplexType::getChainageUnit,
                GeneralDisplayOptionComplexType::setChainageUnit);
        // EnumFieldHandler sits between Castor and the accessors and converts between the XML text
        // and a ChainageUnitEnumStringType value, then delegates to the wrapped getter and setter.
        desc.setHandler(new EnumFieldHandler(ChainageUnitEnumStringType.class, handler));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _chainageUnit
        fieldValidator = new FieldValidator();
        // No type validator is set for chainageUnit, unlike the other fields, so this
        // FieldValidator carries no value constraint of its own.
        desc.setValidator(fieldValidator);
        //-- _headerLineList
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_headerLineList", "headerLine", NodeType.Element);
        desc.setImmutable(true);
        // The list handler reads the whole list through getHeaderLine when marshalling. When
        // unmarshalling it calls addHeaderLine once per element, appending in document order.
        desc.setHandler(new XmlListFieldHandler<GeneralDisplayOptionComplexType, java.lang.String>(GeneralDisplayOptionComplexType::getHeaderLine,
                GeneralDisplayOptionComplexType::addHeaderLine));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets headerLine repeat; with false, only one element would map to the list.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _headerLineList
        fieldValidator = new FieldValidator();
        // A minimum of 0 makes headerLine optional, so an empty list is valid. No maximum is set,
        // so any number of header lines passes.
        fieldValidator.setMinOccurs(0);
        { //-- local scope
            StringValidator sV = new StringValidator();
            // Each header line keeps its whitespace as written, like the other String fields.
            sV.setWhiteSpace("preserve");
            fieldValidator.setValidator(sV);
        }
        desc.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode()
    {
        // Returns null, so no access mode is given for this descriptor.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // This is the class Castor creates and fills when unmarshalling an element described here,
        // and the class whose instances it accepts when marshalling.
        return GeneralDisplayOptionComplexType.class;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        // Returns the namespace fixed in the constructor, which every field descriptor above
        // repeats.
        return nsURI;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so this is always null.
        return nsPrefix;
    }

    @Override
    public ClassDescriptor getExtends()
    {
        // Returns null, so there is no parent descriptor and the fields registered in the
        // constructor are the full set for this type.
        return null;
    }

    @Override
    public java.lang.String getXMLName() {
        // The element name for this type, as set in the constructor.
        return xmlName;
    }

    @Override
    public TypeValidator getValidator() {
        // The descriptor is its own TypeValidator, so validating an instance runs the field
        // validators set up in the constructor: the integer bounds, the whitespace rules and the
        // headerLine occurrence count.
        return this;
    }

    @Override
    public FieldDescriptor getIdentity() {
        // identity is never assigned, so no identity field is reported for this type.
        return identity;
    }
}
