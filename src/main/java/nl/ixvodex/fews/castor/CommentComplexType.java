package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * The top part of the comment contains the the comment itself.
 * Followed by( if exist) parameter names and corresponding
 * values
**/
public class CommentComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _dateTimePattern = "yyyy-MM-dd HH:mm";

    /**
     * TimeZone describes the local time zone in which the event
     * takes pace at some location in
     * 
     */
    private nl.ixvodex.fews.castor.TimeZoneComplexType _timeZone;

    /**
     * comment message valid for the first values
     * 
     */
    private java.lang.String _commentForFirstValue;

    /**
     * comment message valid for all values except for the first one
     * 
     */
    private java.lang.String _commentForAllValues;


      //----------------/
     //- Constructors -/
    //----------------/

    public CommentComplexType() {
        super();
        // The pattern defaults to "yyyy-MM-dd HH:mm". In Java date patterns MM is the month, mm
        // the minutes and HH the 24-hour clock, so changing the letter case changes the meaning.
        setDateTimePattern("yyyy-MM-dd HH:mm");
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'commentForAllValues'. The field
     * 'commentForAllValues' has the following description: comment
     * message valid for all values except for the first one
     * 
     * @return the value of field 'CommentForAllValues'.
    **/
    public java.lang.String getCommentForAllValues()
    {
        // Null when no comment is given for the values after the first.
        return this._commentForAllValues;
    }

    /**
     * Returns the value of field 'commentForFirstValue'. The field
     * 'commentForFirstValue' has the following description: comment
     * message valid for the first values
     * 
     * @return the value of field 'CommentForFirstValue'.
    **/
    public java.lang.String getCommentForFirstValue()
    {
        // Applies to the first value only. Null when absent.
        return this._commentForFirstValue;
    }

    /**
     * Returns the value of field 'dateTimePattern'.
     * 
     * @return the value of field 'DateTimePattern'.
    **/
    public java.lang.String getDateTimePattern()
    {
        // Stored as text and never parsed in this class, so a malformed pattern is not caught
        // here.
        return this._dateTimePattern;
    }

    /**
     * Returns the value of field 'timeZone'. The field 'timeZone'
     * has the following description: TimeZone describes the local
     * time zone in which the event takes pace at some location in
     * 
     * @return the value of field 'TimeZone'.
    **/
    public nl.ixvodex.fews.castor.TimeZoneComplexType getTimeZone()
    {
        // Null unless set. No default time zone is filled in by this class.
        return this._timeZone;
    }

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            validate();
        }
        catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     */
    public void marshal(java.io.Writer out)
        throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'commentForAllValues'. The field
     * 'commentForAllValues' has the following description: comment
     * message valid for all values except for the first one
     * 
     * @param commentForAllValues the value of field
     * 'commentForAllValues'.
    **/
    public void setCommentForAllValues(java.lang.String commentForAllValues)
    {
        this._commentForAllValues = commentForAllValues;
    }

    /**
     * Sets the value of field 'commentForFirstValue'. The field
     * 'commentForFirstValue' has the following description: comment
     * message valid for the first values
     * 
     * @param commentForFirstValue the value of field
     * 'commentForFirstValue'.
    **/
    public void setCommentForFirstValue(java.lang.String commentForFirstValue)
    {
        this._commentForFirstValue = commentForFirstValue;
    }

    /**
     * Sets the value of field 'dateTimePattern'.
     * 
     * @param dateTimePattern the value of field 'dateTimePattern'.
    **/
    public void setDateTimePattern(java.lang.String dateTimePattern)
    {
        // Null is accepted and replaces the default pattern.
        this._dateTimePattern = dateTimePattern;
    }

    /**
     * Sets the value of field 'timeZone'. The field 'timeZone' has
     * the following description: TimeZone describes the local time
     * zone in which the event takes pace at some location in
     * 
     * @param timeZone the value of field 'timeZone'.
    **/
    public void setTimeZone(nl.ixvodex.fews.castor.TimeZoneComplexType timeZone)
    {
        // Stores the reference as given, so the time zone object is shared with the caller.
        this._timeZone = timeZone;
    }

    /**
     * Method unmarshalCommentComplexType
     * 
     * 
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.CommentComplexType unmarshalCommentComplexType(java.io.Reader reader)
        throws MarshalException, ValidationException
    {
        // Bad or non-matching input throws MarshalException or ValidationException rather than
        // returning null.
        return (nl.ixvodex.fews.castor.CommentComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.CommentComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
        throws ValidationException
    {
        Validator validator = new Validator();
        // The checks applied come from this type's class descriptor, not from code in this class.
        validator.validate(this);
    }

}
