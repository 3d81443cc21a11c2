/*
 * Describes to Castor how a GeneralAmalgamateComplexType is read from and written to the XML
 * element generalAmalgamateComplexType. The constructor registers three element fields in the fews
 * namespace, archiveFolder, allowMerge and relativePeriod, and marks each one required. Each field
 * gets a handler built from the bean's own getter and setter. The nested relativePeriod also gets
 * its own descriptor and a factory for new instances, so the same process repeats one level down.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GeneralAmalgamateComplexTypeDescriptor: the XML form of GeneralAmalgamateComplexType: archiveFolder, allowMerge and relativePeriod elements.
 */
public class GeneralAmalgamateComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public GeneralAmalgamateComplexTypeDescriptor() {
        super();
        // Only the element name is set at class level. No compositor is set here, unlike the
        // sequence descriptors in this package, and the namespace is set on each field rather than
        // on the class.
        setXMLName("generalAmalgamateComplexType");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _archiveFolder
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_archiveFolder", "archiveFolder", org.exolab.castor.xml.NodeType.Element);
        // The handler reads and writes _archiveFolder through the bean's plain accessors. Because
        // the field is required, a null folder fails validation.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(GeneralAmalgamateComplexType::getArchiveFolder, GeneralAmalgamateComplexType::setArchiveFolder));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _allowMerge
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_allowMerge", "allowMerge", org.exolab.castor.xml.NodeType.Element);
        // hasAllowMerge is passed so that an unset value can be told apart from false. A fresh
        // bean gives getAllowMerge false and hasAllowMerge false. After setAllowMerge(false),
        // hasAllowMerge is true, because the setter also sets _has_allowMerge.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(GeneralAmalgamateComplexType::getAllowMerge, GeneralAmalgamateComplexType::hasAllowMerge, GeneralAmalgamateComplexType::setAllowMerge));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _relativePeriod
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_relativePeriod", "relativePeriod", org.exolab.castor.xml.NodeType.Element);
        // RelativePeriodComplexType::new gives the handler a way to create the nested object,
        // since a fresh bean holds a null _relativePeriod.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(GeneralAmalgamateComplexType::getRelativePeriod, GeneralAmalgamateComplexType::setRelativePeriod, nl.ixvodex.fews.castor.RelativePeriodComplexType::new));
        // Attaching RelativePeriodComplexTypeDescriptor gives the mapping of the nested element's
        // own content.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.RelativePeriodComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Callers get null, not an AccessMode value, so code that reads the mode must allow for
        // null.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Ties this descriptor to the bean class that Castor instantiates and fills.
        return nl.ixvodex.fews.castor.GeneralAmalgamateComplexType.class;
    }
}
