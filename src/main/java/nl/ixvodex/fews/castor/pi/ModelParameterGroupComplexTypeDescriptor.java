/*
 * Maps a ModelParameterGroupComplexType to and from XML in the PI namespace for Castor. The
 * constructor registers attributes for id, name, readonly and modified. It then registers
 * description, locationId, model and validPeriod elements and a required choice whose alternatives
 * ModelParameterGroupComplexTypeChoiceDescriptor defines. Each field gets a handler built from
 * method references on the bound type and a FieldValidator carrying its occurrence and value
 * rules. The overrides expose the bound class, XML name and namespace, and hand validation to the
 * descriptor itself.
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
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class ModelParameterGroupComplexTypeDescriptor extends XMLClassDescriptorImpl
{

    /**
     * Stays null, because nothing in this class assigns it; getNameSpacePrefix returns it as is.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews/PI";
    private String xmlName = "ModelParameterGroupComplexType";
    /**
     * Nothing in this class assigns it, so getIdentity returns null.
     */
    private XMLFieldDescriptor identity;

    public ModelParameterGroupComplexTypeDescriptor()
    {
        // Elements are expected in sequence, so the order in which element descriptors are added
        // below sets their order in the document: description, locationId, model, validPeriod,
        // then the choice content.
        setCompositorAsSequence();
        Object clazz = null;
        Object answer = null;
        Object handler = null;

        org.exolab.castor.mapping.FieldHandler fh = null;

        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        XMLFieldDescriptorImpl id = new XMLFieldDescriptorImpl(
            java.lang.String.class, "_id", "id", NodeType.Attribute);
        // Immutable marks the String value as replaced by a new object on each set instead of
        // being modified in place.
        id.setImmutable(true);
        fh = new XmlFieldGetterSetter(
            ModelParameterGroupComplexType::getId,
            ModelParameterGroupComplexType::setId);
        id.setHandler(fh);
        // Together with the minimum occurrence of one below, this makes a group without an id
        // attribute fail validation.
        id.setRequired(true);

        addFieldDescriptor(id);

        //-- validation code for: _id
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            StringValidator typeValidator = new StringValidator();
            // Whitespace "preserve" keeps attribute text unchanged, with no collapsing or
            // trimming.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        id.setValidator(fieldValidator);

        // The name attribute has no required flag or minimum occurrence, so it is optional.
        XMLFieldDescriptorImpl name = new XMLFieldDescriptorImpl(
            java.lang.String.class, "_name", "name", NodeType.Attribute);
        name.setImmutable(true);
        fh = new XmlFieldGetterSetter(
            ModelParameterGroupComplexType::getName,
            ModelParameterGroupComplexType::setName);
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

        // Boolean.TYPE binds the attribute to a primitive boolean field rather than a Boolean
        // object.
        XMLFieldDescriptorImpl readonly = new XMLFieldDescriptorImpl(
            java.lang.Boolean.TYPE, "_readonly", "readonly", NodeType.Attribute);
        // A primitive boolean cannot be null, so the has and delete references let the handler
        // tell an absent attribute from one set to false and clear the value again.
        fh = new XmlOptionalPrimitiveFieldGetterSetter(
            ModelParameterGroupComplexType::getReadonly,
            ModelParameterGroupComplexType::hasReadonly,
            ModelParameterGroupComplexType::setReadonly,
            ModelParameterGroupComplexType::deleteReadonly);
        readonly.setHandler(fh);

        addFieldDescriptor(readonly);

        //-- validation code for: _readonly
        fieldValidator = new FieldValidator();
        {
            // BooleanValidator checks the value only; with no minimum occurrence the attribute may
            // be omitted.
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        readonly.setValidator(fieldValidator);

        // Built the same way as readonly: an optional primitive boolean attribute with its own has
        // and delete accessors.
        XMLFieldDescriptorImpl modified = new XMLFieldDescriptorImpl(
            java.lang.Boolean.TYPE, "_modified", "modified", NodeType.Attribute);
        fh = new XmlOptionalPrimitiveFieldGetterSetter(
            ModelParameterGroupComplexType::getModified,
            ModelParameterGroupComplexType::hasModified,
            ModelParameterGroupComplexType::setModified,
            ModelParameterGroupComplexType::deleteModified);
        modified.setHandler(fh);

        addFieldDescriptor(modified);

        //-- validation code for: _modified
        fieldValidator = new FieldValidator();
        {
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        modified.setValidator(fieldValidator);

        XMLFieldDescriptorImpl description = new XMLFieldDescriptorImpl(
            java.lang.String.class, "_description", "description", NodeType.Element);
        // Like the other String element fields, description is immutable and single valued.
        description.setImmutable(true);
        fh = new XmlFieldGetterSetter(
            ModelParameterGroupComplexType::getDescription,
            ModelParameterGroupComplexType::setDescription);
        description.setHandler(fh);
        // Element fields carry the PI namespace URI; the attributes above are left unqualified.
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

        // locationId follows the same optional String element pattern as description and model.
        XMLFieldDescriptorImpl locationId = new XMLFieldDescriptorImpl(
            java.lang.String.class, "_locationId", "locationId", NodeType.Element);
        locationId.setImmutable(true);
        fh = new XmlFieldGetterSetter(
            ModelParameterGroupComplexType::getLocationId,
            ModelParameterGroupComplexType::setLocationId);
        locationId.setHandler(fh);
        locationId.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        locationId.setMultivalued(false);
        addFieldDescriptor(locationId);

        //-- validation code for: _locationId
        fieldValidator = new FieldValidator();
        {
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        locationId.setValidator(fieldValidator);

        XMLFieldDescriptorImpl model = new XMLFieldDescriptorImpl(
            java.lang.String.class, "_model", "model", NodeType.Element);
        model.setImmutable(true);
        fh = new XmlFieldGetterSetter(
            ModelParameterGroupComplexType::getModel,
            ModelParameterGroupComplexType::setModel);
        model.setHandler(fh);
        model.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        model.setMultivalued(false);
        addFieldDescriptor(model);

        //-- validation code for: _model
        fieldValidator = new FieldValidator();
        {
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        model.setValidator(fieldValidator);

        // validPeriod holds a nested PeriodConditionComplexType object rather than text.
        XMLFieldDescriptorImpl validPeriod = new XMLFieldDescriptorImpl(
            nl.ixvodex.fews.castor.pi.PeriodConditionComplexType.class,
            "_validPeriod", "validPeriod", NodeType.Element);
        // The PeriodConditionComplexType constructor reference gives the handler a way to create
        // the nested object when unmarshalling reaches the element.
        fh = new XmlFieldGetterSetterNewInstance(
            ModelParameterGroupComplexType::getValidPeriod,
            ModelParameterGroupComplexType::setValidPeriod,
            PeriodConditionComplexType::new);
        validPeriod.setHandler(fh);
        validPeriod.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        validPeriod.setMultivalued(false);
        addFieldDescriptor(validPeriod);

        //-- validation code for: _validPeriod
        fieldValidator = new FieldValidator();
        // The validator sets no minimum occurrence and no type validator, so validPeriod is
        // optional.
        validPeriod.setValidator(fieldValidator);

        // The choice content is kept in its own ModelParameterGroupComplexTypeChoice object
        // reached through this field.
        XMLFieldDescriptorImpl oneOf = new XMLFieldDescriptorImpl(
            ModelParameterGroupComplexTypeChoice.class,
            "_modelParameterGroupComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
        oneOf.setHandler(new XmlFieldGetterSetterNewInstance(
            ModelParameterGroupComplexType::getModelParameterGroupComplexTypeChoice,
            ModelParameterGroupComplexType::setModelParameterGroupComplexTypeChoice,
            ModelParameterGroupComplexTypeChoice::new));

        // As a container, the choice's members are read and written directly inside the group
        // element, not inside an element of their own.
        oneOf.setContainer(true);
        // Which alternatives exist and how each maps is defined by the choice descriptor attached
        // here.
        oneOf.setClassDescriptor(new ModelParameterGroupComplexTypeChoiceDescriptor());
        oneOf.setRequired(true);
        oneOf.setMultivalued(false);
        addFieldDescriptor(oneOf);

        //-- validation code for: oneOf
        fieldValidator = new FieldValidator();
        // With one required occurrence and a single value, each group must hold an alternative of
        // the choice.
        fieldValidator.setMinOccurs(1);
        oneOf.setValidator(fieldValidator);

    }

    /**
     * Returns null, so no access mode is declared for this class.
     */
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

    /**
     * This class is what Castor instantiates when a group element is unmarshalled with this
     * descriptor.
     */
    @Override
    public Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType.class;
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
     * The descriptor itself acts as TypeValidator, applying the field validators registered in the
     * constructor.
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
