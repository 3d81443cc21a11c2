/*
 * Tells the Castor XML binding how AdapterGeneralComplexType maps to XML. The constructor
 * registers one field descriptor per property, each a single-valued element in the same namespace,
 * read and written through method references to the type's getters and setters. The other methods
 * report the bound class, the XML name and the namespace. No prefix, access mode, parent
 * descriptor or identity field is ever set, so those methods return null.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Castor descriptor for AdapterGeneralComplexType: the work, import and export folders, the state
 * and diagnostic file names and the missing value, as elements in the fews namespace.
 */
public class AdapterGeneralComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "AdapterGeneralComplexType";
    private XMLFieldDescriptor identity;

    public AdapterGeneralComplexTypeDescriptor() {
        super();
        // Each block below creates a fresh descriptor and sets its handler and namespace before
        // adding it. The variable is reused, but no descriptor instance is shared between fields.
        XMLFieldDescriptorImpl desc = null;
        desc = new XMLFieldDescriptorImpl(String.class, "_workDir", "workDir", NodeType.Element);
        // The string fields are marked immutable, so the parsed value is assigned through the
        // setter rather than changed in place.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(AdapterGeneralComplexType::getWorkDir, AdapterGeneralComplexType::setWorkDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        desc = new XMLFieldDescriptorImpl(String.class, "_importDir", "importDir", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(AdapterGeneralComplexType::getImportDir, AdapterGeneralComplexType::setImportDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        desc = new XMLFieldDescriptorImpl(String.class, "_exportDir", "exportDir", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(AdapterGeneralComplexType::getExportDir, AdapterGeneralComplexType::setExportDir));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        desc = new XMLFieldDescriptorImpl(String.class, "_stateFile", "stateFile", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(AdapterGeneralComplexType::getStateFile, AdapterGeneralComplexType::setStateFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        desc = new XMLFieldDescriptorImpl(String.class, "_diagnosticFile", "diagnosticFile", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(AdapterGeneralComplexType::getDiagnosticFile, AdapterGeneralComplexType::setDiagnosticFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // The missing value is bound as a primitive float with a plain getter and setter. Unlike
        // the XmlOptionalPrimitiveFieldGetterSetter used for optional primitives, this handler has
        // no has or delete method, so an absent element cannot be told apart from 0.0.
        desc = new XMLFieldDescriptorImpl(Float.TYPE, "_missingValue", "missingValue", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetter(AdapterGeneralComplexType::getMissingValue, AdapterGeneralComplexType::setMissingValue));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
    }

    /**
     * Null means no access mode is specified for this class.
     */
    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Null: no parent descriptor is reported, so the binding sees only the fields registered in
     * this constructor.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * identity is never assigned, so this returns null, meaning the type has no identity field.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return AdapterGeneralComplexType.class;
    }

    /**
     * nsPrefix is never assigned, so no prefix is reported and elements are qualified only by the
     * namespace URI.
     */
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public String getXMLName() {
        return xmlName;
    }
}
