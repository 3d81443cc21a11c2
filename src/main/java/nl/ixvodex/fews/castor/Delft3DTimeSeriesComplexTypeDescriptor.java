/*
 * Describes to Castor how a Delft3DTimeSeriesComplexType is read from and written to XML. The
 * location, parameter, layer, fewsLocation and fewsParameter strings are each bound to an
 * attribute of the same name. The constructor builds all five descriptors with one pattern: a
 * getter/setter handler, an immutable flag, a required flag, a minimum occurrence of one and a
 * string validator. The overridden getters supply the class, namespace URI and XML name.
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
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Descriptor for Delft3DTimeSeriesComplexType, whose five fields are all required XML attributes,
 * as those of the map elements of the map output.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class Delft3DTimeSeriesComplexTypeDescriptor extends XMLClassDescriptorImpl {
    // Never assigned, so getNameSpacePrefix returns null.
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "Delft3DTimeSeriesComplexType";
    // Never assigned, so getIdentity returns null and the type has no identity field.
    private XMLFieldDescriptor identity;

    public Delft3DTimeSeriesComplexTypeDescriptor() {
        // No compositor is set, unlike the element-based descriptors in this package, since the
        // fields here are attributes rather than ordered child elements.
        super();
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;
        // Unlike the element descriptors in this package, no setNameSpaceURI call is made on these
        // attribute descriptors.
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_location", "location", NodeType.Attribute);
        handler = (new XmlFieldGetterSetter(Delft3DTimeSeriesComplexType::getLocation, Delft3DTimeSeriesComplexType::setLocation));
        // Immutable marks the String value as one that is replaced through setLocation rather than
        // changed in place.
        desc.setImmutable(true);
        desc.setHandler(handler);
        // setRequired and setMinOccurs(1) together make location mandatory. For example, a
        // timeSeries element carrying only parameter, layer, fewsLocation and fewsParameter fails
        // validation for the missing location.
        desc.setRequired(true);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // With preserve, the string validator does not replace or collapse whitespace, so a
            // value such as " A B " keeps its spaces.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // Same required, whitespace-preserving pattern as location, bound to getParameter and
        // setParameter.
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_parameter", "parameter", NodeType.Attribute);
        handler = (new XmlFieldGetterSetter(Delft3DTimeSeriesComplexType::getParameter, Delft3DTimeSeriesComplexType::setParameter));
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
        // layer is held as a String like the others, so a value such as "3" is stored as text and
        // never checked as a number.
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_layer", "layer", NodeType.Attribute);
        handler = (new XmlFieldGetterSetter(Delft3DTimeSeriesComplexType::getLayer, Delft3DTimeSeriesComplexType::setLayer));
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
        // fewsLocation and fewsParameter follow the same pattern. Dropping setRequired or the
        // minimum occurrence on either would make that attribute optional in validation.
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_fewsLocation", "fewsLocation", NodeType.Attribute);
        handler = (new XmlFieldGetterSetter(Delft3DTimeSeriesComplexType::getFewsLocation, Delft3DTimeSeriesComplexType::setFewsLocation));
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
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_fewsParameter", "fewsParameter", NodeType.Attribute);
        handler = (new XmlFieldGetterSetter(Delft3DTimeSeriesComplexType::getFewsParameter, Delft3DTimeSeriesComplexType::setFewsParameter));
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
        // Null: this described type extends no other described type.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return Delft3DTimeSeriesComplexType.class;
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
        // Returns the descriptor itself as the type validator, so all five field validators run
        // when an instance is checked.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
