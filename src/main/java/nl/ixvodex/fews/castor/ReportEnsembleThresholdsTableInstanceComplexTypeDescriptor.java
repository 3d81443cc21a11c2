/*
 * Describes to Castor how ReportEnsembleThresholdsTableInstanceComplexType maps to XML. It has two
 * required string attributes, id and formatId, and one required timeSeries child element in the
 * namespace held in nsURI. The constructor builds one field descriptor for each, with a handler
 * made from the getter and setter method references, and attaches validators to each. The
 * overriding getters return the fixed class, XML name and namespace that marshalling and
 * validation use.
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

public class ReportEnsembleThresholdsTableInstanceComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ReportEnsembleThresholdsTableInstanceComplexType";
    /**
     * Never assigned in this class, so getIdentity returns null.
     */
    private XMLFieldDescriptor identity;

    public ReportEnsembleThresholdsTableInstanceComplexTypeDescriptor() {
        // Child elements are matched in the order their descriptors are added; only timeSeries is
        // an element here, since id and formatId are attributes.
        this.setCompositorAsSequence();
        Object handler = null;
        Object getter = null;
        Object setter = null;
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(String.class, "_id", "id", NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ReportEnsembleThresholdsTableInstanceComplexType::getId, ReportEnsembleThresholdsTableInstanceComplexType::setId));
        desc.setRequired(true);
        this.addFieldDescriptor(desc);
        // minOccurs 1 together with setRequired makes a missing id fail validation. The string
        // rule accepts 1 to 64 characters, with whitespace kept as written, so an empty id or a
        // 65-character id is rejected.
        FieldValidator fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        StringValidator stringValidator = new StringValidator();
        stringValidator.setMinLength(1);
        stringValidator.setMaxLength(64);
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        desc.setValidator(fieldValidator);
        // formatId repeats the id rules exactly: required, 1 to 64 characters, and whitespace
        // preserved.
        desc = new XMLFieldDescriptorImpl(String.class, "_formatId", "formatId", NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ReportEnsembleThresholdsTableInstanceComplexType::getFormatId, ReportEnsembleThresholdsTableInstanceComplexType::setFormatId));
        desc.setRequired(true);
        this.addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        stringValidator = new StringValidator();
        stringValidator.setMinLength(1);
        stringValidator.setMaxLength(64);
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(EnsembleTableTimeSeriesComplexType.class, "_timeSeries", "timeSeries", NodeType.Element);
        // Unlike the string handlers, this handler takes the child type's constructor reference in
        // addition to the getter and setter.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ReportEnsembleThresholdsTableInstanceComplexType::getTimeSeries, ReportEnsembleThresholdsTableInstanceComplexType::setTimeSeries, EnsembleTableTimeSeriesComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        // Single-valued, so the object holds at most one timeSeries child.
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);
        // No type validator is set for timeSeries, so this descriptor only demands that the
        // element be present.
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    public Class getJavaClass() {
        return ReportEnsembleThresholdsTableInstanceComplexType.class;
    }

    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    public String getNameSpaceURI() {
        return this.nsURI;
    }

    /**
     * The descriptor itself serves as the type validator, so validation runs the field validators
     * registered in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return this.xmlName;
    }
}
