/*
 * Tells the Castor XML framework how to marshal and unmarshal a SharedNodeOptionsGroup. The
 * constructor builds one XMLFieldDescriptor per child element, each with a handler that reads or
 * writes the target object, and for most fields a FieldValidator. Boolean options go through has
 * and delete methods on the target, so an unset value can be told apart from false. String options
 * are checked for length and whitespace. The repeatable visibleModifierGroup element is added one
 * value at a time, and graceTime is built as a nested TimeSpanComplexType. The overridden getters
 * at the end supply the Java class, the XML name, the namespace and the descriptor itself as
 * validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * A Class Descriptor for SharedNodeOptionsGroup
**/
public class SharedNodeOptionsGroupDescriptor extends XMLClassDescriptorImpl {

    /**
     * Field _nsPrefix
    **/
    private java.lang.String _nsPrefix;

    /**
     * Field _nsURI
    **/
    private java.lang.String _nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Field _xmlName
    **/
    private java.lang.String _xmlName = "sharedNodeOptionsGroup";

    /**
     * Field _identity
    **/
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;

    /**
     * All field descriptors are built once, here. Each block creates desc, attaches a handler,
     * sets the namespace and multiplicity, registers the descriptor, and only then creates and
     * attaches its validator. The late validator still applies because the same desc object was
     * registered. Under the sequence compositor set just above, the order of these blocks is the
     * element order, so moving a block changes which documents validate.
     */
    public SharedNodeOptionsGroupDescriptor() {
        super();

        //-- set grouping compositor
        setCompositorAsSequence();
        // These three locals are reused by every field block below. Because each block reassigns
        // desc and fieldValidator, a line placed after the next assignment to desc configures the
        // next field, not the current one.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.XMLFieldHandler              handler        = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;

        //--------------------/
        //- Initialize fields -/
        //--------------------/

        //-- _hideModifiersOverviewPanel
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_hideModifiersOverviewPanel", "hideModifiersOverviewPanel", org.exolab.castor.xml.NodeType.Element);
        // getValue returns null when hasHideModifiersOverviewPanel() reports false, so a primitive
        // boolean that was never set is treated as absent rather than written out as false.
        // Otherwise it boxes the stored value.
        desc.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public Object getValue( Object object ) throws IllegalStateException {
            	SharedNodeOptionsGroup target = (SharedNodeOptionsGroup) object;
                if(!target.hasHideModifiersOverviewPanel()) { return null; }
                return new Boolean(target.getHideModifiersOverviewPanel());
            }
            public void setValue( Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                	SharedNodeOptionsGroup target = (SharedNodeOptionsGroup) object;
                    // A null value clears the target's set flag through
                    // deleteHideModifiersOverviewPanel instead of storing false. This keeps the
                    // has method consistent with whether a value exists.
                    if (value == null) {
                        target.deleteHideModifiersOverviewPanel();
                        return;
                    }
                    target.setHideModifiersOverviewPanel(((Boolean) value).booleanValue());
                } catch (java.lang.Exception ex) {
                    // Any failure here is rethrown as IllegalStateException carrying only the text
                    // of the original exception. For example, a value that is not a Boolean
                    // produces a ClassCastException, which ends up as that IllegalStateException.
                    throw new IllegalStateException(ex.toString());
                }
            }
            // Returns null because a boolean field has no child object to construct.
            public Object newInstance( Object parent ) { return null; }
        } );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _hideModifiersOverviewPanel
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          // A default BooleanValidator, with no further settings applied.
          BooleanValidator fieldValidator2 = new BooleanValidator();
          fieldValidator.setValidator(fieldValidator2);
        }
        desc.setValidator(fieldValidator);
        //-- _areaId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_areaId", "areaId", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public Object getValue( Object object ) 
                throws IllegalStateException
            {
            	SharedNodeOptionsGroup target = (SharedNodeOptionsGroup) object;
                return target.getAreaId();
            }
            public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                	SharedNodeOptionsGroup target = (SharedNodeOptionsGroup) object;
                    // A plain cast and set, with no null branch, unlike the boolean handlers. A
                    // null value is passed straight on to setAreaId.
                    target.setAreaId( (java.lang.String) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance( Object parent ) {
                return null;
            }
        } );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _areaId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          StringValidator fieldValidator2 = new StringValidator();
          // The areaId must be 1 to 64 characters long, both ends inclusive. An empty areaId
          // fails, as does one of 65 characters, while one of exactly 64 passes.
          fieldValidator2.setMinLength( 1 );
          fieldValidator2.setMaxLength( 64 );
          // The preserve rule keeps whitespace exactly as given, so leading and trailing spaces
          // count toward the length limits. For example, " a " has length 3.
          fieldValidator2.setWhiteSpace( "preserve" );
          fieldValidator.setValidator(fieldValidator2);
        }
        desc.setValidator(fieldValidator);
        //-- _url
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_url", "url", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        // Wires getUrl and setUrl through method references instead of an anonymous handler. No
        // FieldValidator is attached to this descriptor afterwards, so none of the length rules
        // set on the neighbouring string fields apply to url.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SharedNodeOptionsGroup::getUrl, SharedNodeOptionsGroup::setUrl));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        //-- _modifiersReadOnly
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_modifiersReadOnly", "modifiersReadOnly", org.exolab.castor.xml.NodeType.Element);
        // Follows the same pattern as hideModifiersOverviewPanel: an unset value reads as null,
        // and a null value clears the flag through deleteModifiersReadOnly.
        desc.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public Object getValue( Object object ) throws IllegalStateException {
            	SharedNodeOptionsGroup target = (SharedNodeOptionsGroup) object;
                if(!target.hasModifiersReadOnly()) { return null; }
                return new Boolean(target.getModifiersReadOnly());
            }
            public void setValue( Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                	SharedNodeOptionsGroup target = (SharedNodeOptionsGroup) object;
                    if (value == null) {
                        target.deleteModifiersReadOnly();
                        return;
                    }
                    target.setModifiersReadOnly(((Boolean) value).booleanValue());
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance( Object parent ) { return null; }
        } );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _modifiersReadOnly
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          BooleanValidator fieldValidator2 = new BooleanValidator();
          fieldValidator.setValidator(fieldValidator2);
        }
        desc.setValidator(fieldValidator);
        //-- _viewPermission
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_viewPermission", "viewPermission", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public Object getValue( Object object ) 
                throws IllegalStateException
            {
            	SharedNodeOptionsGroup target = (SharedNodeOptionsGroup) object;
                return target.getViewPermission();
            }
            public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                	SharedNodeOptionsGroup target = (SharedNodeOptionsGroup) object;
                    // Stores the cast String as given, null included, because there is no null
                    // branch here.
                    target.setViewPermission( (java.lang.String) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance( Object parent ) {
                return null;
            }
        } );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _viewPermission
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          StringValidator fieldValidator2 = new StringValidator();
          // Only the whitespace rule is set for viewPermission. No minimum or maximum length is
          // configured, unlike areaId and defaultModifierId.
          fieldValidator2.setWhiteSpace( "preserve" );
          fieldValidator.setValidator(fieldValidator2);
        }
        desc.setValidator(fieldValidator);
        //-- _defaultModifierId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_defaultModifierId", "defaultModifierId", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public Object getValue( Object object ) 
                throws IllegalStateException
            {
            	SharedNodeOptionsGroup target = (SharedNodeOptionsGroup) object;
                return target.getDefaultModifierId();
            }
            public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                	SharedNodeOptionsGroup target = (SharedNodeOptionsGroup) object;
                    target.setDefaultModifierId( (java.lang.String) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance( Object parent ) {
                return null;
            }
        } );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _defaultModifierId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          StringValidator fieldValidator2 = new StringValidator();
          // Uses the same bounds as areaId: from 1 to 64 characters, with whitespace preserved and
          // counted.
          fieldValidator2.setMinLength( 1 );
          fieldValidator2.setMaxLength( 64 );
          fieldValidator2.setWhiteSpace( "preserve" );
          fieldValidator.setValidator(fieldValidator2);
        }
        desc.setValidator(fieldValidator);
        //-- _onlyAllowEditDefaultModifier
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_onlyAllowEditDefaultModifier", "onlyAllowEditDefaultModifier", org.exolab.castor.xml.NodeType.Element);
        // The same has/delete pattern again. The target's hasOnlyAllowEditDefaultModifier()
        // decides whether the element is emitted, and a null value clears it.
        desc.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public Object getValue( Object object ) throws IllegalStateException {
            	SharedNodeOptionsGroup target = (SharedNodeOptionsGroup) object;
                if(!target.hasOnlyAllowEditDefaultModifier()) { return null; }
                return new Boolean(target.getOnlyAllowEditDefaultModifier());
            }
            public void setValue( Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                	SharedNodeOptionsGroup target = (SharedNodeOptionsGroup) object;
                    if (value == null) {
                        target.deleteOnlyAllowEditDefaultModifier();
                        return;
                    }
                    target.setOnlyAllowEditDefaultModifier(((Boolean) value).booleanValue());
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance( Object parent ) { return null; }
        } );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _onlyAllowEditDefaultModifier
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          BooleanValidator fieldValidator2 = new BooleanValidator();
          fieldValidator.setValidator(fieldValidator2);
        }
        desc.setValidator(fieldValidator);
        //-- _visibleModifierGroupList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_visibleModifierGroupList", "visibleModifierGroup", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public Object getValue( Object object ) 
                throws IllegalStateException
            {
            	SharedNodeOptionsGroup target = (SharedNodeOptionsGroup) object;
                // Returns whatever getVisibleModifierGroup() yields for the whole field, while
                // setValue below receives one element at a time.
                return target.getVisibleModifierGroup();
            }
            public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                	SharedNodeOptionsGroup target = (SharedNodeOptionsGroup) object;
                    // setValue is called once per visibleModifierGroup element, so it appends
                    // through addVisibleModifierGroup rather than replacing. Three elements in the
                    // document result in three add calls, made in document order.
                    target.addVisibleModifierGroup( (java.lang.String) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance( Object parent ) {
                return null;
            }
        } );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued marks the element as repeatable. This is why the Java field name ends in
        // List while the XML name stays singular.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        
        //-- validation code for: _visibleModifierGroupList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 0 makes the element optional, so a group with no visibleModifierGroup elements
        // still validates. Each entry that is present must still be 1 to 64 characters long.
        fieldValidator.setMinOccurs(0);
        { //-- local scope
          StringValidator fieldValidator2 = new StringValidator();
          fieldValidator2.setMinLength( 1 );
          fieldValidator2.setMaxLength( 64 );
          fieldValidator2.setWhiteSpace( "preserve" );
          fieldValidator.setValidator(fieldValidator2);
        }
        desc.setValidator(fieldValidator);
        //-- _graceTime
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSpanComplexType.class, "_graceTime", "graceTime", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public Object getValue( Object object ) 
                throws IllegalStateException
            {
            	SharedNodeOptionsGroup target = (SharedNodeOptionsGroup) object;
                // Returns the stored TimeSpanComplexType object itself, not a copy made by this
                // handler.
                return target.getGraceTime();
            }
            public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                	SharedNodeOptionsGroup target = (SharedNodeOptionsGroup) object;
                    target.setGraceTime( (TimeSpanComplexType) value);
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance( Object parent ) {
                // graceTime is a nested complex type, unlike the other fields. newInstance
                // therefore supplies a fresh TimeSpanComplexType for the unmarshaller to fill from
                // the child element and then pass to setValue.
                return new TimeSpanComplexType();
            }
        } );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _graceTime
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No inner validator is attached to this FieldValidator, so only its defaults apply to
        // graceTime.
        desc.setValidator(fieldValidator);
        //-- _checkStatusPreviousServerRun
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_checkStatusPreviousServerRun", "checkStatusPreviousServerRun", org.exolab.castor.xml.NodeType.Element);
        // The same has/delete pattern as the other booleans. It uses
        // hasCheckStatusPreviousServerRun to skip output and deleteCheckStatusPreviousServerRun
        // for a null value.
        desc.setHandler(new org.exolab.castor.xml.XMLFieldHandler() {
            public Object getValue( Object object ) throws IllegalStateException {
            	SharedNodeOptionsGroup target = (SharedNodeOptionsGroup) object;
                if(!target.hasCheckStatusPreviousServerRun()) { return null; }
                return new Boolean(target.getCheckStatusPreviousServerRun());
            }
            public void setValue( Object object, Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                	SharedNodeOptionsGroup target = (SharedNodeOptionsGroup) object;
                    if (value == null) {
                        target.deleteCheckStatusPreviousServerRun();
                        return;
                    }
                    target.setCheckStatusPreviousServerRun(((Boolean) value).booleanValue());
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance( Object parent ) { return null; }
        } );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _checkStatusPreviousServerRun
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          BooleanValidator fieldValidator2 = new BooleanValidator();
          fieldValidator.setValidator(fieldValidator2);
        }
        desc.setValidator(fieldValidator);
        //-- _showMacroButton
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_showMacroButton", "showMacroButton", org.exolab.castor.xml.NodeType.Element);
        // This handler is built into the shared handler variable and attached on a later line, but
        // it behaves like the boolean handlers above. getValue returns null when
        // hasShowMacroButton() is false, and setValue calls deleteShowMacroButton for a null
        // value.
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public Object getValue( Object object ) throws IllegalStateException {
                SharedNodeOptionsGroup target = (SharedNodeOptionsGroup) object;
                if(!target.hasShowMacroButton()) { return null; }
                return new Boolean(target.getShowMacroButton());
            }
            public void setValue( Object object, Object value)
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    SharedNodeOptionsGroup target = (SharedNodeOptionsGroup) object;
                    // if null, use delete parameter methodName
                    if (value == null) {
                        target.deleteShowMacroButton();
                        return;
                    }
                    target.setShowMacroButton(((Boolean) value).booleanValue());
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance( Object parent ) {
                return null;
            }
        } );
        // Attaching the handler here is what links it to the showMacroButton descriptor. Without
        // this call, desc would have no handler.
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _showMacroButton
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
          BooleanValidator fieldValidator2 = new BooleanValidator();
          fieldValidator.setValidator(fieldValidator2);
        }
        desc.setValidator(fieldValidator);
    }

	@Override
	public AccessMode getAccessMode() {
		return null;
	}

	@Override
	public ClassDescriptor getExtends() {
		// Returns null, so this descriptor inherits fields from no other class descriptor. The
		// only fields Castor sees are the ones registered in the constructor.
		return null;
	}

	@Override
	public FieldDescriptor getIdentity() {
		return _identity;
	}

	@Override
	public Class getJavaClass() {
    // Binds this descriptor to SharedNodeOptionsGroup. Every handler above casts its object
    // argument to this class.
    return nl.ixvodex.fews.castor.SharedNodeOptionsGroup.class;
	}

	@Override
	public String getNameSpacePrefix() {
		return _nsPrefix;
	}

	@Override
	public String getNameSpaceURI() {
		return _nsURI;
	}

	@Override
	public TypeValidator getValidator() {
		// Returns the descriptor itself as validator. Validating an instance therefore runs
		// through the FieldValidators attached in the constructor.
		return this;
	}

	@Override
	public String getXMLName() {
		// The element name used for the group, paired with the namespace returned by
		// getNameSpaceURI. Each field descriptor above was given the same namespace.
		return _xmlName;
	}
    
}
