package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ErrorModelParameterEnumStringType;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class ErrorModelParameterComplexTypeDescriptor.
 */
public class ErrorModelParameterComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ErrorModelParameterComplexType";
    private XMLFieldDescriptor identity;

    /**
     * <p>Constructor ErrorModelParameterComplexTypeDescriptor.</p>
     */
    public ErrorModelParameterComplexTypeDescriptor() {
        // No compositor is set, because this type has text content and attributes only, with no
        // child elements.
        FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors

        //-- _content
        XMLFieldDescriptorImpl contentDescriptor = new XMLFieldDescriptorImpl(String.class, "_content", "PCDATA",
                NodeType.Text);
        // PCDATA with NodeType.Text maps the element's character content to _content, not a child
        // element.
        contentDescriptor.setImmutable(true);
        contentDescriptor.setHandler(new XmlFieldGetterSetter(ErrorModelParameterComplexType::getContent,
                ErrorModelParameterComplexType::setContent));
        addFieldDescriptor(contentDescriptor);

        //-- validation code for: _content
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // Whitespace is kept exactly as written. Leading, trailing and repeated spaces are
            // neither trimmed nor collapsed.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        contentDescriptor.setValidator(fieldValidator);

        //-- _type
        XMLFieldDescriptorImpl descriptor2 = new XMLFieldDescriptorImpl(ErrorModelParameterEnumStringType.class,
                "_type",
                "type",
                NodeType.Attribute);
        // The enum handler converts the type attribute text to ErrorModelParameterEnumStringType
        // before setType is called.
        XmlFieldGetterSetter typeSetter = new XmlFieldGetterSetter(
                ErrorModelParameterComplexType::getType,
                ErrorModelParameterComplexType::setType);
        descriptor2.setHandler(new EnumFieldHandler(
                ErrorModelParameterEnumStringType.class, typeSetter));
        descriptor2.setImmutable(true);
        // There is no setNameSpaceURI call, so the attribute is unqualified. It is required with
        // minOccurs 1, so a parameter without type fails validation.
        descriptor2.setRequired(true);
        addFieldDescriptor(descriptor2);

        //-- validation code for: _type
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        descriptor2.setValidator(fieldValidator);

        //-- _order
        XMLFieldDescriptorImpl descriptor3 = new XMLFieldDescriptorImpl(Integer.TYPE,
                "_order",
                "order",
                NodeType.Attribute);
        // hasOrder reports whether order was given, since an int cannot be null. No delete method
        // is passed, so the handler has no way to clear it.
        descriptor3.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(ErrorModelParameterComplexType::getOrder,
                ErrorModelParameterComplexType::hasOrder, ErrorModelParameterComplexType::setOrder));
        descriptor3.setRequired(true);
        addFieldDescriptor(descriptor3);

        //-- validation code for: _order
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            IntegerValidator typeValidator = new IntegerValidator();
            // order must be a positive int, from 1 up to 2147483647 (Integer.MAX_VALUE). For
            // example, order="0" or order="-3" fails validation, while order="1" passes.
            typeValidator.setMinInclusive(1);
            typeValidator.setMaxInclusive(2147483647);
            fieldValidator.setValidator(typeValidator);
        }
        descriptor3.setValidator(fieldValidator);
    }

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extended ClassDescriptor.
     */
    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Method getIdentity.
     *
     * @return the identity FieldDescriptor.
     */
    @Override
    public FieldDescriptor getIdentity() {
        // identity is never assigned, so this returns null.
        return identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Class to which this descriptor applies.
     */
    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ErrorModelParameterComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and unmarshaling as XML.
     */
    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this ClassDescriptor.
     */
    @Override
    public TypeValidator getValidator() {
        // Validation runs through the field validators set in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
    public String getXMLName() {
        return xmlName;
    }

}
