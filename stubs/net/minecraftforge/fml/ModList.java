// Stand-in for Forge's ModList: the ids of the mods the host loaded.
package net.minecraftforge.fml;

import java.util.Set;

public final class ModList {
    private static ModList instance;
    private final Set<String> ids;

    private ModList(Set<String> ids) {
        this.ids = ids;
    }

    static void set(Set<String> ids) {
        instance = new ModList(ids);
    }

    public static ModList get() {
        return instance;
    }

    public boolean isLoaded(String id) {
        return ids.contains(id);
    }
}
