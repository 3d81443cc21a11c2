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
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Castor descriptor that maps Delft3DGeneralComplexType to the "Delft3DGeneralComplexType" element
 * in the fews namespace. Each block below builds one field descriptor, registers it, and then
 * attaches its validator.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class Delft3DGeneralComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "Delft3DGeneralComplexType";
    private XMLFieldDescriptor identity;

    public Delft3DGeneralComplexTypeDescriptor() {
        super();
        // With a sequence compositor, child elements must appear in the order their descriptors
        // are added below. Reordering the blocks changes which documents validate.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ModuleType.class, "_module", "module", NodeType.Element);
        handler = new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ModuleType.class, (new XmlFieldGetterSetter(Delft3DGeneralComplexType::getModule, Delft3DGeneralComplexType::setModule)));
        desc.setHandler(handler);
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // Each FieldValidator goes onto the descriptor built just above it, before desc is
        // reassigned. Moving a setValidator call past the next constructor would bind the rule to
        // the wrong field.
        fieldValidator = new FieldValidator();
        // minOccurs 1 together with setRequired(true) makes module mandatory. The EnumFieldHandler
        // converts the element text to a ModuleType value.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_runId", "runId", NodeType.Element);
        handler = (new XmlFieldGetterSetter(Delft3DGeneralComplexType::getRunId, Delft3DGeneralComplexType::setRunId));
        desc.setImmutable(true);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // stateFileId is neither required nor given a minOccurs, so it may be left out. Whitespace
        // in its text is kept as is.
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_stateFileId", "stateFileId", NodeType.Element);
        handler = (new XmlFieldGetterSetter(Delft3DGeneralComplexType::getStateFileId, Delft3DGeneralComplexType::setStateFileId));
        desc.setImmutable(true);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_workDir", "workDir", NodeType.Element);
        handler = (new XmlFieldGetterSetter(Delft3DGeneralComplexType::getWorkDir, Delft3DGeneralComplexType::setWorkDir));
        desc.setImmutable(true);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // workDir is limited to 255 characters. The pattern needs at least one character with
            // no whitespace at either end, so "a" and "run 1" pass but "" and " run" fail.
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_modelDir", "modelDir", NodeType.Element);
        handler = (new XmlFieldGetterSetter(Delft3DGeneralComplexType::getModelDir, Delft3DGeneralComplexType::setModelDir));
        desc.setImmutable(true);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // modelDir follows the same length and trimming rules as workDir.
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // auxiliaryGridFile is optional, but when present it must meet the same 255-character and
        // no-outer-whitespace rules.
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_auxiliaryGridFile", "auxiliaryGridFile", NodeType.Element);
        handler = (new XmlFieldGetterSetter(Delft3DGeneralComplexType::getAuxiliaryGridFile, Delft3DGeneralComplexType::setAuxiliaryGridFile));
        desc.setImmutable(true);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_fieldFileFormat", "fieldFileFormat", NodeType.Element);
        handler = (new XmlFieldGetterSetter(Delft3DGeneralComplexType::getFieldFileFormat, Delft3DGeneralComplexType::setFieldFileFormat));
        desc.setImmutable(true);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(boolean.class, "_outputTimeSeriesInOneFile", "outputTimeSeriesInOneFile", NodeType.Element);
        // A primitive boolean cannot be null, so the has/delete accessors record whether the
        // element was present. An absent element therefore stays distinct from an explicit false.
        handler = (new XmlOptionalPrimitiveFieldGetterSetter(Delft3DGeneralComplexType::getOutputTimeSeriesInOneFile, Delft3DGeneralComplexType::hasOutputTimeSeriesInOneFile, Delft3DGeneralComplexType::setOutputTimeSeriesInOneFile, Delft3DGeneralComplexType::deleteOutputTimeSeriesInOneFile));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // This is a container: the choice object's fields are read and written directly inside
        // this element through the nested choice descriptor. The constructor reference supplies an
        // instance when one is needed, and no namespace is set on this entry.
        desc = new XMLFieldDescriptorImpl(Delft3DGeneralComplexTypeChoice.class, "_delft3DGeneralComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
        handler = (new XmlFieldGetterSetterNewInstance(Delft3DGeneralComplexType::getDelft3DGeneralComplexTypeChoice, Delft3DGeneralComplexType::setDelft3DGeneralComplexTypeChoice, Delft3DGeneralComplexTypeChoice::new));
        desc.setHandler(handler);
        desc.setContainer(true);
        desc.setClassDescriptor(new Delft3DGeneralComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        // timeZone is an optional nested complex type, created through its constructor reference
        // when read.
        desc = new XMLFieldDescriptorImpl(TimeZoneComplexType.class, "_timeZone", "timeZone", NodeType.Element);
        handler = (new XmlFieldGetterSetterNewInstance(Delft3DGeneralComplexType::getTimeZone, Delft3DGeneralComplexType::setTimeZone, TimeZoneComplexType::new));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        // online is optional. When it is present, the EnumFieldHandler converts its text to an
        // OnlineType value.
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.OnlineType.class, "_online", "online", NodeType.Element);
        handler = (new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.OnlineType.class, (new XmlFieldGetterSetter(Delft3DGeneralComplexType::getOnline, Delft3DGeneralComplexType::setOnline))));
        desc.setHandler(handler);
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        // Optional string whose whitespace is preserved. The element name must match the accessors
        // exactly as spelled.
        desc = new XMLFieldDescriptorImpl(String.class, "_rstNcFileSubcript", "rstNcFileSubcript", NodeType.Element);
        handler = (new XmlFieldGetterSetter(Delft3DGeneralComplexType::getRstNcFileSubcript, Delft3DGeneralComplexType::setRstNcFileSubcript));
        desc.setImmutable(true);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        {
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(boolean.class, "_warnAboutUnusedSeries", "warnAboutUnusedSeries", NodeType.Element);
        // Uses the same presence tracking as outputTimeSeriesInOneFile, so an unset value differs
        // from false.
        handler = (new XmlOptionalPrimitiveFieldGetterSetter(Delft3DGeneralComplexType::getWarnAboutUnusedSeries, Delft3DGeneralComplexType::hasWarnAboutUnusedSeries, Delft3DGeneralComplexType::setWarnAboutUnusedSeries, Delft3DGeneralComplexType::deleteWarnAboutUnusedSeries));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        {
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        // Null access mode and null base descriptor: all fields are declared in this class.
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        // identity is never assigned here, so this always returns null.
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return Delft3DGeneralComplexType.class;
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
        // The descriptor acts as its own type validator, applying the field validators set up in
        // the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
