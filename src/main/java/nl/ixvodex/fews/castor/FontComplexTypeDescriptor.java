/*
 * Tells Castor how FontComplexType maps to XML, with name, size and style all as attributes. The
 * constructor registers one descriptor per property, gives each a handler built from the bean's
 * method references, and attaches a validator. getValidator returns the descriptor itself, so
 * those validators apply when a FontComplexType is validated.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.FontStyleEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

@SuppressWarnings({"unchecked", "ConstantConditions"})
public class FontComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "FontComplexType";
    // Returned by getNameSpacePrefix; the constructor leaves it unset.
    private String nsPrefix;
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
        return FontComplexType.class;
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
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

    public FontComplexTypeDescriptor() {
        // No compositor is set; every property registered below is an attribute.
        super();

        XMLFieldDescriptorImpl field = null;
        FieldValidator fieldValidator = null;

        // -- initialize attribute descriptors

        field = new XMLFieldDescriptorImpl(String.class, "_name", "name", NodeType.Attribute);
        field.setImmutable(true);
        field.setHandler(new XmlFieldGetterSetter(FontComplexType::getName, FontComplexType::setName));
        // name is not marked required, so the attribute may be left out.
        addFieldDescriptor(field);

        // -- validation code for: _name
        fieldValidator = new FieldValidator();
        { // -- local scope
            StringValidator typeValidator = new StringValidator();
            // When present, name must hold at least one character; an empty attribute fails.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        field.setValidator(fieldValidator);

        field = new XMLFieldDescriptorImpl(int.class, "_size", "size", NodeType.Attribute);
        {
            // An int cannot be null, so the handler uses hasSize to detect presence and deleteSize
            // to clear it, rather than treating 0 as absent.
            XmlOptionalPrimitiveFieldGetterSetter handler = new XmlOptionalPrimitiveFieldGetterSetter(FontComplexType::getSize, FontComplexType::hasSize, FontComplexType::setSize, FontComplexType::deleteSize);
            field.setHandler(handler);
        }
        addFieldDescriptor(field);

        // -- validation code for: _size
        fieldValidator = new FieldValidator();
        { // -- local scope
            IntegerValidator typeValidator = new IntegerValidator();
            // Sizes below 1 are rejected: 1 passes, 0 or -5 fail; there is no upper bound.
            typeValidator.setMinInclusive(1);
            fieldValidator.setValidator(typeValidator);
        }
        field.setValidator(fieldValidator);

        field = new XMLFieldDescriptorImpl(FontStyleEnumStringType.class, "_style", "style", NodeType.Attribute);
        {
            XmlFieldGetterSetter getSet = new XmlFieldGetterSetter(FontComplexType::getStyle, FontComplexType::setStyle);
            // The enum handler wraps the plain getter and setter to convert between the attribute
            // text and FontStyleEnumStringType.
            EnumFieldHandler handler = new EnumFieldHandler(FontStyleEnumStringType.class, getSet);
            field.setHandler(handler);
        }
        field.setImmutable(true);
        addFieldDescriptor(field);
        // This validator has no type validator, and the style field is not marked required.
        fieldValidator = new FieldValidator();

        field.setValidator(fieldValidator);
    }

}
