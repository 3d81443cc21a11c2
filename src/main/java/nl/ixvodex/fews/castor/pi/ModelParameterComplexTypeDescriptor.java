/*
 * Maps a ModelParameterComplexType to and from XML in the PI namespace for Castor. The constructor
 * registers an id attribute, a name attribute, a description element and a required choice, each
 * with a handler built from the type's accessors and a FieldValidator. The choice's alternatives
 * are delegated to ModelParameterComplexTypeChoiceDescriptor. The overrides report the bound
 * class, XML name and namespace, and return the descriptor itself as validator.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class ModelParameterComplexTypeDescriptor extends XMLClassDescriptorImpl
{
    /**
     * Stays null, because nothing in this class assigns it.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews/PI";
    private String xmlName = "ModelParameterComplexType";
    private XMLFieldDescriptor identity;

    public ModelParameterComplexTypeDescriptor()
    {
        // Child elements form an ordered sequence, so the order of the element addFieldDescriptor
        // calls below is the order those elements are expected in.
        setCompositorAsSequence();
        Object clazz = null;
        Object answer = null;
        Object handler = null;

        org.exolab.castor.mapping.FieldHandler fh = null;

        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        XMLFieldDescriptorImpl id = new XMLFieldDescriptorImpl(
            java.lang.String.class, "_id", "id", NodeType.Attribute);
        // Immutable marks a field whose value is replaced by a new object, such as a String,
        // rather than changed in place.
        id.setImmutable(true);
        fh = new XmlFieldGetterSetter(
            ModelParameterComplexType::getId,
            ModelParameterComplexType::setId);
        id.setHandler(fh);
        // The id is enforced twice: the descriptor is required and the validator below asks for at
        // least one occurrence.
        id.setRequired(true);

        addFieldDescriptor(id);

        //-- validation code for: _id
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            StringValidator typeValidator = new StringValidator();
            // Whitespace "preserve", as in XML Schema, keeps the text exactly as written.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        id.setValidator(fieldValidator);

        // Unlike id, name is neither required nor given a minimum occurrence, so the attribute may
        // be absent.
        XMLFieldDescriptorImpl name = new XMLFieldDescriptorImpl(
            java.lang.String.class, "_name", "name", NodeType.Attribute);
        name.setImmutable(true);
        fh = new XmlFieldGetterSetter(
            ModelParameterComplexType::getName,
            ModelParameterComplexType::setName);
        name.setHandler(fh);

        addFieldDescriptor(name);

        //-- validation code for: _name
        fieldValidator = new FieldValidator();
        {
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        name.setValidator(fieldValidator);

        XMLFieldDescriptorImpl description = new XMLFieldDescriptorImpl(
            java.lang.String.class, "_description", "description", NodeType.Element);
        description.setImmutable(true);
        fh = new XmlFieldGetterSetter(
            ModelParameterComplexType::getDescription,
            ModelParameterComplexType::setDescription);
        description.setHandler(fh);
        // Only element fields get the PI namespace URI; the attributes stay unqualified.
        description.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        description.setMultivalued(false);
        addFieldDescriptor(description);

        //-- validation code for: _description
        fieldValidator = new FieldValidator();
        {
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        description.setValidator(fieldValidator);


        XMLFieldDescriptorImpl oneOf = new XMLFieldDescriptorImpl(
            ModelParameterComplexTypeChoice.class, 
            "_modelParameterComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
        // The constructor reference gives the handler a way to create a new choice object when
        // unmarshalling needs one.
        oneOf.setHandler(new XmlFieldGetterSetterNewInstance(
            ModelParameterComplexType::getModelParameterComplexTypeChoice,
            ModelParameterComplexType::setModelParameterComplexTypeChoice,
            ModelParameterComplexTypeChoice::new));

        // As a container, the choice's members appear directly inside this element with no
        // wrapping element of their own.
        oneOf.setContainer(true);
        oneOf.setClassDescriptor(new
            nl.ixvodex.fews.castor.pi.ModelParameterComplexTypeChoiceDescriptor());
        oneOf.setRequired(true);
        oneOf.setMultivalued(false);
        addFieldDescriptor(oneOf);

        //-- validation code for: oneOf
        fieldValidator = new FieldValidator();
        // One occurrence is required, so an alternative of the choice must be present.
        fieldValidator.setMinOccurs(1);
        oneOf.setValidator(fieldValidator);
    }


    @Override
    public AccessMode getAccessMode()
    {
        return null;
    }

    @Override
    public ClassDescriptor getExtends()
    {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity()
    {
        return identity;
    }

    @Override
    public Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.pi.ModelParameterComplexType.class;
    }

    @Override
    public String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI()
    {
        return nsURI;
    }

    /**
     * The descriptor is its own TypeValidator, checking instances against the field validators
     * registered above.
     */
    @Override
    public TypeValidator getValidator()
    {
        return this;
    }

    @Override
    public String getXMLName()
    {
        return xmlName;
    }
}
