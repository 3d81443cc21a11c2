/*
 * Holds an ordered set of branches, indexed by position in an array and by id in a map.
 * createFromCastor unmarshals a branches configuration file, builds each branch and links it to
 * the location with the same id. It logs and skips any branch that fails, so one bad entry does
 * not stop the rest. The array constructor rejects duplicate ids, and NONE is an empty instance.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.BranchComplexType;
import nl.ixvodex.fews.castor.BranchesComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.apache.log4j.Logger;

/**
 * A container for many Branch objects
 * along with their order.
 */
public final class Branches implements Iterable<Branch> {

    private static final Logger log = Logger.getLogger(Branches.class);

    /**
     * The array constructor uses insertion order, so iteration follows the array order; for the
     * empty and single-branch forms the order is trivial.
     */
    private final Map<String, Branch> map;
    private final Branch[] array;

    public static final Branches NONE = new Branches();

    private /*cached*/ transient int cachedHashCode = 0;

    public static Branches createFromCastor(Locations allLocations, ConfigFile configFile) throws DataStoreException {
        final BranchesComplexType castor = configFile.unmarshal(BranchesComplexType.class);
        final GeoDatum geoDatum = GeoDatum.get(castor.getGeoDatum());

        assert geoDatum != null;

        // The array is sized for every configured branch; j counts the accepted ones, and the
        // array is trimmed to j before use.
        Branch[] branches = new Branch[castor.getBranchCount()];
        int j = 0;
        final int n = castor.getBranchCount();
        for (int i = 0; i < n; i++) {
            BranchComplexType branchComplexType = castor.getBranch(i);
            try {
                Branch branch = Branch.getBranchFromCastor(branchComplexType, geoDatum, configFile);

                Location location = allLocations.get(branch.getId());
                if (location == null) {
                    // The catch below handles this, so a branch with no matching location is
                    // logged and dropped.
                    throw new Exception("BranchId should equal an existing location id");
                }

                // A location that already has a profile geometry is treated as claimed by an
                // earlier branch with the same id.
                if (location.getProfileGeometry() != null) throw new Exception("Duplicate branch id found");

                // Linking happens only after both checks pass, so a rejected branch never reaches
                // initBranch.
                location.initBranch(branch);

                branches[j++] = branch;
            } catch (Exception e) {
                log.error("Config.Error: branch id "
                        + branchComplexType.getId()
                        + ' ' + ExceptionUtils.getMessage(e)
                        + '\n' + configFile, e);
            }
        }

        return new Branches(ObjectArrayUtils.resize(branches, j));
    }

    private Branches() {
        this.map = new HashMap<String, Branch>(0);
        this.array = new Branch[0];
    }

    public Branches(Branch branch) {
        if (branch == null) throw new NullPointerException("argument branch");

        this.map = new HashMap<String, Branch>(0);
        this.map.put(branch.getId(), branch);
        this.array = new Branch[]{branch};
    }

    public Branches(Branch[] branches) {
        if (branches == null) throw new NullPointerException("argument branches");

        this.array = branches;
        this.map = new LinkedHashMap<String, Branch>(branches.length);

        for (int i = 0; i < branches.length; i++) {
            final Branch branch = branches[i];
            // put returns the previous mapping, so a non-null result means the id occurred earlier
            // in the array.
            final Branch o = map.put(branch.getId(), branch);
            if (o != null)
                throw new IllegalArgumentException("Duplicate Branch found in argument branches");
        }
    }

    public Branch get(String id) {
        return map.get(id);
    }

    /**
     * The index follows the array order given at construction, and an out-of-range index throws
     * ArrayIndexOutOfBoundsException.
     */
    public Branch get(int index) {
        return array[index];
    }

    public Iterator<Branch> iterator() {
        return map.values().iterator();
    }

    public int size() {
        return array.length;
    }

    /**
     * Matching is by id only, so a different Branch object with the same id counts as contained.
     */
    public boolean contains(Branch branch) {
        return map.containsKey(branch.getId());
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;
        if (Branches.class != o.getClass()) return false;
        return equals((Branches) o);
    }

    public boolean equals(Branches o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;
        // Equality compares the id-to-branch mappings, so array order does not matter.
        if (!this.map.equals(o.map)) return false;
        return true;
    }

    public int hashCode() {
        int h = cachedHashCode;
        if (h != 0) return h;

        h = map.hashCode();

        cachedHashCode = h;
        if (h == 0) h = 1;
        return h;
    }
}
