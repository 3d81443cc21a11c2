/*
 * Wraps an array of primary-key column values so records can be keyed in maps and sorted. equals
 * and hashCode work element by element, compareTo orders String and Integer columns in turn, and
 * getStringPrimaryKey and toString render the values as text.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.core;

public class RecordPrimaryKey implements Comparable
{
    /**
     * The array passed in is kept as is, not copied.
     */
    private final Object[] myPrimaryKey;

    public RecordPrimaryKey(final Object[] thePrimaryKey)
    {
        myPrimaryKey = thePrimaryKey;
    }

    public boolean equals(final Object theRHS)
    {
        if (!(theRHS instanceof RecordPrimaryKey))
        {
            // For an argument that is not a RecordPrimaryKey this falls back to Object identity,
            // which returns false.
            return super.equals(theRHS);
        }
        RecordPrimaryKey theOther = (RecordPrimaryKey) theRHS;
        Object[] otherKey = theOther.getPrimaryKey();
        if (otherKey == null || myPrimaryKey == null)
            throw new IllegalStateException("Attempting to compare primary keys when at " +
                    "least one has a null key.");

        // For example, ["a",1] and ["a",1] are equal, while ["a"] and ["a",1] differ on length
        // alone.
        if (theOther.getPrimaryKey().length != myPrimaryKey.length) return false;
        for (int i = 0; i < myPrimaryKey.length; i++)
        {
            if (otherKey[i].equals(myPrimaryKey[i])) continue;
            else return false;
        }
        return true;
    }

    public int hashCode()
    {
        int aHashCode = 0;
        for (int i = 0; i < myPrimaryKey.length; i++)
        {
            // XOR of the element hashes ignores order, so ["a","b"] and ["b","a"] hash alike while
            // still comparing unequal.
            aHashCode ^= myPrimaryKey[i].hashCode();
        }
        return aHashCode;
    }

    public Object[] getPrimaryKey()
    {
        return myPrimaryKey;
    }

    public String[] getStringPrimaryKey()
    {
        // A String[] key is returned itself, and any other array is converted element by element
        // with String.valueOf.
        if (myPrimaryKey instanceof String[]) return (String[]) myPrimaryKey;
        String[] aStringKey = new String[myPrimaryKey.length];
        for (int i = 0; i < myPrimaryKey.length; i++)
            aStringKey[i] = String.valueOf(myPrimaryKey[i]);
        return aStringKey;
    }

    public String toString()
    {
        StringBuilder aString = new StringBuilder();
        aString.append('[');
        for (int i = 0; i < myPrimaryKey.length; i++)
        {
            if (i > 0) aString.append(',');
            aString.append(myPrimaryKey[i]);
        }
        aString.append(']');
        return aString.toString();
    }

    public int compareTo(final Object theArg0)
    {
        // Keys of different lengths, or an argument that is not a key, throw
        // IllegalArgumentException instead of returning an order.
        if (!(theArg0 instanceof RecordPrimaryKey))
            throw new IllegalArgumentException("Attempted to compare RecordPrimaryKey to a " +
                    (theArg0 == null ? "null" : theArg0.getClass().getName()));
        Object[] remoteKey = ((RecordPrimaryKey) theArg0).getPrimaryKey();
        if (remoteKey.length != myPrimaryKey.length)
            throw new IllegalArgumentException("Cannot compare inconsistent primary keys.");

        int result = 0;
        for (int i = 0; i < myPrimaryKey.length; i++)
        {
            // Only String/String and Integer/Integer pairs are compared, and positions holding
            // other type pairs are passed over. The loop returns at the first nonzero result and
            // otherwise returns 0. For example, ["a",2] against ["a",5] returns a negative number
            // at the second position.
            if (myPrimaryKey[i] instanceof String && remoteKey[i] instanceof String)
            {
                if ((result = ((String) myPrimaryKey[i]).compareTo((String) remoteKey[i])) != 0)
                    return result;
            }
            else if (myPrimaryKey[i] instanceof Integer && remoteKey[i] instanceof Integer)
            {
                if ((result = ((Integer) myPrimaryKey[i]).compareTo((Integer) remoteKey[i])) != 0)
                    return result;
            }
        }
        return result;
    }
}
