package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;

public class TopologyComplexTypeDescriptor
        extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {
  /**
   * Never assigned, so getNameSpacePrefix returns null.
   */
  private String nsPrefix;
  private String nsURI;
  private String xmlName;
  /**
   * Never assigned, so getIdentity returns null and the type has no identity field.
   */
  private org.exolab.castor.xml.XMLFieldDescriptor identity;

  public TopologyComplexTypeDescriptor() {
    super();
    nsURI = "http://www.ixvodex.nl/fews";
    xmlName = "TopologyComplexType";
    // With a sequence compositor the child elements follow the order in which the descriptors
    // below are added, so moving a block changes the expected element order.
    setCompositorAsSequence();
    // These three locals are reused for every field in turn; each block reassigns desc and handler
    // before use and creates a fresh FieldValidator.
    org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
    org.exolab.castor.mapping.FieldHandler handler = null;
    org.exolab.castor.xml.FieldValidator fieldValidator = null;

    //-- initialize element descriptors

    //-- _forecasterHelperDirectories
    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ForecasterHelperDirectories.class, "_forecasterHelperDirectories", "forecasterHelperDirectories", org.exolab.castor.xml.NodeType.Element);
    // Built from the getter, the setter and a constructor reference that supplies new
    // ForecasterHelperDirectories objects to the handler.
    handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
            TopologyComplexType::getForecasterHelperDirectories,
            TopologyComplexType::setForecasterHelperDirectories,
            ForecasterHelperDirectories::new);
    desc.setHandler(handler);
    // Child elements take the same namespace as the TopologyComplexType element itself.
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);

    //-- validation code for: _forecasterHelperDirectories
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    // A FieldValidator with no extra rule; since this descriptor is not marked required, the
    // element may be absent.
    desc.setValidator(fieldValidator);
    //-- _enableOriginalButtons
    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_enableOriginalButtons", "enableOriginalButtons", org.exolab.castor.xml.NodeType.Element);
    // Passes the presence test and the delete method along with get and set, so the handler
    // reaches the _has_ flag kept in TopologyComplexType as well as the value.
    handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
            TopologyComplexType::getEnableOriginalButtons,
            TopologyComplexType::hasEnableOriginalButtons,
            TopologyComplexType::setEnableOriginalButtons,
            TopologyComplexType::deleteEnableOriginalButtons);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);

    //-- validation code for: _enableOriginalButtons
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    {
      // Each of the eight boolean fields gets its own BooleanValidator inside a fresh
      // FieldValidator; no validator is shared between descriptors.
      org.exolab.castor.xml.validators.BooleanValidator booleanValidator = new org.exolab.castor.xml.validators.BooleanValidator();
      fieldValidator.setValidator(booleanValidator);
    }
    desc.setValidator(fieldValidator);
    //-- _enableAutoRun
    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_enableAutoRun", "enableAutoRun", org.exolab.castor.xml.NodeType.Element);
    handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
            TopologyComplexType::getEnableAutoRun,
            TopologyComplexType::hasEnableAutoRun,
            TopologyComplexType::setEnableAutoRun,
            TopologyComplexType::deleteEnableAutoRun);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);

    //-- validation code for: _enableAutoRun
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    {
      org.exolab.castor.xml.validators.BooleanValidator booleanValidator = new org.exolab.castor.xml.validators.BooleanValidator();
      fieldValidator.setValidator(booleanValidator);
    }
    desc.setValidator(fieldValidator);
    //-- _topologyComplexTypeChoice
    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TopologyComplexTypeChoice.class, "_topologyComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
    handler = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
            TopologyComplexType::getTopologyComplexTypeChoice,
            TopologyComplexType::setTopologyComplexTypeChoice,
            TopologyComplexTypeChoice::new);
    desc.setHandler(handler);
    desc.setContainer(true);
    // The choice's members are described by TopologyComplexTypeChoiceDescriptor, not by this
    // class.
    desc.setClassDescriptor(new TopologyComplexTypeChoiceDescriptor());
    desc.setMultivalued(false);
    // Registered between enableAutoRun and enableRunUpstreamServerNodes, so the choice content
    // takes that position within the sequence.
    addFieldDescriptor(desc);

    //-- validation code for: _topologyComplexTypeChoice
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    desc.setValidator(fieldValidator);
    //-- _enableRunUpstreamServerNodes
    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_enableRunUpstreamServerNodes", "enableRunUpstreamServerNodes", org.exolab.castor.xml.NodeType.Element);
    handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
            TopologyComplexType::getEnableRunUpstreamServerNodes,
            TopologyComplexType::hasEnableRunUpstreamServerNodes,
            TopologyComplexType::setEnableRunUpstreamServerNodes,
            TopologyComplexType::deleteEnableRunUpstreamServerNodes);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);

    //-- validation code for: _enableRunUpstreamServerNodes
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    {
      org.exolab.castor.xml.validators.BooleanValidator booleanValidator = new org.exolab.castor.xml.validators.BooleanValidator();
      fieldValidator.setValidator(booleanValidator);
    }
    desc.setValidator(fieldValidator);
    //-- _enableRunAllPreviousNodes
    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_enableRunAllPreviousNodes", "enableRunAllPreviousNodes", org.exolab.castor.xml.NodeType.Element);
    handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
            TopologyComplexType::getEnableRunAllPreviousNodes,
            TopologyComplexType::hasEnableRunAllPreviousNodes,
            TopologyComplexType::setEnableRunAllPreviousNodes,
            TopologyComplexType::deleteEnableRunAllPreviousNodes);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);

    //-- validation code for: _enableRunAllPreviousNodes
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    {
      org.exolab.castor.xml.validators.BooleanValidator booleanValidator = new org.exolab.castor.xml.validators.BooleanValidator();
      fieldValidator.setValidator(booleanValidator);
    }
    desc.setValidator(fieldValidator);
    //-- _enableSelectNodesFromMap
    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_enableSelectNodesFromMap", "enableSelectNodesFromMap", org.exolab.castor.xml.NodeType.Element);
    handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
            TopologyComplexType::getEnableSelectNodesFromMap,
            TopologyComplexType::hasEnableSelectNodesFromMap,
            TopologyComplexType::setEnableSelectNodesFromMap,
            TopologyComplexType::deleteEnableSelectNodesFromMap);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);

    //-- validation code for: _enableSelectNodesFromMap
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    {
      org.exolab.castor.xml.validators.BooleanValidator booleanValidator = new org.exolab.castor.xml.validators.BooleanValidator();
      fieldValidator.setValidator(booleanValidator);
    }
    desc.setValidator(fieldValidator);
    //-- _enableAutoSaveOnRun
    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_enableAutoSaveOnRun", "enableAutoSaveOnRun", org.exolab.castor.xml.NodeType.Element);
    handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
            TopologyComplexType::getEnableAutoSaveOnRun,
            TopologyComplexType::hasEnableAutoSaveOnRun,
            TopologyComplexType::setEnableAutoSaveOnRun,
            TopologyComplexType::deleteEnableAutoSaveOnRun);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);

    //-- validation code for: _enableAutoSaveOnRun
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    {
      org.exolab.castor.xml.validators.BooleanValidator booleanValidator = new org.exolab.castor.xml.validators.BooleanValidator();
      fieldValidator.setValidator(booleanValidator);
    }
    desc.setValidator(fieldValidator);
    //-- _enableCrossGroupNodeReferencing
    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_enableCrossGroupNodeReferencing", "enableCrossGroupNodeReferencing", org.exolab.castor.xml.NodeType.Element);
    handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
            TopologyComplexType::getEnableCrossGroupNodeReferencing,
            TopologyComplexType::hasEnableCrossGroupNodeReferencing,
            TopologyComplexType::setEnableCrossGroupNodeReferencing,
            TopologyComplexType::deleteEnableCrossGroupNodeReferencing);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);

    //-- validation code for: _enableCrossGroupNodeReferencing
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    {
      org.exolab.castor.xml.validators.BooleanValidator booleanValidator = new org.exolab.castor.xml.validators.BooleanValidator();
      fieldValidator.setValidator(booleanValidator);
    }
    desc.setValidator(fieldValidator);
    //-- _selectFirstPlotOnSelectionChange
    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_selectFirstPlotOnSelectionChange", "selectFirstPlotOnSelectionChange", org.exolab.castor.xml.NodeType.Element);
    handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
            TopologyComplexType::getSelectFirstPlotOnSelectionChange,
            TopologyComplexType::hasSelectFirstPlotOnSelectionChange,
            TopologyComplexType::setSelectFirstPlotOnSelectionChange,
            TopologyComplexType::deleteSelectFirstPlotOnSelectionChange);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    desc.setMultivalued(false);
    addFieldDescriptor(desc);

    //-- validation code for: _selectFirstPlotOnSelectionChange
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    {
      org.exolab.castor.xml.validators.BooleanValidator booleanValidator = new org.exolab.castor.xml.validators.BooleanValidator();
      fieldValidator.setValidator(booleanValidator);
    }
    desc.setValidator(fieldValidator);
    //-- _nodesList
    desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(NodesComplexType.class, "_nodesList", "nodes", org.exolab.castor.xml.NodeType.Element);
    handler = new org.exolab.castor.xml.XmlListFieldHandler(
            TopologyComplexType::getNodes,
            TopologyComplexType::addNodes,
            NodesComplexType::new);
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
    // Required together with multivalued marks nodes as a repeating element that must appear.
    desc.setRequired(true);
    desc.setMultivalued(true);
    addFieldDescriptor(desc);

    //-- validation code for: _nodesList
    fieldValidator = new org.exolab.castor.xml.FieldValidator();
    { //-- local scope
      // With a minimum of one, validate on a TopologyComplexType with an empty list fails and
      // isValid returns false; one or more nodes satisfy this rule.
      fieldValidator.setMinOccurs(1);
    }
    desc.setValidator(fieldValidator);
  }

  public AccessMode getAccessMode(
  ) {
    // Returns null; no access mode is declared for this type.
    return null;
  }

  public ClassDescriptor getExtends(
  ) {
    // Returns null, so the type extends no other described class.
    return null;
  }

  public FieldDescriptor getIdentity(
  ) {
    return identity;
  }

  public java.lang.Class getJavaClass(
  ) {
    // Ties this descriptor to TopologyComplexType; Castor uses this class when creating and
    // checking instances for this element.
    return TopologyComplexType.class;
  }

  public java.lang.String getNameSpacePrefix(
  ) {
    return nsPrefix;
  }

  public java.lang.String getNameSpaceURI(
  ) {
    return nsURI;
  }

  public org.exolab.castor.xml.TypeValidator getValidator(
  ) {
    // The descriptor serves as its own type validator, so Validator.validate on a
    // TopologyComplexType runs the field validators registered in the constructor, such as the
    // nodes minimum.
    return this;
  }

  public java.lang.String getXMLName(
  ) {
    return xmlName;
  }

}
