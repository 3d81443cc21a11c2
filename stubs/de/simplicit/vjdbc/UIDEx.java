// Stand-in for vjdbc (de.simplicit.vjdbc, not served by Maven Central): id of a remote object.
package de.simplicit.vjdbc;

import java.io.Serializable;

public class UIDEx implements Serializable {
    private final Long uid;

    public UIDEx(Long uid) {
        this.uid = uid;
    }

    public Long getUID() {
        return uid;
    }

    @Override
    public String toString() {
        return String.valueOf(uid);
    }
}
