/*
 * Describes to Castor how a ThresholdSkillScoreGroupComplexTypeChoice is read from and written to
 * XML. The content is a choice between a sequence container, described by its own
 * ThresholdSkillScoreGroupComplexTypeChoiceSequenceDescriptor, and a list of child elements. The
 * constructor registers the two field descriptors in that order. Each gets a handler built from
 * the choice object's accessors and a validator that requires at least one occurrence. The getters
 * report the described class and namespace. The XML name and prefix stay null because the choice
 * has no element of its own.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class ThresholdSkillScoreGroupComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName;
    private XMLFieldDescriptor identity;

    public ThresholdSkillScoreGroupComplexTypeChoiceDescriptor() {
        super();
        // Choice compositor: the two fields registered below are alternatives, so a valid object
        // carries either the sequence content or child elements, not both.
        this.setCompositorAsChoice();
        XMLFieldDescriptorImpl descriptor;
        FieldValidator fieldValidator;
        java.lang.String _xmlName = null;
        java.lang.String _nsPrefix = null;
        java.lang.String _nsURI = null;
// -- initialize element and attribute fields
        descriptor = new XMLFieldDescriptorImpl(ThresholdSkillScoreGroupComplexTypeChoiceSequence.class, "_thresholdSkillScoreGroupComplexTypeChoiceSequence", "-error-if-this-is-used-", NodeType.Element);
        descriptor.setHandler(new XmlFieldGetterSetterNewInstance(ThresholdSkillScoreGroupComplexTypeChoice::getThresholdSkillScoreGroupComplexTypeChoiceSequence, ThresholdSkillScoreGroupComplexTypeChoice::setThresholdSkillScoreGroupComplexTypeChoiceSequence, ThresholdSkillScoreGroupComplexTypeChoiceSequence::new));
        // As a container, the sequence object adds no wrapping element, so its own XML name is not
        // used as an element name. Its elements appear directly inside the surrounding element.
        descriptor.setContainer(true);
        descriptor.setClassDescriptor(new nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoiceSequenceDescriptor());
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        // This validator must be attached before the variable descriptor is reused for the child
        // field below; attaching it later would put it on the child descriptor instead.
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        descriptor.setValidator(fieldValidator);
        descriptor = new XMLFieldDescriptorImpl(ThresholdSkillScoreGroupChildComplexType.class, "_childList", "child", NodeType.Element);
        // The list handler is given getChild to supply the items to write, addChild to append each
        // child element as it is read, and the ThresholdSkillScoreGroupChildComplexType
        // constructor to create each new item.
        descriptor.setHandler(new XmlListFieldHandler<ThresholdSkillScoreGroupComplexTypeChoice, ThresholdSkillScoreGroupChildComplexType>(ThresholdSkillScoreGroupComplexTypeChoice::getChild, ThresholdSkillScoreGroupComplexTypeChoice::addChild, ThresholdSkillScoreGroupChildComplexType::new));
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setRequired(true);
        descriptor.setMultivalued(true);
        addFieldDescriptor(descriptor);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        descriptor.setValidator(fieldValidator);
    }//-- ThresholdSkillScoreGroupComplexTypeChoiceDescriptor()

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoice.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
