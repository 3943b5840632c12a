/*
 * A client-only holder class with no members and a private constructor, so it cannot be
 * instantiated from outside.
 */
package com.brilevo.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class EchoRebuildWorker {
    private EchoRebuildWorker() {
        // Utility class
    }
}
