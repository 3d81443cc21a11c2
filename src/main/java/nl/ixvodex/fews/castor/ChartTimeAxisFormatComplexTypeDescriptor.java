/*
 * Tells Castor how to map ChartTimeAxisFormatComplexType to the ChartTimeAxisFormatComplexType XML
 * type in the sequence's namespace. The constructor adds three fields in order: the caption, the
 * title font and a container field for the choice. The container field delegates to
 * ChartTimeAxisFormatComplexTypeChoiceDescriptor, which in turn holds
 * ChartTimeAxisFormatComplexTypeChoiceSequenceDescriptor. Castor therefore walks from this
 * descriptor through the choice into either the tick list or the format sequence. Only the choice
 * has a minimum occurrence; the caption and title font are optional.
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
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class ChartTimeAxisFormatComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Unlike the nested choice and sequence descriptors, this descriptor sets a type name, so the
     * type is named in XML.
     */
    private String xmlName = "ChartTimeAxisFormatComplexType";
    private XMLFieldDescriptor identity;

    public ChartTimeAxisFormatComplexTypeDescriptor() {
        super();
        // The caption, the title font and then the choice members are expected in this order.
        setCompositorAsSequence();
        FieldValidator fieldValidator;
        Class members = null;
        Class memberClass = null;

        XMLFieldDescriptorImpl elementDesc;

        XMLFieldDescriptorImpl captionDesc = new XMLFieldDescriptorImpl(String.class, "_caption", "caption", NodeType.Element);
        // Castor assigns the caption string through setCaption and never changes it in place.
        captionDesc.setImmutable(true);
        captionDesc.setHandler(new XmlFieldGetterSetter(ChartTimeAxisFormatComplexType::getCaption, ChartTimeAxisFormatComplexType::setCaption));
        captionDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        captionDesc.setMultivalued(false);
        addFieldDescriptor(captionDesc);

        // -- validation code for: _caption
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // Keeps caption whitespace unchanged when validating.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        captionDesc.setValidator(fieldValidator);

        XMLFieldDescriptorImpl titleFontDesc = new XMLFieldDescriptorImpl(FontComplexType.class, "_titleFont", "titleFont", NodeType.Element);
        // Castor creates a FontComplexType through its constructor for each titleFont element
        // before passing it to setTitleFont.
        titleFontDesc.setHandler(new XmlFieldGetterSetterNewInstance(ChartTimeAxisFormatComplexType::getTitleFont, ChartTimeAxisFormatComplexType::setTitleFont, FontComplexType::new));
        titleFontDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        titleFontDesc.setMultivalued(false);
        addFieldDescriptor(titleFontDesc);

        // -- validation code for: _titleFont
        fieldValidator = new FieldValidator();
        // This validator has no minimum occurrence, so titleFont may be left out.
        titleFontDesc.setValidator(fieldValidator);
        // -- _chartTimeAxisFormatComplexTypeChoice
        elementDesc = new XMLFieldDescriptorImpl(ChartTimeAxisFormatComplexTypeChoice.class, "_chartTimeAxisFormatComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
        // Castor creates the choice through its constructor, which also gives it an empty tick
        // list.
        elementDesc.setHandler(new XmlFieldGetterSetterNewInstance(ChartTimeAxisFormatComplexType::getChartTimeAxisFormatComplexTypeChoice, ChartTimeAxisFormatComplexType::setChartTimeAxisFormatComplexTypeChoice, ChartTimeAxisFormatComplexTypeChoice::new));
        elementDesc.setContainer(true);
        // The choice descriptor decides which branch, ticks or format sequence, the nested
        // elements belong to.
        elementDesc.setClassDescriptor(new ChartTimeAxisFormatComplexTypeChoiceDescriptor());
        elementDesc.setRequired(true);
        elementDesc.setMultivalued(false);
        addFieldDescriptor(elementDesc);

        // -- validation code for: _chartTimeAxisFormatComplexTypeChoice
        fieldValidator = new FieldValidator();
        { // -- local scope
            // Requires the choice exactly as the choice descriptor's own fields do, so one branch
            // must be present for validation to pass.
            fieldValidator.setMinOccurs(1);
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
        // No identity field is ever assigned, so this returns null.
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ChartTimeAxisFormatComplexType.class;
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
        // Returns the descriptor itself, so validate on ChartTimeAxisFormatComplexType runs the
        // field validators set up in the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
