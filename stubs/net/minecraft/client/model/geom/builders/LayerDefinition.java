// Stand-in for Minecraft's LayerDefinition: a mesh with its texture size, baked into model parts.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

public final class LayerDefinition {
    private final MeshDefinition mesh;

    private LayerDefinition(MeshDefinition mesh) {
        this.mesh = mesh;
    }

    /**
     * The texture size is dropped, where the game uses it to scale each box's texture coordinates.
     */
    public static LayerDefinition m_171565_(MeshDefinition mesh, int textureWidth, int textureHeight) {
        return new LayerDefinition(mesh);
    }

    public ModelPart m_171564_() {
        Map<String, ModelPart> children = new LinkedHashMap<>();
        mesh.boxes.forEach((name, boxes) -> {
            ModelPart part = new ModelPart(boxes, Map.of());
            float[] offset = mesh.offsets.get(name);
            part.f_104200_ = offset[0];
            part.f_104201_ = offset[1];
            part.f_104202_ = offset[2];
            children.put(name, part);
        });
        return new ModelPart(List.of(), children);
    }
}
