/*
 * Tells Castor how TimeSeriesManualEditsHistoryTableComplexType maps to XML: a sequence of eight
 * string elements naming a table and its columns, each bound to the matching getter and setter.
 * setFieldDescriptor0 builds one descriptor per element in sequence order, marks the first seven
 * as required with a minimum count of one, and leaves commentColumn optional. All eight share one
 * value rule: at least one character, whitespace preserved, and no maximum length. The constructor
 * sets the sequence compositor before registering the fields, and the class descriptor then
 * validates instances through itself.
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

public class TimeSeriesManualEditsHistoryTableComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Schema type name returned by getXMLName.
     */
    private String xmlName = "TimeSeriesManualEditsHistoryTableComplexType";

    /**
     * Never assigned, so getIdentity reports no identity field.
     */
    private XMLFieldDescriptor identityField;

    @SuppressWarnings("unchecked")
	private void setFieldDescriptor0() {
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;
        // -- initialize element descriptors

        XMLFieldDescriptorImpl rawDescriptor = null;

        // table is first in the sequence and is required.
        rawDescriptor = new XMLFieldDescriptorImpl(String.class, "_table", "table", NodeType.Element);
        rawDescriptor.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                TimeSeriesManualEditsHistoryTableComplexType::getTable,
                TimeSeriesManualEditsHistoryTableComplexType::setTable);
        rawDescriptor.setHandler(handler);
        rawDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        rawDescriptor.setRequired(true);
        rawDescriptor.setMultivalued(false);
        addFieldDescriptor(rawDescriptor);

        // Because the field is required with minOccurs 1, an absent table element fails
        // validation. A present one must hold at least one character, and with no max length a
        // long table name passes, unlike the 64-character limit in the start-time-shift
        // descriptors.
        fieldValidator = new FieldValidator();
        { // -- local scope
            // min count validation
            fieldValidator.setMinOccurs(1);
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            // Preserve keeps whitespace as written, so a value of a single space has length 1 and
            // passes the minimum-length check.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        rawDescriptor.setValidator(fieldValidator);
        // seriesKeyColumn comes second and is required, with the same non-empty string rule as
        // table.
        rawDescriptor = new XMLFieldDescriptorImpl(String.class, "_seriesKeyColumn", "seriesKeyColumn",
                NodeType.Element);
        rawDescriptor.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                TimeSeriesManualEditsHistoryTableComplexType::getSeriesKeyColumn,
                TimeSeriesManualEditsHistoryTableComplexType::setSeriesKeyColumn);
        rawDescriptor.setHandler(handler);
        rawDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        rawDescriptor.setRequired(true);
        rawDescriptor.setMultivalued(false);
        addFieldDescriptor(rawDescriptor);

        fieldValidator = new FieldValidator();
        { // -- local scope
            // min count validation
            fieldValidator.setMinOccurs(1);
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        rawDescriptor.setValidator(fieldValidator);
        // timeStampColumn comes third and is required, with the same non-empty rule.
        rawDescriptor = new XMLFieldDescriptorImpl(String.class, "_timeStampColumn", "timeStampColumn",
                NodeType.Element);
        rawDescriptor.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                TimeSeriesManualEditsHistoryTableComplexType::getTimeStampColumn,
                TimeSeriesManualEditsHistoryTableComplexType::setTimeStampColumn);
        rawDescriptor.setHandler(handler);
        rawDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        rawDescriptor.setRequired(true);
        rawDescriptor.setMultivalued(false);
        addFieldDescriptor(rawDescriptor);

        fieldValidator = new FieldValidator();
        { // -- local scope
            // min count validation
            fieldValidator.setMinOccurs(1);
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        rawDescriptor.setValidator(fieldValidator);
        // editTimeStampColumn comes fourth and is required. It is a column name kept separate from
        // timeStampColumn, with identical validation.
        rawDescriptor = new XMLFieldDescriptorImpl(String.class, "_editTimeStampColumn", "editTimeStampColumn",
                NodeType.Element);
        rawDescriptor.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                TimeSeriesManualEditsHistoryTableComplexType::getEditTimeStampColumn,
                TimeSeriesManualEditsHistoryTableComplexType::setEditTimeStampColumn);
        rawDescriptor.setHandler(handler);
        rawDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        rawDescriptor.setRequired(true);
        rawDescriptor.setMultivalued(false);
        addFieldDescriptor(rawDescriptor);

        fieldValidator = new FieldValidator();
        { // -- local scope
            // min count validation
            fieldValidator.setMinOccurs(1);
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        rawDescriptor.setValidator(fieldValidator);
        // userKeyColumn comes fifth and is required, with the same non-empty rule.
        rawDescriptor = new XMLFieldDescriptorImpl(String.class, "_userKeyColumn", "userKeyColumn", NodeType.Element);
        rawDescriptor.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                TimeSeriesManualEditsHistoryTableComplexType::getUserKeyColumn,
                TimeSeriesManualEditsHistoryTableComplexType::setUserKeyColumn);
        rawDescriptor.setHandler(handler);
        rawDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        rawDescriptor.setRequired(true);
        rawDescriptor.setMultivalued(false);
        addFieldDescriptor(rawDescriptor);

        fieldValidator = new FieldValidator();
        { // -- local scope
            // min count validation
            fieldValidator.setMinOccurs(1);
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        rawDescriptor.setValidator(fieldValidator);
        // valueColumn comes sixth and is required, with the same non-empty rule.
        rawDescriptor = new XMLFieldDescriptorImpl(String.class, "_valueColumn", "valueColumn", NodeType.Element);
        rawDescriptor.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                TimeSeriesManualEditsHistoryTableComplexType::getValueColumn,
                TimeSeriesManualEditsHistoryTableComplexType::setValueColumn);
        rawDescriptor.setHandler(handler);
        rawDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        rawDescriptor.setRequired(true);
        rawDescriptor.setMultivalued(false);
        addFieldDescriptor(rawDescriptor);

        fieldValidator = new FieldValidator();
        { // -- local scope
            // min count validation
            fieldValidator.setMinOccurs(1);
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        rawDescriptor.setValidator(fieldValidator);
        // flagsColumn comes seventh and is the last required element of the sequence.
        rawDescriptor = new XMLFieldDescriptorImpl(String.class, "_flagsColumn", "flagsColumn", NodeType.Element);
        rawDescriptor.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                TimeSeriesManualEditsHistoryTableComplexType::getFlagsColumn,
                TimeSeriesManualEditsHistoryTableComplexType::setFlagsColumn);
        rawDescriptor.setHandler(handler);
        rawDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        rawDescriptor.setRequired(true);
        rawDescriptor.setMultivalued(false);
        addFieldDescriptor(rawDescriptor);

        fieldValidator = new FieldValidator();
        { // -- local scope
            // min count validation
            fieldValidator.setMinOccurs(1);
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        rawDescriptor.setValidator(fieldValidator);
        // commentColumn comes last. Unlike the seven before it, setRequired is not called, so the
        // element may be left out.
        rawDescriptor = new XMLFieldDescriptorImpl(String.class, "_commentColumn", "commentColumn", NodeType.Element);
        rawDescriptor.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                TimeSeriesManualEditsHistoryTableComplexType::getCommentColumn,
                TimeSeriesManualEditsHistoryTableComplexType::setCommentColumn);
        rawDescriptor.setHandler(handler);
        rawDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        rawDescriptor.setMultivalued(false);
        addFieldDescriptor(rawDescriptor);

        // There is no setMinOccurs here, so an omitted commentColumn is accepted, but a present
        // one that is empty, with length 0, still fails the minimum length of 1.
        fieldValidator = new FieldValidator();
        {
            // global value validator
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        rawDescriptor.setValidator(fieldValidator);

    }

    public TimeSeriesManualEditsHistoryTableComplexTypeDescriptor() {
        super();
        // The sequence compositor makes the eight registered elements an ordered list in the order
        // added by setFieldDescriptor0.
        setCompositorAsSequence();
        setFieldDescriptor0();
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identityField;
    }

    public Class getJavaClass() {
        // Java class whose instances these field handlers read and write.
        return nl.ixvodex.fews.castor.TimeSeriesManualEditsHistoryTableComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // The class descriptor is its own TypeValidator, enforcing the sequence and the per-field
        // counts and lengths.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
