/*
 * Carries the metadata of one config revision: its id, a change count, creation time and user, and
 * a comment text. XML conversion and validation are delegated to Castor. Only the change count is
 * primitive, so it alone has a has_ flag telling whether it was ever set; the other fields are
 * null until assigned. ConfigRevisionSetComplexType holds one of these in its metaData field.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Metadata of the config revision
 * 
 */
public class ConfigRevisionSetMetaDataComplexType implements java.io.Serializable
{
    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/
    private java.lang.String revisionId;
    private int numberOfChanges;
    /**
     * Turns true on the first setNumberOfChanges call and is never reset. A getNumberOfChanges
     * result of 0 may be unset or an explicit zero, and only this flag tells the two apart.
     */
    private boolean has_numberOfChanges;
    /**
     * Kept by reference: setCreationTime stores and getCreationTime returns the caller's own Date
     * object, so changing that Date afterwards changes this metadata too.
     */
    private java.util.Date creationTime;
    private java.lang.String creationUserId;
    private java.lang.String commentText;

    // ----------------/
    // - Constructors -
    // ----------------/
    public ConfigRevisionSetMetaDataComplexType()
    {
    }

    // -----------/
    // - Methods -
    // -----------/
    public java.lang.String getCommentText()
    {
        return (commentText);
    }

    public java.util.Date getCreationTime()
    {
        return (creationTime);
    }

    public java.lang.String getCreationUserId()
    {
        return (creationUserId);
    }

    public int getNumberOfChanges()
    {
        return (numberOfChanges);
    }

    public java.lang.String getRevisionId()
    {
        return (revisionId);
    }

    public boolean hasNumberOfChanges()
    {
        return (has_numberOfChanges);
    }

    public boolean isValid()
    {
        try
        {
            this.validate();
        }
        catch (final ValidationException vex)
        {
            // Validation failure becomes false and the exception's details are dropped; call
            // validate directly to see why.
            return (false);
        }

        return (true);
    }

    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
                   org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException,
                   org.exolab.castor.xml.MarshalException,
                   org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public void setCommentText(final java.lang.String commentText)
    {
        this.commentText = commentText;
    }

    public void setCreationTime(final java.util.Date creationTime)
    {
        this.creationTime = creationTime;
    }

    public void setCreationUserId(final java.lang.String creationUserId)
    {
        this.creationUserId = creationUserId;
    }

    public void setNumberOfChanges(final int numberOfChanges)
    {
        this.numberOfChanges = numberOfChanges;
        has_numberOfChanges = true;
    }

    public void setRevisionId(final java.lang.String revisionId)
    {
        this.revisionId = revisionId;
    }

    public static ConfigRevisionSetMetaDataComplexType unmarshalConfigRevisionSetMetaDataComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
                   org.exolab.castor.xml.ValidationException
    {
        // Reads XML from the reader into a new instance and casts the result; parse or mapping
        // errors surface as MarshalException or ValidationException.
        return (ConfigRevisionSetMetaDataComplexType) Unmarshaller.unmarshal(
                ConfigRevisionSetMetaDataComplexType.class,
                reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException
    {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
