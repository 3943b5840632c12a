package com.brilevo.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

final class PulseHud implements IGuiOverlay {

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partialTick, int width, int height) {
        if (!EchoSettings.active()) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.f_92062_ || mc.f_91074_ == null) return;
        EchoSettings s = EchoSettings.current;
        // A zero or negative cooldown draws nothing, which also keeps the division below from
        // dividing by zero.
        if (s.pulseCooldown <= 0f) return;

        float since = EchoClock.now() - EchoController.INSTANCE.lastPulseTime();
        if (since >= s.pulseCooldown) return;                 // ready: no bar at all

        // With a cooldown of 0.7 and 0.35 seconds since the pulse, recharged is 0.5 and 12 of the
        // 24 pixels are filled.
        float recharged = since / s.pulseCooldown;            // 0 -> 1 while recharging
        int w = 24;
        int x = width / 2 - w / 2;
        int y = height / 2 + 9;                               // just under the crosshair
        g.m_280509_(x, y, x + w, y + 2, 0x60000000);          // empty groove
        g.m_280509_(x, y, x + Math.round(w * recharged), y + 2, 0xC033E6D9); // recharge fill
    }
}
