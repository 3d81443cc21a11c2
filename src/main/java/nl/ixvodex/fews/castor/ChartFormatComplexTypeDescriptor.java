/*
 * Describes to Castor how ChartFormatComplexType maps to XML: one required id attribute followed
 * by a sequence of optional elements in the fews namespace. The constructor adds one field
 * descriptor per member, each pairing a handler built from the class's getter and setter
 * references with a validator that holds the schema limits. Four members are container fields
 * whose own class descriptors (right axis elements, two choice groups and a nested sequence) are
 * attached directly, so their contents appear inline among this type's elements. Castor reads this
 * descriptor while marshalling, unmarshalling and validating, through the getters at the end.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ThresholdAxisScalingEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

@SuppressWarnings("unchecked")
public class ChartFormatComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Name used for the type when Castor needs one for it; the element name itself comes from the
     * enclosing field that refers to this type.
     */
    private String xmlName = "ChartFormatComplexType";
    /**
     * Never assigned in this class, so getIdentity returns null and Castor uses no identity field
     * for this type.
     */
    private XMLFieldDescriptor identity;

    public ChartFormatComplexTypeDescriptor() {
        super();

        // Sequence compositor: the order in which the field descriptors are added below is the
        // order the elements are written in and expected in, so moving an addFieldDescriptor call
        // changes the XML layout.
        setCompositorAsSequence();
        Object _attributeDescriptors = null;
        Object _textField = null;
        Object _saveUnattached = null;
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;
        // -- initialize attribute descriptors

        //-- _id
        desc = new XMLFieldDescriptorImpl(String.class, "_id", "id", NodeType.Attribute);
        // Strings are treated as immutable, so on reading Castor replaces the value through the
        // setter instead of changing an existing object.
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(ChartFormatComplexType::getId,
                ChartFormatComplexType::setId);
        desc.setHandler(handler);
        // The id attribute is required, and minOccurs 1 below makes validation fail when getId
        // returns null.
        desc.setRequired(true);
        addFieldDescriptor(desc);

        //-- validation code for: _id
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            // -- ensure valid length
            final StringValidator typeValidator = new StringValidator();
            // Length limits of 1 and 64 characters: an empty id fails, an id of 64 characters
            // passes, and one of 65 characters fails; preserve keeps whitespace as written, so it
            // counts toward the length.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // -- initialize element descriptors

        //-- _includeTime0
        desc = new XMLFieldDescriptorImpl(boolean.class, "_includeTime0", "includeTime0", NodeType.Element);
        // The has and delete references let Castor tell an unset primitive from false; an absent
        // includeTime0 is skipped when writing and is not validated.
        handler = new XmlOptionalPrimitiveFieldGetterSetter(ChartFormatComplexType::getIncludeTime0,
                ChartFormatComplexType::hasIncludeTime0, ChartFormatComplexType::setIncludeTime0,
                ChartFormatComplexType::deleteIncludeTime0);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _includeTime0
        fieldValidator = new FieldValidator();
        {
            // ---- _includeTime0 has a BOOLEAN type
            final TypeValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);

        //-- _leftAxis
        desc = new XMLFieldDescriptorImpl(ChartAxisFormatComplexType.class, "_leftAxis", "leftAxis", NodeType.Element);
        // The constructor reference supplies the ChartAxisFormatComplexType instance that a parsed
        // leftAxis element fills before setLeftAxis stores it.
        handler = new XmlFieldGetterSetterNewInstance(ChartFormatComplexType::getLeftAxis,
                ChartFormatComplexType::setLeftAxis, ChartAxisFormatComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _leftAxis
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _chartRightAxisElements
        desc = new XMLFieldDescriptorImpl(ChartRightAxisElements.class, "_chartRightAxisElements", "-error-if-this-is-used-", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(ChartFormatComplexType::getChartRightAxisElements,
                ChartFormatComplexType::setChartRightAxisElements, ChartRightAxisElements::new);
        desc.setHandler(handler);
        // As a container, the ChartRightAxisElements object gets no element of its own: its
        // members are written and read as if they were direct children here, which is why its XML
        // name plays no part.
        desc.setContainer(true);
        // The nested descriptor is set by hand because the container's members must be described,
        // and Castor cannot find them by the placeholder name.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ChartRightAxisElementsDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _chartRightAxisElements
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _chartFormatComplexTypeChoice
        desc = new XMLFieldDescriptorImpl(ChartFormatComplexTypeChoice.class, "_chartFormatComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(ChartFormatComplexType::getChartFormatComplexTypeChoice,
                ChartFormatComplexType::setChartFormatComplexTypeChoice, ChartFormatComplexTypeChoice::new);
        desc.setHandler(handler);
        desc.setContainer(true);
        // Same container pattern as the right axis elements: the chosen alternative of this choice
        // group appears inline, and its own descriptor enforces that at most one alternative is
        // set.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ChartFormatComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _chartFormatComplexTypeChoice
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _thresholdAxisScaling
        desc = new XMLFieldDescriptorImpl(ThresholdAxisScalingEnumStringType.class, "_thresholdAxisScaling", "thresholdAxisScaling", NodeType.Element);
        XmlFieldGetterSetter setter = new XmlFieldGetterSetter(ChartFormatComplexType::getThresholdAxisScaling,
                ChartFormatComplexType::setThresholdAxisScaling);
        // EnumFieldHandler wraps the plain getter and setter and converts between the element text
        // and a ThresholdAxisScalingEnumStringType value, so text outside the enumeration fails to
        // unmarshal.
        handler = new EnumFieldHandler(ThresholdAxisScalingEnumStringType.class, setter);
        desc.setHandler(handler);
        // The enum value is replaced as a whole through the setter, never changed in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _thresholdAxisScaling
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _bottomAxis
        desc = new XMLFieldDescriptorImpl(ChartTimeAxisFormatComplexType.class, "_bottomAxis", "bottomAxis", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(ChartFormatComplexType::getBottomAxis,
                ChartFormatComplexType::setBottomAxis, ChartTimeAxisFormatComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _bottomAxis
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _footer
        desc = new XMLFieldDescriptorImpl(String.class, "_footer", "footer", NodeType.Element);
        // Footer text has no length or pattern limit; only whitespace handling is fixed, to
        // preserve, so leading and trailing spaces are kept.
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(ChartFormatComplexType::getFooter,
                ChartFormatComplexType::setFooter);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _footer
        fieldValidator = new FieldValidator();
        {
            // ---- String has no constraints
            final StringValidator firstTypeValidator = new StringValidator();
            {
                firstTypeValidator.setWhiteSpace("preserve");
            }
            fieldValidator.setValidator(firstTypeValidator);
        }
        desc.setValidator(fieldValidator);

        //-- _chartFormatComplexTypeChoice2
        desc = new XMLFieldDescriptorImpl(ChartFormatComplexTypeChoice2.class, "_chartFormatComplexTypeChoice2", "-error-if-this-is-used-", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(ChartFormatComplexType::getChartFormatComplexTypeChoice2,
                ChartFormatComplexType::setChartFormatComplexTypeChoice2, ChartFormatComplexTypeChoice2::new);
        desc.setHandler(handler);
        desc.setContainer(true);
        // Second choice group, again inline, with its own descriptor holding its alternatives.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ChartFormatComplexTypeChoice2Descriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _chartFormatComplexTypeChoice2
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _trimViewPeriodToLastNonMissingAfterTime0
        desc = new XMLFieldDescriptorImpl(boolean.class, "_trimViewPeriodToLastNonMissingAfterTime0", "trimViewPeriodToLastNonMissingAfterTime0", NodeType.Element);
        // Optional boolean handled like includeTime0: if
        // hasTrimViewPeriodToLastNonMissingAfterTime0 is false the element is left out.
        handler = new XmlOptionalPrimitiveFieldGetterSetter(ChartFormatComplexType::getTrimViewPeriodToLastNonMissingAfterTime0,
                ChartFormatComplexType::hasTrimViewPeriodToLastNonMissingAfterTime0, ChartFormatComplexType::setTrimViewPeriodToLastNonMissingAfterTime0,
                ChartFormatComplexType::deleteTrimViewPeriodToLastNonMissingAfterTime0);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _trimViewPeriodToLastNonMissingAfterTime0
        fieldValidator = new FieldValidator();
        {
            // ---- _trimViewPeriodToLastNonMissingAfterTime0 has a BOOLEAN type
            final TypeValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);

        //-- _includeWorkflowId
        desc = new XMLFieldDescriptorImpl(boolean.class, "_includeWorkflowId", "includeWorkflowId", NodeType.Element);
        handler = new XmlOptionalPrimitiveFieldGetterSetter(ChartFormatComplexType::getIncludeWorkflowId,
                ChartFormatComplexType::hasIncludeWorkflowId, ChartFormatComplexType::setIncludeWorkflowId,
                ChartFormatComplexType::deleteIncludeWorkflowId);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _includeWorkflowId
        fieldValidator = new FieldValidator();
        {
            // ---- _includeWorkflowId has a BOOLEAN type
            final TypeValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);

        //-- _titleFontSize
        desc = new XMLFieldDescriptorImpl(int.class, "_titleFontSize", "titleFontSize", NodeType.Element);
        // The int has its own presence flag, so a font size that was never set is not written and
        // not checked against the lower bound.
        handler = new XmlOptionalPrimitiveFieldGetterSetter(ChartFormatComplexType::getTitleFontSize,
                ChartFormatComplexType::hasTitleFontSize, ChartFormatComplexType::setTitleFontSize,
                ChartFormatComplexType::deleteTitleFontSize);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _titleFontSize
        fieldValidator = new FieldValidator();
        {
            // ---- _titleFontSize has a INTEGER type
            final IntegerValidator typeValidator = new IntegerValidator();
            // Only a lower bound: 1 passes, 0 and any negative size fail validation, and there is
            // no upper limit.
            typeValidator.setMinInclusive(1);
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);

        //-- _backgroundColor
        desc = new XMLFieldDescriptorImpl(String.class, "_backgroundColor", "backgroundColor", NodeType.Element);
        // Colour is a free string: no pattern is set for it, so any text passes validation.
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(ChartFormatComplexType::getBackgroundColor,
                ChartFormatComplexType::setBackgroundColor);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _backgroundColor
        fieldValidator = new FieldValidator();
        {
            // ---- String has no constraints
            final StringValidator firstTypeValidator = new StringValidator();
            {
                firstTypeValidator.setWhiteSpace("preserve");
            }
            fieldValidator.setValidator(firstTypeValidator);
        }
        desc.setValidator(fieldValidator);

        //-- _backgroundOpaquenessPercentage
        desc = new XMLFieldDescriptorImpl(int.class, "_backgroundOpaquenessPercentage", "backgroundOpaquenessPercentage", NodeType.Element);
        // Optional int with its own presence flag; it is range-checked only once set.
        handler = new XmlOptionalPrimitiveFieldGetterSetter(ChartFormatComplexType::getBackgroundOpaquenessPercentage,
                ChartFormatComplexType::hasBackgroundOpaquenessPercentage, ChartFormatComplexType::setBackgroundOpaquenessPercentage,
                ChartFormatComplexType::deleteBackgroundOpaquenessPercentage);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _backgroundOpaquenessPercentage
        fieldValidator = new FieldValidator();
        {
            // ---- _backgroundOpaquenessPercentage has a INTEGER type
            final IntegerValidator typeValidator = new IntegerValidator();
            // Inclusive range of 0 to 100: both 0 and 100 pass, 101 or -1 fail validation.
            typeValidator.setMinInclusive(0);
            typeValidator.setMaxInclusive(100);
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);

        //-- _chartFormatComplexTypeSequence
        desc = new XMLFieldDescriptorImpl(ChartFormatComplexTypeSequence.class, "_chartFormatComplexTypeSequence", "-error-if-this-is-used-", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(ChartFormatComplexType::getChartFormatComplexTypeSequence,
                ChartFormatComplexType::setChartFormatComplexTypeSequence, ChartFormatComplexTypeSequence::new);
        desc.setHandler(handler);
        desc.setContainer(true);
        // Nested sequence group written inline as a container; its descriptor gives the order of
        // its own elements within this type's sequence.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ChartFormatComplexTypeSequenceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _chartFormatComplexTypeSequence
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);

        //-- _plotBackgroundReportImage
        desc = new XMLFieldDescriptorImpl(String.class, "_plotBackgroundReportImage", "plotBackgroundReportImage", NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(ChartFormatComplexType::getPlotBackgroundReportImage,
                ChartFormatComplexType::setPlotBackgroundReportImage);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _plotBackgroundReportImage
        fieldValidator = new FieldValidator();
        {
            // -- ensure valid length
            final StringValidator typeValidator = new StringValidator();
            // At most 255 characters, and the pattern also needs at least one character, so an
            // empty string fails.
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            // The value is either a single non-whitespace character or starts and ends with
            // non-whitespace: "a" and "bg image.png" pass, " bg.png" and "bg.png " fail because of
            // the outer space.
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);

        //-- _plotForegroundReportImage
        desc = new XMLFieldDescriptorImpl(String.class, "_plotForegroundReportImage", "plotForegroundReportImage", NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(ChartFormatComplexType::getPlotForegroundReportImage,
                ChartFormatComplexType::setPlotForegroundReportImage);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _plotForegroundReportImage
        fieldValidator = new FieldValidator();
        {
            // -- ensure valid length
            final StringValidator typeValidator = new StringValidator();
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            // Same limits as the background image: at most 255 characters, with no leading or
            // trailing whitespace.
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        // Tells Castor which class to create when unmarshalling and which instances this
        // descriptor describes.
        return nl.ixvodex.fews.castor.ChartFormatComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        // Namespace of the type; the element fields set the same URI one by one, while the id
        // attribute is left without a namespace.
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // The descriptor is its own validator: it checks the sequence compositor and runs each
        // field's validator, including those set up in the constructor above.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
