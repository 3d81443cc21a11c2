/*
 * Tells Castor how a FloodMapSetsComplexType maps to XML: one version attribute, then the
 * description, floodMapDirectories, geoDatum, diagnosticFile and floodMapSet elements in sequence,
 * all in the namespace held in nsURI. The constructor builds one field descriptor per property.
 * Each descriptor is wired to the bean's getters and setters through method references and gets a
 * FieldValidator carrying its type constraints. The overridden getters report the fixed namespace
 * and XML name. getValidator returns the descriptor itself, so validating an instance applies the
 * rules registered here.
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

@SuppressWarnings({"unchecked", "ConstantConditions"})
public class FloodMapSetsComplexTypeDescriptor extends XMLClassDescriptorImpl {

    // Namespace reported for the complex type; each element descriptor below repeats the same
    // value through setNameSpaceURI.
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "FloodMapSetsComplexType";
    private String nsPrefix;
    // Returned by getIdentity; the constructor leaves it unset, so no property is marked as the
    // identity.
    private XMLFieldDescriptor identity;

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return FloodMapSetsComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // The descriptor acts as its own TypeValidator, so validation runs over the field
        // validators registered in the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

    public FloodMapSetsComplexTypeDescriptor() {
        super();
        // Sequence compositor: elements are expected in the order their descriptors are added
        // below, so reordering the addFieldDescriptor calls changes the accepted element order.
        setCompositorAsSequence();

        // One shared field variable and one shared validator variable: each setValidator call must
        // come after its own descriptor is created and before the variable is reassigned, or the
        // rules end up on the wrong field.
        XMLFieldDescriptorImpl field = null;
        FieldValidator fieldValidator = null;

        // -- initialize attribute descriptors

        field = new XMLFieldDescriptorImpl(String.class, "_version", "version", NodeType.Attribute);
        field.setImmutable(true);
        field.setHandler(new XmlFieldGetterSetter(FloodMapSetsComplexType::getVersion, FloodMapSetsComplexType::setVersion));
        // Required attribute; together with setMinOccurs(1) below, a document without version
        // fails validation.
        field.setRequired(true);
        addFieldDescriptor(field);

        // -- validation code for: _version
        fieldValidator = new FieldValidator();
        { // -- local scope
            fieldValidator.setMinOccurs(1);
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            // The version text must equal 1.1 exactly, on top of the 1 to 64 length bounds, so 1.2
            // or an empty value is rejected.
            typeValidator.setFixed("1.1");
            fieldValidator.setValidator(typeValidator);
        }
        field.setValidator(fieldValidator);
        // -- initialize element descriptors

        field = new XMLFieldDescriptorImpl(String.class, "_description", "description", NodeType.Element);
        // description is optional: it is not marked required, has no minimum occurrence, and its
        // string validator only keeps whitespace as written.
        field.setImmutable(true);
        field.setHandler(new XmlFieldGetterSetter(FloodMapSetsComplexType::getDescription, FloodMapSetsComplexType::setDescription));
        field.setNameSpaceURI("http://www.ixvodex.nl/fews");
        field.setMultivalued(false);
        addFieldDescriptor(field);

        // -- validation code for: _description
        fieldValidator = new FieldValidator();
        { // -- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        field.setValidator(fieldValidator);

        field = new XMLFieldDescriptorImpl(FloodMapDirectoriesCompexType.class, "_floodMapDirectories", "floodMapDirectories", NodeType.Element);
        // Besides the getter and setter, the handler receives the FloodMapDirectoriesCompexType
        // constructor so it can create the nested object when the element is read.
        field.setHandler(new XmlFieldGetterSetterNewInstance(FloodMapSetsComplexType::getFloodMapDirectories, FloodMapSetsComplexType::setFloodMapDirectories, FloodMapDirectoriesCompexType::new));
        field.setNameSpaceURI("http://www.ixvodex.nl/fews");
        field.setRequired(true);
        field.setMultivalued(false);
        addFieldDescriptor(field);

        // -- validation code for: _floodMapDirectories
        fieldValidator = new FieldValidator();
        // Required and at least once: a document without floodMapDirectories fails validation.
        fieldValidator.setMinOccurs(1);

        field.setValidator(fieldValidator);

        // geoDatum is optional like description, with only whitespace preservation checked.
        field = new XMLFieldDescriptorImpl(String.class, "_geoDatum", "geoDatum", NodeType.Element);
        field.setImmutable(true);
        field.setHandler(new XmlFieldGetterSetter(FloodMapSetsComplexType::getGeoDatum, FloodMapSetsComplexType::setGeoDatum));
        field.setNameSpaceURI("http://www.ixvodex.nl/fews");
        field.setMultivalued(false);
        addFieldDescriptor(field);

        // -- validation code for: _geoDatum
        fieldValidator = new FieldValidator();
        { // -- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        field.setValidator(fieldValidator);

        field = new XMLFieldDescriptorImpl(String.class, "_diagnosticFile", "diagnosticFile", NodeType.Element);
        field.setImmutable(true);
        field.setHandler(new XmlFieldGetterSetter(FloodMapSetsComplexType::getDiagnosticFile, FloodMapSetsComplexType::setDiagnosticFile));
        field.setNameSpaceURI("http://www.ixvodex.nl/fews");
        field.setMultivalued(false);
        addFieldDescriptor(field);

        // -- validation code for: _diagnosticFile
        fieldValidator = new FieldValidator();
        { // -- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            // The value must be non-blank at both ends: either one non-space character, or text
            // that starts and ends with non-space characters. For example a.log passes, while "
            // a.log" or an empty string fails; 255 characters is the limit.
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        field.setValidator(fieldValidator);

        // Repeated floodMapSet element, stored in the bean's _floodMapSetList.
        field = new XMLFieldDescriptorImpl(FloodMapSetComplexType.class, "_floodMapSetList", "floodMapSet", NodeType.Element);
        // The list handler reads through getFloodMapSet, appends each parsed entry with
        // addFloodMapSet, and creates entries with the FloodMapSetComplexType constructor.
        field.setHandler(new XmlListFieldHandler<FloodMapSetsComplexType, FloodMapSetComplexType>(FloodMapSetsComplexType::getFloodMapSet, FloodMapSetsComplexType::addFloodMapSet, FloodMapSetComplexType::new));
        field.setNameSpaceURI("http://www.ixvodex.nl/fews");
        field.setRequired(true);
        field.setMultivalued(true);
        addFieldDescriptor(field);

        // -- validation code for: _floodMapSetList
        fieldValidator = new FieldValidator();
        // At least one floodMapSet is needed; no maximum is set, so any count above zero is
        // accepted.
        fieldValidator.setMinOccurs(1);

        field.setValidator(fieldValidator);

    }

}
