/*
 * Tells Castor how StatisticsChildLocationsComplexType maps to XML: its type name and namespace,
 * that it extends the FunctionBaseComplexType descriptor without flattening, and that its elements
 * form a sequence. The constructor registers four element fields in order (inputVariable,
 * ignoreMissing, outputVariable and className), each with a handler built from the bean's method
 * references and a validator. Because the compositor is a sequence, the order of the
 * addFieldDescriptor calls sets the element order, so moving a call changes that order.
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
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class StatisticsChildLocationsComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor
{

    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public StatisticsChildLocationsComplexTypeDescriptor()
    {
        super();
        // The base type's descriptor is linked as a parent, not merged, so inherited fields stay
        // described there.
        setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "StatisticsChildLocationsComplexType";
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_inputVariable", "inputVariable", NodeType.Element);
        // The new-instance handler also gets a constructor reference, giving it a way to create
        // the child object when one is needed.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StatisticsChildLocationsComplexType::getInputVariable,
                StatisticsChildLocationsComplexType::setInputVariable, InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required and minOccurs 1 both mark inputVariable as mandatory; outputVariable below is
        // set up the same way.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(Boolean.TYPE, "_ignoreMissing", "ignoreMissing", NodeType.Element);
        // Four references are passed: getter, presence check, setter and delete, matching the
        // bean's paired boolean and presence flag.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(StatisticsChildLocationsComplexType::getIgnoreMissing,
                StatisticsChildLocationsComplexType::hasIgnoreMissing,
                StatisticsChildLocationsComplexType::setIgnoreMissing,
                StatisticsChildLocationsComplexType::deleteIgnoreMissing));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // There is no setRequired here, so unlike the two variable elements, ignoreMissing is
        // optional.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        {
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_outputVariable", "outputVariable", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StatisticsChildLocationsComplexType::getOutputVariable,
                StatisticsChildLocationsComplexType::setOutputVariable, OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", NodeType.Element);
        // className is marked immutable and takes a plain getter and setter handler.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(StatisticsChildLocationsComplexType::getClassName,
                StatisticsChildLocationsComplexType::setClassName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        {
            StringValidator typeValidator = new StringValidator();
            // A minimum length of 1 rejects an empty class name, and preserve keeps whitespace
            // exactly as written.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode()
    {
        return null;
    }

    public ClassDescriptor getExtends()
    {
        return super.getExtends();
    }

    public FieldDescriptor getIdentity()
    {
        // Nothing in this class assigns identity, so the superclass's identity is what comes back.
        return identity != null ? ((FieldDescriptor) (identity)) : super.getIdentity();
    }

    public Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.StatisticsChildLocationsComplexType.class;
    }

    public String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    public String getNameSpaceURI()
    {
        return nsURI;
    }

    public TypeValidator getValidator()
    {
        // The descriptor itself is returned as the type validator.
        return this;
    }

    public String getXMLName()
    {
        return xmlName;
    }
}
