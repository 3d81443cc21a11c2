/*
 * Describes to Castor how TableMetricComplexType maps to XML: the element name in xmlName, the
 * namespace in nsURI, six child elements in a fixed sequence, and the validation rules for each.
 * For each field in turn, the constructor creates an XMLFieldDescriptorImpl, wires its handler to
 * the class's getter and setter, sets its namespace, registers it and attaches a FieldValidator.
 * The locals desc and fieldValidator are reused, so one field's steps must finish before the next
 * field's descriptor is assigned. The overridden getters return fixed class-level values, and
 * getValidator returns the descriptor itself.
 */
package nl.ixvodex.fews.castor;

public class TableMetricComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
    /**
     * Never assigned, so getNameSpacePrefix returns null and no fixed prefix is declared.
     */
    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "TableMetricComplexType";
    /**
     * Never assigned, so getIdentity returns null and no identity field is declared.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public TableMetricComplexTypeDescriptor() {
        super();
        // Sequence compositor: child elements are expected in the order their descriptors are
        // added below, from tableName first to lifeSpan last.
        this.setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc          = null;
        org.exolab.castor.xml.FieldValidator         fieldValidator = null;

        //-- initialize element descriptors

        //-- _tableName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            java.lang.String.class, "_tableName", "tableName", org.exolab.castor.xml.NodeType.Element);
        // String is an immutable type, so the field is flagged that way for Castor; the TimeSpan
        // fields below are not.
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
                            nl.ixvodex.fews.castor.TableMetricComplexType::getTableName,
                            nl.ixvodex.fews.castor.TableMetricComplexType::setTableName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // setRequired together with minOccurs 1 on the validator makes a missing or null tableName
        // fail validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _tableName
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            //-- local scope
            final org.exolab.castor.xml.validators.StringValidator typeValidator =
                new org.exolab.castor.xml.validators.StringValidator();
            // Whitespace is kept as written, so leading or trailing spaces count as part of the
            // name.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        // The validator is attached after addFieldDescriptor. This still takes effect because desc
        // is the same object that was registered.
        desc.setValidator(fieldValidator);
        //-- _rowCountParameterId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            java.lang.String.class, "_rowCountParameterId", "rowCountParameterId", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
                            nl.ixvodex.fews.castor.TableMetricComplexType::getRowCountParameterId,
                            nl.ixvodex.fews.castor.TableMetricComplexType::setRowCountParameterId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Neither setRequired nor setMinOccurs is called for this field, so the element may be
        // absent.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _rowCountParameterId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            //-- local scope
            final org.exolab.castor.xml.validators.StringValidator typeValidator =
                new org.exolab.castor.xml.validators.StringValidator();
            // Length must be 1 to 64. An empty id fails minLength, a 65-character id fails
            // maxLength, and exactly 64 passes.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _byteCountParameterId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            java.lang.String.class, "_byteCountParameterId", "byteCountParameterId", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(
                            nl.ixvodex.fews.castor.TableMetricComplexType::getByteCountParameterId,
                            nl.ixvodex.fews.castor.TableMetricComplexType::setByteCountParameterId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _byteCountParameterId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            //-- local scope
            final org.exolab.castor.xml.validators.StringValidator typeValidator =
                new org.exolab.castor.xml.validators.StringValidator();
            // Same 1-to-64 length rule as the row count id.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _maximalAge
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_maximalAge", "maximalAge",
            org.exolab.castor.xml.NodeType.Element);
        // This handler receives a TimeSpanComplexType constructor reference as well as the getter
        // and setter, and the field is not marked immutable, unlike the String fields.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                            nl.ixvodex.fews.castor.TableMetricComplexType::getMaximalAge,
                            nl.ixvodex.fews.castor.TableMetricComplexType::setMaximalAge,
                            nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _maximalAge
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Neither a minimum occurrence nor a type validator is set, so maximalAge may be left out
        // and has no value rules here.
        desc.setValidator(fieldValidator);
        //-- _minimalAge
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_minimalAge", "minimalAge",
            org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                            nl.ixvodex.fews.castor.TableMetricComplexType::getMinimalAge,
                            nl.ixvodex.fews.castor.TableMetricComplexType::setMinimalAge,
                            nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _minimalAge
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Same as maximalAge: minimalAge is optional with no value rules here.
        desc.setValidator(fieldValidator);
        //-- _lifeSpan
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
            nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_lifeSpan", "lifeSpan",
            org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                            nl.ixvodex.fews.castor.TableMetricComplexType::getLifeSpan,
                            nl.ixvodex.fews.castor.TableMetricComplexType::setLifeSpan,
                            nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _lifeSpan
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Same as maximalAge: lifeSpan is optional with no value rules here.
        desc.setValidator(fieldValidator);
    }

    @Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returning null sets no specific access mode for this class.
        return null;
    }

    @Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Returning null declares no described superclass.
        return null;
    }

    @Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
	public java.lang.Class getJavaClass() {
        // The Java class this descriptor maps.
        return nl.ixvodex.fews.castor.TableMetricComplexType.class;
    }

    @Override
	public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
	public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
        // Returns the descriptor itself as the type validator, so validating a
        // TableMetricComplexType runs the field validators registered in the constructor.
        return this;
    }

    @Override
	public java.lang.String getXMLName() {
        return xmlName;
    }
}
