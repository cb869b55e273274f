// Stand-in for Oculus/Iris's NamespacedId: a namespace and a name, "minecraft" when none is given.
package net.irisshaders.iris.shaderpack.materialmap;

public record NamespacedId(String namespace, String name) {
    public NamespacedId(String combined) {
        this(combined.contains(":") ? combined.substring(0, combined.indexOf(':')) : "minecraft",
                combined.substring(combined.indexOf(':') + 1));
    }
}
