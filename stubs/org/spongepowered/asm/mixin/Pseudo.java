// Stand-in for the Mixin library's @Pseudo annotation.
package org.spongepowered.asm.mixin;

public @interface Pseudo {
}
