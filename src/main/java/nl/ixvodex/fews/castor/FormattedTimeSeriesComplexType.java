package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * Castor binding for formatted time series text, held as element content, with an optional
 * reference to a number format.
 */
@SuppressWarnings("serial")
public class FormattedTimeSeriesComplexType implements Serializable {
   //--------------------------/
   //- Class/Member Variables -/
   //--------------------------/

   private java.lang.String _content = "";

   /**
    * Reference to a number format definition.
    */
   private java.lang.String _numberFormatId;

   //----------------/
   //- Constructors -/
   //----------------/

   public FormattedTimeSeriesComplexType() {
      super();
      // Content starts as the empty string, not null. It becomes null only if a caller later
      // passes null to setContent.
      setContent("");
   }

   //-----------/
   //- Methods -/
   //-----------/

   /**
    * Returns the value of field 'content'.
    *  Content as one long String.
    * 
    * @return the value of field 'Content'.
    */
   public java.lang.String getContent() 
   {
      // Not null unless setContent was given null.
      return this._content;
   }

   /**
    * Returns the value of field 'numberFormatId', a reference to a
    * number format definition.
    * 
    * @return the value of field 'NumberFormatId'.
    */
   public java.lang.String getNumberFormatId() 
   {
      // Null when never set. When set, the descriptor's validator requires 1 to 64 characters.
      return this._numberFormatId;
   }

   /**
    * Method isValid.
    * 
    * @return true if this object is valid according to the schema
    */
   public boolean isValid() 
   {
      try {
         validate();
      } catch (org.exolab.castor.xml.ValidationException vex) {
         return false;
      }
      return true;
   }

   /**
    * Method marshal.
    * 
    * @param out
    * @throws org.exolab.castor.xml.MarshalException if object is null
    * or if any SAXException is thrown during marshaling
    * @throws org.exolab.castor.xml.ValidationException if this object
    * is an invalid instance according to the schema
    */
   public void marshal(final java.io.Writer out) 
   throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException 
   {
      org.exolab.castor.xml.Marshaller.marshal(this, out);
   }

   /**
    * Method marshal.
    * 
    * @param handler
    * @throws java.io.IOException if an IOException occurs during
    * marshaling
    * @throws org.exolab.castor.xml.ValidationException if this object
    * is an invalid instance according to the schema
    * @throws org.exolab.castor.xml.MarshalException if object is null
    * or if any SAXException is thrown during marshaling
    */
   public void marshal(final org.xml.sax.ContentHandler handler) 
   throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException 
   {
      org.exolab.castor.xml.Marshaller.marshal(this, handler);
   }

   /**
    * Sets the value of field 'content'. The field 'content' has the
    * following description: Content as one long String.
    * 
    * @param content the value of field 'content'.
    */
   public void setContent(final java.lang.String content) 
   {
      // No trimming or checking happens here. Length and whitespace rules apply only when validate
      // runs.
      this._content = content;
   }

   /**
    * Sets the value of field 'numberFormatId', a reference to a
    * number format definition.
    * 
    * @param numberFormatId the value of field 'numberFormatId'.
    */
   public void setNumberFormatId(final java.lang.String numberFormatId) 
   {
      // Stored as given. The 1 to 64 character limit is enforced only during validation.
      this._numberFormatId = numberFormatId;
   }

   /**
    * Method unmarshalFormattedTimeSeriesComplexType.
    * 
    * @param reader
    * @throws org.exolab.castor.xml.MarshalException if object is null
    * or if any SAXException is thrown during marshaling
    * @throws org.exolab.castor.xml.ValidationException if this object
    * is an invalid instance according to the schema
    * @return the unmarshaled FormattedTimeSeriesComplexType
    */
   public static nl.ixvodex.fews.castor.FormattedTimeSeriesComplexType unmarshalFormattedTimeSeriesComplexType(final java.io.Reader reader) 
   throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException 
   {
      // The cast holds because this class is passed as the unmarshal target.
      return (nl.ixvodex.fews.castor.FormattedTimeSeriesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.FormattedTimeSeriesComplexType.class, reader);
   }

   /**
    * Method validate.
    * 
    * @throws org.exolab.castor.xml.ValidationException if this object
    * is an invalid instance according to the schema
    */
   public void validate() 
   throws org.exolab.castor.xml.ValidationException 
   {
       org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
       validator.validate(this);
   }

}
