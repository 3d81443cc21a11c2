package nl.ixvodex.fews.castor;

import java.io.IOException;

import nl.ixvodex.fews.castor.types.ModuleParameterRelationEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class ModuleParameterIntraModelRelationComplexType.
 *
 */
@SuppressWarnings("serial")
public class ModuleParameterIntraModelRelationComplexType implements java.io.Serializable {

    // --------------------------/
    // - Class/Memeber Variables -
    // --------------------------/

    private java.lang.String _relatedModuleParameterId;

    /**
     * Both fields are required by the descriptor, so a newly constructed instance fails validate()
     * until both are set.
     */
    private ModuleParameterRelationEnumStringType _relation;

    public ModuleParameterIntraModelRelationComplexType() {
    }

    /**
     * Returns the value of field 'relatedModuleParameterId'.
     *
     * @return String
     * @return the value of field 'RelatedModuleParameterId'.
     */
    public String getRelatedModuleParameterId() {
        return _relatedModuleParameterId;
    }

    /**
     * Returns the value of field 'relation'.
     *
     * @return ModuleParameterRelationEnumStringType
     * @return the value of field 'Relation'.
     */
    public ModuleParameterRelationEnumStringType getRelation() {
        return _relation;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only ValidationException is turned into false; any other exception thrown during
        // validation still reaches the caller.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is
     *             thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out) throws MarshalException, ValidationException {
        // Element names, namespace and order come from
        // ModuleParameterIntraModelRelationComplexTypeDescriptor, which Castor finds for this
        // class.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws java.io.IOException
     *             if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is
     *             thrown during marshaling
     */
    public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'relatedModuleParameterId'.
     *
     * @param relatedModuleParameterId
     *            the value of field
     *            'relatedModuleParameterId'.
     */
    public void setRelatedModuleParameterId(final java.lang.String relatedModuleParameterId) {
        _relatedModuleParameterId = relatedModuleParameterId;
    }

    /**
     * Sets the value of field 'relation'.
     *
     * @param relation
     *            the value of field 'relation'.
     */
    public void setRelation(final ModuleParameterRelationEnumStringType relation) {
        _relation = relation;
    }

    /**
     * Method unmarshalModuleParameterIntraModelRelationComplexType.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is
     *             thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the schema
     * @return the unmarshaled
     *         ModuleParameterIntraModelRelationComplexType
     */
    public static ModuleParameterIntraModelRelationComplexType unmarshalModuleParameterIntraModelRelationComplexType(
                final java.io.Reader reader) throws MarshalException, ValidationException {
        // The class argument tells Castor which type to build, so the returned Object can be cast
        // to it.
        return (ModuleParameterIntraModelRelationComplexType) Unmarshaller.unmarshal(ModuleParameterIntraModelRelationComplexType.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the schema
     */
    public void validate() throws ValidationException {
        // A new Validator is created on each call. It checks the required fields and the field
        // validators declared in the descriptor.
        final Validator validator = new Validator();
        validator.validate(this);
    }

}
