// Stand-in for the game, kept in stubs/: where and how a teleport puts an entity.
package net.minecraft.world.level.portal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import java.util.Set;

public record TeleportTransition(ServerLevel newLevel, Vec3 position, Vec3 deltaMovement, float yRot, float xRot, Set<?> relatives, Runnable postTeleportTransition) {
    public static final Runnable DO_NOTHING = () -> {
    };
}
