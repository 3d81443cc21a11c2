/*
 * Describes to Castor how TopologyComplexType maps to XML in the fews namespace. The constructor
 * registers one field descriptor per child element, in sequence order, each pairing a handler
 * built from method references into TopologyComplexType with a FieldValidator. Optional boolean
 * children use handlers that also take has and delete methods, because a primitive cannot be null
 * to mark absence. The three choice fields are containers whose own children are described by
 * nested descriptor classes. The getters at the end give Castor the bound class, namespace and
 * element name.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;

public class TopologyComplexTypeDescriptor extends XMLClassDescriptorImpl
{
	/**
	 * Never assigned here, so getNameSpacePrefix returns null and Castor picks the prefix itself.
	 */
	private String nsPrefix;
	/**
	 * Applied to each non-container element descriptor below and returned by getNameSpaceURI, so
	 * elements and type share one namespace.
	 */
	private String nsURI = "http://www.ixvodex.nl/fews";
	private String xmlName = "TopologyComplexType";
	/**
	 * Not assigned anywhere in this class, so getIdentity always returns null.
	 */
	private XMLFieldDescriptor identity;

	
	public TopologyComplexTypeDescriptor() {
		super();
		// With a sequence compositor, the order of the addFieldDescriptor calls below is the order
		// in which child elements are expected, so reordering these blocks changes the accepted
		// XML.
		setCompositorAsSequence();
		// temp, handler and fieldValidator are reused for every field; each block overwrites them
		// before use.
		XMLFieldDescriptorImpl temp = null;
		FieldHandler              handler     = null;
		FieldValidator            fieldValidator    = null;
		
		//-- initialize element descriptors
		
		//-- _forecasterHelperDirectories
		temp = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ForecasterHelperDirectories.class, "_forecasterHelperDirectories", "forecasterHelperDirectories", NodeType.Element);
		// The third argument creates a new ForecasterHelperDirectories when unmarshalling meets
		// this element and the field is still empty.
		handler = (new XmlFieldGetterSetterNewInstance(
        TopologyComplexType::getForecasterHelperDirectories,
        TopologyComplexType::setForecasterHelperDirectories,
        ForecasterHelperDirectories::new
		));
		temp.setHandler(handler);
		temp.setNameSpaceURI(nsURI);
		temp.setMultivalued(false);
		addFieldDescriptor(temp);
		
		// A bare FieldValidator sets no minimum, so this element may be absent.
		fieldValidator = new FieldValidator();
		temp.setValidator(fieldValidator);
		
		//-- _enableOriginalButtons
		temp = new XMLFieldDescriptorImpl(Boolean.TYPE, "_enableOriginalButtons", "enableOriginalButtons", NodeType.Element);
		// Takes get, has, set and delete of the same property; the has method tells whether the
		// boolean was actually given, since its value alone cannot show absence.
		handler = (new XmlOptionalPrimitiveFieldGetterSetter(
        TopologyComplexType::getEnableOriginalButtons,
        TopologyComplexType::hasEnableOriginalButtons,
        TopologyComplexType::setEnableOriginalButtons,
        TopologyComplexType::deleteEnableOriginalButtons
		));
		// The validator is attached after addFieldDescriptor; the registered descriptor is this
		// same object, so it still takes effect.
		temp.setHandler(handler);
		temp.setNameSpaceURI(nsURI);
		temp.setMultivalued(false);
		addFieldDescriptor(temp);
		
		fieldValidator = new FieldValidator();
		{ //-- local scope
			// Checks that the element content is a valid boolean value.
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		temp.setValidator(fieldValidator);
		
		//-- _modifiersGroupChoice
		temp = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModifiersGroupChoice.class, "_modifiersGroupChoice", "-error-if-this-is-used-", NodeType.Element);
		// Builds the ModifiersGroupChoice holder on demand, in the same way as the block for
		// forecasterHelperDirectories.
		handler = (new XmlFieldGetterSetterNewInstance(
        TopologyComplexType::getModifiersGroupChoice,
        TopologyComplexType::setModifiersGroupChoice,
        ModifiersGroupChoice::new
		));
		temp.setHandler(handler);
		// As a container the field has no element of its own, so its placeholder XML name is never
		// matched; the fields of the nested descriptor appear directly in this type's sequence.
		temp.setContainer(true);
		temp.setClassDescriptor(new nl.ixvodex.fews.castor.ModifiersGroupChoiceDescriptor());
		// Together with setMinOccurs(1) below, validation fails when no element of this choice is
		// present.
		temp.setRequired(true);
		temp.setMultivalued(false);
		addFieldDescriptor(temp);
		
		fieldValidator = new FieldValidator();
		fieldValidator.setMinOccurs(1);
		temp.setValidator(fieldValidator);
		
		//-- _hideThresholdsButton
		temp = new XMLFieldDescriptorImpl(Boolean.TYPE, "_hideThresholdsButton", "hideThresholdsButton", NodeType.Element);
		handler = (new XmlOptionalPrimitiveFieldGetterSetter(
        TopologyComplexType::getHideThresholdsButton,
        TopologyComplexType::hasHideThresholdsButton,
        TopologyComplexType::setHideThresholdsButton,
        TopologyComplexType::deleteHideThresholdsButton
		));
		temp.setHandler(handler);
		temp.setNameSpaceURI(nsURI);
		temp.setMultivalued(false);
		addFieldDescriptor(temp);
		
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		temp.setValidator(fieldValidator);
		
		//-- _hideNextSegmentButton
		temp = new XMLFieldDescriptorImpl(Boolean.TYPE, "_hideNextSegmentButton", "hideNextSegmentButton", NodeType.Element);
		handler = (new XmlOptionalPrimitiveFieldGetterSetter(
        TopologyComplexType::getHideNextSegmentButton,
        TopologyComplexType::hasHideNextSegmentButton,
        TopologyComplexType::setHideNextSegmentButton,
        TopologyComplexType::deleteHideNextSegmentButton
		));
		temp.setHandler(handler);
		temp.setNameSpaceURI(nsURI);
		temp.setMultivalued(false);
		addFieldDescriptor(temp);
		
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		temp.setValidator(fieldValidator);
		
		//-- _hidePreviousSegmentButton
		temp = new XMLFieldDescriptorImpl(Boolean.TYPE, "_hidePreviousSegmentButton", "hidePreviousSegmentButton", NodeType.Element);
		handler = (new XmlOptionalPrimitiveFieldGetterSetter(
        TopologyComplexType::getHidePreviousSegmentButton,
        TopologyComplexType::hasHidePreviousSegmentButton,
        TopologyComplexType::setHidePreviousSegmentButton,
        TopologyComplexType::deleteHidePreviousSegmentButton
		));
		temp.setHandler(handler);
		temp.setNameSpaceURI(nsURI);
		temp.setMultivalued(false);
		addFieldDescriptor(temp);
		
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		temp.setValidator(fieldValidator);
		
		//-- _enableAutoRun
		temp = new XMLFieldDescriptorImpl(Boolean.TYPE, "_enableAutoRun", "enableAutoRun", NodeType.Element);
		handler = (new XmlOptionalPrimitiveFieldGetterSetter(
        TopologyComplexType::getEnableAutoRun,
        TopologyComplexType::hasEnableAutoRun,
        TopologyComplexType::setEnableAutoRun,
        TopologyComplexType::deleteEnableAutoRun
		));
		temp.setHandler(handler);
		temp.setNameSpaceURI(nsURI);
		temp.setMultivalued(false);
		addFieldDescriptor(temp);
		
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		temp.setValidator(fieldValidator);
		
		//-- _topologyComplexTypeChoice
		temp = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TopologyComplexTypeChoice.class, "_topologyComplexTypeChoice", "-error-if-this-is-used-", NodeType.Element);
		// Unlike the modifiers choice, this container is not marked required, and its validator
		// sets no minimum, so it may be missing.
		handler = (new XmlFieldGetterSetterNewInstance(
        TopologyComplexType::getTopologyComplexTypeChoice,
        TopologyComplexType::setTopologyComplexTypeChoice,
        TopologyComplexTypeChoice::new
		));
		temp.setHandler(handler);
		// Also a container, so the elements described by TopologyComplexTypeChoiceDescriptor sit
		// directly inside this type.
		temp.setContainer(true);
		temp.setClassDescriptor(new nl.ixvodex.fews.castor.TopologyComplexTypeChoiceDescriptor());
		temp.setMultivalued(false);
		addFieldDescriptor(temp);
		
		fieldValidator = new FieldValidator();
		temp.setValidator(fieldValidator);
		
		//-- _enableRunUpstreamServerNodes
		temp = new XMLFieldDescriptorImpl(Boolean.TYPE, "_enableRunUpstreamServerNodes", "enableRunUpstreamServerNodes", NodeType.Element);
		handler = (new XmlOptionalPrimitiveFieldGetterSetter(
        TopologyComplexType::getEnableRunUpstreamServerNodes,
        TopologyComplexType::hasEnableRunUpstreamServerNodes,
        TopologyComplexType::setEnableRunUpstreamServerNodes,
        TopologyComplexType::deleteEnableRunUpstreamServerNodes
		));
		temp.setHandler(handler);
		temp.setNameSpaceURI(nsURI);
		temp.setMultivalued(false);
		addFieldDescriptor(temp);
		
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		temp.setValidator(fieldValidator);
		
		//-- _enableRunAllPreviousNodes
		temp = new XMLFieldDescriptorImpl(Boolean.TYPE, "_enableRunAllPreviousNodes", "enableRunAllPreviousNodes", NodeType.Element);
		handler = (new XmlOptionalPrimitiveFieldGetterSetter(
        TopologyComplexType::getEnableRunAllPreviousNodes,
        TopologyComplexType::hasEnableRunAllPreviousNodes,
        TopologyComplexType::setEnableRunAllPreviousNodes,
        TopologyComplexType::deleteEnableRunAllPreviousNodes
		));
		temp.setHandler(handler);
		temp.setNameSpaceURI(nsURI);
		temp.setMultivalued(false);
		addFieldDescriptor(temp);
		
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		temp.setValidator(fieldValidator);
		
		//-- _enableSelectNodesFromMap
		temp = new XMLFieldDescriptorImpl(Boolean.TYPE, "_enableSelectNodesFromMap", "enableSelectNodesFromMap", NodeType.Element);
		handler = (new XmlOptionalPrimitiveFieldGetterSetter(
        TopologyComplexType::getEnableSelectNodesFromMap,
        TopologyComplexType::hasEnableSelectNodesFromMap,
        TopologyComplexType::setEnableSelectNodesFromMap,
        TopologyComplexType::deleteEnableSelectNodesFromMap
		));
		temp.setHandler(handler);
		temp.setNameSpaceURI(nsURI);
		temp.setMultivalued(false);
		addFieldDescriptor(temp);
		
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		temp.setValidator(fieldValidator);
		
		//-- _enableAutoSaveOnRun
		temp = new XMLFieldDescriptorImpl(Boolean.TYPE, "_enableAutoSaveOnRun", "enableAutoSaveOnRun", NodeType.Element);
		handler = (new XmlOptionalPrimitiveFieldGetterSetter(
        TopologyComplexType::getEnableAutoSaveOnRun,
        TopologyComplexType::hasEnableAutoSaveOnRun,
        TopologyComplexType::setEnableAutoSaveOnRun,
        TopologyComplexType::deleteEnableAutoSaveOnRun
		));
		temp.setHandler(handler);
		temp.setNameSpaceURI(nsURI);
		temp.setMultivalued(false);
		addFieldDescriptor(temp);
		
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		temp.setValidator(fieldValidator);
		
		//-- _enableCrossGroupNodeReferencing
		temp = new XMLFieldDescriptorImpl(Boolean.TYPE, "_enableCrossGroupNodeReferencing", "enableCrossGroupNodeReferencing", NodeType.Element);
		handler = (new XmlOptionalPrimitiveFieldGetterSetter(
        TopologyComplexType::getEnableCrossGroupNodeReferencing,
        TopologyComplexType::hasEnableCrossGroupNodeReferencing,
        TopologyComplexType::setEnableCrossGroupNodeReferencing,
        TopologyComplexType::deleteEnableCrossGroupNodeReferencing
		));
		temp.setHandler(handler);
		temp.setNameSpaceURI(nsURI);
		temp.setMultivalued(false);
		addFieldDescriptor(temp);
		
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		temp.setValidator(fieldValidator);
		
		//-- _enableSelectLastNodeOnStartUp
		temp = new XMLFieldDescriptorImpl(Boolean.TYPE, "_enableSelectLastNodeOnStartUp", "enableSelectLastNodeOnStartUp", NodeType.Element);
		handler = (new XmlOptionalPrimitiveFieldGetterSetter(
        TopologyComplexType::getEnableSelectLastNodeOnStartUp,
        TopologyComplexType::hasEnableSelectLastNodeOnStartUp,
        TopologyComplexType::setEnableSelectLastNodeOnStartUp,
        TopologyComplexType::deleteEnableSelectLastNodeOnStartUp
		));
		temp.setHandler(handler);
		temp.setNameSpaceURI(nsURI);
		temp.setMultivalued(false);
		addFieldDescriptor(temp);
		
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		temp.setValidator(fieldValidator);
		
		//-- _selectFirstPlotOnSelectionChange
		temp = new XMLFieldDescriptorImpl(Boolean.TYPE, "_selectFirstPlotOnSelectionChange", "selectFirstPlotOnSelectionChange", NodeType.Element);
		handler = (new XmlOptionalPrimitiveFieldGetterSetter(
        TopologyComplexType::getSelectFirstPlotOnSelectionChange,
        TopologyComplexType::hasSelectFirstPlotOnSelectionChange,
        TopologyComplexType::setSelectFirstPlotOnSelectionChange,
        TopologyComplexType::deleteSelectFirstPlotOnSelectionChange
		));
		temp.setHandler(handler);
		temp.setNameSpaceURI(nsURI);
		temp.setMultivalued(false);
		addFieldDescriptor(temp);
		
		fieldValidator = new FieldValidator();
		{ //-- local scope
			BooleanValidator typeValidator = new BooleanValidator();
			fieldValidator.setValidator(typeValidator);
		}
		temp.setValidator(fieldValidator);
		
		//-- _topologyComplexTypeChoice2List
		temp = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TopologyComplexTypeChoice2.class, "_topologyComplexTypeChoice2List", "-error-if-this-is-used-", NodeType.Element);
		// A list handler: on unmarshal, each matching element becomes a new
		// TopologyComplexTypeChoice2 passed to addTopologyComplexTypeChoice2, and on marshal
		// getTopologyComplexTypeChoice2 supplies the items to write.
		handler = new XmlListFieldHandler<TopologyComplexType, nl.ixvodex.fews.castor.TopologyComplexTypeChoice2>(
        TopologyComplexType::getTopologyComplexTypeChoice2,
        TopologyComplexType::addTopologyComplexTypeChoice2,
        TopologyComplexTypeChoice2::new
		);
		temp.setHandler(handler);
		temp.setContainer(true);
		temp.setClassDescriptor(new nl.ixvodex.fews.castor.TopologyComplexTypeChoice2Descriptor());
		temp.setRequired(true);
		// Multivalued lets the choice repeat, so several of its elements may follow each other in
		// the sequence.
		temp.setMultivalued(true);
		addFieldDescriptor(temp);
		
		fieldValidator = new FieldValidator();
		// At least one occurrence is required; for example, a document with zero items fails
		// validation while one with three passes.
		fieldValidator.setMinOccurs(1);
		temp.setValidator(fieldValidator);
		
	}

	/**
	 * Method : getAccessMode
	 */
	public org.exolab.castor.mapping.AccessMode getAccessMode()
	{
		// Null leaves the access mode to Castor's default.
		return null;
	} //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

	/**
	 * Method : getExtends
	 */
	public org.exolab.castor.mapping.ClassDescriptor getExtends()
	{
		// Null means TopologyComplexType is described without a parent descriptor.
		return null;
	} //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

	/**
	 * Method : getIdentity
	 */
	public org.exolab.castor.mapping.FieldDescriptor getIdentity()
	{
		return identity;
	} //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

	/**
	 * Method : getJavaClass
	 */
	public java.lang.Class getJavaClass()
	{
		// Ties this descriptor to TopologyComplexType, the class whose getters and setters the
		// handlers above call.
		return nl.ixvodex.fews.castor.TopologyComplexType.class;
	} //-- java.lang.Class getJavaClass() 

	/**
	 * Method : getNameSpacePrefix
	 */
	public java.lang.String getNameSpacePrefix()
	{
		return nsPrefix;
	} //-- java.lang.String getNameSpacePrefix() 

	/**
	 * Method : getNameSpaceURI
	 */
	public java.lang.String getNameSpaceURI()
	{
		return nsURI;
	} //-- java.lang.String getNameSpaceURI() 

	/**
	 * Method : getValidator
	 */
	public org.exolab.castor.xml.TypeValidator getValidator()
	{
		// The descriptor itself serves as type validator, so validation walks the field
		// descriptors and their FieldValidators set up in the constructor.
		return this;
	} //-- org.exolab.castor.xml.TypeValidator getValidator() 

	/**
	 * Method : getXMLName
	 */
	public java.lang.String getXMLName()
	{
		// Returned as the XML name of the described type.
		return xmlName;
	} //-- java.lang.String getXMLName() 

}
