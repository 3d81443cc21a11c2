/*
 * Tells Castor how an InterpolationSpatialInverseDistanceComplexTypeChoice object maps to XML: a
 * choice between a validation-rules group and an optional includeMissingValues boolean element.
 * The group is a container whose content comes from ValidationRulesGroupDescriptor. The boolean is
 * read and written through the owner's get, has, set and delete methods. The descriptor serves as
 * its own type validator, so owner validation checks the choice rule and both fields' rules.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;

public class InterpolationSpatialInverseDistanceComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName;
    private XMLFieldDescriptor identity;

    public InterpolationSpatialInverseDistanceComplexTypeChoiceDescriptor() {
        super();
        // Choice compositor: Castor's validation expects only one of the two fields below to be
        // set, either the rules group or includeMissingValues.
        setCompositorAsChoice();
        FieldValidator fieldValidator;

        //-- _validationRulesGroup
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(ValidationRulesGroup.class, "_validationRulesGroup", "-error-if-this-is-used-", NodeType.Element);
        // Reads and writes the group through the owner's accessors and builds a new
        // ValidationRulesGroup with its no-argument constructor when unmarshalling needs one.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(InterpolationSpatialInverseDistanceComplexTypeChoice::getValidationRulesGroup, InterpolationSpatialInverseDistanceComplexTypeChoice::setValidationRulesGroup, ValidationRulesGroup::new));
        // As a container, the group's own child elements appear directly inside the enclosing
        // element, and the name given for this field is not written.
        desc.setContainer(true);
        desc.setClassDescriptor(new ValidationRulesGroupDescriptor());
        // Required only when this branch is chosen; minOccurs 1 below enforces it during
        // validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _validationRulesGroup
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        //-- _includeMissingValues
        desc = new XMLFieldDescriptorImpl(boolean.class, "_includeMissingValues", "includeMissingValues", NodeType.Element);
        // The optional-primitive handler includes the delete-method, so includeMissingValues can
        // be unset and its presence is tracked by hasIncludeMissingValues.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(InterpolationSpatialInverseDistanceComplexTypeChoice::getIncludeMissingValues, InterpolationSpatialInverseDistanceComplexTypeChoice::hasIncludeMissingValues, InterpolationSpatialInverseDistanceComplexTypeChoice::setIncludeMissingValues, InterpolationSpatialInverseDistanceComplexTypeChoice::deleteIncludeMissingValues));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Without setRequired, the boolean element may be omitted.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _includeMissingValues
        fieldValidator = new FieldValidator();
        {
            // BooleanValidator checks the boolean value of includeMissingValues when it is
            // validated.
            BooleanValidator v = new BooleanValidator();
            fieldValidator.setValidator(v);
        }
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return InterpolationSpatialInverseDistanceComplexTypeChoice.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returning this routes owner validation through the choice rule and the two field validators
     * built in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
