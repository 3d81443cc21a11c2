/*
 * Holds one purge activity: an optional description, a file filter, a minimum file age and an
 * include-subdirectories switch. It also has Castor marshal, unmarshal and validate methods, which
 * work through PurgeActivityComplexTypeDescriptor. The boolean switch has a companion has-flag, so
 * an unset value can be told apart from false.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class PurgeActivityComplexType
   implements java.io.Serializable
{
   private String _description;
   
   private boolean _includeSubdirectories;
   
   /**
    * Set true only by setIncludeSubdirectories and cleared by deleteIncludeSubdirectories; while
    * it is false, the includeSubdirectories element is treated as absent, whatever
    * _includeSubdirectories holds.
    */
   private boolean _has_includeSubdirectories;
   
   private String _filter;
   
   private TimeSpanComplexType _minimumFileAge;
   
   public PurgeActivityComplexType()
   {
      super();
   }
   
   /**
    * Clears only the has-flag; the stored boolean keeps its last value, so
    * getIncludeSubdirectories can still return true after a delete.
    */
   public void deleteIncludeSubdirectories()
   {
      this._has_includeSubdirectories= false;
   }
   
   public String getDescription()
   {
      return this._description;
   }
   
   public String getFilter()
   {
      return this._filter;
   }
   
   public boolean getIncludeSubdirectories()
   {
      return this._includeSubdirectories;
   }
   
   public TimeSpanComplexType getMinimumFileAge()
   {
      return this._minimumFileAge;
   }
   
   public boolean hasIncludeSubdirectories()
   {
      return this._has_includeSubdirectories;
   }
   
   /**
    * Turns validation into a boolean: any ValidationException from validate, for example one
    * caused by a null filter, yields false instead of propagating.
    */
   public boolean isValid()
   {
      try {
            this.validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
      return true;
   }
   
   public void marshal(java.io.Writer out)
      throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
   {
      Marshaller.marshal(this, out);
   }
   
   public void marshal(org.xml.sax.ContentHandler handler)
      throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
   {
      Marshaller.marshal(this, handler);
   }
   
   public void setDescription(String description)
   {
      this._description = description;
   }
   
   public void setFilter(String filter)
   {
      this._filter = filter;
   }
   
   public void setIncludeSubdirectories(boolean includeSubdirectories)
   {
      this._includeSubdirectories = includeSubdirectories;
      // Marking the value as present is what lets a false value be written at all.
      this._has_includeSubdirectories = true;
   }
   
   public void setMinimumFileAge(TimeSpanComplexType minimumFileAge)
   {
      this._minimumFileAge = minimumFileAge;
   }
   
   public static nl.ixvodex.fews.castor.PurgeActivityComplexType unmarshalPurgeActivityComplexType(java.io.Reader reader)
      throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
   {
      // The cast holds because the unmarshaller is asked for this exact class; malformed input
      // surfaces as MarshalException or ValidationException.
      return (nl.ixvodex.fews.castor.PurgeActivityComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PurgeActivityComplexType.class, reader);
   }
   
   public void validate()
      throws org.exolab.castor.xml.ValidationException
   {
      Validator validator = new Validator();
      validator.validate(this);
   }
   
}
