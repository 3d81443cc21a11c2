/*
 * Tells Castor how a LayerLineWidthComplexType object maps to XML, using only attributes: a scale
 * string and two optional doubles. The constructor registers each attribute's descriptor with its
 * handler and validator. The getters expose the class, XML name and namespace to the marshaller
 * and unmarshaller. Since every field is an attribute, no compositor is set and element order does
 * not come up.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.DoubleValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class LayerLineWidthComplexTypeDescriptor extends XMLClassDescriptorImpl
{
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "LayerLineWidthComplexType";
    private XMLFieldDescriptor identity;

    public LayerLineWidthComplexTypeDescriptor()
    {
        Class<LayerLineWidthComplexType> clazz = null;
        FieldHandler fieldHandler = null;
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl fieldDescriptor = null;

        // -- _scale
        fieldDescriptor = new XMLFieldDescriptorImpl(String.class,
                "_scale",
                "scale",
                NodeType.Attribute);
        fieldDescriptor.setImmutable(true);
        fieldHandler = new XmlFieldGetterSetter(LayerLineWidthComplexType::getScale, LayerLineWidthComplexType::setScale);
        fieldDescriptor.setHandler(fieldHandler);
        // setRequired is not called, so the scale attribute may be left out entirely.
        addFieldDescriptor(fieldDescriptor);
        // -- validation code for: _scale
        fieldValidator = new FieldValidator();
        { // -- rule for "_scale"
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            // The text must be "1:", then a digit from 1 to 9, then at least one more digit.
            // "1:25000" matches ('2' then '5000'). "1:5" fails because it has only one digit, and
            // "1:0500" fails because of the leading zero.
            typeValidator.addPattern("[1][:][1-9][0-9]+");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _value
        fieldDescriptor = new XMLFieldDescriptorImpl(Double.TYPE,
                "_value",
                "value",
                NodeType.Attribute);
        // A primitive double cannot be null, so the handler also receives hasValue and
        // deleteValue. These let it tell an unset value apart from 0.0.
        fieldHandler = new XmlOptionalPrimitiveFieldGetterSetter(LayerLineWidthComplexType::getValue, LayerLineWidthComplexType::hasValue, LayerLineWidthComplexType::setValue, LayerLineWidthComplexType::deleteValue);
        fieldDescriptor.setHandler(fieldHandler);
        addFieldDescriptor(fieldDescriptor);
        // -- validation code for: _value
        fieldValidator = new FieldValidator();
        { // -- rule for "_value"
            DoubleValidator typeValidator;
            // The DoubleValidator has no bounds set, so any double passes, negative values
            // included.
            typeValidator = new DoubleValidator();
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _maxScale
        fieldDescriptor = new XMLFieldDescriptorImpl(Double.TYPE,
                "_maxScale",
                "maxScale",
                NodeType.Attribute);
        // maxScale uses the same optional-primitive handler as value; hasMaxScale reports whether
        // it was set.
        fieldHandler = new XmlOptionalPrimitiveFieldGetterSetter(LayerLineWidthComplexType::getMaxScale, LayerLineWidthComplexType::hasMaxScale, LayerLineWidthComplexType::setMaxScale, LayerLineWidthComplexType::deleteMaxScale);
        fieldDescriptor.setHandler(fieldHandler);
        addFieldDescriptor(fieldDescriptor);
        // -- validation code for: _maxScale
        fieldValidator = new FieldValidator();
        { // -- rule for "_maxScale"
            DoubleValidator typeValidator;
            typeValidator = new DoubleValidator();
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode()
    {
        return null;
    }

    public ClassDescriptor getExtends()
    {
        return null;
    }

    public FieldDescriptor getIdentity()
    {
        // identity is never assigned in this class, so this returns null and no identity field is
        // declared.
        return identity;
    }

    public Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.LayerLineWidthComplexType.class;
    }

    public String getNameSpacePrefix()
    {
        // nsPrefix is never assigned, so no preferred prefix is declared.
        return nsPrefix;
    }

    public String getNameSpaceURI()
    {
        return nsURI;
    }

    public TypeValidator getValidator()
    {
        // An instance is validated through this descriptor, which applies the pattern and double
        // validators registered above.
        return this;
    }

    public String getXMLName()
    {
        return xmlName;
    }
}
