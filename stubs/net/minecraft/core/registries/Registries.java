// Stand-in for the game, kept in stubs/: the registry that dimension keys belong to.
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registries {
    public static final ResourceKey<Object> DIMENSION = new ResourceKey<>(Identifier.parse("root"), Identifier.parse("dimension"));
}
