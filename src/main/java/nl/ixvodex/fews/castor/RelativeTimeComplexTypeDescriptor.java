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

/**
 * Class RelativeTimeComplexTypeDescriptor.

 */
@SuppressWarnings({"UnusedDeclaration"}) public class RelativeTimeComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "RelativeTimeComplexType";
    // Never assigned, so getIdentity returns null: the type has no identity field.
    private XMLFieldDescriptor identity;

    public RelativeTimeComplexTypeDescriptor() {
        setCompositorAsSequence();
        org.exolab.castor.xml.NodeType   nodeType       = null;
        org.exolab.castor.xml.XMLFieldDescriptor  descriptor     = null;
        org.exolab.castor.xml.FieldValidator      fieldValidator = null;
        org.exolab.castor.xml.TypeValidator       typeValidator  = null;

        // Maps the Java field "_value" to the XML attribute "value", read and written through
        // getValue and setValue.
        final XMLFieldDescriptorImpl stringDesc = new XMLFieldDescriptorImpl(java.lang.String.class, "_value", "value", NodeType.Attribute);
        stringDesc.setImmutable(true);
        stringDesc.setHandler(
            new XmlFieldGetterSetter(RelativeTimeComplexType::getValue, RelativeTimeComplexType::setValue));
        // The required flag, together with minOccurs(1) on its validator, makes a null value fail
        // validation.
        stringDesc.setRequired(true);
        addFieldDescriptor(stringDesc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator stringValidator = null;
        stringValidator = new StringValidator();
        // Keeps the attribute text exactly as read; a value such as " 12" keeps its leading space.
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        stringDesc.setValidator(fieldValidator);

        final XMLFieldDescriptorImpl stringDesc1 = new XMLFieldDescriptorImpl(java.lang.String.class, "_unit", "unit", NodeType.Attribute);
        stringDesc1.setImmutable(true);
        stringDesc1.setHandler(
            new XmlFieldGetterSetter(RelativeTimeComplexType::getUnit, RelativeTimeComplexType::setUnit));
        // unit is required the same way as value, so a relative time with no unit is invalid.
        stringDesc1.setRequired(true);
        addFieldDescriptor(stringDesc1);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        stringValidator = new StringValidator();
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        stringDesc1.setValidator(fieldValidator);

        // description is the only element; it is single-valued, in the type's namespace, and
        // optional because no minOccurs is set.
        final XMLFieldDescriptorImpl stringDesc2 = new XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", NodeType.Element);
        stringDesc2.setImmutable(true);
        stringDesc2.setHandler(new XmlFieldGetterSetter(RelativeTimeComplexType::getDescription, RelativeTimeComplexType::setDescription));
        stringDesc2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        stringDesc2.setMultivalued(false);
        addFieldDescriptor(stringDesc2);

        fieldValidator = new FieldValidator();
        stringValidator = new StringValidator();
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        stringDesc2.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }
    // No parent descriptor: this type inherits no mapped fields.
    public ClassDescriptor getExtends() {
        return null;
    }
    public FieldDescriptor getIdentity() {
        return identity;
    }
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.RelativeTimeComplexType.class;
    }
    public String getNameSpacePrefix() {
        return nsPrefix;
    }
    public String getNameSpaceURI() {
        return nsURI;
    }
    // Returns the descriptor itself, so the field validators built in the constructor are the
    // checks a Validator runs for this type.
    public TypeValidator getValidator() {
        return this;
    }
    public String getXMLName() {
        return xmlName;
    }
}
