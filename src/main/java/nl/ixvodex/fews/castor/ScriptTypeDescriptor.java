/*
 * Tells Castor how ScriptType maps to a script element in the fews namespace. The mapped members
 * are a title string, five DateTimeType elements, a timeZone, the stories-or-workflows choice and
 * dictionaryFiles. Each field descriptor pairs its element name with ScriptType's getter and
 * setter, and every complex member also passes a constructor reference so that a new child object
 * is made when its element is read. The choice field carries no element name of its own: its
 * nested descriptor supplies the names that are matched.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ScriptTypeDescriptor: the XML form of ScriptType (a water coach script, script_config.xml); element names are the field
 * names, the dates are DateTimeType (date and time attributes); the stories or workflows stand in the script itself (the
 * choice is a container, ScriptTypeChoiceDescriptor). Not read yet: forecastTable and forecastNote.
 */
public class ScriptTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ScriptTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        // The element name is script, not the ScriptType class name that the other descriptors'
        // pattern would suggest.
        setXMLName("script");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _title
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_title", "title", org.exolab.castor.xml.NodeType.Element);
        // title is the only plain string member, so it uses the handler without a factory.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ScriptType::getTitle, ScriptType::setTitle));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _dataStart
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DateTimeType.class, "_dataStart", "dataStart", org.exolab.castor.xml.NodeType.Element);
        // Each DateTimeType field has its own constructor reference, so dataStart, dataStop,
        // displayStart, scriptStart and scriptStop never share one child instance.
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

        //-- _timeZone
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeZoneType.class, "_timeZone", "timeZone", org.exolab.castor.xml.NodeType.Element);
        // timeZone is made through TimeZoneType::new when read, in the same way as the date
        // fields.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ScriptType::getTimeZone, ScriptType::setTimeZone, nl.ixvodex.fews.castor.TimeZoneType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _scriptTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ScriptTypeChoice.class, "_scriptTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The handler is set before the container flag here, whereas the report descriptor sets
        // them the other way round; both calls act on the same desc, so the order does not matter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ScriptType::getScriptTypeChoice, ScriptType::setScriptTypeChoice, nl.ixvodex.fews.castor.ScriptTypeChoice::new));
        desc.setContainer(true);
        // The element names matched for the choice come from this nested descriptor, not from the
        // placeholder name given to this field.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ScriptTypeChoiceDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- _dictionaryFiles
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DictionaryFilesType.class, "_dictionaryFiles", "dictionaryFiles", org.exolab.castor.xml.NodeType.Element);
        // dictionaryFiles is registered last, after the choice container.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ScriptType::getDictionaryFiles, ScriptType::setDictionaryFiles, nl.ixvodex.fews.castor.DictionaryFilesType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null tells Castor that no access mode is set for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Names the bean class whose getters and setters all the handlers above call.
        return nl.ixvodex.fews.castor.ScriptType.class;
    }
}
