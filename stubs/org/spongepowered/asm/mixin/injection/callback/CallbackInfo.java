// Stand-in for the Mixin library's CallbackInfo, handed to @Inject handlers.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
}
