/*
 * Extends the reports selection type with one more element, an excludes module instance selection,
 * and keeps the same Castor entry points to marshal, unmarshal and validate. The marshal and
 * validate overrides pass this subclass object to Castor, so its own descriptor, with the extra
 * element, is used.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class CurrentreportsselectionType extends nl.ixvodex.fews.castor.ReportsselectionType implements java.io.Serializable
{

    private ModuleinstanceselectionType _excludes;

    public CurrentreportsselectionType()
    {
        super();
    }

    public ModuleinstanceselectionType getExcludes()
    {
        return this._excludes;
    }

    @Override
    public boolean isValid()
    {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    @Override
    public void marshal(final java.io.Writer out)
        throws MarshalException, ValidationException
    {
        // Passing this object makes Castor use the descriptor for the subclass, which includes the
        // excludes element.
        Marshaller.marshal(this, out);
    }

    @Override
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public void setExcludes(final ModuleinstanceselectionType excludes)
    {
        // Stores the reference given, so later changes to that object show up here.
        this._excludes = excludes;
    }

    public static nl.ixvodex.fews.castor.CurrentreportsselectionType unmarshalCurrentreportsselectionType(final java.io.Reader reader)
        throws MarshalException, ValidationException
    {
        return (nl.ixvodex.fews.castor.CurrentreportsselectionType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.CurrentreportsselectionType.class, reader);
    }

    @Override
    public void validate()
        throws ValidationException
    {
        final Validator validator = new Validator();
        // The descriptor marks excludes as required with at least one occurrence, so a null
        // excludes makes this throw and isValid return false.
        validator.validate(this);
    }
}
