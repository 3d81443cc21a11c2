/*
 * Holds one table display: a single general section and an ordered list of table tabs. It is
 * filled either through its setters or by Castor's Unmarshaller, which uses the matching
 * descriptor to call setGeneral and addTableTab while reading XML. Marshal and validate hand the
 * whole object to Castor, which applies the descriptor's rules to this object.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class TimeSeriesTableDisplayComplexType implements Serializable {
   private TimeSeriesTableDisplayGeneralComplexType _general;
   /**
    * The list is a raw ArrayList, so every getter casts its elements back to
    * TimeSeriesTableTabComplexType, and order follows insertion.
    */
   private ArrayList _tableTabList = new ArrayList();

   public TimeSeriesTableDisplayComplexType() {
   }

   public void addTableTab(TimeSeriesTableTabComplexType tableTab) throws IndexOutOfBoundsException {
      this._tableTabList.add(tableTab);
   }

   /**
    * Later tabs shift one place to the right; ArrayList throws IndexOutOfBoundsException when
    * index is negative or greater than the size.
    */
   public void addTableTab(int index, TimeSeriesTableTabComplexType tableTab) throws IndexOutOfBoundsException {
      this._tableTabList.add(index, tableTab);
   }

   public void clearTableTab() {
      this._tableTabList.clear();
   }

   /**
    * The enumeration walks the live list, so adding or removing tabs while enumerating makes the
    * ArrayList iterator throw ConcurrentModificationException.
    */
   public Enumeration enumerateTableTab() {
      return new IteratorEnumeration(this._tableTabList.iterator());
   }

   public TimeSeriesTableDisplayGeneralComplexType getGeneral() {
      return this._general;
   }

   public TimeSeriesTableTabComplexType getTableTab(int index) throws IndexOutOfBoundsException {
      // Negative indexes are rejected here, and an index equal to the size passes this check but
      // still throws IndexOutOfBoundsException from ArrayList.get.
      if (index >= 0 && index <= this._tableTabList.size()) {
         return (TimeSeriesTableTabComplexType)this._tableTabList.get(index);
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * The list is copied into a new array, so resizing or reordering the array leaves the list
    * untouched, but the tab objects themselves are shared.
    */
   public TimeSeriesTableTabComplexType[] getTableTab() {
      int size = this._tableTabList.size();
      TimeSeriesTableTabComplexType[] tableTabs = new TimeSeriesTableTabComplexType[size];

      for(int i = 0; i < size; ++i) {
         tableTabs[i] = (TimeSeriesTableTabComplexType)this._tableTabList.get(i);
      }

      return tableTabs;
   }

   public int getTableTabCount() {
      return this._tableTabList.size();
   }

   /**
    * Only ValidationException is turned into false; any other runtime exception from the validator
    * still propagates.
    */
   public boolean isValid() {
      try {
         this.validate();
         return true;
      } catch (ValidationException e) {
         return false;
      }
   }

   public void marshal(Writer writer) throws MarshalException, ValidationException {
      Marshaller.marshal(this, writer);
   }

   public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
      Marshaller.marshal(this, handler);
   }

   /**
    * The first tab that equals the argument is removed, and false is returned if none matches.
    */
   public boolean removeTableTab(TimeSeriesTableTabComplexType tableTab) {
      return this._tableTabList.remove(tableTab);
   }

   public void setGeneral(TimeSeriesTableDisplayGeneralComplexType general) {
      this._general = general;
   }

   /**
    * Only existing positions can be replaced: an index equal to the size passes the check but
    * ArrayList.set throws.
    */
   public void setTableTab(int index, TimeSeriesTableTabComplexType tableTab) throws IndexOutOfBoundsException {
      if (index >= 0 && index <= this._tableTabList.size()) {
         this._tableTabList.set(index, tableTab);
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   public void setTableTab(TimeSeriesTableTabComplexType[] tableTabs) {
      // The list is cleared before the loop runs, so a null array throws NullPointerException and
      // leaves no tabs behind.
      this._tableTabList.clear();

      for(int i = 0; i < tableTabs.length; ++i) {
         this._tableTabList.add(tableTabs[i]);
      }

   }

   public static TimeSeriesTableDisplayComplexType unmarshalTimeSeriesTableDisplayComplexType(Reader reader) throws MarshalException, ValidationException {
      return (TimeSeriesTableDisplayComplexType)Unmarshaller.unmarshal(TimeSeriesTableDisplayComplexType.class, reader);
   }

   /**
    * A fresh Validator is used on each call and checks the object against its descriptor, for
    * example that general is set and at least one tab exists.
    */
   public void validate() throws ValidationException {
      Validator validator = new Validator();
      validator.validate(this);
   }
}
