/*
 * Maps McrmComplexType to and from XML for Castor, as the element McrmComplexType in the fews
 * namespace. The constructor registers six single-valued child elements, each backed by a nested
 * complex type and reached through a getter, a setter and a constructor reference. Each child gets
 * its own FieldValidator. The overrides report the fixed name, namespace and Java class, with no
 * access mode, parent descriptor or identity.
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
 * Castor descriptor for McrmComplexType: directories, adapterfiles, modulefiles, variables, parameters, stateParameters, in the fews namespace (name is an attribute, the others
 * elements). Written for the MCRM configuration, whose castor class had no descriptor.
 */
public class McrmComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * This field is never assigned in this class, so getNameSpacePrefix always returns null.
     */
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private String nsPrefix;
    /**
     * The same URI is also written out as a literal in each of the six setNameSpaceURI calls
     * below, so changing the namespace means editing all seven places.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "McrmComplexType";
    /**
     * This field is never assigned here, so getIdentity reports no identity field.
     */
    private XMLFieldDescriptor identity;

    public McrmComplexTypeDescriptor() {
        super();
        XMLFieldDescriptorImpl idField;
        // All six children are elements, none attributes. Each block configures the one local
        // idField and must finish with it before the variable is reassigned to the next
        // descriptor.
        idField = new XMLFieldDescriptorImpl(MidlandsFolderNamesComplexType.class, "_directories", "directories", NodeType.Element);
        // The third argument is a constructor reference, which gives the handler a way to create
        // an empty MidlandsFolderNamesComplexType; the String fields in the other descriptors pass
        // no such factory.
        idField.setHandler(new XmlFieldGetterSetterNewInstance(McrmComplexType::getDirectories, McrmComplexType::setDirectories, MidlandsFolderNamesComplexType::new));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, so there is at most one directories element per McrmComplexType, held as
        // one object rather than a collection.
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        // No setRequired call and no occurrence bounds are set on this bare validator.
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(MidlandsAdapterFileNamesComplextype.class, "_adapterfiles", "adapterfiles", NodeType.Element);
        idField.setHandler(new XmlFieldGetterSetterNewInstance(McrmComplexType::getAdapterfiles, McrmComplexType::setAdapterfiles, MidlandsAdapterFileNamesComplextype::new));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(MidlandsModuleFileNamesComplexType.class, "_modulefiles", "modulefiles", NodeType.Element);
        idField.setHandler(new XmlFieldGetterSetterNewInstance(McrmComplexType::getModulefiles, McrmComplexType::setModulefiles, MidlandsModuleFileNamesComplexType::new));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(MidlandsVariablesComplexType.class, "_variables", "variables", NodeType.Element);
        idField.setHandler(new XmlFieldGetterSetterNewInstance(McrmComplexType::getVariables, McrmComplexType::setVariables, MidlandsVariablesComplexType::new));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        // The first four children reuse the Midlands types, while parameters and stateParameters
        // use Mcrm types. The class given here must match what the paired getter returns.
        idField = new XMLFieldDescriptorImpl(McrmParametersComplexType.class, "_parameters", "parameters", NodeType.Element);
        idField.setHandler(new XmlFieldGetterSetterNewInstance(McrmComplexType::getParameters, McrmComplexType::setParameters, McrmParametersComplexType::new));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
        idField = new XMLFieldDescriptorImpl(McrmStateParametersComplexType.class, "_stateParameters", "stateParameters", NodeType.Element);
        idField.setHandler(new XmlFieldGetterSetterNewInstance(McrmComplexType::getStateParameters, McrmComplexType::setStateParameters, McrmStateParametersComplexType::new));
        idField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        idField.setMultivalued(false);
        this.addFieldDescriptor(idField);
        idField.setValidator(new FieldValidator());
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        // With no parent descriptor, only the six fields registered above are described.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    @Override
    public Class getJavaClass() {
        // Binds the descriptor to McrmComplexType; every method reference in the constructor must
        // belong to this class.
        return McrmComplexType.class;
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
        // XMLClassDescriptorImpl itself implements TypeValidator, so the descriptor validates
        // McrmComplexType instances, alongside the per-field validators.
        return this;
    }

    @Override
    public String getXMLName() {
        return this.xmlName;
    }
}
