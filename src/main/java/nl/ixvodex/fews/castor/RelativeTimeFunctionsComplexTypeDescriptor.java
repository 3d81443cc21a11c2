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
 * Class RelativeTimeFunctionsComplexTypeDescriptor.

 */
@SuppressWarnings({"UnusedDeclaration"}) public class RelativeTimeFunctionsComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "RelativeTimeFunctionsComplexType";
    // Left unassigned, so getIdentity returns null and no field acts as an identity.
    private XMLFieldDescriptor identity;

    public RelativeTimeFunctionsComplexTypeDescriptor() {
        setCompositorAsSequence();
        org.exolab.castor.xml.NodeType   nodeType       = null;
        org.exolab.castor.xml.XMLFieldDescriptor  descriptor     = null;
        org.exolab.castor.xml.FieldValidator      fieldValidator = null;
        org.exolab.castor.xml.TypeValidator       typeValidator  = null;

        // The Java field "_value" maps to the attribute "value"; String is the declared and
        // immutable value type.
        final XMLFieldDescriptorImpl stringDesc = new XMLFieldDescriptorImpl(java.lang.String.class, "_value", "value", NodeType.Attribute);
        stringDesc.setImmutable(true);
        stringDesc.setHandler(
            new XmlFieldGetterSetter(RelativeTimeFunctionsComplexType::getValue, RelativeTimeFunctionsComplexType::setValue));
        // Required, and minOccurs(1) below enforces it: a bean whose value is null makes isValid
        // return false.
        stringDesc.setRequired(true);
        addFieldDescriptor(stringDesc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator stringValidator = null;
        stringValidator = new StringValidator();
        // "preserve" stops the StringValidator from trimming or collapsing spaces, so "2  days" is
        // checked with both spaces.
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        stringDesc.setValidator(fieldValidator);

        final XMLFieldDescriptorImpl stringDesc1 = new XMLFieldDescriptorImpl(java.lang.String.class, "_unit", "unit", NodeType.Attribute);
        stringDesc1.setImmutable(true);
        stringDesc1.setHandler(
            new XmlFieldGetterSetter(RelativeTimeFunctionsComplexType::getUnit, RelativeTimeFunctionsComplexType::setUnit));
        // unit is mandatory in the same way as value.
        stringDesc1.setRequired(true);
        addFieldDescriptor(stringDesc1);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        stringValidator = new StringValidator();
        stringValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(stringValidator);
        stringDesc1.setValidator(fieldValidator);

        // description maps to a child element in the type's namespace, holds at most one value,
        // and may be absent because it has no minOccurs.
        final XMLFieldDescriptorImpl stringDesc2 = new XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", NodeType.Element);
        stringDesc2.setImmutable(true);
        stringDesc2.setHandler(new XmlFieldGetterSetter(RelativeTimeFunctionsComplexType::getDescription, RelativeTimeFunctionsComplexType::setDescription));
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
    // Returning null means this type extends no other mapped type.
    public ClassDescriptor getExtends() {
        return null;
    }
    public FieldDescriptor getIdentity() {
        return identity;
    }
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.RelativeTimeFunctionsComplexType.class;
    }
    public String getNameSpacePrefix() {
        return nsPrefix;
    }
    public String getNameSpaceURI() {
        return nsURI;
    }
    // Acts as its own TypeValidator, so validation of the bean runs the field validators
    // registered above.
    public TypeValidator getValidator() {
        return this;
    }
    public String getXMLName() {
        return xmlName;
    }
}
