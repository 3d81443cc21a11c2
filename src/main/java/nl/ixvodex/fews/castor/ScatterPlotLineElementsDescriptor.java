/*
 * Tells Castor how a ScatterPlotLineElements object maps to and from the ScatterPlotLineElements
 * element in the fews namespace. The constructor registers six child elements in sequence order:
 * two Strings, two enum types and two optional primitives, each with its own handler and
 * validator. The String handlers use the plain getter and setter, while the enum handlers wrap
 * that accessor in an EnumFieldHandler. The primitive handlers also receive the bean's has and
 * delete methods, which keep the has-flags in step. The methods after the constructor report the
 * bound class, namespace and element name, and return this descriptor as its validator.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType;
import nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.DoubleValidator;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class ScatterPlotLineElementsDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ScatterPlotLineElements";
    private XMLFieldDescriptor identity;

    public ScatterPlotLineElementsDescriptor() {
        // Sequence compositor: elements are expected in the order the descriptors are added, from
        // lineColor through labelText.
        setCompositorAsSequence();
        Object _nodeDefinition = null;
        Object handler = null;
        Object fieldInfo = null;
        XMLFieldDescriptorImpl fieldDescriptor = null;
        FieldValidator fieldValidator;
        StringValidator stringValidator;
        IntegerValidator integerValidator;
        DoubleValidator doubleValidator;

        // -- _lineColor
        fieldDescriptor =
            new XMLFieldDescriptorImpl(String.class, "_lineColor", "lineColor", NodeType.Element);
        // Immutable because the String is set whole from the element text; "preserve" below keeps
        // its whitespace unchanged.
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(new XmlFieldGetterSetter(ScatterPlotLineElements::getLineColor,
                ScatterPlotLineElements::setLineColor));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // -- validation code for: _lineColor
        fieldValidator = new FieldValidator();
        { // -- local scope
            stringValidator = new StringValidator();
            stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(stringValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        // -- _lineStyle
        fieldDescriptor =
            new XMLFieldDescriptorImpl(ChartLineStyleEnumStringType.class, "_lineStyle", "lineStyle", NodeType.Element);
        // The plain accessor is wrapped in an EnumFieldHandler below, which converts between the
        // element text and ChartLineStyleEnumStringType values.
        XmlFieldGetterSetter lineStyleAccessor = new XmlFieldGetterSetter(ScatterPlotLineElements::getLineStyle,
                ScatterPlotLineElements::setLineStyle);
        fieldDescriptor.setHandler(new EnumFieldHandler(ChartLineStyleEnumStringType.class, lineStyleAccessor));
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // -- validation code for: _lineStyle
        fieldValidator = new FieldValidator();
        fieldDescriptor.setValidator(fieldValidator);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        // -- _lineWidth
        fieldDescriptor =
            new XMLFieldDescriptorImpl(double.class, "_lineWidth", "lineWidth", NodeType.Element);
        // Besides the getter and setter, this handler receives hasLineWidth and deleteLineWidth.
        // These are the only methods that read or clear the has-flag, since getLineWidth alone
        // returns 0.0 for an unset width.
        fieldDescriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ScatterPlotLineElements::getLineWidth,
                ScatterPlotLineElements::hasLineWidth, ScatterPlotLineElements::setLineWidth,
                ScatterPlotLineElements::deleteLineWidth));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // -- validation code for: _lineWidth
        fieldValidator = new FieldValidator();
        { // -- local scope
            doubleValidator = new DoubleValidator();
            // The lower bound is inclusive with no upper bound, so widths of 0.0 and 1.5 pass
            // while -0.5 fails.
            doubleValidator.setMinInclusive(0.0);
            fieldValidator.setValidator(doubleValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        // -- _markerStyle
        fieldDescriptor =
            new XMLFieldDescriptorImpl(MarkerStyleEnumStringType.class, "_markerStyle", "markerStyle", NodeType.Element);
        // markerStyle uses the same wrapping as lineStyle, with MarkerStyleEnumStringType as the
        // target type.
        XmlFieldGetterSetter markerStyleAccessor = new XmlFieldGetterSetter(ScatterPlotLineElements::getMarkerStyle,
                ScatterPlotLineElements::setMarkerStyle);
        fieldDescriptor.setHandler(new EnumFieldHandler(MarkerStyleEnumStringType.class, markerStyleAccessor));
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // -- validation code for: _markerStyle
        fieldValidator = new FieldValidator();
        fieldDescriptor.setValidator(fieldValidator);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        // -- _markerSize
        fieldDescriptor =
            new XMLFieldDescriptorImpl(int.class, "_markerSize", "markerSize", NodeType.Element);
        // markerSize follows the same optional-primitive pattern as lineWidth, using hasMarkerSize
        // and deleteMarkerSize.
        fieldDescriptor.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ScatterPlotLineElements::getMarkerSize,
                ScatterPlotLineElements::hasMarkerSize, ScatterPlotLineElements::setMarkerSize,
                ScatterPlotLineElements::deleteMarkerSize));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // -- validation code for: _markerSize
        fieldValidator = new FieldValidator();
        { // -- local scope
            integerValidator = new IntegerValidator();
            // Both bounds are inclusive, so sizes of 2 and 72 pass while 1 and 73 fail validation.
            integerValidator.setMinInclusive(2);
            integerValidator.setMaxInclusive(72);
            fieldValidator.setValidator(integerValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        // -- _labelText
        fieldDescriptor =
            new XMLFieldDescriptorImpl(String.class, "_labelText", "labelText", NodeType.Element);
        // labelText is an optional String like lineColor, with its whitespace kept as written.
        fieldDescriptor.setImmutable(true);
        fieldDescriptor.setHandler(new XmlFieldGetterSetter(ScatterPlotLineElements::getLabelText,
                ScatterPlotLineElements::setLabelText));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // -- validation code for: _labelText
        fieldValidator = new FieldValidator();
        { // -- local scope
            stringValidator = new StringValidator();
            stringValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(stringValidator);
        }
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

    public ClassDescriptor getExtends() {
        // Returns null because there is no base descriptor, so the six fields above are the
        // complete mapping.
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Binds this descriptor to ScatterPlotLineElements, whose method references the handlers call.
     */
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ScatterPlotLineElements.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // Returns itself, so validating a ScatterPlotLineElements applies the ranges and rules set
        // in the constructor.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
