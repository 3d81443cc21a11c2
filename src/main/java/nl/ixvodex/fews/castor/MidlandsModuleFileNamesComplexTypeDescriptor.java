/*
 * Describes MidlandsModuleFileNamesComplexType to Castor. The constructor registers eight String
 * fields, each as a child element in the fews namespace and each bound through getter and setter
 * method references. None of them is an attribute, so every file name maps to its own element. The
 * accessors return a fixed namespace URI, XML name and Java class, while identity, prefix, access
 * mode and superclass descriptor come back null.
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
 * Castor descriptor for MidlandsModuleFileNamesComplexType: dataFile, inputForecastFile, inputHindcastFile, logFile, outputForecastFile, outputHindcastFile, parameterFile, structureFile, in the fews namespace (name is an attribute, the others
 * elements). Written for the DODO configuration, whose castor class had no descriptor.
 */
public class MidlandsModuleFileNamesComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * The annotation applies to nsPrefix only, and nothing assigns that field, so
     * getNameSpacePrefix returns null.
     */
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "MidlandsModuleFileNamesComplexType";
    /**
     * Nothing assigns this field, so getIdentity returns null and the type has no identity field.
     */
    private XMLFieldDescriptor identity;

    public MidlandsModuleFileNamesComplexTypeDescriptor() {
        super();
        // One local variable is reused for all eight descriptors. Each block assigns a fresh
        // XMLFieldDescriptorImpl before changing anything, so the calls in one block never reach a
        // descriptor that was registered earlier.
        XMLFieldDescriptorImpl idField;
        // The arguments are the Java type, the bean field name with its leading underscore, the
        // XML name and the node kind. The XML name is the field name without the underscore, so
        // _dataFile maps to dataFile.
        idField = new XMLFieldDescriptorImpl(String.class, "_dataFile", "dataFile", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(MidlandsModuleFileNamesComplexType::getDataFile, MidlandsModuleFileNamesComplexType::setDataFile));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Each of the eight fields is single-valued, which matches the bean's plain String fields.
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        // The validator is set after addFieldDescriptor, on the same descriptor object that was
        // just registered, and each block repeats this order.
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_inputForecastFile", "inputForecastFile", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(MidlandsModuleFileNamesComplexType::getInputForecastFile, MidlandsModuleFileNamesComplexType::setInputForecastFile));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_inputHindcastFile", "inputHindcastFile", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(MidlandsModuleFileNamesComplexType::getInputHindcastFile, MidlandsModuleFileNamesComplexType::setInputHindcastFile));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_logFile", "logFile", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(MidlandsModuleFileNamesComplexType::getLogFile, MidlandsModuleFileNamesComplexType::setLogFile));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_outputForecastFile", "outputForecastFile", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(MidlandsModuleFileNamesComplexType::getOutputForecastFile, MidlandsModuleFileNamesComplexType::setOutputForecastFile));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_outputHindcastFile", "outputHindcastFile", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(MidlandsModuleFileNamesComplexType::getOutputHindcastFile, MidlandsModuleFileNamesComplexType::setOutputHindcastFile));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_parameterFile", "parameterFile", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(MidlandsModuleFileNamesComplexType::getParameterFile, MidlandsModuleFileNamesComplexType::setParameterFile));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        // structureFile is registered last, so it follows the other seven fields in this
        // descriptor's field order.
        idField = new XMLFieldDescriptorImpl(String.class, "_structureFile", "structureFile", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(MidlandsModuleFileNamesComplexType::getStructureFile, MidlandsModuleFileNamesComplexType::setStructureFile));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
    }

    @Override
    public AccessMode getAccessMode() {
        // Returns null because no access mode is specified for this type.
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        // Returns null because the type is described without a parent class descriptor.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    @Override
    public Class getJavaClass() {
        return MidlandsModuleFileNamesComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return this.nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // The descriptor acts as its own TypeValidator; this compiles because
        // XMLClassDescriptorImpl implements that interface.
        return this;
    }

    @Override
    public String getXMLName() {
        // Returns the XML type name, which is the same as the bean's simple class name.
        return this.xmlName;
    }
}
