/*
 * Builds the main settings screen in two columns of 22-pixel rows: sliders and colour buttons on
 * the left and boolean toggles on the right. It adds a pulse-sound selector, a button that opens
 * VoiceConfigScreen with this screen as its parent, and a done button. Sliders, toggles and the
 * sound selector go through the base-class helpers, so each change reaches the config and
 * EchoSettings right away. Colour buttons store colours as strings via EchoConfig.formatColor and
 * cycle through fixed preset lists. The enable toggle is made inactive and given a tooltip
 * whenever EchoSettings.serverForce is not VisionMode.FREE.
 */
package com.brilevo.client.gui;

import com.brilevo.client.EchoSettings;
import com.brilevo.common.PulseSound;
import com.brilevo.common.VisionMode;
import com.brilevo.config.EchoConfig;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The main in-game configuration screen: every config value is adjustable, changes are applied to
 * the running session immediately, and the voice-related settings have their own sub-screen. The
 * enable toggle is locked if the server forces a vision mode.
 *
 * <p>Sliders commit at a limited rate while dragging and on release; their label texts update live
 * while dragging.</p>
 */
public final class EchoConfigScreen extends ConfigScreenBase {

    /** Preset scan-point colours the colour button cycles through. */
    private static final int[] POINT_COLORS = {
            0x33E6D9, 0x4DA6FF, 0xE8FFFF, 0x5CFF8A, 0xB57CFF, 0xFFB347
    };
    /**
     * These names match POINT_COLORS index for index; colorLabel reads names[i] for colors[i], so
     * both arrays must keep the same length and order.
     */
    private static final String[] POINT_COLOR_NAMES =
            {"turquoise", "blue", "white", "green", "violet", "amber"};
    /**
     * Preset entity colours, paired by index with ENTITY_COLOR_NAMES in the same way as the point
     * colours.
     */
    private static final int[] ENTITY_COLORS = {
            0xD0504C, 0xFF3B3B, 0xFF8A3D, 0xFF5CC8, 0xFFE14D
    };
    private static final String[] ENTITY_COLOR_NAMES =
            {"muted_red", "red", "orange", "pink", "yellow"};

    public EchoConfigScreen(Screen parent) {
        super(Component.m_237115_("brilevo.config.title"), parent);
    }

