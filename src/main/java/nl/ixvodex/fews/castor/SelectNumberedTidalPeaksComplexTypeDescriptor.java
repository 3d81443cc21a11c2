/*
 * Tells Castor how SelectNumberedTidalPeaksComplexType maps to XML. The constructor chains to the
 * FunctionBaseComplexTypeDescriptor base, records a fresh base descriptor as its parent, makes the
 * content a sequence, and then registers descriptors in element order. The order is two required
 * input elements, then four required choice groups, then two required output elements, and finally
 * an optional className string. Each choice group is a container field whose own class descriptor
 * supplies the real element names. Each descriptor gets a handler built from method references, so
 * Castor can read, write and create the nested object, and a FieldValidator for cardinality and
 * type rules. Identity falls back to the base descriptor when none is set here.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.validators.StringValidator;

public class SelectNumberedTidalPeaksComplexTypeDescriptor extends FunctionBaseComplexTypeDescriptor {
    private String nsPrefix;

    private String nsURI;

    private String xmlName;

    private XMLFieldDescriptor identity;

    public SelectNumberedTidalPeaksComplexTypeDescriptor() {
        super();
        // Records the base descriptor as the parent that getExtends reports, without flattening
        // its fields into this descriptor's own list.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "SelectNumberedTidalPeaksComplexType";
        org.exolab.castor.xml.XMLFieldDescriptor  temp   =  null;
        FieldHandler                              handler  =  null;
        FieldValidator                            fieldValidator = null;
        // Sequence compositor: the order of the addFieldDescriptor calls below is the order in
        // which elements are expected in the XML, so reordering these blocks changes the accepted
        // document layout.
        this.setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc  =  null;
        //-- initialize element: numberedTidalPeaks
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_numberedTidalPeaks", "numberedTidalPeaks", org.exolab.castor.xml.NodeType.Element);
                        // The third argument is a constructor reference that Castor uses to create
                        // a new InputVariableComplexType when unmarshalling this element.
                        handler = new XmlFieldGetterSetterNewInstance(SelectNumberedTidalPeaksComplexType::getNumberedTidalPeaks,SelectNumberedTidalPeaksComplexType::setNumberedTidalPeaks,InputVariableComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: numberedTidalPeaks
                    fieldValidator = new FieldValidator();
            // Only presence is checked here (at least one occurrence). The nested content is
            // checked by the InputVariableComplexType's own descriptor.
            fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- initialize element: continuousLevelSeries
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_continuousLevelSeries", "continuousLevelSeries", org.exolab.castor.xml.NodeType.Element);
                        handler = new XmlFieldGetterSetterNewInstance(SelectNumberedTidalPeaksComplexType::getContinuousLevelSeries,SelectNumberedTidalPeaksComplexType::setContinuousLevelSeries,InputVariableComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: continuousLevelSeries
                    fieldValidator = new FieldValidator();
            fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- initialize element: selectNumberedTidalPeaksComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice.class, "_selectNumberedTidalPeaksComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
                        handler = new XmlFieldGetterSetterNewInstance(SelectNumberedTidalPeaksComplexType::getSelectNumberedTidalPeaksComplexTypeChoice,SelectNumberedTidalPeaksComplexType::setSelectNumberedTidalPeaksComplexTypeChoice,SelectNumberedTidalPeaksComplexTypeChoice::new);
        desc.setHandler(handler);
        desc.setContainer(true);
        // The nested descriptor supplies the choice compositor and the names, handlers and
        // validators of the alternatives minutesBeforeTidalExtreme and
        // minutesBeforeTidalExtremeAttributeId.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoiceDescriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: selectNumberedTidalPeaksComplexTypeChoice
                    fieldValidator = new FieldValidator();
            // One of the alternatives inside this group must be present for the object to
            // validate.
            fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- initialize element: selectNumberedTidalPeaksComplexTypeChoice2
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice2.class, "_selectNumberedTidalPeaksComplexTypeChoice2", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
                        handler = new XmlFieldGetterSetterNewInstance(SelectNumberedTidalPeaksComplexType::getSelectNumberedTidalPeaksComplexTypeChoice2,SelectNumberedTidalPeaksComplexType::setSelectNumberedTidalPeaksComplexTypeChoice2,SelectNumberedTidalPeaksComplexTypeChoice2::new);
        desc.setHandler(handler);
        desc.setContainer(true);
        // Same container pattern as the first choice group; the attached class descriptor defines
        // this group's alternatives.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice2Descriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: selectNumberedTidalPeaksComplexTypeChoice2
                    fieldValidator = new FieldValidator();
            fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- initialize element: selectNumberedTidalPeaksComplexTypeChoice3
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice3.class, "_selectNumberedTidalPeaksComplexTypeChoice3", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
                        handler = new XmlFieldGetterSetterNewInstance(SelectNumberedTidalPeaksComplexType::getSelectNumberedTidalPeaksComplexTypeChoice3,SelectNumberedTidalPeaksComplexType::setSelectNumberedTidalPeaksComplexTypeChoice3,SelectNumberedTidalPeaksComplexTypeChoice3::new);
        desc.setHandler(handler);
        desc.setContainer(true);
        // Third choice group, wired like the first; the elements that may appear come from the
        // attached descriptor.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice3Descriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: selectNumberedTidalPeaksComplexTypeChoice3
                    fieldValidator = new FieldValidator();
            fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- initialize element: selectNumberedTidalPeaksComplexTypeChoice4
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice4.class, "_selectNumberedTidalPeaksComplexTypeChoice4", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
                        handler = new XmlFieldGetterSetterNewInstance(SelectNumberedTidalPeaksComplexType::getSelectNumberedTidalPeaksComplexTypeChoice4,SelectNumberedTidalPeaksComplexType::setSelectNumberedTidalPeaksComplexTypeChoice4,SelectNumberedTidalPeaksComplexTypeChoice4::new);
        desc.setHandler(handler);
        desc.setContainer(true);
        // Fourth choice group, wired like the first. Its position after the third group fixes
        // where its elements may appear in the sequence.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice4Descriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: selectNumberedTidalPeaksComplexTypeChoice4
                    fieldValidator = new FieldValidator();
            fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- initialize element: highWaterLevelOutput
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_highWaterLevelOutput", "highWaterLevelOutput", org.exolab.castor.xml.NodeType.Element);
                        // Output elements use the same lazy-creating handler pattern, building an
                        // OutputVariableComplexType when needed.
                        handler = new XmlFieldGetterSetterNewInstance(SelectNumberedTidalPeaksComplexType::getHighWaterLevelOutput,SelectNumberedTidalPeaksComplexType::setHighWaterLevelOutput,OutputVariableComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: highWaterLevelOutput
                    fieldValidator = new FieldValidator();
            fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- initialize element: highWaterTideNumberOutput
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_highWaterTideNumberOutput", "highWaterTideNumberOutput", org.exolab.castor.xml.NodeType.Element);
                        // Second required output, placed last among the required elements of the
                        // sequence.
                        handler = new XmlFieldGetterSetterNewInstance(SelectNumberedTidalPeaksComplexType::getHighWaterTideNumberOutput,SelectNumberedTidalPeaksComplexType::setHighWaterTideNumberOutput,OutputVariableComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: highWaterTideNumberOutput
                    fieldValidator = new FieldValidator();
            fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- initialize element: className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
                        // Immutable String: Castor sets the value whole through setClassName.
                        desc.setImmutable(true);
                        handler = new XmlFieldGetterSetter(SelectNumberedTidalPeaksComplexType::getClassName,SelectNumberedTidalPeaksComplexType::setClassName);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // No setRequired call and no minOccurs on its validator, so className may be absent. When
        // present, the string validator below applies.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: className
                    fieldValidator = new FieldValidator();
            { //-- local scope
              StringValidator typeValidator = new StringValidator();
                            // A present className must have at least one character. No maximum
                            // length is set, and whitespace is kept as written, so it counts
                            // toward the length.
                            typeValidator.setMinLength(1);
                                                        typeValidator.setWhiteSpace("preserve");
              fieldValidator.setValidator(typeValidator);
            }
        desc.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        // Delegates to the superclass, which returns the parent descriptor stored by
        // setExtendsWithoutFlatten in the constructor.
        return super.getExtends();
    }

    @Override
    public FieldDescriptor getIdentity() {
        // The identity field is never assigned in this class, so in practice this returns the base
        // descriptor's identity.
        return identity == null ? super.getIdentity() : identity;
    }

    @Override
    public Class getJavaClass() {
        // The Java class that Castor instantiates and populates when it meets this XML type.
        return nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // Returning this makes validation run through the field validators registered in the
        // constructor, together with what the parent descriptor contributes.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
