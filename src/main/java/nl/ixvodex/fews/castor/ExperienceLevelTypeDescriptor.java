/*
 * Builds, at construction, the castor mapping between ExperienceLevelType and its
 * ExperienceLevelType element in the fews namespace. The mapping has a levels text element and an
 * adjustLevel boolean element, each tied to the bean through method references. getJavaClass names
 * the bound class, and getAccessMode returns null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExperienceLevelTypeDescriptor: the XML form of ExperienceLevelType; element names are the field names.
 */
public class ExperienceLevelTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ExperienceLevelTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ExperienceLevelType");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _levels
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_levels", "levels", org.exolab.castor.xml.NodeType.Element);
        // A plain getter/setter pair suffices here because a String field can be null when the
        // element is absent.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ExperienceLevelType::getLevels, ExperienceLevelType::setLevels));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _adjustLevel
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_adjustLevel", "adjustLevel", org.exolab.castor.xml.NodeType.Element);
        // Boolean.TYPE is the primitive boolean class. A primitive cannot be null, so the handler
        // also takes hasAdjustLevel and deleteAdjustLevel to track presence separately from the
        // value.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ExperienceLevelType::getAdjustLevel, ExperienceLevelType::hasAdjustLevel, ExperienceLevelType::setAdjustLevel, ExperienceLevelType::deleteAdjustLevel));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ExperienceLevelType.class;
    }
}
