/*
 * Fabric client entry point whose initialization hook performs no work.
 */
package com.example.client;

import net.fabricmc.api.ClientModInitializer;

public class OpiumEssentialsClient implements ClientModInitializer {

    /**
     * Fabric calls this at client startup; the empty body registers nothing.
     */
    @Override
    public void onInitializeClient() {
    }
}
