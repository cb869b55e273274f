// Stand-in for the Mixin library's @Redirect annotation.
package org.spongepowered.asm.mixin.injection;

public @interface Redirect {
    String[] method();

    At at();

    boolean remap() default true;

    int require() default -1;
}
