/*
 * Describes RelativePeriodSequenceChoice to Castor as a choice between two single elements,
 * relativePeriod and relativeStartTime. For each element, the constructor registers a descriptor
 * whose handler is given the choice class's getter and setter plus the no-argument constructor of
 * the element's value type. Both descriptors use the same namespace URI. The overriding getters
 * report the bound class, that URI, and this object as its validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class RelativePeriodSequenceChoiceDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName;
    private XMLFieldDescriptor identity;

    public RelativePeriodSequenceChoiceDescriptor() {
        super();
        // The choice compositor tells Castor that the two element descriptors below are
        // alternatives rather than a fixed sequence.
        setCompositorAsChoice();
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        // -- initialize element descriptors
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_relativePeriod", "relativePeriod",
                org.exolab.castor.xml.NodeType.Element);
        // Getter, setter and constructor are passed as method references, so renaming or changing
        // the signature of any of them stops this constructor from compiling.
        handler = new XmlFieldGetterSetterNewInstance(RelativePeriodSequenceChoice::getRelativePeriod,
                RelativePeriodSequenceChoice::setRelativePeriod, RelativePeriodComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, so at most one relativePeriod element maps to the field.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _relativePeriod
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // A bare FieldValidator is attached, with no occurrence counts or type validator set on
        // it.
        desc.setValidator(fieldValidator);

        // relativeStartTime is wired the same way, with RelativeTimeComplexType as the value type
        // and its constructor reference.
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativeTimeComplexType.class,
                "_relativeStartTime", "relativeStartTime", org.exolab.castor.xml.NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(RelativePeriodSequenceChoice::getRelativeStartTime,
                RelativePeriodSequenceChoice::setRelativeStartTime, RelativeTimeComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _relativeStartTime
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    @SuppressWarnings("unchecked")
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.RelativePeriodSequenceChoice.class;
    }

    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    public String getNameSpaceURI() {
        return this.nsURI;
    }

    public TypeValidator getValidator() {
        // Returns itself, so validation of an instance goes through the descriptors registered in
        // the constructor.
        return this;
    }

    public String getXMLName() {
        return this.xmlName;
    }
}
