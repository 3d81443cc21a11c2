/*
 * Tells Castor how DatabaseMetricComplexType maps to an element of the same name in the fews
 * namespace. The constructor registers two String child elements, rowCountParameterId and
 * byteCountParameterId. Neither is marked required, each is read and written through the bound
 * class's accessors, and each is checked by a length validator. The overrides below return the
 * fixed class, XML name and namespace that Castor needs when marshalling, unmarshalling or
 * validating.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class DatabaseMetricComplexTypeDescriptor.
 */
public class DatabaseMetricComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /**
     * Field nsPrefix.
     */
    private String nsPrefix;
    /**
     * Field nsURI.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Field xmlName.
     */
    private String xmlName = "DatabaseMetricComplexType";

    /**
     * Field identity.
     */
    private XMLFieldDescriptor identity;

    public DatabaseMetricComplexTypeDescriptor() {
        super();
        // With a sequence compositor the child elements are order-sensitive, so the
        // addFieldDescriptor calls below fix the order: rowCountParameterId before
        // byteCountParameterId.
        setCompositorAsSequence();
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;


        // -----------------------------------/
        // - Class/Field Definition -/
        // -----------------------------------/

        // - _rowCountParameterId
        XMLFieldDescriptorImpl desc_rowCountParameterId = new XMLFieldDescriptorImpl(java.lang.String.class,
                "_rowCountParameterId", "rowCountParameterId", org.exolab.castor.xml.NodeType.Element);
        // The String is treated as immutable, so Castor replaces it through the setter rather than
        // changing it.
        desc_rowCountParameterId.setImmutable(true);
        desc_rowCountParameterId.setHandler(new XmlFieldGetterSetter(DatabaseMetricComplexType::getRowCountParameterId,
                DatabaseMetricComplexType::setRowCountParameterId));
        desc_rowCountParameterId.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc_rowCountParameterId.setMultivalued(false);
        addFieldDescriptor(desc_rowCountParameterId);

        // -- validation code for: _rowCountParameterId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator rowCountParameterIdValidator = new org.exolab.castor.xml.validators.StringValidator();
        // With the maximum below, the id must be 1 to 64 characters: an empty string fails here
        // and a 65-character one fails the maximum.
        rowCountParameterIdValidator.setMinLength(1);
        rowCountParameterIdValidator.setMaxLength(64);
        // Whitespace is kept as written, so surrounding spaces count toward the 64-character
        // limit.
        rowCountParameterIdValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(rowCountParameterIdValidator);
        desc_rowCountParameterId.setValidator(fieldValidator);
        // - _byteCountParameterId
        XMLFieldDescriptorImpl desc_byteCountParameterId = new XMLFieldDescriptorImpl(java.lang.String.class,
                "_byteCountParameterId", "byteCountParameterId", org.exolab.castor.xml.NodeType.Element);
        // Set up like rowCountParameterId: immutable, accessor-bound and single-valued, with 1 to
        // 64 characters and whitespace preserved.
        desc_byteCountParameterId.setImmutable(true);
        desc_byteCountParameterId.setHandler(new XmlFieldGetterSetter(DatabaseMetricComplexType::getByteCountParameterId,
                DatabaseMetricComplexType::setByteCountParameterId));
        desc_byteCountParameterId.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc_byteCountParameterId.setMultivalued(false);
        addFieldDescriptor(desc_byteCountParameterId);

        // -- validation code for: _byteCountParameterId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator byteCountParameterIdValidator = new org.exolab.castor.xml.validators.StringValidator();
        byteCountParameterIdValidator.setMinLength(1);
        byteCountParameterIdValidator.setMaxLength(64);
        byteCountParameterIdValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(byteCountParameterIdValidator);
        desc_byteCountParameterId.setValidator(fieldValidator);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // Always null, as identity is never assigned, so no field serves as the identity.
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return DatabaseMetricComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        // Null, since nsPrefix is never assigned.
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor acts as its own type validator, so checks go through the field validators
        // set in the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
