package nl.ixvodex.fews.pi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.pi.BranchComplexType;
import nl.ixvodex.fews.castor.pi.BranchesComplexType;
import nl.ixvodex.util.geodatum.GeoDatum;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * This class reads a FEWS branches file,
 * unmarshalled from a branch xml file.
 * <p/>
 * Example data is shown below. The root element is
 * branches. The geoDatum is stored inside the element
 * branches .
 * <p/>
 * A 'branches' element holds a list of 'branch' elements.
 * Each 'branch' element holds a list of 'pt' elements.
 * <p/>
 * This class is able to read the branch.xml file in a more OO fashion. The
 * resulting classes are <code>PiBranch<code> and  <code>PiBranchPoint<code>.
 * <p/>
 * &lt;branches
 * version="1.0"
 * geoDatum="amersfoort">
 * &lt;branch
 * id="nnc_gde"
 * name="nnc_gde"
 * startChainage="0.000"
 * endChainage="42000.009">
 * &lt;pt
 * x="209711"
 * y="580277"
 * z="-2"
 * chainage="0.000000"
 * label="nnc_gde_pt1"
 * />
 * &lt;pt
 * x="210101"
 * y="580776"
 * z="-2"
 * chainage="637.650"
 * label="nnc_gde_pt2"
 * />
 * &lt;/branch>
 * &lt;/branches>
 *
 */

public class PiBranchesReader {
    /**
     * The unmarshaller.
     */
    static public Unmarshaller unmarshaller = new Unmarshaller(BranchesComplexType.class);

    /**
     * String of branchId to branch mapping
     */
    private Map map;

    /**
     * Branch list from the branches file.
     */
    private PiBranch branches[];

    /**
     * Root of the unmarshalled structure.
     */
    private BranchesComplexType branchesComplexType;

    private float missing;

    public PiBranchesReader(File configFile) throws PiIoException {
        if (configFile == null) throw new NullPointerException("Argument configFile missing");
        if (!configFile.exists())
            throw new IllegalArgumentException("Config file does not exist: " + configFile.getPath());

        branchesComplexType = unmarshal(configFile);
    }

    public PiBranchesReader(String path) throws PiIoException {
        this(new File(path));
    }

    /**
     * @return the parsed branch tree
     */
    private BranchesComplexType unmarshal(File configFile) throws PiIoException {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(configFile));
            final InputSource is = new InputSource(reader);
            // The unmarshaller is static, so every reader instance uses the same one.
            Object o = unmarshaller.unmarshal(is);
            if (o == null) {
                // A null result is reported as a PiIoException, like the parse failures below.
                throw new PiIoException("Could not unmarshal branches file: " + configFile.getPath());
            }
            return (BranchesComplexType) o;
        } catch (FileNotFoundException e) {
            throw new PiIoException(e.getMessage(), e);
        } catch (MarshalException e) {
            throw new PiIoException(e.getMessage(), e);
        } catch (ValidationException e) {
            throw new PiIoException(e.getMessage(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }

    /**
     * Set the value in 'missVal value'.
     */

    public void setMissingValue(float missing) {
        this.missing = missing;
    }

    /**
     * Returns the geodatum declared in the branches element.
     */
    public GeoDatum getGeoDatum() {
        GeoDatum res = GeoDatum.get(branchesComplexType.getGeoDatum());
        // With assertions disabled, an unknown geodatum name returns null here. read() reports the
        // same case as a PiIoException.
        assert res != null;
        return res;
    }

    /**
     * Converts the unmarshalled branches into PiBranch objects, keyed by branch id.
     */
    public PiBranch[] read() throws PiIoException {

        BranchComplexType[] branchComplexTypes = branchesComplexType.getBranch();
        // A LinkedHashMap keeps file order, so the returned array lists branches as they appear in
        // the file.
        map = new LinkedHashMap(branchComplexTypes.length);

        // global settings are stored in
        // the 'branches' element.
        GeoDatum geoDatumType = GeoDatum.get(branchesComplexType.getGeoDatum());
        if (geoDatumType == null) throw new PiIoException("Unknown geodatum;" + branchesComplexType.getGeoDatum());
        for (int i = 0; i < branchComplexTypes.length; i++) {
            PiBranch branch = PiBranch.getPiBranchFromCastor(branchComplexTypes[i], geoDatumType);
            Object o = map.put(branch.getId(), branch);
            // A repeated id aborts the whole read. map.put has already replaced the earlier
            // branch, so the map is left holding the later one.
            if (o != null) throw new PiIoException("Duplicate branch id found\n" + branch.getId());
        }
        Collection values = map.values();
        branches = (PiBranch[]) values.toArray(new PiBranch[values.size()]);
        return branches;
    }

    public PiBranch[] getArray() {
        return branches;
    }

    /**
     * Get the branch with the given identifier
     */
    public PiBranch get(String id) {
        // get, getArray, size, iterator and contains depend on read() having run. Before that, map
        // and branches are null.
        return (PiBranch) map.get(id);
    }

    public PiBranch get(int index) {
        return branches[index];
    }

    public Iterator iterator() {
        return map.values().iterator();
    }

    public int size() {
        return branches.length;
    }

    public boolean contains(PiBranch branch) {
        return map.containsKey(branch.getId());
    }

    public void close() {
    }
}
