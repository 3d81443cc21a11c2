/*
 * Tells Castor how a LayerGroupComplexType object maps to XML. The constructor registers one field
 * descriptor per mapped property. Each descriptor pairs an XML name and node type with a handler
 * built from the bean's method references, and with a FieldValidator that holds the schema facets.
 * The marshaller and unmarshaller read these descriptors through the getters at the end of the
 * class. Because the compositor is a sequence, child elements are written in the order of the
 * addFieldDescriptor calls.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class LayerGroupComplexTypeDescriptor extends XMLClassDescriptorImpl
{
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "LayerGroupComplexType";
    private XMLFieldDescriptor identity;

    public LayerGroupComplexTypeDescriptor()
    {
        // Sequence compositor: the description element comes before the layer choice entries
        // because its descriptor is added first; moving the calls changes the element order.
        setCompositorAsSequence();

        Class<LayerGroupComplexType> clazz = null;
        FieldHandler fieldHandler = null;
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl fieldDescriptor = null;

        // -- _id
        fieldDescriptor = new XMLFieldDescriptorImpl(String.class,
                "_id",
                "id",
                NodeType.Attribute);
        fieldDescriptor.setImmutable(true);
        // The id is read and written through the getter and setter references given to the
        // handler, not by reflection on the field name _id.
        fieldHandler = new XmlFieldGetterSetter(LayerGroupComplexType::getId, LayerGroupComplexType::setId);
        fieldDescriptor.setHandler(fieldHandler);
        // Required, together with minOccurs 1 below, means an object whose id is null fails
        // validation.
        fieldDescriptor.setRequired(true);
        addFieldDescriptor(fieldDescriptor);
        // -- validation code for: _id
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { // -- rule for "_id"
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            // Length must be 1 to 64 with whitespace preserved, so an empty id or a 65-character
            // id fails, and surrounding spaces count: " a " has length 3.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _name
        fieldDescriptor = new XMLFieldDescriptorImpl(String.class,
                "_name",
                "name",
                NodeType.Attribute);
        fieldDescriptor.setImmutable(true);
        fieldHandler = new XmlFieldGetterSetter(LayerGroupComplexType::getName, LayerGroupComplexType::setName);
        fieldDescriptor.setHandler(fieldHandler);
        // setRequired is not called, so name is an optional attribute; when it is present it must
        // still be at least one character long.
        addFieldDescriptor(fieldDescriptor);
        // -- validation code for: _name
        fieldValidator = new FieldValidator();
        { // -- rule for "_name"
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _description
        fieldDescriptor = new XMLFieldDescriptorImpl(String.class,
                "_description",
                "description",
                NodeType.Element);
        fieldDescriptor.setImmutable(true);
        fieldHandler = new XmlFieldGetterSetter(LayerGroupComplexType::getDescription, LayerGroupComplexType::setDescription);
        fieldDescriptor.setHandler(fieldHandler);
        // Only the description element gets the namespace URI; the id and name attributes are
        // written unqualified.
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);
        // -- validation code for: _description
        fieldValidator = new FieldValidator();
        { // -- rule for "_description"
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            // No length facets are set, so any text passes, an empty description included; the
            // element is optional because no minimum occurrence is given.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        fieldDescriptor.setValidator(fieldValidator);
        // -- _layerChoice
        fieldDescriptor = new XMLFieldDescriptorImpl(LayerChoice.class,
                "_layerChoiceList", // Note: Field: _layerChoiceList is an artificial field. Should not be handled.
                "-error-if-this-is-used-", // Note: Field: _layerChoiceList is an artificial field. Should not be handled.
                NodeType.Element);
        // Each layer choice read from XML is created by LayerChoice::new and appended with
        // addLayerChoice; when writing, the whole list comes from getLayerChoice.
        fieldHandler = new XmlListFieldHandler<LayerGroupComplexType, LayerChoice>(LayerGroupComplexType::getLayerChoice, LayerGroupComplexType::addLayerChoice, LayerChoice::new);
        fieldDescriptor.setHandler(fieldHandler);
        // In container mode the LayerChoice wrapper has no element of its own. The fields
        // described by LayerChoiceDescriptor appear directly inside the layer group element, so
        // the placeholder XML name is never written.
        fieldDescriptor.setContainer(true);
        fieldDescriptor.setClassDescriptor(new LayerChoiceDescriptor());
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(true);
        addFieldDescriptor(fieldDescriptor);
        // -- validation code for: _layerChoice
        fieldValidator = new FieldValidator();
        // At least one layer choice entry must be present for the object to validate.
        fieldValidator.setMinOccurs(1);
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
        return nl.ixvodex.fews.castor.LayerGroupComplexType.class;
    }

    public String getNameSpacePrefix()
    {
        // nsPrefix is never assigned, so no preferred prefix is declared for the namespace.
        return nsPrefix;
    }

    public String getNameSpaceURI()
    {
        return nsURI;
    }

    public TypeValidator getValidator()
    {
        // The descriptor is its own type validator: XMLClassDescriptorImpl validates an instance
        // against each registered field descriptor and its FieldValidator.
        return this;
    }

    public String getXMLName()
    {
        return xmlName;
    }
}
