/*
 * Describes to Castor how MidlandsAdapterFileNamesComplextype maps to XML. The constructor builds
 * one field descriptor per bean field, all as elements in the fews namespace, and registers each
 * with addFieldDescriptor. The eight single string fields use a getter/setter pair. The two inflow
 * file lists are multi-valued and use a handler built from the array-returning getter and the add
 * method, so reading appends one entry per element and writing emits one element per entry. The
 * overridden getters report the root name, namespace and Java class, and the descriptor serves as
 * its own type validator.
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
 * Castor descriptor for MidlandsAdapterFileNamesComplextype: diagnosticFile, inflowForecastFile, inflowHindcastFile, inputForecastFile, inputHindcastFile, outputForecastFile, outputHindcastFile, parameterFile, stateFile, stateTimeSeriesFile, in the fews namespace (name is an attribute, the others
 * elements). Written for the DODO configuration, whose castor class had no descriptor.
 */
public class MidlandsAdapterFileNamesComplextypeDescriptor extends XMLClassDescriptorImpl {
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private String nsPrefix;
    /**
     * The same namespace string is repeated in each field's setNameSpaceURI call. Changing the
     * namespace means editing all eleven places to keep the root and its children in one
     * namespace.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Matches the Java class name exactly, including the lower-case t in Complextype.
     */
    private String xmlName = "MidlandsAdapterFileNamesComplextype";
    private XMLFieldDescriptor identity;

    public MidlandsAdapterFileNamesComplextypeDescriptor() {
        super();
        XMLFieldDescriptorImpl idField;
        idField = new XMLFieldDescriptorImpl(String.class, "_diagnosticFile", "diagnosticFile", NodeType.Element);
        // Declares the String value immutable, so the value is replaced as a whole and never
        // modified in place.
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(MidlandsAdapterFileNamesComplextype::getDiagnosticFile, MidlandsAdapterFileNamesComplextype::setDiagnosticFile));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_inflowForecastFileList", "inflowForecastFile", NodeType.Element);
        idField.setImmutable(true);
        // The handler takes getInflowForecastFile for marshalling; it returns a fresh array copy
        // of the list. It takes addInflowForecastFile for unmarshalling. Three inflowForecastFile
        // elements therefore give a three-entry list in document order, and an empty list gives no
        // elements.
        idField.setHandler(new XmlListFieldHandler<MidlandsAdapterFileNamesComplextype, String>(MidlandsAdapterFileNamesComplextype::getInflowForecastFile, MidlandsAdapterFileNamesComplextype::addInflowForecastFile));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multi-valued lets the element repeat. The field name _inflowForecastFileList matches the
        // bean's list field, while the XML name stays singular.
        idField.setMultivalued(true);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_inflowHindcastFileList", "inflowHindcastFile", NodeType.Element);
        idField.setImmutable(true);
        // Same pairing for hindcast inflow files, through getInflowHindcastFile and
        // addInflowHindcastFile. The two lists are kept apart, so an inflowForecastFile element
        // never lands in the hindcast list.
        idField.setHandler(new XmlListFieldHandler<MidlandsAdapterFileNamesComplextype, String>(MidlandsAdapterFileNamesComplextype::getInflowHindcastFile, MidlandsAdapterFileNamesComplextype::addInflowHindcastFile));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(true);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_inputForecastFile", "inputForecastFile", NodeType.Element);
        idField.setImmutable(true);
        // From here on each field is a single string read and written through its getter and
        // setter. If an element is absent, its bean field keeps null, its initial value.
        idField.setHandler(new XmlFieldGetterSetter(MidlandsAdapterFileNamesComplextype::getInputForecastFile, MidlandsAdapterFileNamesComplextype::setInputForecastFile));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_inputHindcastFile", "inputHindcastFile", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(MidlandsAdapterFileNamesComplextype::getInputHindcastFile, MidlandsAdapterFileNamesComplextype::setInputHindcastFile));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_outputForecastFile", "outputForecastFile", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(MidlandsAdapterFileNamesComplextype::getOutputForecastFile, MidlandsAdapterFileNamesComplextype::setOutputForecastFile));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_outputHindcastFile", "outputHindcastFile", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(MidlandsAdapterFileNamesComplextype::getOutputHindcastFile, MidlandsAdapterFileNamesComplextype::setOutputHindcastFile));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_parameterFile", "parameterFile", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(MidlandsAdapterFileNamesComplextype::getParameterFile, MidlandsAdapterFileNamesComplextype::setParameterFile));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_stateFile", "stateFile", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(MidlandsAdapterFileNamesComplextype::getStateFile, MidlandsAdapterFileNamesComplextype::setStateFile));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(String.class, "_stateTimeSeriesFile", "stateTimeSeriesFile", NodeType.Element);
        idField.setImmutable(true);
        idField.setHandler(new XmlFieldGetterSetter(MidlandsAdapterFileNamesComplextype::getStateTimeSeriesFile, MidlandsAdapterFileNamesComplextype::setStateTimeSeriesFile));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
    }

    @Override
    public AccessMode getAccessMode() {
        // Returns null, so no access mode is declared for this class.
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        // Returns null: no parent class descriptor is given, so only the fields registered above
        // are mapped.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    @Override
    public Class getJavaClass() {
        // Tells Castor which class this descriptor reads into and writes from.
        return MidlandsAdapterFileNamesComplextype.class;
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
        // Returns the descriptor itself as validator, so checking an instance goes through this
        // descriptor's registered fields, each carrying the FieldValidator set on it in the
        // constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return this.xmlName;
    }
}
