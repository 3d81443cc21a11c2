/*
 * Tells Castor XML how StatisticsPeriodicComplexType maps to XML: its type name and namespace, a
 * sequence of two required child elements, and the inherited className element. The constructor
 * builds one field descriptor per element. Each has a handler that reads and writes the bean
 * through its getters and setters and creates a fresh child object when unmarshalling, plus a
 * validator that requires the element once. It then tightens the validator on className.
 * getValidator returns the descriptor itself, so validating a bean runs these field rules.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class StatisticsPeriodicComplexTypeDescriptor.
 */
public class StatisticsPeriodicComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor
{
    private String nsPrefix;

    private String nsURI;

    private String xmlName;

    private XMLFieldDescriptor identity;

    public StatisticsPeriodicComplexTypeDescriptor()
    {
        super();
        // Registers the base function descriptor as the parent type of this descriptor.
        setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "StatisticsPeriodicComplexType";
        // With a sequence compositor, child elements are expected in the order their descriptors
        // are added below, inputVariable before outputVariable.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc;
        XMLFieldHandler handler;
        FieldValidator fieldValidator;
        // - - - - - - - - - -/
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class,
                "_inputVariable", "inputVariable", NodeType.Element);
        handler = new XMLFieldHandler()
        {
            @Override
            public Object getValue(final Object object) throws IllegalStateException
            {
                final StatisticsPeriodicComplexType target = (StatisticsPeriodicComplexType) object;
                return target.getInputVariable();
            }


            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException,
                    IllegalArgumentException
            {

                // Any failure in the cast or the setter, such as a value of the wrong type, comes
                // out as an IllegalStateException that carries only the original exception's text.
                try
                {
                    final StatisticsPeriodicComplexType target = (StatisticsPeriodicComplexType) object;
                    target.setInputVariable((InputVariableComplexType) value);
                }
                catch (final Exception ex)
                {
                    throw new IllegalStateException(ex.toString());
                }
            }


            @Override
            public Object newInstance(final Object parent)
            {
                // Called during unmarshalling to create the child object that Castor then fills
                // from the element; the parent argument is not used.
                return new InputVariableComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Together with minOccurs 1 below, this makes validate() throw when inputVariable is null,
        // and isValid() then returns false; outputVariable follows the same rule.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // validation code for: _inputVariable
        fieldValidator = new FieldValidator();

        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        // - - - - - - - - - -/
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class,
                "_outputVariable", "outputVariable", NodeType.Element);
        handler = new XMLFieldHandler()
        {
            @Override
            public Object getValue(final Object object) throws IllegalStateException
            {
                final StatisticsPeriodicComplexType target = (StatisticsPeriodicComplexType) object;
                return target.getOutputVariable();
            }


            @Override
            public void setValue(final Object object, final Object value) throws IllegalStateException,
                    IllegalArgumentException
            {

                try
                {
                    final StatisticsPeriodicComplexType target = (StatisticsPeriodicComplexType) object;
                    target.setOutputVariable((OutputVariableComplexType) value);
                }
                catch (final Exception ex)
                {
                    throw new IllegalStateException(ex.toString());
                }
            }


            @Override
            public Object newInstance(final Object parent)
            {
                return new OutputVariableComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // validation code for: _outputVariable
        fieldValidator = new FieldValidator();

        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        // Looks up the className element descriptor, which this constructor does not add itself,
        // and replaces its validator.
        desc = (XMLFieldDescriptorImpl) getFieldDescriptor("className", null, NodeType.Element);

        fieldValidator = new FieldValidator();
        StringValidator typeValidator;
        typeValidator = new StringValidator();

        // Minimum length 1 with whitespace preserved means an empty className fails, while a
        // className of one space passes because it is not trimmed before the length check.
        typeValidator.setMinLength(1);
        typeValidator.setWhiteSpace("preserve");

        fieldValidator.setValidator(typeValidator);

        desc.setValidator(fieldValidator);
    }


    @Override
    public AccessMode getAccessMode()
    {
        return null;
    }


    @Override
    public ClassDescriptor getExtends()
    {
        return super.getExtends();
    }


    @Override
    public FieldDescriptor getIdentity()
    {
        // Falls back to the parent's identity descriptor whenever this descriptor holds none.
        if (identity == null)
        {
            return super.getIdentity();
        }
        return identity;
    }


    @Override
    public Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.StatisticsPeriodicComplexType.class;
    }


    @Override
    public String getNameSpacePrefix()
    {
        return nsPrefix;
    }


    @Override
    public String getNameSpaceURI()
    {
        return nsURI;
    }


    @Override
    public TypeValidator getValidator()
    {
        // The descriptor acts as its own TypeValidator, so the Validator called from the bean's
        // validate() applies the field validators set in the constructor.
        return this;
    }


    @Override
    public String getXMLName()
    {
        return xmlName;
    }

}
