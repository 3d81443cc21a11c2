/*
 * Describes to Castor how FolderComplexType maps to XML in the fews namespace: three attributes,
 * id, name and mcId, followed by one url child element. The constructor gives each field getter
 * and setter references and a validator whose rules differ from field to field. The overridden
 * getters supply the bound class, the XML name and the namespace, and make the descriptor its own
 * type validator.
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
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

@SuppressWarnings({"rawtypes", "unchecked"})
public class FolderComplexTypeDescriptor extends XMLClassDescriptorImpl {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private String nsPrefix;
    // Namespace for the type. The url element below sets the same URI itself, while the attributes
    // set none.
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "FolderComplexType";

    // Never assigned in this class, so getIdentity returns null.
    private XMLFieldDescriptor identity;


    //----------------/
    //- Constructors -/
    //----------------/

    public FolderComplexTypeDescriptor() {
        super();
        // The compositor is a sequence, but url is the only element, so element order matters only
        // if more elements are registered.
        this.setCompositorAsSequence();
        XMLFieldDescriptorImpl _xmlField;
        org.exolab.castor.xml.FieldValidator _fieldValidator = null;
        FieldValidator _validator;
        _xmlField = new XMLFieldDescriptorImpl(String.class, "_id", "id",
                NodeType.Attribute);
        _xmlField.setImmutable(true);
        _xmlField.setHandler(new XmlFieldGetterSetter(FolderComplexType::getId, FolderComplexType::setId));
        // Required with minOccurs 1 and a 1 to 64 character limit with whitespace preserved: "f1"
        // passes, while a missing or empty id fails.
        _xmlField.setRequired(true);
        addFieldDescriptor(_xmlField);
        _validator = new FieldValidator();
        _fieldValidator = _validator;
        _fieldValidator.setMinOccurs(1);
        { // -- local scope
            StringValidator typeValidator =
                    new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            _fieldValidator.setValidator(typeValidator);
        }
        _xmlField.setValidator(_fieldValidator);
        _xmlField = new XMLFieldDescriptorImpl(String.class, "_name", "name",
                NodeType.Attribute);
        _xmlField.setImmutable(true);
        _xmlField.setHandler(new XmlFieldGetterSetter(FolderComplexType::getName, FolderComplexType::setName));
        // name is optional and has a minimum length of 1 but no maximum, so a name that is present
        // must not be empty, yet it may be of any length.
        addFieldDescriptor(_xmlField);
        _validator = new FieldValidator();
        _fieldValidator = _validator;
        { // -- local scope
            StringValidator typeValidator =
                    new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            _fieldValidator.setValidator(typeValidator);
        }
        _xmlField.setValidator(_fieldValidator);
        _xmlField = new XMLFieldDescriptorImpl(String.class, "_mcId", "mcId",
                NodeType.Attribute);
        _xmlField.setImmutable(true);
        _xmlField.setHandler(new XmlFieldGetterSetter(FolderComplexType::getMcId, FolderComplexType::setMcId));
        // mcId is optional, and its validator sets only whitespace handling with no length bounds.
        addFieldDescriptor(_xmlField);
        _validator = new FieldValidator();
        _fieldValidator = _validator;
        { // -- local scope
            StringValidator typeValidator =
                    new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            _fieldValidator.setValidator(typeValidator);
        }
        _xmlField.setValidator(_fieldValidator);
        _xmlField = new XMLFieldDescriptorImpl(String.class, "_url", "url",
                NodeType.Element);
        _xmlField.setImmutable(true);
        _xmlField.setHandler(new XmlFieldGetterSetter(FolderComplexType::getUrl, FolderComplexType::setUrl));
        _xmlField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // url is the one required element: it must occur exactly once and be at least one
        // character long, with no upper length limit.
        _xmlField.setRequired(true);
        _xmlField.setMultivalued(false);
        addFieldDescriptor(_xmlField);
        _validator = new FieldValidator();
        _fieldValidator = _validator;
        _fieldValidator.setMinOccurs(1);
        { // -- local scope
            StringValidator typeValidator =
                    new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            _fieldValidator.setValidator(typeValidator);
        }
        _xmlField.setValidator(_fieldValidator);
    }


    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        // Returns null because this descriptor extends no other descriptor.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return FolderComplexType.class;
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
        // Returning itself makes this descriptor the TypeValidator, so validating a
        // FolderComplexType applies the field rules built in the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
