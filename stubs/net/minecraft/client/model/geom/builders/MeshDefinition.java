// Stand-in for Minecraft's MeshDefinition: named parts, each an offset and its boxes.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MeshDefinition {
    final Map<String, float[]> offsets = new LinkedHashMap<>();
    final Map<String, List<float[]>> boxes = new LinkedHashMap<>();

    /** Adds a box to a part at the given offset: origin and size in model pixels, grown by the deformation. */
    public MeshDefinition addBox(String part, float x, float y, float z, float originX, float originY, float originZ,
            float width, float height, float depth, CubeDeformation deformation) {
        float grow = deformation.grow();
        offsets.put(part, new float[]{x, y, z});
        boxes.computeIfAbsent(part, name -> new ArrayList<>()).add(new float[]{originX - grow, originY - grow,
                originZ - grow, originX + width + grow, originY + height + grow, originZ + depth + grow});
        return this;
    }
}
