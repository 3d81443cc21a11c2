/*
 * Tells Castor how a ScatterPlotElements object maps to and from the ScatterPlotElements element
 * in the fews namespace. The constructor builds one field descriptor per child element and
 * registers each in sequence order. Each descriptor pairs a handler, built from
 * ScatterPlotElements method references, with a FieldValidator that holds the occurrence and text
 * rules. The methods after the constructor report the bound class, the namespace and the element
 * name. They also return this descriptor as its own type validator, so validation uses the same
 * registered fields.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.MarkerVisibilityEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class ScatterPlotElementsDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned here, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ScatterPlotElements";
    /**
     * Never assigned here, so getIdentity returns null and the element has no identity field.
     */
    private XMLFieldDescriptor identity;

    public ScatterPlotElementsDescriptor() {
        // With a sequence compositor, child elements are expected in the order the field
        // descriptors are added below, so reordering the addFieldDescriptor calls changes the XML
        // order that is written and accepted.
        setCompositorAsSequence();
        Object _nodeDefinition = null;
        Object handler = null;
        Object fieldInfo = null;
        XMLFieldDescriptorImpl fieldDescriptor = null;
        FieldValidator fieldValidator;
        StringValidator stringValidator;

        // -- _chartTitle
        fieldDescriptor =
            new XMLFieldDescriptorImpl(String.class, "_chartTitle", "chartTitle", NodeType.Element);
        // Marked immutable because a String is built whole from the element text and set through
        // the setter; it is not instantiated first and then filled in.
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(new XmlFieldGetterSetter(ScatterPlotElements::getChartTitle, ScatterPlotElements::setChartTitle));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // -- validation code for: _chartTitle
        fieldValidator = new FieldValidator();
        { // -- local scope
            stringValidator = new StringValidator();
            // "preserve" keeps the title text exactly as written, including leading and trailing
            // spaces and line breaks.
            stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(stringValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        // -- _scatterPlotElementsChoice
        fieldDescriptor =
            new XMLFieldDescriptorImpl(ScatterPlotElementsChoice.class, "_scatterPlotElementsChoice", "-error-if-this-is-used-",
            NodeType.Element);
        // Unlike the String fields, this complex child's handler also receives a constructor
        // reference, ScatterPlotElementsChoice::new, for creating a new instance.
        fieldDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(
        ScatterPlotElements::getScatterPlotElementsChoice, ScatterPlotElements::setScatterPlotElementsChoice, ScatterPlotElementsChoice::new));
        // As a container, the choice object's own child elements appear directly inside
        // ScatterPlotElements with no wrapper element. The XML name given above is therefore not
        // used as an element name, and ScatterPlotElementsChoiceDescriptor supplies the inner
        // elements.
        fieldDescriptor.setContainer(true);
        fieldDescriptor.setClassDescriptor(new ScatterPlotElementsChoiceDescriptor());
        // Required, together with minOccurs 1 below, so validating a ScatterPlotElements whose
        // choice is null fails.
        fieldDescriptor.setRequired(true);
        // -- validation code for: _scatterPlotElementsChoice
        fieldValidator = new FieldValidator();
        fieldDescriptor.setValidator(fieldValidator);
        fieldDescriptor.setMultivalued(false);
        fieldValidator.setMinOccurs(1);
        addFieldDescriptor(fieldDescriptor);

        // -- _referencePointsLegendLabel
        fieldDescriptor =
            new XMLFieldDescriptorImpl(String.class, "_referencePointsLegendLabel", "referencePointsLegendLabel",
            NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(new XmlFieldGetterSetter(ScatterPlotElements::getReferencePointsLegendLabel, ScatterPlotElements::setReferencePointsLegendLabel));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // -- validation code for: _referencePointsLegendLabel
        fieldValidator = new FieldValidator();
        { // -- local scope
            stringValidator = new StringValidator();
            stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(stringValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        // -- _coloredBackgroundAreaList
        fieldDescriptor =
            new XMLFieldDescriptorImpl(ColoredBackgroundAreaComplexType.class, "_coloredBackgroundAreaList",
            "coloredBackgroundArea", NodeType.Element);
        // The list handler is given getColoredBackgroundArea, addColoredBackgroundArea and a
        // constructor reference, so each coloredBackgroundArea element read is passed to the add
        // method as a separate ColoredBackgroundAreaComplexType.
        fieldDescriptor.setHandler(new XmlListFieldHandler<ScatterPlotElements, ColoredBackgroundAreaComplexType>(ScatterPlotElements::getColoredBackgroundArea,
                ScatterPlotElements::addColoredBackgroundArea, ColoredBackgroundAreaComplexType::new));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // -- validation code for: _coloredBackgroundAreaList
        fieldValidator = new FieldValidator();
        // With minOccurs 0 and multivalued set, any number of coloredBackgroundArea elements is
        // accepted, including none; three elements give three list entries.
        fieldValidator.setMinOccurs(0);
        fieldDescriptor.setValidator(fieldValidator);
        fieldDescriptor.setMultivalued(true);
        addFieldDescriptor(fieldDescriptor);

        // -- _xAxisRange
        fieldDescriptor =
            new XMLFieldDescriptorImpl(AxisRangeComplexType.class, "_xAxisRange", "xAxisRange", NodeType.Element);
        // xAxisRange is neither required nor given type rules, so its absence passes validation.
        fieldDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(
        ScatterPlotElements::getXAxisRange, ScatterPlotElements::setXAxisRange, AxisRangeComplexType::new));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // -- validation code for: _xAxisRange
        fieldValidator = new FieldValidator();
        fieldDescriptor.setValidator(fieldValidator);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        // -- _xAxisTitle
        fieldDescriptor =
            new XMLFieldDescriptorImpl(String.class, "_xAxisTitle", "xAxisTitle", NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(new XmlFieldGetterSetter(ScatterPlotElements::getXAxisTitle, ScatterPlotElements::setXAxisTitle));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // -- validation code for: _xAxisTitle
        fieldValidator = new FieldValidator();
        { // -- local scope
            stringValidator = new StringValidator();
            // minLength 1 rejects an empty axis title. An empty xAxisTitle element fails, while a
            // single space passes because whitespace is preserved rather than collapsed.
            stringValidator.setMinLength(1);
            stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(stringValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        // -- _yAxisRange
        fieldDescriptor =
            new XMLFieldDescriptorImpl(AxisRangeComplexType.class, "_yAxisRange", "yAxisRange", NodeType.Element);
        fieldDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(
        ScatterPlotElements::getYAxisRange, ScatterPlotElements::setYAxisRange, AxisRangeComplexType::new));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // -- validation code for: _yAxisRange
        fieldValidator = new FieldValidator();
        fieldDescriptor.setValidator(fieldValidator);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        // -- _yAxisTitle
        fieldDescriptor =
            new XMLFieldDescriptorImpl(String.class, "_yAxisTitle", "yAxisTitle", NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(new XmlFieldGetterSetter(ScatterPlotElements::getYAxisTitle, ScatterPlotElements::setYAxisTitle));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // -- validation code for: _yAxisTitle
        fieldValidator = new FieldValidator();
        { // -- local scope
            stringValidator = new StringValidator();
            // yAxisTitle follows the same rule as xAxisTitle, so an empty yAxisTitle also fails
            // validation.
            stringValidator.setMinLength(1);
            stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(stringValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        // -- _overrulingSeriesLabelList
        fieldDescriptor =
            new XMLFieldDescriptorImpl(String.class, "_overrulingSeriesLabelList", "overrulingSeriesLabel",
            NodeType.Element);
        fieldDescriptor.setImmutable(true);
        // String items need no factory, so this handler gets only the getter and
        // addOverrulingSeriesLabel, through which each overrulingSeriesLabel text is added.
        fieldDescriptor.setHandler(new XmlListFieldHandler<ScatterPlotElements, java.lang.String>(ScatterPlotElements::getOverrulingSeriesLabel,
                ScatterPlotElements::addOverrulingSeriesLabel));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // -- validation code for: _overrulingSeriesLabelList
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        { // -- local scope
            stringValidator = new StringValidator();
            stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(stringValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        fieldDescriptor.setMultivalued(true);
        addFieldDescriptor(fieldDescriptor);

        // -- _scatterPlotElementsChoice2
        fieldDescriptor =
            new XMLFieldDescriptorImpl(ScatterPlotElementsChoice2.class, "_scatterPlotElementsChoice2", "-error-if-this-is-used-",
            NodeType.Element);
        // The second choice is also a container whose inner elements come from
        // ScatterPlotElementsChoice2Descriptor, but unlike the first choice it is not required and
        // may be null.
        fieldDescriptor.setHandler(new XmlFieldGetterSetterNewInstance(
        ScatterPlotElements::getScatterPlotElementsChoice2, ScatterPlotElements::setScatterPlotElementsChoice2, ScatterPlotElementsChoice2::new));
        fieldDescriptor.setContainer(true);
        fieldDescriptor.setClassDescriptor(new ScatterPlotElementsChoice2Descriptor());
        // -- validation code for: _scatterPlotElementsChoice2
        fieldValidator = new FieldValidator();
        fieldDescriptor.setValidator(fieldValidator);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        // -- _markerVisibility
        fieldDescriptor =
            new XMLFieldDescriptorImpl(MarkerVisibilityEnumStringType.class, "_markerVisibility", "markerVisibility",
            NodeType.Element);
        // The plain accessor is wrapped in an EnumFieldHandler below, which converts between the
        // element text and MarkerVisibilityEnumStringType values.
        XmlFieldGetterSetter markerVisibilityAccessor = new XmlFieldGetterSetter(ScatterPlotElements::getMarkerVisibility,
                ScatterPlotElements::setMarkerVisibility);
        fieldDescriptor.setHandler(new EnumFieldHandler(MarkerVisibilityEnumStringType.class, markerVisibilityAccessor));
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // -- validation code for: _markerVisibility
        fieldValidator = new FieldValidator();
        fieldDescriptor.setValidator(fieldValidator);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

    }

    /**
     * Returns null; no access mode is defined for this class.
     */
    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returns null because there is no base class descriptor, so every field of
     * ScatterPlotElements comes from the constructor above.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Ties this descriptor to ScatterPlotElements, the class whose method references the handlers
     * above call.
     */
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ScatterPlotElements.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // Returns itself, so validating a ScatterPlotElements applies the FieldValidators
        // registered in the constructor.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
