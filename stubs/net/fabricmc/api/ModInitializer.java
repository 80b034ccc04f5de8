// Stand-in for Fabric, kept in stubs/: a mod's main entrypoint, run by the server at start.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
