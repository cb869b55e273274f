// Stand-in for Oculus/Iris's WorldRenderingSettings: the shader pack's entity id map.
package net.irisshaders.iris.shaderpack.materialmap;

import it.unimi.dsi.fastutil.objects.Object2IntFunction;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

public class WorldRenderingSettings {
    public static final WorldRenderingSettings INSTANCE = new WorldRenderingSettings();

    private Object2IntFunction<NamespacedId> entityIds = new Object2IntOpenHashMap<>();

    public Object2IntFunction<NamespacedId> getEntityIds() {
        return entityIds;
    }

    public void setEntityIds(Object2IntFunction<NamespacedId> entityIds) {
        this.entityIds = entityIds;
    }

    public boolean hasVillagerConversionId() {
        return entityIds.containsKey(new NamespacedId("minecraft", "zombie_villager_converting"));
    }
}
