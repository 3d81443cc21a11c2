/*
 * Tells Castor how DataColumn maps to the dataColumn element. The element holds a sequence of
 * columnHeader, unitHeader and then the content of a DataColumnChoice, all in the fews namespace.
 * The two headers are required strings whose whitespace is kept as written. The choice field is a
 * required container that delegates to DataColumnChoiceDescriptor, so its relativeViewPeriod or
 * singleValue element appears directly inside dataColumn.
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
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class DataColumnDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "dataColumn";
    private XMLFieldDescriptor identity;

    public DataColumnDescriptor() {
        // Sequence compositor: child elements are expected in the order the fields are added
        // below, so reordering these blocks changes the expected XML order.
        setCompositorAsSequence();
        Object extractMethod = null;
        Object createMethod = null;
        Object fieldType = null;

        // -- columnHeader

        XMLFieldDescriptorImpl columnHeaderField = new XMLFieldDescriptorImpl(String.class, "_columnHeader",
                "columnHeader", NodeType.Element);
        columnHeaderField.setImmutable(true);
        columnHeaderField.setHandler(new XmlFieldGetterSetter(DataColumn::getColumnHeader, DataColumn::setColumnHeader));
        columnHeaderField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // The required flag and the validator's minimum of one together make a missing
        // columnHeader a validation error.
        columnHeaderField.setRequired(true);
        columnHeaderField.setMultivalued(false);
        addFieldDescriptor(columnHeaderField);
        final FieldValidator columnHeaderFieldValidator = new FieldValidator();
        columnHeaderFieldValidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator columnHeaderStringValidator = new org.exolab.castor.xml.validators.StringValidator();
        // With preserve, the header text is checked as written, without whitespace being collapsed
        // or trimmed first.
        columnHeaderStringValidator.setWhiteSpace("preserve");
        columnHeaderFieldValidator.setValidator(columnHeaderStringValidator);
        columnHeaderField.setValidator(columnHeaderFieldValidator);

        // -- unitHeader

        XMLFieldDescriptorImpl unitHeaderField = new XMLFieldDescriptorImpl(String.class, "_unitHeader", "unitHeader",
                NodeType.Element);
        unitHeaderField.setImmutable(true);
        unitHeaderField.setHandler(new XmlFieldGetterSetter(DataColumn::getUnitHeader, DataColumn::setUnitHeader));
        unitHeaderField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // unitHeader follows the same rules as columnHeader: required, exactly one occurrence and
        // whitespace preserved.
        unitHeaderField.setRequired(true);
        unitHeaderField.setMultivalued(false);
        addFieldDescriptor(unitHeaderField);
        final FieldValidator unitHeaderFieldValidator = new FieldValidator();
        unitHeaderFieldValidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator unitHeaderStringValidator = new org.exolab.castor.xml.validators.StringValidator();
        unitHeaderStringValidator.setWhiteSpace("preserve");
        unitHeaderFieldValidator.setValidator(unitHeaderStringValidator);
        unitHeaderField.setValidator(unitHeaderFieldValidator);

        // -- dataColumnChoice

        XMLFieldDescriptorImpl dataColumnChoiceField = new XMLFieldDescriptorImpl(DataColumnChoice.class,
                "_dataColumnChoice", "-error-if-this-is-used-", NodeType.Element);
        // The placeholder XML name above is never written, because the container flag set below
        // makes the choice's own fields appear as direct children of dataColumn.
        dataColumnChoiceField
                .setHandler(new XmlFieldGetterSetterNewInstance(DataColumn::getDataColumnChoice, DataColumn::setDataColumnChoice,
                        DataColumnChoice::new));
        dataColumnChoiceField.setContainer(true);
        // The nested descriptor supplies the relativeViewPeriod and singleValue fields and the
        // rule that only one of them is set.
        dataColumnChoiceField.setClassDescriptor(new DataColumnChoiceDescriptor());
        dataColumnChoiceField.setRequired(true);
        dataColumnChoiceField.setMultivalued(false);
        addFieldDescriptor(dataColumnChoiceField);
        final FieldValidator dataColumnChoiceFieldValidator = new FieldValidator();
        // A null DataColumnChoice fails validation, while the nested descriptor checks which
        // element it holds.
        dataColumnChoiceFieldValidator.setMinOccurs(1);
        dataColumnChoiceField.setValidator(dataColumnChoiceFieldValidator);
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
        return DataColumn.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // Validating a DataColumn runs through this descriptor and its three field validators, in
        // the order they were added.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
