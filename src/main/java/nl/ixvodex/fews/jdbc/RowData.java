package nl.ixvodex.fews.jdbc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;

/**Utility class to handle rowdata from the Catalog result,
 * it stores a complete result in a memory structure.
 * The RowData structure is used to filter, sort and
 * remove duplicate records
 */
public class RowData {

    /**
     * Each row holds its values by field position.
     */
    private ArrayList<ArrayList> rows;
    private ArrayList<Field> fields;

    /**
     * Default constructor
     * @param fields arraylist containing the fields (columns)
     */
    public RowData(ArrayList<Field> fields) {
        this.fields = fields;
        rows = new ArrayList<ArrayList>();
    }

    /**
     * Adds a row
     * @param row ArrayList containing the row
     */
    public void addRow(ArrayList row) {
        rows.add(row);
    }

    /**
     * Returns the field-list
     * @return ArrayList containing the fields
     */
    public ArrayList<Field> getFields() {
        return fields;
    }

     /**
      * Returns the rows
      * @return Arraylist containing the rows
      */
    public ArrayList<ArrayList> getRows() {
        return rows;
    }

    
    protected void setFields(ArrayList<Field> newLists) {
        this.fields=newLists;
    }


    protected int size() {
        return rows.size();
    }

    /**
     * Filters the Arraylist of rows according to the Clauses in 'whereClauses'
     * @param whereClauses Collection of filter clauses
     */
    protected void filter(Collection<Clause> whereClauses) {
        ArrayList<ArrayList> newRows = new ArrayList<ArrayList>();
        for (ArrayList row : rows) {
            boolean include = true;
            for (Clause clause: whereClauses) {
                if (!clause.checkClause(row)) {
                    include=false;
                    break;
                }
            }
            if (include) {//had no negative check: include with true.
                newRows.add(row);
            }
        }
        rows = newRows;
    }

    /**
     * Sorts the Arraylist of rows
     * @param fieldIndex index of field to sort on
     * @param sortOrder order of sort (ASC, DESC)
     */
    protected void sort(int fieldIndex, SortOrder sortOrder) {
        ArrayList[] rowFields = rows.toArray(new ArrayList [rows.size()]);
        Arrays.sort(rowFields, new RowDataComparator(fieldIndex,  sortOrder));
        rows = new ArrayList<ArrayList>(Arrays.asList(rowFields));
    }

    /**
     * Keeps the first row for each distinct key and preserves row order. A null value adds
     * "(null)" to the key.
     */
    public void distinct() {
       ArrayList<ArrayList> newRows = new ArrayList<ArrayList>();
       HashMap<String,String> keys = new HashMap<String,String>();
       for (ArrayList row : rows) {
           String key ="";
           for (int i=0; i<this.fields.size(); i++){
        	   // Values are read through each field's default index, not its position in fields.
        	   if(row.get(fields.get(i).getDefaultIndex())==null){
        		   key = key + "(null)";
        	   }else{
        		   key = key + row.get(fields.get(i).getDefaultIndex()).toString();
        	   }
           }
            if(keys.get(key)==null){
            	keys.put(key, key);
            	newRows.add(row);
            }
        }
        rows = newRows;
    }

    public static enum SortOrder {
        ASC, DESC;
    }

    /**
     * Internal class to compare Arraylist of rows
     *
     */
    class RowDataComparator implements Comparator {

        private int fieldIndex;
        private SortOrder sortOrder;

        public RowDataComparator(int fieldIndex, SortOrder order) {
            this.fieldIndex=fieldIndex;
            this.sortOrder = order;
        }
        
        /**
         * Values in the sort column must be non-null and mutually comparable. When the first value
         * is a String, both values are uppercased, making the comparison case-insensitive.
         */
        public int compare(Object a, Object b) {
            Comparable thisObject = (Comparable)((ArrayList)a).get(fieldIndex);
            Comparable thatObject = (Comparable)((ArrayList)b).get(fieldIndex);
            if (thisObject instanceof String) {
                String s1 = thisObject.toString().toUpperCase();
                String s2 = thatObject.toString().toUpperCase();
                return order(s1.compareTo(s2));
            }
            return order(thisObject.compareTo(thatObject));
        }

        private int order(int sortResult) {
            // DESC negates the result, e.g. 3 becomes -3.
            return sortOrder==SortOrder.ASC?sortResult:-1*sortResult;
        }
        
    }

}
