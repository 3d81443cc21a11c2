/*
 * Scans a NetCDF file's variables by their cf_role attribute and wraps each mesh topology variable
 * as a UGridMesh and each location index set variable as a UGridLocationIndexSet, both keyed by
 * full variable name. The constructor requires at least one mesh and then serves lookups by name,
 * which return null for unknown names. The two static helpers skip the scan: they resolve one
 * named variable, check that it exists and carries the expected cf_role, and only then wrap it.
 * getAllVariables gathers the variables reported by every wrapped object, meshes first and then
 * location index sets.
 */
package nl.ixvodex.netcdf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.util.Arguments;

import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

public final class UGridDataset
{
    /**
     * LinkedHashMap keeps the file's variable order, so getAllVariables reports meshes and index
     * sets in the order the file lists them.
     */
    private final Map<String, UGridMesh> meshes = new LinkedHashMap<>();
    private final Map<String, UGridLocationIndexSet> locationIndexSets = new LinkedHashMap<>();

    /**
     * Create a wrapper for the UGRID mesh topology and location index set variables in a NetCDF file. Validates the 'cf_role' attribute of the variables in the NetCDF file and
     * creates UGridMesh or UGridLocationIndexSet object for each mesh topology or location index set variable.
     *
     * @param netcdfFile A NetCDF file. Must not be null.
     * @throws Exception If in the supplied file there is no UGRID mesh topology or the location index sets contain invalid UGRID content.
     */
    public UGridDataset(final NetcdfFile netcdfFile) throws Exception
    {
        if (netcdfFile == null) throw new IllegalArgumentException("netcdfFile == null");

        for (final Variable variable : netcdfFile.getVariables())
        {
            final String cfRole = NetcdfUtils.getAttributeStringValue(variable, "cf_role");
            // Variables without a cf_role attribute, such as plain data or coordinate variables,
            // are skipped without any error.
            if (cfRole == null) continue;

            // The role comparison ignores case, so "Mesh_Topology" also matches; the two checks
            // are independent but no single role string can satisfy both.
            if ("mesh_topology".equalsIgnoreCase(cfRole))
            {
                meshes.put(variable.getFullName(), new UGridMesh(netcdfFile, variable));
            }

            if ("location_index_set".equalsIgnoreCase(cfRole))
            {
                locationIndexSets.put(variable.getFullName(), new UGridLocationIndexSet(netcdfFile, variable));
            }
        }

        // Only meshes are mandatory: a file with location index sets but no mesh still fails,
        // while a mesh with no index sets passes.
        if (meshes.isEmpty())
        {
            throw new Exception("Config.Error: NetCDF file " + netcdfFile.getLocation() + " contains no valid UGRID mesh topology variables.");
        }
    }

    /**
     * Returns all UGRID mesh topology and location index set variables in this UGridDataset.
     **/
    public List<Variable> getAllVariables()
    {
        List<Variable> result = new ArrayList<>();

        for (final UGridMesh ugridMesh : meshes.values())
        {
            result.addAll(ugridMesh.getAllVariables());
        }

        for (final UGridLocationIndexSet ugridLocationIndexSet : locationIndexSets.values())
        {
            result.addAll(ugridLocationIndexSet.getAllVariables());
        }

        return result;
    }

    /**
     * The key is the variable's full name as reported by getFullName; a name not found during
     * construction yields null.
     */
    public UGridMesh getMesh(final String meshName)
    {
        return meshes.get(meshName);
    }

    public UGridLocationIndexSet getLocationIndexSet(final String locationIndexSetName)
    {
        return locationIndexSets.get(locationIndexSetName);
    }

    /**
     * Resolves one configured mesh directly with findVariable instead of scanning, and gives
     * separate messages for a missing variable, a missing cf_role and a different cf_role.
     */
    static UGridMesh getUGridMesh(final NetcdfFile netcdfFile,
                                  final String uGridMeshName) throws Exception
    {
        Arguments.require.notNull(netcdfFile).notNull(uGridMeshName);

        final Variable meshVariable = netcdfFile.findVariable(uGridMeshName);

        if (meshVariable == null)
        {
            throw new Exception("Config.Error: NetCDF file " + netcdfFile.getLocation() +
                                " does not contain UGrid mesh topology variable " + uGridMeshName);
        }

        final String cfRole = NetcdfUtils.getAttributeStringValue(meshVariable, "cf_role");

        if (cfRole == null)
        {
            throw new Exception("Config.Error: NetCDF file " + netcdfFile.getLocation() +
                                " - UGrid mesh topology variable " + uGridMeshName + " does not have attribute cf_role");
        }

        // The role check ignores case, as in the constructor; a variable that exists but has
        // another role is reported as not found.
        if (!"mesh_topology".equalsIgnoreCase(cfRole))
        {
            throw new Exception("Config.Error: mesh with name " + uGridMeshName + ", configured in grids.xml config, not found in NetCDF file " + netcdfFile.getLocation());
        }

        return new UGridMesh(netcdfFile, meshVariable);
    }

    /**
     * Applies the same three checks as getUGridMesh, but expects the location_index_set role.
     */
    static UGridLocationIndexSet getUGridLocationIndexSet(final NetcdfFile netcdfFile,
                                                          final String name) throws Exception
    {
        Arguments.require.notNull(netcdfFile).notNull(name);

        final Variable variable = netcdfFile.findVariable(name);

        if (variable == null)
        {
            throw new Exception("Config.Error: NetCDF file " + netcdfFile.getLocation() +
                                " does not contain UGrid location index set variable " + name);
        }

        final String cfRole = NetcdfUtils.getAttributeStringValue(variable, "cf_role");

        if (cfRole == null)
        {
            throw new Exception("Config.Error: NetCDF file " + netcdfFile.getLocation() +
                                " - UGrid location index set  variable " + name + " does not have attribute cf_role");
        }

        if (!"location_index_set".equalsIgnoreCase(cfRole))
        {
            throw new Exception("Config.Error: UGrid location index set with name " + name + ", configured in grids.xml config, not found in NetCDF file " + netcdfFile.getLocation());
        }

        return new UGridLocationIndexSet(netcdfFile, variable);
    }
}
