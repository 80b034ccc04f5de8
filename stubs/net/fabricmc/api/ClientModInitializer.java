// Stand-in for Fabric, kept in stubs/: a mod's client entrypoint, run by a game client only.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
