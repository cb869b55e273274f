// Stand-in for Minecraft's PandaHoldsItemLayer: a layer family the thermal view leaves out.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;

public abstract class PandaHoldsItemLayer<T extends Entity, M extends EntityModel<T>> extends RenderLayer<T, M> {
}
