/*
 * Tells Castor how InterpolationSerialLinearComplexType maps to the XML elements inputVariable,
 * maxGapLength and outputVariable in the fews namespace, on top of the base function descriptor.
 * The constructor builds one field descriptor per element. Each descriptor gets an anonymous
 * handler that reads and writes the bean through its getters and setters, plus a validator. Both
 * variables are required with at least one occurrence, maxGapLength must be at least 1 when
 * present, and the inherited className must be non-empty. Castor's Marshaller, Unmarshaller and
 * Validator consult this descriptor, and getValidator returns the descriptor itself.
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
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class InterpolationSerialLinearComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor
{
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;
    public InterpolationSerialLinearComplexTypeDescriptor()
    {
        super();
        // Registers the base descriptor as the supertype without flattening its fields into this
        // one; getExtends later reports it through super.
        this.setExtendsWithoutFlatten(new FunctionBaseComplexTypeDescriptor());
        nsURI= "http://www.ixvodex.nl/fews";
        xmlName= "InterpolationSerialLinearComplexType";

        XMLFieldDescriptorImpl desc= null;
        XMLFieldHandler handler= null;
        FieldValidator fieldValidator= null;
        // Declares the elements a sequence, so they are expected in the order the field
        // descriptors are added below: inputVariable, maxGapLength, outputVariable.
        this.setCompositorAsSequence();

        //-- _inputVariable 
        desc= new XMLFieldDescriptorImpl(InputVariableComplexType.class, "_inputVariable", "inputVariable",
                NodeType.Element);
        handler= (new XMLFieldHandler() {

            public Object getValue(Object object) throws IllegalStateException
            {
                InterpolationSerialLinearComplexType target= (InterpolationSerialLinearComplexType) object;
                return target.getInputVariable();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException
            {
                try {
                    InterpolationSerialLinearComplexType target= (InterpolationSerialLinearComplexType) object;
                    target.setInputVariable((InputVariableComplexType) value);
                } catch (Exception ex) {
                    // Any failure, such as a ClassCastException from a value of the wrong type, is
                    // rethrown as IllegalStateException carrying only the message text, so the
                    // original stack trace is lost.
                    throw new IllegalStateException(ex.toString());
                }
            }

            // Castor calls this for a fresh child object to fill while reading an inputVariable
            // element.
            public Object newInstance(Object parent) {
                return new InputVariableComplexType();
            }

        } );
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews" );
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _inputVariable
        fieldValidator= new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _maxGapLength 
        desc= new XMLFieldDescriptorImpl(int.class, "_maxGapLength", "maxGapLength",
                NodeType.Element);
        handler= (new XMLFieldHandler() {

            public Object getValue(Object object) throws IllegalStateException
            {
                InterpolationSerialLinearComplexType target= (InterpolationSerialLinearComplexType) object;
                // Returning null for an unset gap length makes the element absent on output rather
                // than written as 0.
                if(!target. hasMaxGapLength()) {
                    return null;
                }
                return new java.lang.Integer(target.getMaxGapLength());
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException
            {
                try {
                    InterpolationSerialLinearComplexType target= (InterpolationSerialLinearComplexType) object;
                    // if null, use delete method for optional primitives 
                    if (value == null) {
                        target. deleteMaxGapLength();
                        return;
                    }
                    target.setMaxGapLength( ((java.lang.Integer) value).intValue());
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(Object parent) {
                // Returns null because the value is a primitive passed as an Integer, not an
                // object Castor fills in.
                return null;
            }

        } );
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews" );
        // Unlike the two variables, no setRequired call is made here, so maxGapLength may be
        // missing.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _maxGapLength
        fieldValidator= new FieldValidator();
        { //-- local scope
          IntegerValidator typeValidator;
          typeValidator= new IntegerValidator();
          // A present value below 1, for example 0, fails validation; an absent value yields null
          // from the getter and so is not range-checked.
          typeValidator.setMinInclusive(1);
          fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _outputVariable 
        desc= new XMLFieldDescriptorImpl(OutputVariableComplexType.class, "_outputVariable", "outputVariable",
                NodeType.Element);
        handler= (new XMLFieldHandler() {

            public Object getValue(Object object) throws IllegalStateException
            {
                InterpolationSerialLinearComplexType target= (InterpolationSerialLinearComplexType) object;
                return target.getOutputVariable();
            }

            public void setValue(Object object, Object value) throws IllegalStateException, IllegalArgumentException
            {
                try {
                    InterpolationSerialLinearComplexType target= (InterpolationSerialLinearComplexType) object;
                    target.setOutputVariable((OutputVariableComplexType) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            public Object newInstance(Object parent) {
                return new OutputVariableComplexType();
            }

        } );
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews" );
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _outputVariable
        fieldValidator= new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- validation code for: className
        desc= (XMLFieldDescriptorImpl) getFieldDescriptor("className" , NodeType.Element);
        fieldValidator= new FieldValidator();
        { //-- local scope
          StringValidator typeValidator;
          typeValidator= new StringValidator();
          // At least one character is needed; with whitespace preserved the value is checked as
          // written, so a single space already passes.
          typeValidator.setMinLength(1);
          typeValidator.setWhiteSpace("preserve");
          fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode()
    {
        // Null means this descriptor sets no access mode of its own.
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
        // identity is not assigned anywhere in this class, so unless set elsewhere the base
        // descriptor's identity is returned.
        return identity== null ? super.getIdentity() : identity;
    }

    @Override
    public Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.InterpolationSerialLinearComplexType.class;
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
        // The descriptor serves as its own TypeValidator, so validating the bean runs the field
        // validators registered in the constructor.
        return this;
    }

    @Override
    public String getXMLName()
    {
        return xmlName;
    }

}
