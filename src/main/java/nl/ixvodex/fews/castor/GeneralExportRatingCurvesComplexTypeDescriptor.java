/*
 * Tells Castor how to read and write GeneralExportRatingCurvesComplexType as XML. The constructor
 * registers five field descriptors in element order, and each binds an element name to the bean's
 * getter and setter through method references. Nested types also pass a constructor reference.
 * includeModifiers uses the bean's has and delete methods as well, so an unset flag can be told
 * apart from false.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GeneralExportRatingCurvesComplexTypeDescriptor: the XML form of GeneralExportRatingCurvesComplexType: unitConversionsId,
 * the shared general settings (archiveFolder, dataSetName, properties, tempFolder) inline, then relativePeriod, prefix and
 * includeModifiers.
 */
public class GeneralExportRatingCurvesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public GeneralExportRatingCurvesComplexTypeDescriptor() {
        super();
        setXMLName("generalExportRatingCurvesComplexType");
        // The order of the addFieldDescriptor calls below fixes the element order under this
        // sequence compositor, so moving a block changes the XML that is written and expected.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _unitConversionsId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_unitConversionsId", "unitConversionsId", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GeneralExportRatingCurvesComplexType::getUnitConversionsId, GeneralExportRatingCurvesComplexType::setUnitConversionsId));
        // The String is marked immutable, so it is set as one whole value rather than filled in
        // like a nested object.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _sharedGeneralSettingsGroup (a container: its elements stand directly in this element)
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SharedGeneralSettingsGroup.class, "_sharedGeneralSettingsGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GeneralExportRatingCurvesComplexType::getSharedGeneralSettingsGroup, GeneralExportRatingCurvesComplexType::setSharedGeneralSettingsGroup, nl.ixvodex.fews.castor.SharedGeneralSettingsGroup::new));
        // The group is a container, so its child elements sit directly inside this element and the
        // placeholder name does not appear in the XML.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.SharedGeneralSettingsGroupDescriptor());
        // The group is marked required, so validation treats a null settings group as an error.
        // None of the other four fields here is marked required.
        desc.setRequired(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _relativePeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_relativePeriod", "relativePeriod", org.exolab.castor.xml.NodeType.Element);
        // Besides the getter and setter, this handler also receives the RelativePeriodComplexType
        // constructor, unlike the plain handler used for unitConversionsId.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GeneralExportRatingCurvesComplexType::getRelativePeriod, GeneralExportRatingCurvesComplexType::setRelativePeriod, nl.ixvodex.fews.castor.RelativePeriodComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _prefix
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PrefixComplexType.class, "_prefix", "prefix", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GeneralExportRatingCurvesComplexType::getPrefix, GeneralExportRatingCurvesComplexType::setPrefix, nl.ixvodex.fews.castor.PrefixComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _includeModifiers
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_includeModifiers", "includeModifiers", org.exolab.castor.xml.NodeType.Element);
        // includeModifiers is a primitive boolean, so its getter alone would return false even
        // when the element was absent. The handler therefore also takes hasIncludeModifiers and
        // deleteIncludeModifiers, which read and clear the flag that setIncludeModifiers raises.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(GeneralExportRatingCurvesComplexType::getIncludeModifiers, GeneralExportRatingCurvesComplexType::hasIncludeModifiers, GeneralExportRatingCurvesComplexType::setIncludeModifiers, GeneralExportRatingCurvesComplexType::deleteIncludeModifiers));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null means no access mode is declared for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.GeneralExportRatingCurvesComplexType.class;
    }
}
