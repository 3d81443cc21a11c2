/*
 * Holds an x cell size and a growable list of column widths for one choice of grid geometry, and
 * binds it to XML through Castor's static Marshaller and Unmarshaller. Widths are stored as boxed
 * Double values in an ArrayList and exposed both one at a time and as primitive arrays. The cell
 * size is a primitive with a separate flag, so an unset value can be told apart from an explicit
 * 0.0.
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

public class GridFirstCellCenterAndCellSizeChoice implements Serializable {
   private double _xCellSize;
   /**
    * Set only by setXCellSize; nothing shown clears it again.
    */
   private boolean _has_xCellSize;
   /**
    * Raw list that holds only Double objects; every method here boxes on write and unboxes on
    * read.
    */
   private ArrayList _columnWidthList = new ArrayList();

   public void addColumnWidth(double columnWidth) throws IndexOutOfBoundsException {
      this._columnWidthList.add(new Double(columnWidth));
   }

   public void addColumnWidth(int index, double columnWidth) throws IndexOutOfBoundsException {
      // Inserting shifts later entries right; ArrayList throws IndexOutOfBoundsException for an
      // index below 0 or above the current size.
      this._columnWidthList.add(index, new Double(columnWidth));
   }

   public void clearColumnWidth() {
      this._columnWidthList.clear();
   }

   public Enumeration enumerateColumnWidth() {
      return new IteratorEnumeration(this._columnWidthList.iterator());
   }

   public double getColumnWidth(int index) throws IndexOutOfBoundsException {
      if (index >= 0 && index <= this._columnWidthList.size()) {
         return ((Double)this._columnWidthList.get(index));
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Copies into a new array, so changing the returned array leaves the list untouched.
    */
   public double[] getColumnWidth() {
      int size = this._columnWidthList.size();
      double[] mArray = new double[size];
      for (int index = 0; index < size; ++index) {
         mArray[index] = ((Double)this._columnWidthList.get(index));
      }
      return mArray;
   }

   public int getColumnWidthCount() {
      return this._columnWidthList.size();
   }

   public double getXCellSize() {
      return this._xCellSize;
   }

   public boolean hasXCellSize() {
      return this._has_xCellSize;
   }

   public boolean isValid() {
      try {
         this.validate();
         return true;
      } catch (ValidationException e) {
         return false;
      }
   }

   public void marshal(Writer out) throws MarshalException, ValidationException {
      Marshaller.marshal(this, out);
   }

   public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
      Marshaller.marshal(this, handler);
   }

   /**
    * Removes the first entry equal under Double.equals and returns false if there is none:
    * removing 0.0 does not match a stored -0.0, while NaN does match a stored NaN.
    */
   public boolean removeColumnWidth(double vColumnWidth) {
      return this._columnWidthList.remove(new Double(vColumnWidth));
   }

   public void setColumnWidth(int index, double columnWidth) throws IndexOutOfBoundsException {
      if (index >= 0 && index <= this._columnWidthList.size()) {
         this._columnWidthList.set(index, new Double(columnWidth));
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Replaces the whole list with the array's values in order; an empty array leaves no widths.
    */
   public void setColumnWidth(double[] columnWidthArray) {
      this._columnWidthList.clear();
      for (int i = 0; i < columnWidthArray.length; ++i) {
         this._columnWidthList.add(new Double(columnWidthArray[i]));
      }
   }

   public void setXCellSize(double xCellSize) {
      this._xCellSize = xCellSize;
      this._has_xCellSize = true;
   }

   public static GridFirstCellCenterAndCellSizeChoice unmarshalGridFirstCellCenterAndCellSizeChoice(Reader reader) throws MarshalException, ValidationException {
      return (GridFirstCellCenterAndCellSizeChoice)Unmarshaller.unmarshal(GridFirstCellCenterAndCellSizeChoice.class, reader);
   }

   public void validate() throws ValidationException {
      Validator validator = new Validator();
      validator.validate(this);
   }
}
