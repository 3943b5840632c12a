/*
 * Builds the voice-echo settings sub-screen: two toggles and two sliders made through the
 * base-class helpers, and a back button that runs m_7379_, which commits the sliders, saves and
 * shows the parent screen. A status line above the widgets is redrawn each frame in green or red
 * depending on VoiceEvents.voiceChatPresent.
 */
package com.brilevo.client.gui;

import com.brilevo.compat.voicechat.VoiceEvents;
import com.brilevo.config.EchoConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Sub-screen with the voice-related pulse configuration.
 */
public final class VoiceConfigScreen extends ConfigScreenBase {

    /**
     * Set while the widgets are built and read on every render to place the status line.
     */
    private int statusY;

    public VoiceConfigScreen(Screen parent) {
        super(Component.m_237115_("brilevo.config.voiceTitle"), parent);
    }

    @Override
    protected void addWidgets() {
        int colW = 150;
        int gap = 10;
        int left = f_96543_ / 2 - colW - gap / 2;
        int right = f_96543_ / 2 + gap / 2;
        int y = 44;
        int row = 22;
        // The status line goes at 28, above the first widget row at 44, so the two do not overlap.
        statusY = 28;

        m_142416_(toggle(left, y, colW, "voiceEcho", EchoConfig.VOICE_ECHO));
        m_142416_(toggle(right, y, colW, "ownVoiceEcho", EchoConfig.OWN_VOICE_ECHO));
        m_142416_(slider(left, y + row, colW, "voiceStrength", EchoConfig.VOICE_STRENGTH,
                0.0, 1.0, 0.05, v -> String.format("%.0f%%", v * 100)));
        m_142416_(slider(right, y + row, colW, "voiceDensity", EchoConfig.VOICE_DENSITY,
                0.25, 3.0, 0.05, v -> String.format("x%.2f", v)));

        m_142416_(Button.m_253074_(Component.m_237115_("gui.back"), b -> m_7379_())
                .m_252987_(f_96543_ / 2 - 100, Math.min(f_96544_ - 26, y + row * 2 + 12), 200, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The status is drawn after super so it appears on top; voiceChatPresent is checked each
        // frame to pick both the message key and its colour.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        Component status = Component.m_237115_(VoiceEvents.voiceChatPresent()
                ? "brilevo.config.voiceDetected"
                : "brilevo.config.voiceMissing");
        g.m_280653_(f_96547_, status, f_96543_ / 2, statusY,
                VoiceEvents.voiceChatPresent() ? 0x7FFF9F : 0xFF9F7F);
    }
}
