package nl.ixvodex.fews.jdbc;

import java.util.ArrayList;

public abstract class DefaultClause implements Clause {
    /** Parent clause */
    protected NestedClause parent = null;

    /**
     * Compare the values in the passed list to the clause
     * @param values list containing values that should match the clause requirements
     * @return true if the passed values are ok, else false
     */
    public abstract boolean checkClause(ArrayList values);

    /**
     * This only records the link. It does not add this clause to the parent's children, and null
     * is accepted.
     */
    public void setParent(NestedClause par) {
        parent = par;
    }

    public NestedClause getParent(){
        return parent;
    }
}
