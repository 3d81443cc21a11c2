/*
 * Gives Castor the XML layout of ExtraTimeThresholdComplexType: a single required dataFeedId
 * string followed by one or more timeThreshold elements. The constructor registers the two field
 * descriptors. The single string uses a plain getter/setter handler, while the repeated element
 * uses a list handler with an add method and an item factory. Each descriptor carries its own
 * FieldValidator, and the string also gets a length rule. The accessor methods return fixed
 * metadata, and getValidator hands back the descriptor itself.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class ExtraTimeThresholdComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";

    private String xmlName = "ExtraTimeThresholdComplexType";

    private XMLFieldDescriptor identity;

    public ExtraTimeThresholdComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        setCompositorAsSequence();
        final XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc2 = new XMLFieldDescriptorImpl(java.lang.String.class, "_dataFeedId", "dataFeedId", NodeType.Element);
        desc2.setImmutable(true);
        handler = new XmlFieldGetterSetter(ExtraTimeThresholdComplexType::getDataFeedId,
                ExtraTimeThresholdComplexType::setDataFeedId);
        desc2.setHandler(handler);
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setRequired(true);
        desc2.setMultivalued(false);
        addFieldDescriptor(desc2);
        fieldValidator = new FieldValidator();
        // dataFeedId must appear once and hold 1 to 64 characters, with whitespace preserved. For
        // example, an empty dataFeedId or a 70-character one does not pass validation.
        fieldValidator.setMinOccurs(1);
        {
            final StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc2.setValidator(fieldValidator);
        // The repeated element needs getTimeThreshold and addTimeThreshold on the bean, plus
        // TimeThresholdComplexType::new to create each item.
        handler = new XmlListFieldHandler<ExtraTimeThresholdComplexType, TimeThresholdComplexType>(ExtraTimeThresholdComplexType::getTimeThreshold,
                ExtraTimeThresholdComplexType::addTimeThreshold, TimeThresholdComplexType::new);
        desc2 = new XMLFieldDescriptorImpl(TimeThresholdComplexType.class, "_timeThresholdList", "timeThreshold", NodeType.Element);
        desc2.setHandler(handler);
        desc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc2.setRequired(true);
        desc2.setMultivalued(true);
        addFieldDescriptor(desc2);
        fieldValidator = new FieldValidator();
        // A document that has a dataFeedId but no timeThreshold does not pass validation, since at
        // least one timeThreshold is required.
        fieldValidator.setMinOccurs(1);
        desc2.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ExtraTimeThresholdComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
