// Stand-in for the Mixin library's @ModifyArg annotation.
package org.spongepowered.asm.mixin.injection;

public @interface ModifyArg {
    String[] method();

    At at();

    int index() default -1;

    boolean remap() default true;

    int require() default -1;
}
