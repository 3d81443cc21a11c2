/*
 * Tells Castor how to map Delft3DMapStackComplexType, whose four values all travel as XML
 * attributes rather than child elements. The constructor registers one attribute descriptor per
 * value, each with an accessor-based handler and a validator, and marks every one of them
 * required. The remaining overrides return the class, XML name and namespace, and expose the
 * descriptor itself as the validator for instances.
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
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.IntValidator;
import org.exolab.castor.xml.validators.StringValidator;

@SuppressWarnings({"unchecked", "rawtypes"})
public class Delft3DMapStackComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "Delft3DMapStackComplexType";
    private XMLFieldDescriptor identity;

    public Delft3DMapStackComplexTypeDescriptor() {
        // No compositor is set, since attribute order carries no meaning in XML. No namespace is
        // set on the attributes either, so they are matched unqualified.
        super();
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        // As in the other descriptors, each block adds a descriptor and then sets the validator on
        // the same reference before desc is reassigned.
        FieldValidator fieldValidator = null;
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_parameter", "parameter", NodeType.Attribute);
        handler = (new XmlFieldGetterSetter(Delft3DMapStackComplexType::getParameter, Delft3DMapStackComplexType::setParameter));
        desc.setImmutable(true);
        desc.setHandler(handler);
        // The required attribute flag plus minOccurs 1 means an element without parameter fails
        // validation.
        desc.setRequired(true);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(int.class, "_layer", "layer", NodeType.Attribute);
        // layer is a primitive int, so the handler also receives hasLayer to report whether a
        // value was set; otherwise an unset int would simply read as 0.
        handler = (new XmlRequiredPrimitiveFieldGetterSetter(Delft3DMapStackComplexType::getLayer, Delft3DMapStackComplexType::hasLayer, Delft3DMapStackComplexType::setLayer));
        desc.setHandler(handler);
        desc.setRequired(true);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            // The IntValidator is given no bounds, so negative or zero layers such as -1 or 0 pass
            // validation.
            IntValidator typeValidator = new IntValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // fewsParameter and fewsLocation follow the same required-string pattern as parameter.
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_fewsParameter", "fewsParameter", NodeType.Attribute);
        handler = (new XmlFieldGetterSetter(Delft3DMapStackComplexType::getFewsParameter, Delft3DMapStackComplexType::setFewsParameter));
        desc.setImmutable(true);
        desc.setHandler(handler);
        desc.setRequired(true);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_fewsLocation", "fewsLocation", NodeType.Attribute);
        handler = (new XmlFieldGetterSetter(Delft3DMapStackComplexType::getFewsLocation, Delft3DMapStackComplexType::setFewsLocation));
        desc.setImmutable(true);
        desc.setHandler(handler);
        desc.setRequired(true);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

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
        // Names the bound class that Castor instantiates and fills through the handlers above.
        return Delft3DMapStackComplexType.class;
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
        // Returning this lets instance validation run the required checks configured in the
        // constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
