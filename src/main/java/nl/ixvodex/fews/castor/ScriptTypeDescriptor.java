package nl.ixvodex.fews.castor;

/**
 * Class ScriptTypeDescriptor: the XML form of ScriptType (a water coach script, script_config.xml); element names are the field
 * names, the dates are DateTimeType (date and time attributes). Not read yet: timeZone (TimeZoneType has no setters),
 * the stories or workflows (ScriptTypeChoice), forecastTable, forecastNote and dictionaryFiles.
 */
public class ScriptTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ScriptTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("script");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _title
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_title", "title", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ScriptType::getTitle, ScriptType::setTitle));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _dataStart
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DateTimeType.class, "_dataStart", "dataStart", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ScriptType::getDataStart, ScriptType::setDataStart, nl.ixvodex.fews.castor.DateTimeType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _dataStop
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DateTimeType.class, "_dataStop", "dataStop", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ScriptType::getDataStop, ScriptType::setDataStop, nl.ixvodex.fews.castor.DateTimeType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _displayStart
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DateTimeType.class, "_displayStart", "displayStart", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ScriptType::getDisplayStart, ScriptType::setDisplayStart, nl.ixvodex.fews.castor.DateTimeType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _scriptStart
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DateTimeType.class, "_scriptStart", "scriptStart", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ScriptType::getScriptStart, ScriptType::setScriptStart, nl.ixvodex.fews.castor.DateTimeType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _scriptStop
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DateTimeType.class, "_scriptStop", "scriptStop", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ScriptType::getScriptStop, ScriptType::setScriptStop, nl.ixvodex.fews.castor.DateTimeType::new));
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
        return nl.ixvodex.fews.castor.ScriptType.class;
    }
}
