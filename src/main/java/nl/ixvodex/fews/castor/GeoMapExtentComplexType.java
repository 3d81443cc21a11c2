package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * One map extent: id, name, four edges and a description, all stored as text.
 */
public class GeoMapExtentComplexType implements java.io.Serializable 
{      //--------------------------/
      //- Class/Member Variables -/
      //--------------------------/

      /**
       * The Id of the extent
       * 
       */
      private java.lang.String _id;

      /**
       * descriptive extent name
       * 
       */
      private java.lang.String _name;

      /**
       * The edges are kept as given. Nothing here parses them or checks that left is below right
       * or bottom below top, so callers must convert and check.
       */
      private java.lang.String _left;

      private java.lang.String _right;

      private java.lang.String _top;

      private java.lang.String _bottom;

      /**
       * description of the extent
       * 
       */
      private java.lang.String _description;


      //----------------/
      //- Constructors -/
      //----------------/

      public GeoMapExtentComplexType() {
          // Every field starts null.
          super();
      } //-- nl.ixvodex.fews.castor.GeoMapExtentComplexType()


      //-----------/
      //- Methods -/
      //-----------/

      /**
       * Returns the value of field 'bottom'.
       * 
       * @return the value of field 'Bottom'.
       */
      public java.lang.String getBottom()
      {
          return this._bottom;
      } //-- java.lang.String getBottom() 

      /**
       * Returns the value of field 'description'. The field
       * 'description' has the following description: description
       * of the extent
       * 
       * @return the value of field 'Description'.
       */
      public java.lang.String getDescription()
      {
          return this._description;
      } //-- java.lang.String getDescription() 

      /**
       * Returns the value of field 'id'. The field 'id' has the
       * following description: The Id of the extent
       * 
       * @return the value of field 'Id'.
       */
      public java.lang.String getId()
      {
          // Null until set; this class does not check that ids are unique across extents.
          return this._id;
      } //-- java.lang.String getId() 

      /**
       * Returns the value of field 'left'.
       * 
       * @return the value of field 'Left'.
       */
      public java.lang.String getLeft()
      {
          return this._left;
      } //-- java.lang.String getLeft() 

      /**
       * Returns the value of field 'name'. The field 'name' has the
       * following description: descriptive extent name
       * 
       * @return the value of field 'Name'.
       */
      public java.lang.String getName()
      {
          return this._name;
      } //-- java.lang.String getName() 

      /**
       * Returns the value of field 'right'.
       * 
       * @return the value of field 'Right'.
       */
      public java.lang.String getRight()
      {
          return this._right;
      } //-- java.lang.String getRight() 

      /**
       * Returns the value of field 'top'.
       * 
       * @return the value of field 'Top'.
       */
      public java.lang.String getTop()
      {
          return this._top;
      } //-- java.lang.String getTop() 

      /**
       * Method isValid
       * 
       * 
       * 
       * @return true if this object is valid according to the schema
       */
      public boolean isValid()
      {
          try {
              // Validation errors become a bare false; call validate to see the message.
              validate();
          }
          catch (org.exolab.castor.xml.ValidationException vex) {
              return false;
          }
          return true;
      } //-- boolean isValid() 

      /**
       * Method marshal
       * 
       * 
       * 
       * @param out
       */
      public void marshal(java.io.Writer out)
          throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
      {
          // Writes this extent through the static Marshaller, which looks up its class descriptor.
          Marshaller.marshal(this, out);
      } //-- void marshal(java.io.Writer) 

      /**
       * Method marshal
       * 
       * 
       * 
       * @param handler
       */
      public void marshal(org.xml.sax.ContentHandler handler)
          throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
      {
          Marshaller.marshal(this, handler);
      } //-- void marshal(org.xml.sax.ContentHandler) 

      /**
       * Sets the value of field 'bottom'.
       * 
       * @param bottom the value of field 'bottom'.
       */
      public void setBottom(java.lang.String bottom)
      {
          // The text is stored without conversion, trimming or a null check, as with the other
          // edges.
          this._bottom = bottom;
      } //-- void setBottom(java.lang.String) 

      /**
       * Sets the value of field 'description'. The field
       * 'description' has the following description: description
       * of the extent
       * 
       * @param description the value of field 'description'.
       */
      public void setDescription(java.lang.String description)
      {
          this._description = description;
      } //-- void setDescription(java.lang.String) 

      /**
       * Sets the value of field 'id'. The field 'id' has the
       * following description: The Id of the extent
       * 
       * @param id the value of field 'id'.
       */
      public void setId(java.lang.String id)
      {
          this._id = id;
      } //-- void setId(java.lang.String) 

      /**
       * Sets the value of field 'left'.
       * 
       * @param left the value of field 'left'.
       */
      public void setLeft(java.lang.String left)
      {
          this._left = left;
      } //-- void setLeft(java.lang.String) 

      /**
       * Sets the value of field 'name'. The field 'name' has the
       * following description: descriptive extent name
       * 
       * @param name the value of field 'name'.
       */
      public void setName(java.lang.String name)
      {
          this._name = name;
      } //-- void setName(java.lang.String) 

      /**
       * Sets the value of field 'right'.
       * 
       * @param right the value of field 'right'.
       */
      public void setRight(java.lang.String right)
      {
          this._right = right;
      } //-- void setRight(java.lang.String) 

      /**
       * Sets the value of field 'top'.
       * 
       * @param top the value of field 'top'.
       */
      public void setTop(java.lang.String top)
      {
          this._top = top;
      } //-- void setTop(java.lang.String) 

      /**
       * Method unmarshalGeoMapExtentComplexType
       * 
       * @param reader
       * @return the unmarshaled object
       * nl.ixvodex.fews.castor.GeoMapExtentComplexType
       */
      public static nl.ixvodex.fews.castor.GeoMapExtentComplexType unmarshalGeoMapExtentComplexType(java.io.Reader reader)
          throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
      {
          // The class literal fixes the result type, so the cast holds.
          return (nl.ixvodex.fews.castor.GeoMapExtentComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GeoMapExtentComplexType.class, reader);
      } //-- nl.ixvodex.fews.castor.GeoMapExtentComplexType unmarshalGeoMapExtentComplexType(java.io.Reader) 

      /**
       * Method validate
       * 
       */
      public void validate()
          throws org.exolab.castor.xml.ValidationException
      {
          Validator validator = new Validator();
          // A new Validator per call checks this extent against its descriptor rules.
          validator.validate(this);
      } //-- void validate() 

}
