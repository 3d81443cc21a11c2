/*
 * Tells Castor how to map ChartTimeAxisFormatComplexTypeChoiceSequence to XML. The constructor
 * registers five element fields in the sequence's namespace, each with a handler built from the
 * class's getter and setter method references and a FieldValidator. The order of the
 * addFieldDescriptor calls sets the element order of the sequence: format, font, tickUnit,
 * minorTickUnit, then centerLabelsBetweenTicks. None of the validators sets a minimum occurrence,
 * so each element may be left out. The choice descriptor embeds an instance of this class as its
 * container field.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class ChartTimeAxisFormatComplexTypeChoiceSequenceDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName;
    private XMLFieldDescriptor identity;

    public ChartTimeAxisFormatComplexTypeChoiceSequenceDescriptor() {
        super();
        // Under a sequence compositor, the elements are expected in the order their descriptors
        // are added below.
        setCompositorAsSequence();
        FieldValidator fieldValidator;
        Class members = null;
        Class memberClass = null;

        XMLFieldDescriptorImpl elementDesc;

        XMLFieldDescriptorImpl formatDesc = new XMLFieldDescriptorImpl(String.class, "_format", "format", NodeType.Element);
        // Immutable means Castor replaces the string through the setter instead of changing it in
        // place.
        formatDesc.setImmutable(true);
        formatDesc.setHandler(new XmlFieldGetterSetter(ChartTimeAxisFormatComplexTypeChoiceSequence::getFormat, ChartTimeAxisFormatComplexTypeChoiceSequence::setFormat));
        formatDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        formatDesc.setMultivalued(false);
        addFieldDescriptor(formatDesc);

        // -- validation code for: _format
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // Whitespace "preserve" keeps the format text exactly as written, including leading
            // and trailing spaces.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        formatDesc.setValidator(fieldValidator);

        XMLFieldDescriptorImpl fontDesc = new XMLFieldDescriptorImpl(FontComplexType.class, "_font", "font", NodeType.Element);
        // Castor creates a new FontComplexType through its constructor when it meets a font
        // element, then fills it and hands it to setFont.
        fontDesc.setHandler(new XmlFieldGetterSetterNewInstance(ChartTimeAxisFormatComplexTypeChoiceSequence::getFont, ChartTimeAxisFormatComplexTypeChoiceSequence::setFont, FontComplexType::new));
        fontDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fontDesc.setMultivalued(false);
        addFieldDescriptor(fontDesc);

        // -- validation code for: _font
        fieldValidator = new FieldValidator();
        // An empty FieldValidator sets no minimum occurrence, so the font element is optional.
        fontDesc.setValidator(fieldValidator);
        // -- _tickUnit
        elementDesc = new XMLFieldDescriptorImpl(CalendarTimeSpanComplexType.class, "_tickUnit", "tickUnit", NodeType.Element);
        elementDesc.setHandler(new XmlFieldGetterSetterNewInstance(ChartTimeAxisFormatComplexTypeChoiceSequence::getTickUnit, ChartTimeAxisFormatComplexTypeChoiceSequence::setTickUnit, CalendarTimeSpanComplexType::new));
        elementDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        elementDesc.setMultivalued(false);
        addFieldDescriptor(elementDesc);

        // -- validation code for: _tickUnit
        fieldValidator = new FieldValidator();
        // Without a minimum occurrence, tickUnit is optional.
        elementDesc.setValidator(fieldValidator);
        // -- _minorTickUnit
        elementDesc = new XMLFieldDescriptorImpl(CalendarTimeSpanComplexType.class, "_minorTickUnit", "minorTickUnit", NodeType.Element);
        elementDesc.setHandler(new XmlFieldGetterSetterNewInstance(ChartTimeAxisFormatComplexTypeChoiceSequence::getMinorTickUnit, ChartTimeAxisFormatComplexTypeChoiceSequence::setMinorTickUnit, CalendarTimeSpanComplexType::new));
        elementDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        elementDesc.setMultivalued(false);
        addFieldDescriptor(elementDesc);

        // -- validation code for: _minorTickUnit
        fieldValidator = new FieldValidator();
        // minorTickUnit is optional in the same way as tickUnit.
        elementDesc.setValidator(fieldValidator);
        // -- _centerLabelsBetweenTicks
        elementDesc = new XMLFieldDescriptorImpl(boolean.class, "_centerLabelsBetweenTicks", "centerLabelsBetweenTicks", NodeType.Element);
        // The optional primitive handler asks hasCenterLabelsBetweenTicks before writing the
        // element. A sequence whose flag was never set therefore writes no element at all rather
        // than false.
        elementDesc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ChartTimeAxisFormatComplexTypeChoiceSequence::getCenterLabelsBetweenTicks, ChartTimeAxisFormatComplexTypeChoiceSequence::hasCenterLabelsBetweenTicks, ChartTimeAxisFormatComplexTypeChoiceSequence::setCenterLabelsBetweenTicks, ChartTimeAxisFormatComplexTypeChoiceSequence::deleteCenterLabelsBetweenTicks));
        elementDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        elementDesc.setMultivalued(false);
        addFieldDescriptor(elementDesc);

        // -- validation code for: _centerLabelsBetweenTicks
        fieldValidator = new FieldValidator();
        { // -- local scope
            // The boolean validator checks the element text as an XML boolean value.
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        elementDesc.setValidator(fieldValidator);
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
        return nl.ixvodex.fews.castor.ChartTimeAxisFormatComplexTypeChoiceSequence.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // Returns the descriptor itself as the type validator, so validating a sequence runs the
        // field validators above.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
