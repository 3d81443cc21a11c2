/*
 * Describes to Castor how a DodoComplexType is bound to XML. The constructor registers seven
 * element field descriptors in the fews namespace, each pairing an XML element name with getter
 * and setter references on DodoComplexType. Six are single-valued nested types, each created
 * through a constructor reference when read. The "inflows" element is multivalued and is collected
 * through an add method. The overrides report the class, XML name and namespace, return null for
 * access mode, base descriptor, prefix and identity, and return this descriptor as its own
 * validator.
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
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for DodoComplexType: directories, adapterfiles, modulefiles, variables, parameters, inflows, stateParameters, in the fews namespace (name is an attribute, the others
 * elements). Written for the DODO configuration, whose castor class had no descriptor.
 */
public class DodoComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned, so getNameSpacePrefix returns null and no prefix is given for the element.
     */
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private String nsPrefix;
    /**
     * Each field descriptor below sets this same URI on itself, so the type and all its child
     * elements share one namespace.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "DodoComplexType";
    /**
     * Never assigned, so getIdentity returns null and the type has no identity field.
     */
    private XMLFieldDescriptor identity;

    public DodoComplexTypeDescriptor() {
        super();
        // One variable is reused for every field. Each block builds a new descriptor, configures
        // it and registers it before the variable is overwritten, so despite the name these are
        // not identity fields.
        XMLFieldDescriptorImpl idField;
        // The arguments are the value type, the Java field name and the XML element name. Here the
        // element "directories" maps to a MidlandsFolderNamesComplexType held in "_directories".
        idField = new XMLFieldDescriptorImpl(MidlandsFolderNamesComplexType.class, "_directories", "directories", NodeType.Element);
        // The getter and setter references read and write the field. The constructor reference
        // supplies a fresh child object to fill when the element is read.
        idField.setHandler(new XmlFieldGetterSetterNewInstance(DodoComplexType::getDirectories, DodoComplexType::setDirectories, MidlandsFolderNamesComplexType::new));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        // A plain FieldValidator with no min or max occurs set. The generated descriptors call
        // setMinOccurs where they need it, so here occurrence limits are whatever the validator
        // defaults to.
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(MidlandsAdapterFileNamesComplextype.class, "_adapterfiles", "adapterfiles", NodeType.Element);
        idField.setHandler(new XmlFieldGetterSetterNewInstance(DodoComplexType::getAdapterfiles, DodoComplexType::setAdapterfiles, MidlandsAdapterFileNamesComplextype::new));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(MidlandsModuleFileNamesComplexType.class, "_modulefiles", "modulefiles", NodeType.Element);
        idField.setHandler(new XmlFieldGetterSetterNewInstance(DodoComplexType::getModulefiles, DodoComplexType::setModulefiles, MidlandsModuleFileNamesComplexType::new));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(MidlandsVariablesComplexType.class, "_variables", "variables", NodeType.Element);
        idField.setHandler(new XmlFieldGetterSetterNewInstance(DodoComplexType::getVariables, DodoComplexType::setVariables, MidlandsVariablesComplexType::new));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(DodoParametersComplexType.class, "_parameters", "parameters", NodeType.Element);
        idField.setHandler(new XmlFieldGetterSetterNewInstance(DodoComplexType::getParameters, DodoComplexType::setParameters, DodoParametersComplexType::new));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        // The Java field "_inflowsList" maps to repeated "inflows" elements, each a
        // MidlandsInflowComplexType.
        idField = new XMLFieldDescriptorImpl(MidlandsInflowComplexType.class, "_inflowsList", "inflows", NodeType.Element);
        // List handler: getInflows supplies all entries when writing XML, and addInflows is handed
        // one new MidlandsInflowComplexType for each element read.
        idField.setHandler(new XmlListFieldHandler<DodoComplexType, MidlandsInflowComplexType>(DodoComplexType::getInflows, DodoComplexType::addInflows, MidlandsInflowComplexType::new));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Only this field is multivalued. The other six are stored once through a setter.
        idField.setMultivalued(true);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(DodoStateParametersComplexType.class, "_stateParameters", "stateParameters", NodeType.Element);
        idField.setHandler(new XmlFieldGetterSetterNewInstance(DodoComplexType::getStateParameters, DodoComplexType::setStateParameters, DodoStateParametersComplexType::new));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
    }

    /**
     * No access mode is declared for this type.
     */
    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * No base descriptor, so the seven fields registered in the constructor are the whole
     * description.
     */
    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    @Override
    public Class getJavaClass() {
        return DodoComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return this.nsURI;
    }

    /**
     * The descriptor serves as its own type validator, using the field validators set in the
     * constructor.
     */
    @Override
    public TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        return this.xmlName;
    }
}
