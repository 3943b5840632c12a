/*
 * Holds the server-imposed vision mode in EchoSettings.serverForce; apply records a new mode and
 * announces it, and reset returns to FREE.
 */
package com.brilevo.client;

import com.brilevo.common.VisionMode;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Applies (or clears) a server-imposed vision mode on the client. */
public final class ClientVisionHandler {
    private ClientVisionHandler() {}

    public static void apply(VisionMode mode) {
        VisionMode old = EchoSettings.serverForce;
        EchoSettings.serverForce = mode;
        Minecraft mc = Minecraft.m_91087_();
        // The message is shown only when the mode actually changes to a non-FREE value and a
        // player is present.
        if (old != mode && mc.f_91074_ != null && mode != VisionMode.FREE) {
            mc.f_91074_.m_5661_(Component.m_237115_("brilevo.msg.forced." + mode.key()), true);
        }
    }

    public static void reset() {
        EchoSettings.serverForce = VisionMode.FREE;
    }
}
