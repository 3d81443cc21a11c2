/*
 * Holds the body of a multi-dimensional lookup table in three independent ordered lists: rowwise
 * and columnwise lists of ListComplexType values, and rowdata entries of ColumnDataComplexType.
 * Each list has the same family of operations: add at the end or at an index, clear, enumerate,
 * get one or all, count, remove, and replace one or all. Every operation touches only its own
 * list, and no size cap applies to any of them. marshal, unmarshal and validate pass the whole
 * object to Castor.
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

public class MultiDimensionalTableLookUpComplexTypeChoice implements Serializable {
   /**
    * The three lists are untyped: the typed add and set methods keep each one homogeneous, and the
    * getters cast elements back.
    */
   private ArrayList _rowwiseList = new ArrayList();
   private ArrayList _columnwiseList = new ArrayList();
   private ArrayList _rowdataList = new ArrayList();

   /**
    * Appends without limit; this call raises no IndexOutOfBoundsException of its own.
    */
   public void addColumnwise(ListComplexType columnwise) throws IndexOutOfBoundsException {
      this._columnwiseList.add(columnwise);
   }

   /**
    * Inserts before the entry currently at index and shifts later ones right; with [a,b],
    * addColumnwise(1,c) gives [a,c,b]. ArrayList.add rejects an index below 0 or above the size,
    * and an index equal to the size appends.
    */
   public void addColumnwise(int index, ListComplexType columnwise) throws IndexOutOfBoundsException {
      this._columnwiseList.add(index, columnwise);
   }

   /**
    * Rowdata entries are ColumnDataComplexType rather than ListComplexType, so the rowdata
    * accessors take and return that type.
    */
   public void addRowdata(ColumnDataComplexType rowdata) throws IndexOutOfBoundsException {
      this._rowdataList.add(rowdata);
   }

   /**
    * Same insertion rule as addColumnwise with an index: later rowdata entries shift right, and
    * ArrayList.add rejects an index below 0 or above the size.
    */
   public void addRowdata(int index, ColumnDataComplexType rowdata) throws IndexOutOfBoundsException {
      this._rowdataList.add(index, rowdata);
   }

   public void addRowwise(ListComplexType rowwise) throws IndexOutOfBoundsException {
      this._rowwiseList.add(rowwise);
   }

   public void addRowwise(int index, ListComplexType rowwise) throws IndexOutOfBoundsException {
      this._rowwiseList.add(index, rowwise);
   }

   public void clearColumnwise() {
      this._columnwiseList.clear();
   }

   public void clearRowdata() {
      this._rowdataList.clear();
   }

   public void clearRowwise() {
      this._rowwiseList.clear();
   }

   /**
    * Backed by a live iterator, so changing the columnwise list while the enumeration is in use
    * fails with ConcurrentModificationException at the next element.
    */
   public Enumeration enumerateColumnwise() {
      return new IteratorEnumeration(this._columnwiseList.iterator());
   }

   public Enumeration enumerateRowdata() {
      return new IteratorEnumeration(this._rowdataList.iterator());
   }

   public Enumeration enumerateRowwise() {
      return new IteratorEnumeration(this._rowwiseList.iterator());
   }

   public ListComplexType getColumnwise(int index) throws IndexOutOfBoundsException {
      if(index >= 0 && index <= this._columnwiseList.size()) {
         return (ListComplexType)this._columnwiseList.get(index);
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Builds a new array of the current size and copies references in order. Changes to the array
    * do not reach the list, but the ListComplexType objects are shared, and an empty list gives a
    * zero-length array.
    */
   public ListComplexType[] getColumnwise() {
      int size = this._columnwiseList.size();
      ListComplexType[] columnwise = new ListComplexType[size];

      for(int i = 0; i < size; ++i) {
         columnwise[i] = (ListComplexType)this._columnwiseList.get(i);
      }

      return columnwise;
   }

   public int getColumnwiseCount() {
      return this._columnwiseList.size();
   }

   public ColumnDataComplexType getRowdata(int index) throws IndexOutOfBoundsException {
      if(index >= 0 && index <= this._rowdataList.size()) {
         return (ColumnDataComplexType)this._rowdataList.get(index);
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Same copy rule as getColumnwise: a new ColumnDataComplexType array holding the current
    * entries in list order.
    */
   public ColumnDataComplexType[] getRowdata() {
      int size = this._rowdataList.size();
      ColumnDataComplexType[] rowdata = new ColumnDataComplexType[size];

      for(int i = 0; i < size; ++i) {
         rowdata[i] = (ColumnDataComplexType) this._rowdataList.get(i);
      }

      return rowdata;
   }

   public int getRowdataCount() {
      return this._rowdataList.size();
   }

   public ListComplexType getRowwise(int index) throws IndexOutOfBoundsException {
      if(index >= 0 && index <= this._rowwiseList.size()) {
         return (ListComplexType)this._rowwiseList.get(index);
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   public ListComplexType[] getRowwise() {
      int size = this._rowwiseList.size();
      ListComplexType[] rowwise = new ListComplexType[size];

      for(int i = 0; i < size; ++i) {
         rowwise[i] = (ListComplexType)this._rowwiseList.get(i);
      }

      return rowwise;
   }

   public int getRowwiseCount() {
      return this._rowwiseList.size();
   }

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
    * Removes only the first matching entry and returns false when nothing matches, leaving the
    * list unchanged.
    */
   public boolean removeColumnwise(ListComplexType columnwise) {
      return this._columnwiseList.remove(columnwise);
   }

   public boolean removeRowdata(ColumnDataComplexType rowdata) {
      return this._rowdataList.remove(rowdata);
   }

   public boolean removeRowwise(ListComplexType rowwise) {
      return this._rowwiseList.remove(rowwise);
   }

   /**
    * Replaces in place, so the count stays the same and the previous entry at that position drops
    * out of the list.
    */
   public void setColumnwise(int index, ListComplexType columnwise) throws IndexOutOfBoundsException {
      if(index >= 0 && index <= this._columnwiseList.size()) {
         this._columnwiseList.set(index, columnwise);
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Clearing comes first, so a null array leaves the columnwise list empty before the
    * NullPointerException. Otherwise the list ends up holding exactly the array's entries in
    * order; for example, a two-element array gives getColumnwiseCount() 2 whatever was there
    * before.
    */
   public void setColumnwise(ListComplexType[] columnwise) {
      this._columnwiseList.clear();

      for(int i = 0; i < columnwise.length; ++i) {
         this._columnwiseList.add(columnwise[i]);
      }

   }

   public void setRowdata(int index, ColumnDataComplexType rowdata) throws IndexOutOfBoundsException {
      if(index >= 0 && index <= this._rowdataList.size()) {
         this._rowdataList.set(index, rowdata);
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Same clear-then-copy order as setColumnwise: the previous rowdata entries are discarded even
    * if the copy then fails.
    */
   public void setRowdata(ColumnDataComplexType[] rowdata) {
      this._rowdataList.clear();

      for(int i = 0; i < rowdata.length; ++i) {
         this._rowdataList.add(rowdata[i]);
      }

   }

   public void setRowwise(int index, ListComplexType rowwise) throws IndexOutOfBoundsException {
      if(index >= 0 && index <= this._rowwiseList.size()) {
         this._rowwiseList.set(index, rowwise);
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Same clear-then-copy order: after the call the rowwise count equals rowwise.length.
    */
   public void setRowwise(ListComplexType[] rowwise) {
      this._rowwiseList.clear();

      for(int i = 0; i < rowwise.length; ++i) {
         this._rowwiseList.add(rowwise[i]);
      }

   }

   /**
    * Castor builds the object from the reader, and the result is cast to this class.
    */
   public static MultiDimensionalTableLookUpComplexTypeChoice unmarshalMultiDimensionalTableLookUpComplexTypeChoice(Reader reader) throws MarshalException, ValidationException {
      return (MultiDimensionalTableLookUpComplexTypeChoice)Unmarshaller.unmarshal(MultiDimensionalTableLookUpComplexTypeChoice.class, reader);
   }

   /**
    * A fresh Castor Validator checks the whole object, including all three lists, and isValid
    * turns its ValidationException into false.
    */
   public void validate() throws ValidationException {
      (new Validator()).validate(this);
   }
}
