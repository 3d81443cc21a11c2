/*
 * Tells Castor how an AmalgamateAreaComplexType maps to XML in the archive namespace. The
 * constructor registers a required areaId element and a required lengthAmalgamatePeriod element in
 * sequence order, each with a field handler built from the bean's own accessors and a validator
 * holding its rules. The getters report the class, XML name and namespace, and getValidator
 * returns the descriptor itself, so validating a bean checks each field against the rules set up
 * here.
 */
package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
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

public class AmalgamateAreaComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsURI = "http://www.ixvodex.nl/fews/archive";
    private String xmlName = "AmalgamateAreaComplexType";
    private XMLFieldDescriptor identity;
    private String nsPrefix;

    public AmalgamateAreaComplexTypeDescriptor() {
        super();
        // A sequence compositor means the elements follow the order in which their descriptors are
        // added below: areaId first, then lengthAmalgamatePeriod.
        this.setCompositorAsSequence();
        org.exolab.castor.xml.XMLFieldHandler handler = null;
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc = null;

        desc = new XMLFieldDescriptorImpl(String.class, "_areaId", "areaId", NodeType.Element);
        desc.setImmutable(true);
        handler = (new XmlFieldGetterSetter(AmalgamateAreaComplexType::getAreaId,
                AmalgamateAreaComplexType::setAreaId));
        desc.setHandler(handler);
        // This repeats the value of nsURI; if the namespace changes, change both together.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _areaId
        fieldValidator = new FieldValidator();
        // minOccurs 1 together with setRequired(true) makes a missing areaId a validation failure.
        fieldValidator.setMinOccurs(1);
        { //-- start of local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            // Lengths from 1 to 64 pass, so an empty id and a 65-character id both fail; because
            // whitespace is preserved, leading or trailing spaces count toward the length.
            typeValidator.setMaxLength(64);
            typeValidator.setMinLength(1);
            fieldValidator.setValidator(typeValidator);
        } //-- end of local scope
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(Integer.TYPE, "_lengthAmalgamatePeriod", "lengthAmalgamatePeriod", NodeType.Element);
        // The has-method is passed along with the getter and setter because an unset int still
        // reads as 0, and the bean's flag is the only sign that the value was set.
        handler = (new XmlRequiredPrimitiveFieldGetterSetter(AmalgamateAreaComplexType::getLengthAmalgamatePeriod,
                AmalgamateAreaComplexType::hasLengthAmalgamatePeriod,
                AmalgamateAreaComplexType::setLengthAmalgamatePeriod));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _lengthAmalgamatePeriod
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- start of local scope
            IntValidator typeValidator = new IntValidator();
            // Exclusive 0 and inclusive 31 give a valid range of 1 to 31: 0 fails, 1 and 31 pass,
            // and 32 fails.
            typeValidator.setMinExclusive(0);
            typeValidator.setMaxInclusive(31);
            fieldValidator.setValidator(typeValidator);
        } //-- end of local scope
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
        return AmalgamateAreaComplexType.class;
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
        // Returning this makes the descriptor, with the field validators added in the constructor,
        // the validator for the whole object.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
