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
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class StatisticsEnsembleCountComplexTypeDescriptor.
 */
public class StatisticsEnsembleCountComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {
    /**
     * Field nsPrefix.
     */
    private String nsPrefix;
    /**
     * Field nsURI.
     */
    private String nsURI;
    /**
     * Field xmlName.
     */
    private String xmlName;
    /**
     * Field identity.
     */
    private XMLFieldDescriptor identity;

    /**
     * Constructor StatisticsEnsembleCountComplexTypeDescriptor.
     */
    public StatisticsEnsembleCountComplexTypeDescriptor() {
        super();

        // Links the base function descriptor as parent without merging its field descriptors into
        // this one's own list.
        this.setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "StatisticsEnsembleCountComplexType";
        // Elements are handled as a sequence, so the order of the addFieldDescriptor calls below
        // sets the element order: inputVariable, includeMissingValues, outputVariable, className.
        this.setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;

        //-- initialize element descriptors

        //-- _inputVariable
        desc = new XMLFieldDescriptorImpl(InputVariableComplexType.class, "_inputVariable", "inputVariable", NodeType.Element);
        // On unmarshal a fresh InputVariableComplexType is created through the constructor
        // reference, then filled from the element content.
        handler = new XmlFieldGetterSetterNewInstance(StatisticsEnsembleCountComplexType::getInputVariable, StatisticsEnsembleCountComplexType::setInputVariable, InputVariableComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _inputVariable
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _includeMissingValues
        desc = new XMLFieldDescriptorImpl(boolean.class, "_includeMissingValues", "includeMissingValues", NodeType.Element);
        // The has-method lets the handler tell an explicit false from a value never set, because
        // the primitive field defaults to false.
        handler = new XmlRequiredPrimitiveFieldGetterSetter(StatisticsEnsembleCountComplexType::getIncludeMissingValues, StatisticsEnsembleCountComplexType::hasIncludeMissingValues, StatisticsEnsembleCountComplexType::setIncludeMissingValues);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _includeMissingValues
        fieldValidator = new FieldValidator();
        // Required and minOccurs 1 together mean a missing includeMissingValues element fails
        // validation instead of silently meaning false.
        fieldValidator.setMinOccurs(1);
        {
            //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _outputVariable
        desc = new XMLFieldDescriptorImpl(OutputVariableComplexType.class, "_outputVariable", "outputVariable", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(StatisticsEnsembleCountComplexType::getOutputVariable, StatisticsEnsembleCountComplexType::setOutputVariable, OutputVariableComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _outputVariable
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _className
        desc = new XMLFieldDescriptorImpl(String.class, "_className", "className", NodeType.Element);
        // className has no setRequired and no minOccurs, so the element may be left out.
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(StatisticsEnsembleCountComplexType::getClassName, StatisticsEnsembleCountComplexType::setClassName);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _className
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // An empty className fails validation, and whitespace is kept exactly as written
            // rather than trimmed or collapsed.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    @Override
    public AccessMode getAccessMode() {
        // This class declares no access mode of its own.
        return null;
    }

    /**
     * Method getExtends.
     *
     * @return the extends ClassDescriptor specified for this
     * class.
     */
    @Override
    public ClassDescriptor getExtends() {
        return super.getExtends();
    }

    /**
     * Method getIdentity.
     *
     * @return the identity field, or the inherited one if this
     * class has none of its own.
     */
    @Override
    public FieldDescriptor getIdentity() {
        // identity is never assigned here, so this always returns the parent's identity.
        return identity == null ? super.getIdentity() : identity;
    }

    /**
     * Method getJavaClass.
     *
     * @return the Class corresponding to this descriptor.
     */
    @Override
    public Class getJavaClass() {
        return StatisticsEnsembleCountComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public String getNameSpacePrefix() {
        // nsPrefix is never assigned, so this always returns null.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public TypeValidator getValidator() {
        // The descriptor acts as its own type validator.
        return this;
    }

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
    public String getXMLName() {
        return xmlName;
    }

}
