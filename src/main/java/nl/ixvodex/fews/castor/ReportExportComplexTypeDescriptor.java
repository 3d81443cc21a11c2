/*
 * Maps ReportExportComplexType to XML for Castor: a required version attribute, a required
 * reportExportRootDir element, and four optional single-valued nested elements. The constructor
 * adds the element descriptors in order, so the sequence compositor expects the root dir first,
 * then the telegram photo, current forecast reports, export forecast reports and system status
 * reports. String fields get handlers from getter and setter references. Nested types get handlers
 * that also take the child's constructor reference.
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

public class ReportExportComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ReportExportComplexType";
    private XMLFieldDescriptor identity;

    public ReportExportComplexTypeDescriptor() {
        // Element order follows the order in which the element descriptors are added below.
        this.setCompositorAsSequence();
        Object handler = null;
        Object getter = null;
        Object setter = null;
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(String.class, "_version", "version", NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ReportExportComplexType::getVersion, ReportExportComplexType::setVersion));
        desc.setRequired(true);
        this.addFieldDescriptor(desc);
        FieldValidator fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        StringValidator stringValidator = new StringValidator();
        stringValidator.setMinLength(1);
        stringValidator.setMaxLength(64);
        stringValidator.setWhiteSpace("preserve");
        // setFixed pins the value, so only the exact string 1.0 validates; 1.1 or 2.0 is rejected
        // even though each fits the 1 to 64 length range.
        stringValidator.setFixed("1.0");
        fieldValidator.setValidator(stringValidator);
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(String.class, "_reportExportRootDir", "reportExportRootDir", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(ReportExportComplexType::getReportExportRootDir, ReportExportComplexType::setReportExportRootDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);
        // Required and at most 255 characters, with no minimum length set here; the pattern
        // supplies the minimum, because it needs at least one non-whitespace character.
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        stringValidator = new StringValidator();
        stringValidator.setMaxLength(255);
        stringValidator.setWhiteSpace("preserve");
        // The pattern allows either a single non-whitespace character or a string that starts and
        // ends with non-whitespace. For example, reports and my reports pass, while an empty
        // value, a lone space, or reports with a trailing space fail.
        stringValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
        fieldValidator.setValidator(stringValidator);
        desc.setValidator(fieldValidator);
        // Optional: it is neither required nor given a minOccurs, so the element may be left out.
        desc = new XMLFieldDescriptorImpl(ReportExportTelegramPhotoComplexType.class, "_reportExportTelegramPhoto", "reportExportTelegramPhoto", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ReportExportComplexType::getReportExportTelegramPhoto, ReportExportComplexType::setReportExportTelegramPhoto, ReportExportTelegramPhotoComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);
        // A bare FieldValidator adds no type rule and leaves the element optional.
        desc.setValidator(new FieldValidator());
        // The three report blocks below follow the same optional, single-valued pattern as the
        // telegram photo element.
        desc = new XMLFieldDescriptorImpl(CurrentForecastReportsComplexType.class, "_currentForecastReports", "currentForecastReports", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ReportExportComplexType::getCurrentForecastReports, ReportExportComplexType::setCurrentForecastReports, CurrentForecastReportsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);
        desc.setValidator(new FieldValidator());
        desc = new XMLFieldDescriptorImpl(ExportForecastReportsComplexType.class, "_exportForecastReports", "exportForecastReports", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ReportExportComplexType::getExportForecastReports, ReportExportComplexType::setExportForecastReports, ExportForecastReportsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);
        desc.setValidator(new FieldValidator());
        desc = new XMLFieldDescriptorImpl(ExportSystemStatusReportsComplexType.class, "_exportSystemStatusReports", "exportSystemStatusReports", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ReportExportComplexType::getExportSystemStatusReports, ReportExportComplexType::setExportSystemStatusReports, ExportSystemStatusReportsComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);
        desc.setValidator(new FieldValidator());
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * identity is never assigned in this class, so this returns null.
     */
    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    public Class getJavaClass() {
        return ReportExportComplexType.class;
    }

    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    public String getNameSpaceURI() {
        return this.nsURI;
    }

    /**
     * The descriptor itself acts as the type validator, applying the version, root dir and nested
     * element rules built in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return this.xmlName;
    }
}
