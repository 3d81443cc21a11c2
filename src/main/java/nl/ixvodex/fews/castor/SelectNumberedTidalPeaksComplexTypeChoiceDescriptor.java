/*
 * Describes to Castor's XML binding how the two alternative elements of
 * SelectNumberedTidalPeaksComplexTypeChoice map onto that object. The constructor marks the group
 * as a choice and registers one field descriptor for minutesBeforeTidalExtreme and one for
 * minutesBeforeTidalExtremeAttributeId, each with an accessor handler and a validator. The getters
 * then report the bound Java class and the namespace. The prefix, XML name and identity are never
 * assigned here, so they stay null. SelectNumberedTidalPeaksComplexTypeDescriptor embeds an
 * instance of this descriptor as the class descriptor of a container field.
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
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class SelectNumberedTidalPeaksComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;

    /**
     * Set at declaration; it matches the namespace URI that each field descriptor below is given.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";

    private String xmlName;

    private XMLFieldDescriptor identity;


    public SelectNumberedTidalPeaksComplexTypeChoiceDescriptor() {
        // Choice compositor: the validator treats the fields registered below as alternatives, not
        // as a sequence that must all appear.
        this.setCompositorAsChoice();
        XMLFieldDescriptor  temp   =  null;
        FieldHandler        handler  =  null;
        FieldValidator fieldValidator = null;
        //-- _minutesBeforeTidalExtreme
        XMLFieldDescriptorImpl minutesBeforeTidalExtremeDesc = new XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_minutesBeforeTidalExtreme", "minutesBeforeTidalExtreme", org.exolab.castor.xml.NodeType.Element);
                        // An int field cannot be null, so this handler takes a has-method besides
                        // the getter and setter, which lets Castor tell an unset value from a real
                        // 0.
                        handler = new XmlRequiredPrimitiveFieldGetterSetter(SelectNumberedTidalPeaksComplexTypeChoice::getMinutesBeforeTidalExtreme,SelectNumberedTidalPeaksComplexTypeChoice::hasMinutesBeforeTidalExtreme,SelectNumberedTidalPeaksComplexTypeChoice::setMinutesBeforeTidalExtreme);
        minutesBeforeTidalExtremeDesc.setHandler(handler);
        minutesBeforeTidalExtremeDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        minutesBeforeTidalExtremeDesc.setRequired(true);
        minutesBeforeTidalExtremeDesc.setMultivalued(false);
        addFieldDescriptor(minutesBeforeTidalExtremeDesc);

        //-- validation code for: minutesBeforeTidalExtremeDesc
                    fieldValidator = new FieldValidator();
            // The integer validator below sets no bounds, so any int value passes the type check
            // once the element is present.
            fieldValidator.setMinOccurs(1);
            { //-- local scope
              IntegerValidator typeValidator = new IntegerValidator();
              fieldValidator.setValidator(typeValidator);
            }
        minutesBeforeTidalExtremeDesc.setValidator(fieldValidator);
        //-- _minutesBeforeTidalExtremeAttributeId
        XMLFieldDescriptorImpl minutesBeforeTidalExtremeAttributeIdDesc = new XMLFieldDescriptorImpl(java.lang.String.class, "_minutesBeforeTidalExtremeAttributeId", "minutesBeforeTidalExtremeAttributeId", org.exolab.castor.xml.NodeType.Element);
                        // Immutable: Castor replaces the String value as a whole through the
                        // setter instead of changing it in place.
                        minutesBeforeTidalExtremeAttributeIdDesc.setImmutable(true);
                        handler = new XmlFieldGetterSetter(SelectNumberedTidalPeaksComplexTypeChoice::getMinutesBeforeTidalExtremeAttributeId,SelectNumberedTidalPeaksComplexTypeChoice::setMinutesBeforeTidalExtremeAttributeId);
        minutesBeforeTidalExtremeAttributeIdDesc.setHandler(handler);
        minutesBeforeTidalExtremeAttributeIdDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        minutesBeforeTidalExtremeAttributeIdDesc.setRequired(true);
        minutesBeforeTidalExtremeAttributeIdDesc.setMultivalued(false);
        addFieldDescriptor(minutesBeforeTidalExtremeAttributeIdDesc);

        //-- validation code for: minutesBeforeTidalExtremeAttributeIdDesc
                    fieldValidator = new FieldValidator();
            fieldValidator.setMinOccurs(1);
            { //-- local scope
              StringValidator typeValidator = new StringValidator();
                            // The id must be 1 to 64 characters long. With whitespace kept as
                            // written, leading or trailing spaces count toward that length, so "
                            // a" is 2 characters.
                            typeValidator.setMinLength(1);
                                        typeValidator.setMaxLength(64);
                                                        typeValidator.setWhiteSpace("preserve");
              fieldValidator.setValidator(typeValidator);
            }
        minutesBeforeTidalExtremeAttributeIdDesc.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        // A null access mode leaves Castor to use its default.
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        // Nothing assigns identity in this class, so this returns null.
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice.class;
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
        // The descriptor is its own TypeValidator, so validating a choice object runs the field
        // validators registered in the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
