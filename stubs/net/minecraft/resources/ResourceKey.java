// Stand-in for the game, kept in stubs/: the key of an entry in a registry; equal keys are equal.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier registry, Identifier identifier) {
    public static <T> ResourceKey<T> create(ResourceKey<?> registry, Identifier identifier) {
        return new ResourceKey<>(registry.identifier(), identifier);
    }
}
