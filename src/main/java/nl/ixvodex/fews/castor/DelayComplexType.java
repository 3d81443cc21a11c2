/*
 * Holds one delay: a unit from TimeUnitEnumStringType plus multiplier, location set id, location
 * id and parameter id strings. The fields are read and written through the accessors.
 * DelayComplexTypeDescriptor's handlers call these accessors when Castor reads or writes the
 * matching XML attributes. marshal, the static unmarshal method and validate each delegate to
 * Castor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class DelayComplexType implements java.io.Serializable
{


   private nl.ixvodex.fews.castor.types.TimeUnitEnumStringType _unit;

   /**
    * Held as text; nothing in this class parses it as a number.
    */
   private java.lang.String _multiplier;

   private java.lang.String _locationSetId;

   private java.lang.String _locationId;

   private java.lang.String _parameterId;


   public DelayComplexType() {
      super();
   }


   public java.lang.String getLocationId() {
      return this._locationId;
   }


   public java.lang.String getLocationSetId() {
      return this._locationSetId;
   }


   public java.lang.String getMultiplier() {
      return this._multiplier;
   }


   public java.lang.String getParameterId() {
      return this._parameterId;
   }


   /**
    * Null until setUnit is called or a unit attribute is read; the descriptor marks unit as
    * required.
    */
   public nl.ixvodex.fews.castor.types.TimeUnitEnumStringType getUnit() {
      return this._unit;
   }


   public boolean isValid() {
      // A ValidationException, such as one from a missing required unit or parameterId, is
      // reported as false.
      try {
         validate();
      } catch (org.exolab.castor.xml.ValidationException vex) {
         return false;
      }
      return true;
   }


   public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      Marshaller.marshal(this, out);
   }


   public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      Marshaller.marshal(this, handler);
   }


   public void setLocationId(java.lang.String locationId) {
      this._locationId = locationId;
   }


   public void setLocationSetId(java.lang.String locationSetId) {
      this._locationSetId = locationSetId;
   }


   public void setMultiplier(java.lang.String multiplier) {
      this._multiplier = multiplier;
   }


   public void setParameterId(java.lang.String parameterId) {
      this._parameterId = parameterId;
   }


   public void setUnit(nl.ixvodex.fews.castor.types.TimeUnitEnumStringType unit) {
      this._unit = unit;
   }


   public static DelayComplexType unmarshalDelayComplexType(java.io.Reader reader)
         throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      // Castor's unmarshal returns Object, so the result is cast to this class.
      return (DelayComplexType) Unmarshaller.unmarshal(DelayComplexType.class, reader);
   }


   public void validate()
         throws org.exolab.castor.xml.ValidationException {
      org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
      validator.validate(this);
   }

}
