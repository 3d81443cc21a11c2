package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type ModuleStatesComplexType.
 */
public class ModuleStatesComplexType implements java.io.Serializable {

    private java.util.ArrayList<ModuleStateComplexType> _stateList = new java.util.ArrayList<ModuleStateComplexType>();

    public void addState(final ModuleStateComplexType vState) {
        this._stateList.add(vState);
    }

    public ModuleStateComplexType[] getState() {
        return this._stateList.toArray(new ModuleStateComplexType[this._stateList.size()]);
    }

    public int getStateCount() {
        return this._stateList.size();
    }

    public void setState(final ModuleStateComplexType[] vStateArray) {
        this._stateList.clear();
        java.util.Collections.addAll(this._stateList, vStateArray);
    }
}
