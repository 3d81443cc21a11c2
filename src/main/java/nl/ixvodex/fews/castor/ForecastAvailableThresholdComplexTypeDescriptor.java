/*
 * Tells Castor how ForecastAvailableThresholdComplexType maps to XML: id and name as attributes,
 * and intId as an element in the namespace held in nsURI. The constructor registers descriptors in
 * that order, wires each to the bean's method references, and gives each a FieldValidator. The
 * sequence compositor fixes element order, which here covers only intId. getValidator returns the
 * descriptor itself, so validating the bean applies these rules.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

@SuppressWarnings({"unchecked", "ConstantConditions"})
public class ForecastAvailableThresholdComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ForecastAvailableThresholdComplexType";
    private String nsPrefix;
    // Returned by getIdentity; the constructor leaves it unset, so no property is the identity.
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
        return ForecastAvailableThresholdComplexType.class;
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
        // The descriptor is its own TypeValidator, so the field validators added in the
        // constructor are the rules checked.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

    public ForecastAvailableThresholdComplexTypeDescriptor() {
        super();
        // Sequence compositor; with intId the only element, the order only matters once more
        // element descriptors are added after it.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl field = null;
        FieldValidator fieldValidator = null;

        // -- initialize attribute descriptors

        field = new XMLFieldDescriptorImpl(String.class, "_id", "id", NodeType.Attribute);
        field.setImmutable(true);
        field.setHandler(new XmlFieldGetterSetter(ForecastAvailableThresholdComplexType::getId, ForecastAvailableThresholdComplexType::setId));
        // id is required, and together with setMinOccurs(1) its absence fails validation.
        field.setRequired(true);
        addFieldDescriptor(field);

        // -- validation code for: _id
        fieldValidator = new FieldValidator();
        { // -- local scope
            fieldValidator.setMinOccurs(1);
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            // id must be 1 to 64 characters long, so an empty value or a 65-character value is
            // rejected. Whitespace is kept as written, so spaces count toward the length.
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        field.setValidator(fieldValidator);
        // name is not marked required, so it may be omitted; when present it needs at least one
        // character.
        field = new XMLFieldDescriptorImpl(String.class, "_name", "name", NodeType.Attribute);
        field.setImmutable(true);
        field.setHandler(new XmlFieldGetterSetter(ForecastAvailableThresholdComplexType::getName, ForecastAvailableThresholdComplexType::setName));
        addFieldDescriptor(field);

        // -- validation code for: _name
        fieldValidator = new FieldValidator();
        { // -- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        field.setValidator(fieldValidator);
        // -- initialize element descriptors

        field = new XMLFieldDescriptorImpl(int.class, "_intId", "intId", NodeType.Element);
        {
            // Optional primitive: hasIntId reports presence and deleteIntId clears it, so an
            // absent element is kept apart from an intId of 0.
            XmlOptionalPrimitiveFieldGetterSetter handler = new XmlOptionalPrimitiveFieldGetterSetter(ForecastAvailableThresholdComplexType::getIntId, ForecastAvailableThresholdComplexType::hasIntId, ForecastAvailableThresholdComplexType::setIntId, ForecastAvailableThresholdComplexType::deleteIntId);
            field.setHandler(handler);
        }
        // Unlike the two attributes, the intId element is placed explicitly in the same namespace
        // the type reports.
        field.setNameSpaceURI("http://www.ixvodex.nl/fews");
        field.setMultivalued(false);
        addFieldDescriptor(field);

        // -- validation code for: _intId
        fieldValidator = new FieldValidator();
        { // -- local scope
            IntegerValidator typeValidator = new IntegerValidator();
            // The bounds span the whole int range, so this check rejects no value that fits in an
            // int.
            typeValidator.setMinInclusive(Integer.MIN_VALUE);
            typeValidator.setMaxInclusive(Integer.MAX_VALUE);
            fieldValidator.setValidator(typeValidator);
        }
        field.setValidator(fieldValidator);
    }

}
