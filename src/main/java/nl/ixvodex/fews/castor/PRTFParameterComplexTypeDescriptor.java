/*
 * Maps a PRTFParameterComplexType object to the PRTFParameterComplexType element in the fews
 * namespace, for use by the Castor XML framework. In sequence order, the element holds a required
 * name, one or more item elements, and an optional integer default. Each item becomes a
 * PRTFItemComplexType that is appended to the parameter and validated by that type's own
 * descriptor. Because the default is a primitive int, it is tracked through has and delete
 * accessors rather than through null.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class PRTFParameterComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned, so it stays null.
     */
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public PRTFParameterComplexTypeDescriptor() {
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "PRTFParameterComplexType";
        // Sequence order is name, then item, then default, following the order of the
        // addFieldDescriptor calls below.
        this.setCompositorAsSequence();
        java.lang.Object _forExample = null;
        java.lang.Object _toBeUsedForResolving = null;
        java.lang.Object _toBeUsedForUnmarshalling = null;
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(PRTFParameterComplexType::getName, PRTFParameterComplexType::setName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required plus minOccurs 1, with a length of 1 to 64 characters, so both a missing name
        // and an empty name are rejected.
        desc.setRequired(true);
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);
        FieldValidator fv = new FieldValidator();
        fv.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setMaxLength(64);
        typeValidator.setWhiteSpace("preserve");
        fv.setValidator(typeValidator);
        desc.setValidator(fv);
        desc = new XMLFieldDescriptorImpl(PRTFItemComplexType.class, "_itemList", "item", NodeType.Element);
        // Each item element yields a new PRTFItemComplexType passed to addItem. getItem supplies
        // the collection when writing.
        desc.setHandler(new XmlListFieldHandler<PRTFParameterComplexType, PRTFItemComplexType>(PRTFParameterComplexType::getItem, PRTFParameterComplexType::addItem, PRTFItemComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        this.addFieldDescriptor(desc);
        fv = new FieldValidator();
        // At least one item is needed. A parameter with an empty item list fails validation.
        fv.setMinOccurs(1);
        desc.setValidator(fv);
        desc = new XMLFieldDescriptorImpl(int.class, "_default", "default", NodeType.Element);
        // An int field cannot be null, so presence is tracked separately. hasDefault decides
        // whether a default element is written, and deleteDefault clears it. The getter and setter
        // carry the value itself.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(PRTFParameterComplexType::getDefault, PRTFParameterComplexType::hasDefault, PRTFParameterComplexType::setDefault, PRTFParameterComplexType::deleteDefault));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);
        // The default is not required. When it is present, the value is checked by an
        // IntegerValidator with no bounds set here.
        fv = new FieldValidator();
        org.exolab.castor.xml.validators.IntegerValidator integerValidator = new org.exolab.castor.xml.validators.IntegerValidator();
        fv.setValidator(integerValidator);
        desc.setValidator(fv);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        // Never assigned, so this returns null.
        return this.identity;
    }

    public Class getJavaClass() {
        return PRTFParameterComplexType.class;
    }

    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    public String getNameSpaceURI() {
        return this.nsURI;
    }

    public TypeValidator getValidator() {
        // Validation of a parameter runs through this descriptor's own field validators.
        return this;
    }

    public String getXMLName() {
        return this.xmlName;
    }
}
