/*
 * Tells Castor how to map ThresholdExportComplexType to and from XML in the namespace held by
 * nsURI. The constructor registers one field descriptor per property through the private add
 * helper, pairing each XML name with method references that read and write the property, and the
 * inherited class descriptor uses these when marshalling or unmarshalling. The remaining methods
 * report fixed metadata: the Java class, the XML name, the namespace, no parent descriptor and no
 * access mode.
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
 * Castor descriptor of ThresholdExportComplexType: the XML names of the fields that ThresholdExport reads from its module config
 * file.
 */
public class ThresholdExportComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned here, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";

    private String xmlName = "ThresholdExportComplexType";

    /**
     * Never assigned, so getIdentity returns null and the type has no identity field.
     */
    private XMLFieldDescriptor identity;

    public ThresholdExportComplexTypeDescriptor() {
        super();
        // With a sequence compositor the order of the add calls below is the expected order of the
        // child elements, so a new field must be added at its position in the sequence, not simply
        // at the end.
        setCompositorAsSequence();
        add(java.lang.String.class, "_folder", "folder", NodeType.Element, new XmlFieldGetterSetter(ThresholdExportComplexType::getFolder, ThresholdExportComplexType::setFolder), false);
        // XmlFieldGetterSetterNewInstance also takes a constructor reference, which supplies the
        // nested exportFileName object that the element's content is read into.
        add(ThresholdExportFileNameComplexType.class, "_exportFileName", "exportFileName", NodeType.Element, new XmlFieldGetterSetterNewInstance(ThresholdExportComplexType::getExportFileName, ThresholdExportComplexType::setExportFileName, ThresholdExportFileNameComplexType::new), false);
        add(java.lang.String.class, "_templateFile", "templateFile", NodeType.Element, new XmlFieldGetterSetter(ThresholdExportComplexType::getTemplateFile, ThresholdExportComplexType::setTemplateFile), false);
        add(java.lang.String.class, "_identifier", "identifier", NodeType.Element, new XmlFieldGetterSetter(ThresholdExportComplexType::getIdentifier, ThresholdExportComplexType::setIdentifier), false);
        add(java.lang.String.class, "_sender", "sender", NodeType.Element, new XmlFieldGetterSetter(ThresholdExportComplexType::getSender, ThresholdExportComplexType::setSender), false);
        // The final true marks the field multivalued: each repeated mapThreshold element is passed
        // to addMapThreshold, and the whole collection is read back through getMapThreshold.
        add(MapThresholdComplexType.class, "_mapThresholdList", "mapThreshold", NodeType.Element, new XmlListFieldHandler<ThresholdExportComplexType, MapThresholdComplexType>(ThresholdExportComplexType::getMapThreshold, ThresholdExportComplexType::addMapThreshold, MapThresholdComplexType::new), true);
        add(ThresholdExportDateFormatComplexType.class, "_dateFormatList", "dateFormat", NodeType.Element, new XmlListFieldHandler<ThresholdExportComplexType, ThresholdExportDateFormatComplexType>(ThresholdExportComplexType::getDateFormat, ThresholdExportComplexType::addDateFormat, ThresholdExportDateFormatComplexType::new), true);
        add(ThresholdExportNumberFormatComplexType.class, "_numberFormatList", "numberFormat", NodeType.Element, new XmlListFieldHandler<ThresholdExportComplexType, ThresholdExportNumberFormatComplexType>(ThresholdExportComplexType::getNumberFormat, ThresholdExportComplexType::addNumberFormat, ThresholdExportNumberFormatComplexType::new), true);
        add(RelativePeriodComplexType.class, "_relativeViewPeriod", "relativeViewPeriod", NodeType.Element, new XmlFieldGetterSetterNewInstance(ThresholdExportComplexType::getRelativeViewPeriod, ThresholdExportComplexType::setRelativeViewPeriod, RelativePeriodComplexType::new), false);
        add(CalendarTimeSpanComplexType.class, "_thresholdHistorySearchTimeSpan", "thresholdHistorySearchTimeSpan", NodeType.Element, new XmlFieldGetterSetterNewInstance(ThresholdExportComplexType::getThresholdHistorySearchTimeSpan, ThresholdExportComplexType::setThresholdHistorySearchTimeSpan, CalendarTimeSpanComplexType::new), false);
        add(CalendarTimeSpanComplexType.class, "_eventExpiryTime", "eventExpiryTime", NodeType.Element, new XmlFieldGetterSetterNewInstance(ThresholdExportComplexType::getEventExpiryTime, ThresholdExportComplexType::setEventExpiryTime, CalendarTimeSpanComplexType::new), false);
        add(ThresholdLogFilterComplexType.class, "_filter", "filter", NodeType.Element, new XmlFieldGetterSetterNewInstance(ThresholdExportComplexType::getFilter, ThresholdExportComplexType::setFilter, ThresholdLogFilterComplexType::new), false);
        // Unlike the other list fields no constructor reference is given, since String values come
        // straight from element text and add marks the String type immutable.
        add(java.lang.String.class, "_eventCodePatternList", "eventCodePattern", NodeType.Element, new XmlListFieldHandler<ThresholdExportComplexType, java.lang.String>(ThresholdExportComplexType::getEventCodePattern, ThresholdExportComplexType::addEventCodePattern), true);
    }

    /**
     * Builds and registers one field descriptor. Only elements get the namespace URI, so
     * attributes stay unqualified. Every field gets a validator with minOccurs 0, so no element is
     * required to be present.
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
        return nl.ixvodex.fews.castor.ThresholdExportComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor itself acts as the type validator, checking against the field descriptors
     * registered in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
