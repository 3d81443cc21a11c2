/*
 * Tells Castor how to map ThresholdExportDateFormatComplexType to and from XML: an id attribute
 * plus timeZone and dateTimePattern elements, none of them required. The constructor registers the
 * three fields through add, and the other methods return fixed metadata such as the Java class,
 * the XML name and the namespace.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor of ThresholdExportDateFormatComplexType: the XML names of the fields that ThresholdExport reads from its module config
 * file.
 */
public class ThresholdExportDateFormatComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * nsPrefix and identity are never assigned, so getNameSpacePrefix and getIdentity return null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";

    private String xmlName = "ThresholdExportDateFormatComplexType";

    private XMLFieldDescriptor identity;

    public ThresholdExportDateFormatComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();
        // id is registered as an Attribute, so add gives it no namespace URI, and it is not one of
        // the child elements ordered by the sequence compositor.
        add(java.lang.String.class, "_id", "id", NodeType.Attribute, new XmlFieldGetterSetter(ThresholdExportDateFormatComplexType::getId, ThresholdExportDateFormatComplexType::setId), false);
        // TimeZoneComplexType::new supplies a fresh object for the timeZone element before its
        // content is read into it.
        add(TimeZoneComplexType.class, "_timeZone", "timeZone", NodeType.Element, new XmlFieldGetterSetterNewInstance(ThresholdExportDateFormatComplexType::getTimeZone, ThresholdExportDateFormatComplexType::setTimeZone, TimeZoneComplexType::new), false);
        // dateTimePattern is the last element of the sequence, so it is expected after timeZone.
        add(java.lang.String.class, "_dateTimePattern", "dateTimePattern", NodeType.Element, new XmlFieldGetterSetter(ThresholdExportDateFormatComplexType::getDateTimePattern, ThresholdExportDateFormatComplexType::setDateTimePattern), false);
    }

    /**
     * Marks String fields immutable, sets the namespace only on elements, and attaches a validator
     * with minOccurs 0, so an empty dateFormat element is accepted.
     */
    private void add(Class<?> type, String fieldName, String xmlName, NodeType nodeType, FieldHandler handler, boolean multivalued) {
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(type, fieldName, xmlName, nodeType);
        if (type == java.lang.String.class) desc.setImmutable(true);
        desc.setHandler(handler);
        if (nodeType == NodeType.Element) desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(multivalued);
        addFieldDescriptor(desc);
        FieldValidator fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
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
        return nl.ixvodex.fews.castor.ThresholdExportDateFormatComplexType.class;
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
