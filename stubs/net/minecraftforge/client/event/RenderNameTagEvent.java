// Stand-in for Forge's RenderNameTagEvent: asks whether an entity's name tag is drawn.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class RenderNameTagEvent extends Event {
}
