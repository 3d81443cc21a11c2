/*
 * Describes to Castor how a PeakVariableComplexType object maps to and from the
 * PeakVariableComplexType XML type in the fews namespace. The constructor registers three element
 * fields in sequence order. The first is a required variableId string of 1 to 64 characters. The
 * other two are optional influencePeriodBefore and influencePeriodAfter elements, each a
 * RelativeTimeComplexType. The getters at the end report the fixed mapping data that Castor reads
 * when it marshals, unmarshals and validates.
 */
package nl.ixvodex.fews.castor;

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
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class PeakVariableComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned here, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "PeakVariableComplexType";
    /**
     * Never assigned here, so getIdentity returns null.
     */
    private XMLFieldDescriptor identity;

    public PeakVariableComplexTypeDescriptor() {
        // Under a sequence compositor the elements are expected in the order their descriptors are
        // added below, so reordering the addFieldDescriptor calls changes the XML order that is
        // accepted.
        this.setCompositorAsSequence();

        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;

        desc = new XMLFieldDescriptorImpl(String.class,
                "_variableId", "variableId", NodeType.Element);
        desc.setImmutable(true);
        // The handler reads and writes the value through these getter and setter references.
        handler = new XmlFieldGetterSetter(PeakVariableComplexType::getVariableId,
                PeakVariableComplexType::setVariableId);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);

        this.addFieldDescriptor(desc);

        //-- validation code for: _variableId
        fieldValidator = new FieldValidator();
        { //-- local scope
            // With one required occurrence and the string checks below, an id of 1 to 64
            // characters passes, while an empty id or a 65-character id fails validation.
            // Whitespace is kept exactly as written.
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(RelativeTimeComplexType.class,
                "_influencePeriodBefore", "influencePeriodBefore", NodeType.Element);
        // This handler also receives the RelativeTimeComplexType constructor reference. There is
        // no setRequired call, so the element may be absent.
        handler = new XmlFieldGetterSetterNewInstance(PeakVariableComplexType::getInfluencePeriodBefore,
                PeakVariableComplexType::setInfluencePeriodBefore, RelativeTimeComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);

        this.addFieldDescriptor(desc);

        // A validator with default settings imposes no minimum occurrence, so the element stays
        // optional.
        desc.setValidator(new FieldValidator());
        desc = new XMLFieldDescriptorImpl(RelativeTimeComplexType.class,
                "_influencePeriodAfter", "influencePeriodAfter", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(PeakVariableComplexType::getInfluencePeriodAfter,
                PeakVariableComplexType::setInfluencePeriodAfter, RelativeTimeComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);

        this.addFieldDescriptor(desc);

        // Same default validator as influencePeriodBefore, so this element is optional as well.
        desc.setValidator(new FieldValidator());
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
        return PeakVariableComplexType.class;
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
        // The descriptor itself serves as the type validator and checks an instance against the
        // field validators registered in the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
