/*
 * Describes the Castor XML binding for ThresholdWarningLevelsComplexType, a container holding an
 * optional missingDataThreshold and one or more thresholdWarningLevel entries. Both are
 * ThresholdWarningLevelComplexType values, so their contents are governed by that type's own
 * descriptor. The handlers pass the container's accessors to Castor and supply a constructor for
 * creating child objects during unmarshalling.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

@SuppressWarnings({"unchecked", "ConstantConditions"})
public class ThresholdWarningLevelsComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ThresholdWarningLevelsComplexType";
    private XMLFieldDescriptor identity;

    @SuppressWarnings("KeywordThis")
    public ThresholdWarningLevelsComplexTypeDescriptor() {
        super();
        // missingDataThreshold must come before the thresholdWarningLevel elements.
        this.setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize element descriptors

        //-- _missingDataThreshold
        desc = new XMLFieldDescriptorImpl(ThresholdWarningLevelComplexType.class, "_missingDataThreshold", "missingDataThreshold", NodeType.Element);
        // The third argument gives Castor a way to create a new child object while unmarshalling,
        // before the setter stores it.
        handler = new XmlFieldGetterSetterNewInstance(ThresholdWarningLevelsComplexType::getMissingDataThreshold, ThresholdWarningLevelsComplexType::setMissingDataThreshold, ThresholdWarningLevelComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);

        //-- validation code for: missingDataThreshold
        fieldValidator = new FieldValidator();
        // The empty FieldValidator sets no minOccurs, so missingDataThreshold may be absent.
        desc.setValidator(fieldValidator);

        //-- _thresholdWarningLevel
        desc = new XMLFieldDescriptorImpl(ThresholdWarningLevelComplexType.class, "_thresholdWarningLevelList", "thresholdWarningLevel", NodeType.Element);
        // Each parsed element is created with the constructor and appended through
        // addThresholdWarningLevel, and marshalling reads the whole list back through the getter.
        handler = new XmlListFieldHandler<ThresholdWarningLevelsComplexType, ThresholdWarningLevelComplexType>(ThresholdWarningLevelsComplexType::getThresholdWarningLevel, ThresholdWarningLevelsComplexType::addThresholdWarningLevel, ThresholdWarningLevelComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        this.addFieldDescriptor(desc);

        //-- validation code for: thresholdWarningLevel
        fieldValidator = new FieldValidator();
        // At least one thresholdWarningLevel is required, so an empty list fails validation.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return ThresholdWarningLevelsComplexType.class;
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
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
