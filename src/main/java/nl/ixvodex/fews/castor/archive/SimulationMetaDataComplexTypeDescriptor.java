/*
 * Describes to Castor how SimulationMetaDataComplexType maps to XML in the archive namespace. The
 * constructor registers one field descriptor per property in the order the elements must appear,
 * since the compositor is a sequence. Each descriptor names the element, binds a handler built
 * from the bean's getter and setter, and attaches a FieldValidator carrying any occurrence and
 * string rules. Marshalling, unmarshalling and validation of the bean go through these
 * descriptors, so the order and rules set here define the accepted document. The remaining methods
 * report the bean class, the namespace and the element name.
 */
package nl.ixvodex.fews.castor.archive;

import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.castor.archive.types.MetaDataVersionType;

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
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Extends XMLClassDescriptorImpl, which holds the registered field descriptors; through
 * getValidator, this descriptor also acts as the validator for the whole type.
 */
public class SimulationMetaDataComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    /**
     * Namespace of the type; the same URI is also set on every element descriptor below except the
     * settings group container.
     */
    private String nsURI = "http://www.ixvodex.nl/fews/archive";
    private String xmlName = "SimulationMetaDataComplexType";
    private XMLFieldDescriptor identity;

    public SimulationMetaDataComplexTypeDescriptor() {
        super();
        // With a sequence compositor, child elements must appear in the order their descriptors
        // are added below, so moving an addFieldDescriptor call changes the accepted element
        // order.
        setCompositorAsSequence();
        // Scratch variables reused for each field block in turn; each step acts on the most
        // recently assigned desc, so statements cannot be moved between blocks.
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        TypeValidator typeValidator = null;
        // version is an optional enumerated element.
        desc = new XMLFieldDescriptorImpl(MetaDataVersionType.class,
                "_version",
                "version",
                NodeType.Element);
        handler = new XmlFieldGetterSetter(
                SimulationMetaDataComplexType::getVersion,
                SimulationMetaDataComplexType::setVersion);
        // The enum wrapper converts between the element text and MetaDataVersionType, delegating
        // storage to the getter/setter handler.
        desc.setHandler(new EnumFieldHandler(MetaDataVersionType.class, handler));
        // Immutable means the value is replaced as a whole rather than filled in place, which fits
        // an enumeration value.
        desc.setImmutable(true);
        desc.setNameSpaceURI(
                "http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // A default FieldValidator with no minOccurs set, so the version element may be absent.
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        // The settings group is marked as a container below, so Castor reads and writes the
        // group's own child elements directly in this sequence rather than as an element carrying
        // this name.
        desc = new XMLFieldDescriptorImpl(SharedGeneralSettingsGroup.class,
                "_sharedGeneralSettingsGroup",
                "-error-if-this-is-used-",
                NodeType.Element);
        // The handler is given the getter, the setter and the group's no-argument constructor;
        // every nested complex field below uses the same pattern.
        handler = new XmlFieldGetterSetterNewInstance(
                SimulationMetaDataComplexType::getSharedGeneralSettingsGroup,
                SimulationMetaDataComplexType::setSharedGeneralSettingsGroup,
                SharedGeneralSettingsGroup::new);
        desc.setHandler(handler);
        desc.setContainer(true);
        // The group's own descriptor supplies the layout of its inlined child elements.
        desc.setClassDescriptor(new SharedGeneralSettingsGroupDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        // runInfo is an optional nested element, handled like the group but with its own element
        // name and namespace.
        desc = new XMLFieldDescriptorImpl(RunInfoFileComplexType.class,
                "_runInfo",
                "runInfo",
                NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(
                SimulationMetaDataComplexType::getRunInfo,
                SimulationMetaDataComplexType::setRunInfo,
                RunInfoFileComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI(
                "http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        // areaId is a required text element, held as an immutable String.
        desc = new XMLFieldDescriptorImpl(String.class,
                "_areaId",
                "areaId",
                NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                SimulationMetaDataComplexType::getAreaId,
                SimulationMetaDataComplexType::setAreaId);


        desc.setHandler(handler);
        desc.setNameSpaceURI(
                "http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        // minOccurs 1 together with setRequired makes a missing areaId a validation failure.
        fieldValidator.setMinOccurs(1);
        {
            // The text must be 1 to 64 characters long. Because whitespace is preserved, spaces
            // count as written: " A1 " has length 4, and an empty element fails.
            StringValidator stringValidator = new StringValidator();
            stringValidator.setMinLength(1);
            stringValidator.setMaxLength(64);
            stringValidator.setWhiteSpace("preserve");
            typeValidator = stringValidator;
        }
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
        // sourceId is optional, since neither setRequired nor minOccurs is set; when present, it
        // follows the same 1 to 64 character rule as areaId.
        desc = new XMLFieldDescriptorImpl(String.class,
                "_sourceId",
                "sourceId",
                NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                SimulationMetaDataComplexType::getSourceId,
                SimulationMetaDataComplexType::setSourceId);


        desc.setHandler(handler);
        desc.setNameSpaceURI(
                "http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        {
            StringValidator stringValidator = new StringValidator();
            stringValidator.setMinLength(1);
            stringValidator.setMaxLength(64);
            stringValidator.setWhiteSpace("preserve");
            typeValidator = stringValidator;
        }
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
        // creationTime is a required nested element; its handler carries a constructor reference
        // for building the DateTimeComplexType.
        desc = new XMLFieldDescriptorImpl(DateTimeComplexType.class,
                "_creationTime",
                "creationTime",
                NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(
                SimulationMetaDataComplexType::getCreationTime,
                SimulationMetaDataComplexType::setCreationTime,
                DateTimeComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI(
                "http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        // timeSeriesType is a required enumerated element, converted through an enum wrapper like
        // version.
        desc = new XMLFieldDescriptorImpl(ArchiveTimeSeriesType.class,
                "_timeSeriesType",
                "timeSeriesType",
                NodeType.Element);
        handler = new XmlFieldGetterSetter(
                SimulationMetaDataComplexType::getTimeSeriesType,
                SimulationMetaDataComplexType::setTimeSeriesType);
        desc.setHandler(new EnumFieldHandler(ArchiveTimeSeriesType.class, handler));
        desc.setImmutable(true);
        desc.setNameSpaceURI(
                "http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        // netcdf is a repeated element; the descriptor's field name refers to the bean's
        // _netcdfList.
        desc = new XMLFieldDescriptorImpl(SimulationNetcdfComplexType.class,
                "_netcdfList",
                "netcdf",
                NodeType.Element);
        // The list handler is built from getNetcdf, addNetcdf and the entry constructor; the
        // single-argument addNetcdf appends, which keeps document order.
        handler = new XmlListFieldHandler<SimulationMetaDataComplexType, SimulationNetcdfComplexType>(
                SimulationMetaDataComplexType::getNetcdf,
                SimulationMetaDataComplexType::addNetcdf,
                SimulationNetcdfComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI(
                "http://www.ixvodex.nl/fews/archive");
        // Multivalued with minOccurs 0, so any number of netcdf elements is accepted, including
        // none.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        // modifiers, whatIf, reports and states are optional nested elements, each with a default
        // validator so it may be missing; their order here is their required order in the
        // document.
        desc = new XMLFieldDescriptorImpl(AppliedModifiersComplexType.class,
                "_modifiers",
                "modifiers",
                NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance
                (SimulationMetaDataComplexType::getModifiers,
                        SimulationMetaDataComplexType::setModifiers,
                        AppliedModifiersComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI(
                "http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(AppliedWhatIfComplexType.class,
                "_whatIf",
                "whatIf",
                NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(
                SimulationMetaDataComplexType::getWhatIf,
                SimulationMetaDataComplexType::setWhatIf,
                AppliedWhatIfComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI(
                "http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(GeneratedReportsComplexType.class,
                "_reports",
                "reports",
                NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(
                SimulationMetaDataComplexType::getReports,
                SimulationMetaDataComplexType::setReports,
                GeneratedReportsComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI(
                "http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(ModuleStatesComplexType.class,
                "_states",
                "states",
                NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(
                SimulationMetaDataComplexType::getStates,
                SimulationMetaDataComplexType::setStates,
                ModuleStatesComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI(
                "http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * No base-type descriptor is given, so only the fields registered in the constructor apply.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Ties this descriptor to the bean class that Castor instantiates and fills.
     */
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.archive.SimulationMetaDataComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor itself serves as the type validator, checking each registered field against
     * its FieldValidator.
     */
    public TypeValidator getValidator() {
        return this;
    }

    /**
     * The XML name of the type, which together with nsURI identifies it in the document.
     */
    public String getXMLName() {
        return xmlName;
    }
}
