// Stand-in for the Mixin library's @At annotation.
package org.spongepowered.asm.mixin.injection;

public @interface At {
    String value();

    String target() default "";

    String[] args() default {};

    Shift shift() default Shift.NONE;

    boolean remap() default true;

    enum Shift { NONE, BEFORE, AFTER }
}
