/*
 * Builds the set of configured barriers from a BarriersComplexType, keyed by id in configuration
 * order. Each barrier element becomes a Barrier, and a HashMap catches duplicate ids. Accepted
 * barriers are packed into an array, and the public constructor copies that array into a
 * LinkedHashMap for get.
 */
package nl.ixvodex.fews.system.plugin.decisionmodule.barrier;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.BarrierComplexType;
import nl.ixvodex.fews.castor.BarriersComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.plugin.decisionmodule.DecisionVariableStorage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Barriers {
    private static final Logger log = LogManager.getLogger();

    public static Barriers createFromCastor(BarriersComplexType o,
                                            ConfigFile configFile,
                                            DecisionVariableStorage decisionVariableStorage) {
        Barrier[] barriers = new Barrier[o.getBarrierCount()];
        Map<String, Barrier> map = new HashMap<String, Barrier>(barriers.length);
        int n = 0;
        int barrierCount = o.getBarrierCount();
        for (int i = 0; i < barrierCount; i++) {
            BarrierComplexType barrierComplexType = o.getBarrier(i);
            try {
                Barrier barrier = Barrier.createFromCastor(barrierComplexType, configFile, decisionVariableStorage);
                // The first barrier with a given id is kept. A later one with the same id is
                // logged, the first is put back, and the later one never enters the array.
                Barrier previousBarrier = map.put(barrier.getId(), barrier);
                if (previousBarrier != null) {
                    log.error("Config.Error: duplicate barrier id %s\n%s", barrier.getId(), configFile);
                    map.put(previousBarrier.getId(), previousBarrier);
                } else {
                    barriers[n++] = barrier;
                }
            } catch (Exception e) {
                // A barrier that fails to build is logged and left out, and the remaining barriers
                // still load.
                log.error("Config.Error: barrier id %s %s%n%s", barrierComplexType.getId(), e, configFile);
            }
        }
        // Only the first n slots hold accepted barriers, so the array is resized to n before
        // construction.
        return new Barriers(Barrier.clasz.resizeArray(barriers, n));
    }

    private final Map<String, Barrier> map;

    /**
     * Every array element must be non-null, since its id is read. A repeated id passed here keeps
     * the last one, without logging.
     */
    public Barriers(Barrier[] barriers) {
        if (barriers == null)
            throw new NullPointerException("argument barriers missing");

        map = new LinkedHashMap<>(barriers.length);
        for (int i = 0; i < barriers.length; i++) {
            Barrier barrier = barriers[i];
            map.put(barrier.getId(), barrier);
        }
    }

    public Barrier get(String id) {
        return map.get(id);
    }
}
