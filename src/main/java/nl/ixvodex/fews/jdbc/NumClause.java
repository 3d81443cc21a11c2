/*
 * Tests a number held in the clause against the operand with =, <>, <, > or BETWEEN, and uses the
 * inherited LIKE check for any other operator. Every comparison goes through compareNum, which
 * compares numerically when both sides parse as BigDecimal and by string order otherwise. The row
 * passed to checkClause is not read; the value tested is the num given to the constructor.
 */
package nl.ixvodex.fews.jdbc;

import java.math.BigDecimal;
import java.util.ArrayList;

public class NumClause extends WhereClause {
    
    private String num;
    private String test;
    public NumClause(String num, String test, String opRand) {
        this.num=num;
        this.test=test;
        this.operand=opRand;
    }
    
    /**
     * Expects an operand such as "1 AND 10". The text before the first AND is the lower bound and
     * the text after it the upper bound, each with quotes removed by ripQuotes. Bounds are
     * inclusive, so 10 passes and 10.5 fails. An operand with no AND makes indexOf return -1, and
     * substring then throws.
     */
    protected boolean checkBetween(Comparable obj) {
        String strOperand = operand;
        String start = ripQuotes(strOperand.substring(0,strOperand.indexOf("AND")).trim());
        String end = strOperand.substring(strOperand.indexOf("AND") + 3).trim();
        end = ripQuotes(end);
        Comparable min = start;
        Comparable max = end;
        if (compareNum(obj.toString(), min.toString()) >= 0 && compareNum(obj.toString(), max.toString()) <= 0)
            return true;
        else
            return false;
    }
    
    @Override
    public boolean checkClause(ArrayList list) {
        // Operators are matched case-sensitively, so "between" falls through to the LIKE branch.
        if(test.equals("=")){
            return (compareNum(num, operand) == 0);
        }
        else if(test.equals("<>")){
            return (compareNum(num, operand) != 0);
        }
        else if(test.equals("<")){
            return (compareNum(num, operand) < 0);
        }
        else if(test.equals(">")){
            return (compareNum(num, operand) > 0);
        }
        else if(test.equals("BETWEEN")){
            return checkBetween(this.num);
        }
        else { // default is to assume that the syntax was LIKE
            return checkLike(this.num);
        }
    }

    /**
     * BigDecimal.compareTo ignores scale, so "2.0" equals "2". If either side is not a number, for
     * example "abc" against "5", the untrimmed strings are compared lexically.
     */
    private static int compareNum(String a, String b) {
        try {
            return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

}