    @Override
    protected void addWidgets() {
        int colW = 150;
        int gap = 10;
        // Places two columns of colW around f_96543_ / 2 with gap between them: the left column
        // starts colW + 5 before that point and the right column starts 5 after it.
        int left = f_96543_ / 2 - colW - gap / 2;
        int right = f_96543_ / 2 + gap / 2;
        int y = 30;
        int row = 22;

        // Left column: pulse & visuals.
        m_142416_(slider(left, y, colW, "scanRadius", EchoConfig.SCAN_RADIUS,
                8, 64, 1, v -> String.format("%d", (int) v)));
        m_142416_(slider(left, y + row, colW, "waveSpeed", EchoConfig.WAVE_SPEED,
                4, 120, 1, v -> String.format("%.0f", v)));
        m_142416_(slider(left, y + row * 2, colW, "fadeSeconds", EchoConfig.FADE_SECONDS,
                0.5, 30, 0.1, v -> String.format("%.1f s", v)));
        m_142416_(slider(left, y + row * 3, colW, "pulseCooldown", EchoConfig.PULSE_COOLDOWN,
                0.0, 10.0, 0.05, v -> String.format("%.2f s", v)));
        m_142416_(slider(left, y + row * 4, colW, "pointDensity", EchoConfig.POINT_DENSITY,
                0.25, 4.0, 0.05, v -> String.format("x%.2f", v)));
        m_142416_(slider(left, y + row * 5, colW, "pointSize", EchoConfig.POINT_SIZE,
                0.25, 4.0, 0.05, v -> String.format("x%.2f", v)));
        m_142416_(slider(left, y + row * 6, colW, "glowIntensity", EchoConfig.GLOW_INTENSITY,
                0.0, 3.0, 0.05, v -> String.format("x%.2f", v)));
        m_142416_(slider(left, y + row * 7, colW, "passiveStrength", EchoConfig.PASSIVE_STRENGTH,
                0.0, 1.0, 0.05, v -> String.format("%.0f%%", v * 100)));
        m_142416_(colorButton(left, y + row * 8, colW, "pointColor", EchoConfig.POINT_COLOR,
                POINT_COLORS, POINT_COLOR_NAMES));

        // Right column: toggles, entity colours.
        CycleButton<Boolean> enabled = toggle(right, y, colW, "enabled", EchoConfig.ENABLED);
        m_142416_(enabled);
        // When the server forces a mode, f_93623_ is cleared on the toggle and the locked-message
        // tooltip explains why it does not respond.
        if (EchoSettings.serverForce != VisionMode.FREE) {
            enabled.f_93623_ = false;
            enabled.m_257544_(Tooltip.m_257550_(Component.m_237115_("brilevo.msg.locked")));
        }
        m_142416_(toggle(right, y + row, colW, "passiveEnabled", EchoConfig.PASSIVE_ENABLED));
        m_142416_(toggle(right, y + row * 2, colW, "selfFootsteps", EchoConfig.SELF_FOOTSTEPS));
        m_142416_(toggle(right, y + row * 3, colW, "showEntities", EchoConfig.SHOW_ENTITIES));
        m_142416_(toggle(right, y + row * 4, colW, "showTargetOutline", EchoConfig.SHOW_TARGET_OUTLINE));
        m_142416_(toggle(right, y + row * 5, colW, "materialTints", EchoConfig.MATERIAL_TINTS));
        m_142416_(toggle(right, y + row * 6, colW, "hideHand", EchoConfig.HIDE_HAND));
        m_142416_(toggle(right, y + row * 7, colW, "entitiesMatchWorld", EchoConfig.ENTITIES_MATCH_WORLD));
        m_142416_(colorButton(right, y + row * 8, colW, "entityColor", EchoConfig.ENTITY_COLOR,
                ENTITY_COLORS, ENTITY_COLOR_NAMES));
        m_142416_(toggle(right, y + row * 9, colW, "entitiesThroughWalls", EchoConfig.ENTITIES_THROUGH_WALLS));

        // The selector writes and saves before previewing, and save refreshes EchoSettings, so
        // previewPulseSound reads the newly chosen sound and volume.
        m_142416_(CycleButton.<PulseSound>m_168894_(s -> Component.m_237115_("brilevo.sound." + s.key()))
                .m_168961_(PulseSound.values())
                .m_168948_(EchoConfig.PULSE_SOUND.get())
                .m_168936_(left, y + row * 9, colW, 20, label("pulseSound"),
                        (button, sound) -> {
                            setSafely(EchoConfig.PULSE_SOUND, sound);
                            save();
                            previewPulseSound();
                        }));
        m_142416_(slider(left, y + row * 10, colW, "pulseVolume", EchoConfig.PULSE_VOLUME,
                0.0, 1.0, 0.05, v -> String.format("%.0f%%", v * 100)));

        m_142416_(Button.m_253074_(Component.m_237115_("brilevo.config.voiceTab"),
                        b -> {
                            // This screen is passed as the parent, so closing the voice screen
                            // comes back here.
                            if (f_96541_ != null) f_96541_.m_91152_(new VoiceConfigScreen(this));
                        })
                .m_252987_(right, y + row * 10, colW, 20)
                .m_253136_());

        m_142416_(toggle(left, y + row * 11, colW, "oreHighlight", EchoConfig.ORE_HIGHLIGHT));

        // The button sits 6 below the twelfth row, at 30 + 264 + 6 = 300, unless f_96544_ - 26 is
        // smaller, in which case it is pulled up to that limit.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> m_7379_())
                .m_252987_(f_96543_ / 2 - 100, Math.min(f_96544_ - 26, y + row * 12 + 6), 200, 20)
                .m_253136_());
    }

    private void previewPulseSound() {
        EchoSettings settings = EchoSettings.current;
        // The preview is skipped when there is no client, when the chosen option has no sound, or
        // when the volume is 0 or less.
        if (f_96541_ == null || settings.pulseSound.sound() == null || settings.pulseVolume <= 0.0f) return;
        f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                settings.pulseSound.sound(), settings.pulseSound.pitch, settings.pulseVolume));
    }

    private Button colorButton(int x, int y, int w, String key,
                               ForgeConfigSpec.ConfigValue<String> value,
                               int[] colors, String[] names) {
        return Button.m_253074_(colorLabel(key, value.get(), colors, names), b -> {
            // Parses the stored string, falling back to the first preset, then finds it and moves
            // one step on, wrapping at the end. For point colours, blue (index 1) becomes white
            // (index 2) and amber (index 5) wraps to turquoise. A colour not among the presets
            // leaves idx at 0 and resets to the first preset.
            int cur = EchoConfig.parseColor(value.get(), colors[0]);
            int idx = 0;
            for (int i = 0; i < colors.length; i++) {
                if (colors[i] == cur) {
                    idx = (i + 1) % colors.length;
                    break;
                }
            }
            setSafely(value, EchoConfig.formatColor(colors[idx]));
            save();
            // The label is rebuilt from the value read back from the config, so if the write was
            // rejected it still shows the colour that stayed.
            b.m_93666_(colorLabel(key, value.get(), colors, names));
        }).m_252987_(x, y, w, 20).m_253136_();
    }

    private static Component colorLabel(String key, String current, int[] colors, String[] names) {
        // A colour outside the presets is shown as its formatted string; a preset match replaces
        // that with the translated name. Either way the text is tinted with the colour itself.
        int cur = EchoConfig.parseColor(current, colors[0]);
        Component name = Component.m_237113_(EchoConfig.formatColor(cur));
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == cur) {
                name = Component.m_237115_("brilevo.color." + names[i]);
            }
        }
        return label(key).m_6881_().m_130946_(": ")
                .m_7220_(name.m_6881_().m_130938_(s -> s.m_178520_(cur)));
    }
}
