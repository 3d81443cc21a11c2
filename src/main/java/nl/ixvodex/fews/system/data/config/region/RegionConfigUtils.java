/*
 * Static helpers that report whether two Locations lists, or two ModuleInstanceDescriptors lists,
 * share at least one element, and a null list counts as no overlap. Each public check iterates the
 * smaller list and calls contains on the other.
 */
package nl.ixvodex.fews.system.data.config.region;

public final class RegionConfigUtils {
    private RegionConfigUtils() {}

    public static boolean hasAnyCommon(Locations list1, Locations list2) {
        if (list1 == null || list2 == null) return false;
        // On equal sizes the else branch iterates list2, and either order gives the same answer.
        if (list1.size() < list2.size())
            return hasAnyCommonLocation(list1, list2);
        else
            return hasAnyCommonLocation(list2, list1);
    }

    private static boolean hasAnyCommonLocation(Locations list1, Locations list2) {
        for (int i = 0; i < list1.size(); i++) {
            Location loc = list1.get(i);
            if (list2.contains(loc)) return true;
        }
        return false;
    }

    public static boolean hasAnyCommon(ModuleInstanceDescriptors list1, ModuleInstanceDescriptors list2) {
        if (list1 == null || list2 == null) return false;
        // For sizes 3 and 10, the three descriptors of list1 are each looked up in list2.
        if (list1.size() < list2.size())
            return hasAnyCommonModuleInstance(list1, list2);
        else
            return hasAnyCommonModuleInstance(list2, list1);
    }

    private static boolean hasAnyCommonModuleInstance(ModuleInstanceDescriptors list1, ModuleInstanceDescriptors list2) {
        for (int i = 0; i < list1.size(); i++) {
            ModuleInstanceDescriptor descriptor = list1.get(i);
            if (list2.contains(descriptor)) return true;
        }
        return false;
    }
}
