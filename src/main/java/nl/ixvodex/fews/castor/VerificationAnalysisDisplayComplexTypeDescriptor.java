/*
 * Describes to Castor how VerificationAnalysisDisplayComplexType maps to XML, with one element per
 * field, all in the fews namespace. The constructor builds one field descriptor per property. Each
 * descriptor is paired with a handler that calls the bean's getters, setters or add methods, and
 * with a FieldValidator holding occurrence and type limits. The getters below report the Java
 * class, XML name and namespace. Only viewPeriod, dateTimeFormat and
 * floodPeriodModuleConfigFileName are required; the two archive ids and both lists may be absent.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class VerificationAnalysisDisplayComplexTypeDescriptor.
 */
@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
public class VerificationAnalysisDisplayComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /**
     * Field nsPrefix
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Field xmlName
     */
    private java.lang.String xmlName = "VerificationAnalysisDisplayComplexType";

    /**
     * Field identity
     */
    private XMLFieldDescriptor identity;

    public VerificationAnalysisDisplayComplexTypeDescriptor() {
        super();
        // The child elements are handled as an ordered sequence, matching the order in which the
        // fields are registered below, from viewPeriod through to showDataTab.
        this.setCompositorAsSequence();
        // Both variables are reused for every field in turn, so each block must call
        // addFieldDescriptor and setValidator on the current desc before it is reassigned.
        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;


        //-- _viewPeriod
        desc = new XMLFieldDescriptorImpl(RelativePeriodComplexType.class, "_viewPeriod", "viewPeriod", NodeType.Element);
        // Besides the getter and setter, the handler gets a constructor reference, so a fresh
        // RelativePeriodComplexType can be created when the nested viewPeriod element is read.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(VerificationAnalysisDisplayComplexType::getViewPeriod,
                VerificationAnalysisDisplayComplexType::setViewPeriod, RelativePeriodComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _viewPeriod
        fieldValidator = new FieldValidator();
        // minOccurs 1, together with setRequired(true), makes validation fail when viewPeriod is
        // null.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _dateTimeFormat
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_dateTimeFormat", "dateTimeFormat", NodeType.Element);
        // The String value is marked immutable, so the handler replaces it whole through the
        // setter rather than changing an existing object.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(VerificationAnalysisDisplayComplexType::getDateTimeFormat,
                VerificationAnalysisDisplayComplexType::setDateTimeFormat));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _dateTimeFormat
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            //-- local scope
            StringValidator typeValidator = new StringValidator();
            // A minimum length of 1 with whitespace preserved means an empty element fails, while
            // a single space has length 1 and passes.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _floodPeriodModuleConfigFileName
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_floodPeriodModuleConfigFileName", "floodPeriodModuleConfigFileName", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(VerificationAnalysisDisplayComplexType::getFloodPeriodModuleConfigFileName,
                VerificationAnalysisDisplayComplexType::setFloodPeriodModuleConfigFileName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _floodPeriodModuleConfigFileName
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _floodPeriodArchiveEventTypeId
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_floodPeriodArchiveEventTypeId", "floodPeriodArchiveEventTypeId", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(VerificationAnalysisDisplayComplexType::getFloodPeriodArchiveEventTypeId,
                VerificationAnalysisDisplayComplexType::setFloodPeriodArchiveEventTypeId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Unlike the fields above, this one has no setRequired or minOccurs, so the element may be
        // left out. When it is present, its text must be 1 to 64 characters; 65 characters fails.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _floodPeriodArchiveEventTypeId
        fieldValidator = new FieldValidator();
        {
            //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _floodEventArchiveEventTypeId
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_floodEventArchiveEventTypeId", "floodEventArchiveEventTypeId", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(VerificationAnalysisDisplayComplexType::getFloodEventArchiveEventTypeId,
                VerificationAnalysisDisplayComplexType::setFloodEventArchiveEventTypeId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _floodEventArchiveEventTypeId
        fieldValidator = new FieldValidator();
        {
            //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _showAllFloodPeriodsTopologyNodeIdList
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_showAllFloodPeriodsTopologyNodeIdList", "showAllFloodPeriodsTopologyNodeId", NodeType.Element);
        desc.setImmutable(true);
        // The handler reads the list through the array getter and writes through the
        // single-argument add, so each showAllFloodPeriodsTopologyNodeId element read appends one
        // id in document order.
        desc.setHandler(new XmlListFieldHandler<VerificationAnalysisDisplayComplexType, java.lang.String>(VerificationAnalysisDisplayComplexType::getShowAllFloodPeriodsTopologyNodeId,
                VerificationAnalysisDisplayComplexType::addShowAllFloodPeriodsTopologyNodeId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _showAllFloodPeriodsTopologyNodeIdList
        fieldValidator = new FieldValidator();
        // minOccurs 0 permits zero ids. The 1 to 64 length limit set below applies to each id
        // separately.
        fieldValidator.setMinOccurs(0);
        {
            //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _showDataTabList
        desc = new XMLFieldDescriptorImpl(VerificationAnalysisDataTabComplexType.class, "_showDataTabList", "showDataTab", NodeType.Element);
        // Unlike the String fields, this descriptor is not marked immutable. The constructor
        // reference lets a new VerificationAnalysisDataTabComplexType be created for each
        // showDataTab element before addShowDataTab appends it.
        desc.setHandler(new XmlListFieldHandler<VerificationAnalysisDisplayComplexType, VerificationAnalysisDataTabComplexType>(VerificationAnalysisDisplayComplexType::getShowDataTab,
                VerificationAnalysisDisplayComplexType::addShowDataTab, VerificationAnalysisDataTabComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _showDataTabList
        fieldValidator = new FieldValidator();
        // Zero or more data tabs are allowed, and no type validator is set, so only the occurrence
        // count is checked here.
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        // Returning null means no access mode is specified for this class.
        return null;
    }

    public ClassDescriptor getExtends() {
        // Returning null means there is no parent type descriptor.
        return null;
    }

    public FieldDescriptor getIdentity() {
        // The constructor never assigns identity, so this returns null.
        return identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.VerificationAnalysisDisplayComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // The descriptor acts as its own TypeValidator, using the field validators registered in
        // the constructor.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
