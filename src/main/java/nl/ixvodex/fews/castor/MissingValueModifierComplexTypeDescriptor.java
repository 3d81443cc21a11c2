/*
 * Describes to Castor how MissingValueModifierComplexType maps to and from XML in the fews
 * namespace. The constructor registers one field descriptor per element, in sequence order:
 * timeSeries, defaultStartTime, defaultEndTime, resolveInWorkflow and resolveInPlots. Each
 * descriptor has a handler that reads through the bean's getters and writes through its setters or
 * add method, plus a validator that sets the minimum number of occurrences. Elements of the base
 * type are left to ModifierBaseComplexTypeDescriptor, which is attached as the extended
 * descriptor. The methods after the constructor report the Java class, namespace, XML name and
 * validator fixed during construction.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class MissingValueModifierComplexTypeDescriptor.
 */
public class MissingValueModifierComplexTypeDescriptor extends nl.ixvodex.fews.castor.ModifierBaseComplexTypeDescriptor {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field nsPrefix
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName
     */
    private java.lang.String xmlName;

    /**
     * Field identity
     */
    private XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public MissingValueModifierComplexTypeDescriptor() {
        super();
        // The base descriptor is linked as the parent without copying its field descriptors into
        // this one, so inherited elements stay with that descriptor; getExtends reaches it through
        // super.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.ModifierBaseComplexTypeDescriptor());
        // Only the namespace URI is assigned; nsPrefix is never set, so getNameSpacePrefix returns
        // null.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "MissingValueModifierComplexType";
        
        //-- set grouping compositor
        setCompositorAsSequence();
        // These three locals are reused for every field below, and each block reassigns them
        // before use, so a block must finish with addFieldDescriptor and setValidator before the
        // next one starts.
        XMLFieldDescriptorImpl  desc           = null;
        XMLFieldHandler         handler        = null;
        FieldValidator          fieldValidator = null;
        //-- initialize element descriptors
        
        //-- _timeSeriesList
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesFilterComplexType.class, "_timeSeriesList", "timeSeries", NodeType.Element);
        handler = new XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                MissingValueModifierComplexType target = (MissingValueModifierComplexType) object;
                // Marshalling reads the whole collection at once, as the array copy built by
                // getTimeSeries(), while unmarshalling hands values over one at a time through
                // setValue.
                return target.getTimeSeries();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    MissingValueModifierComplexType target = (MissingValueModifierComplexType) object;
                    // Each unmarshalled timeSeries element is appended, so the order of the
                    // elements in the document becomes the order of the list.
                    target.addTimeSeries( (nl.ixvodex.fews.castor.TimeSeriesFilterComplexType) value);
                } catch (Exception ex) {
                    // Any failure here, including a ClassCastException from a value of the wrong
                    // type, is rethrown as IllegalStateException carrying only the original
                    // exception's text.
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                // Gives Castor an empty filter object to fill from the child element's content
                // before it is passed to setValue.
                return new nl.ixvodex.fews.castor.TimeSeriesFilterComplexType();
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued makes Castor treat every timeSeries occurrence as a separate value instead
        // of a single field.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
            //-- validation code for: _timeSeriesList
            fieldValidator = new FieldValidator();
            // A minimum of zero lets a modifier with no timeSeries elements pass validation, and
            // no maximum is set.
            fieldValidator.setMinOccurs(0);
            desc.setValidator(fieldValidator);
        
        //-- _defaultStartTime
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.DefaultStartTimeEnumStringType.class, "_defaultStartTime", "defaultStartTime", NodeType.Element);
        handler = new XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                MissingValueModifierComplexType target = (MissingValueModifierComplexType) object;
                return target.getDefaultStartTime();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    MissingValueModifierComplexType target = (MissingValueModifierComplexType) object;
                    target.setDefaultStartTime( (nl.ixvodex.fews.castor.types.DefaultStartTimeEnumStringType) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                // Returns null because the enum value is not built empty; the EnumFieldHandler
                // below converts the element text instead.
                return null;
            }
        };
        // The plain handler is wrapped so the element text is converted to
        // DefaultStartTimeEnumStringType before setValue, and converted back to text when
        // marshalling; immutable means the value is replaced as a whole, not filled in.
        desc.setHandler(new EnumFieldHandler(nl.ixvodex.fews.castor.types.DefaultStartTimeEnumStringType.class, handler));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with minOccurs 1 makes validation fail while defaultStartTime is still
        // null, which is its state on a new bean.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
            //-- validation code for: _defaultStartTime
            fieldValidator = new FieldValidator();
            fieldValidator.setMinOccurs(1);
            desc.setValidator(fieldValidator);
        //-- _defaultEndTime
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.DefaultEndTimeEnumStringType.class, "_defaultEndTime", "defaultEndTime", NodeType.Element);
        handler = new XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                MissingValueModifierComplexType target = (MissingValueModifierComplexType) object;
                return target.getDefaultEndTime();
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    MissingValueModifierComplexType target = (MissingValueModifierComplexType) object;
                    target.setDefaultEndTime( (nl.ixvodex.fews.castor.types.DefaultEndTimeEnumStringType) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                return null;
            }
        };
        // Same enum wrapping as for defaultStartTime, here converting to and from
        // DefaultEndTimeEnumStringType.
        desc.setHandler(new EnumFieldHandler(nl.ixvodex.fews.castor.types.DefaultEndTimeEnumStringType.class, handler));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
            //-- validation code for: _defaultEndTime
            fieldValidator = new FieldValidator();
            fieldValidator.setMinOccurs(1);
            desc.setValidator(fieldValidator);
        //-- _resolveInWorkflow
        desc = new XMLFieldDescriptorImpl(Boolean.TYPE, "_resolveInWorkflow", "resolveInWorkflow", NodeType.Element);
        handler = new XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                MissingValueModifierComplexType target = (MissingValueModifierComplexType) object;
                // The has-flag tells "never set" apart from false: on a new bean
                // getResolveInWorkflow() gives false, but this returns null, so the element is
                // treated as absent and the required check with minOccurs 1 fails.
                if (!target.hasResolveInWorkflow()) { return null; }
                return new java.lang.Boolean(target.getResolveInWorkflow());
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    MissingValueModifierComplexType target = (MissingValueModifierComplexType) object;
                    // a null value leaves the field unset
                    if (value == null) { return; }
                    // Going through the setter also sets the has-flag, so after unmarshalling,
                    // hasResolveInWorkflow() reports true.
                    target.setResolveInWorkflow( ((java.lang.Boolean) value).booleanValue());
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                return null;
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
            //-- validation code for: _resolveInWorkflow
            fieldValidator = new FieldValidator();
            fieldValidator.setMinOccurs(1);
            { //-- local scope
                org.exolab.castor.xml.validators.BooleanValidator typeValidator;
                typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
                // BooleanValidator checks the value as a boolean in addition to the occurrence
                // count.
                fieldValidator.setValidator(typeValidator);
            }
            desc.setValidator(fieldValidator);
        //-- _resolveInPlots
        desc = new XMLFieldDescriptorImpl(Boolean.TYPE, "_resolveInPlots", "resolveInPlots", NodeType.Element);
        handler = new XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                MissingValueModifierComplexType target = (MissingValueModifierComplexType) object;
                // Same unset check as for resolveInWorkflow: the value exists only after
                // setResolveInPlots has been called.
                if (!target.hasResolveInPlots()) { return null; }
                return new java.lang.Boolean(target.getResolveInPlots());
            }
            public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    MissingValueModifierComplexType target = (MissingValueModifierComplexType) object;
                    // a null value leaves the field unset
                    if (value == null) { return; }
                    target.setResolveInPlots( ((java.lang.Boolean) value).booleanValue());
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public java.lang.Object newInstance(java.lang.Object parent) {
                return null;
            }
        };
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
            //-- validation code for: _resolveInPlots
            fieldValidator = new FieldValidator();
            fieldValidator.setMinOccurs(1);
            { //-- local scope
                org.exolab.castor.xml.validators.BooleanValidator typeValidator;
                typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
                fieldValidator.setValidator(typeValidator);
            }
            desc.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // No access mode is given for this class.
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends XMLClassDescriptor.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return super.getExtends();
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity FieldDescriptor, null if the class has
     * no identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned in this class, so the identity lookup falls through to the
        // parent descriptor.
        if (identity == null) {
            return super.getIdentity();
        }
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass(
    ) {
        // This is the class Castor instantiates when it unmarshals an element described here.
        return nl.ixvodex.fews.castor.MissingValueModifierComplexType.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor serves as its own type validator, so the FieldValidators attached in the
        // constructor are the checks that apply to the bean.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName(
    ) {
        // The XML name is the complex type name set in the constructor.
        return xmlName;
    }

}
