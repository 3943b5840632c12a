/*
 * Builds a two-column settings screen whose widgets each read and write one ForgeConfigSpec value
 * directly. Toggles and colour buttons save the spec and call EchoSettings.refresh() on every
 * click. Sliders push their value and refresh on every move, but save only when the mouse is
 * released. Closing the screen saves once more and then returns to the screen that opened it.
 */
package com.brilevo.client.gui;

import com.brilevo.client.EchoSettings;
import com.brilevo.config.EchoConfig;

import java.util.function.DoubleFunction;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.common.ForgeConfigSpec;

public final class EchoConfigScreen extends Screen {

    /** Cyclable colour presets. */
    private static final int[] POINT_COLORS = {
            0x33E6D9, 0x4DA6FF, 0xE8FFFF, 0x5CFF8A, 0xB57CFF, 0xFFB347
    };
    /**
     * Each name becomes the translation key "brilevo.color.<name>" when the stored colour equals
     * the preset at that index.
     */
    private static final String[] POINT_COLOR_NAMES = {
            "turquoise", "blue", "white", "green", "violet", "amber"
    };
    private static final int[] ENTITY_COLORS = {
            0xD0504C, 0xFF3B3B, 0xFF8A3D, 0xFF5CC8, 0xFFE14D
    };
    private static final String[] ENTITY_COLOR_NAMES = {
            "muted_red", "red", "orange", "pink", "yellow"
    };

    private final Screen parent;

    public EchoConfigScreen(Screen parent) {
        super(Component.m_237115_("brilevo.config.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Two 150-wide columns with a 10 px gap, centred on the screen; for a width of 400, left =
        // 200-150-5 = 45 and right = 205.
        final int colW = 150;
        final int gap = 10;
        final int left = this.f_96543_ / 2 - colW - gap / 2;
        final int right = this.f_96543_ / 2 + gap / 2;
        final int y = 30;
        // Rows are 22 px apart and widgets are 20 px high, leaving a 2 px gap; the colour buttons
        // sit on row 8 in both columns.
        final int row = 22;

        // Left column — numeric/colour settings.
        m_142416_(slider(left, y, colW, "scanRadius", EchoConfig.SCAN_RADIUS,
                8, 64, 1, v -> String.format("%d", (int) v)));
        m_142416_(slider(left, y + row, colW, "waveSpeed", EchoConfig.WAVE_SPEED,
                4, 120, 1, v -> String.format("%.0f", v)));
        m_142416_(slider(left, y + row * 2, colW, "fadeSeconds", EchoConfig.FADE_SECONDS,
                0.5, 30, 0.1, v -> String.format("%.1f s", v)));
        m_142416_(slider(left, y + row * 3, colW, "pulseCooldown", EchoConfig.PULSE_COOLDOWN,
                0, 10, 0.05, v -> String.format("%.2f s", v)));
        m_142416_(slider(left, y + row * 4, colW, "pointDensity", EchoConfig.POINT_DENSITY,
                0.25, 4.0, 0.05, v -> String.format("x%.2f", v)));
        m_142416_(slider(left, y + row * 5, colW, "pointSize", EchoConfig.POINT_SIZE,
                0.25, 4.0, 0.05, v -> String.format("x%.2f", v)));
        m_142416_(slider(left, y + row * 6, colW, "glowIntensity", EchoConfig.GLOW_INTENSITY,
                0, 3.0, 0.05, v -> String.format("x%.2f", v)));
        m_142416_(slider(left, y + row * 7, colW, "passiveStrength", EchoConfig.PASSIVE_STRENGTH,
                0, 1, 0.05, v -> String.format("%.0f%%", v * 100)));
        m_142416_(colorButton(left, y + row * 8, colW, "pointColor", EchoConfig.POINT_COLOR,
                POINT_COLORS, POINT_COLOR_NAMES));

        // Right column — toggles and the entity colour.
        m_142416_(toggle(right, y, colW, "enabled", EchoConfig.ENABLED));
        m_142416_(toggle(right, y + row, colW, "passiveEnabled", EchoConfig.PASSIVE_ENABLED));
        m_142416_(toggle(right, y + row * 2, colW, "selfFootsteps", EchoConfig.SELF_FOOTSTEPS));
        m_142416_(toggle(right, y + row * 3, colW, "showEntities", EchoConfig.SHOW_ENTITIES));
        m_142416_(toggle(right, y + row * 4, colW, "showTargetOutline", EchoConfig.SHOW_TARGET_OUTLINE));
        m_142416_(toggle(right, y + row * 5, colW, "materialTints", EchoConfig.MATERIAL_TINTS));
        m_142416_(toggle(right, y + row * 6, colW, "hideHand", EchoConfig.HIDE_HAND));
        m_142416_(colorButton(right, y + row * 8, colW, "entityColor", EchoConfig.ENTITY_COLOR,
                ENTITY_COLORS, ENTITY_COLOR_NAMES));

        // The Done button goes below row 9 (30+198+6 = 234), or at height-26 if that is higher, so
        // it stays on short screens; it runs the close handler below.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> m_7379_())
                .m_252987_(this.f_96543_ / 2 - 100, Math.min(this.f_96544_ - 26, y + row * 9 + 6), 200, 20)
                .m_253136_());
    }

    private static Component label(String key) {
        return Component.m_237115_("brilevo.config." + key);
    }

    /**
     * Writes the spec, then refreshes EchoSettings so values read through it reflect the change.
     */
    private static void save() {
        EchoConfig.SPEC.save();
        EchoSettings.refresh();
    }

    /**
     * Starts from the stored boolean; each click stores the new state and saves immediately.
     */
    private CycleButton<Boolean> toggle(int x, int y, int w, String key, ForgeConfigSpec.BooleanValue value) {
        return CycleButton.m_168916_(value.get())
                .m_168936_(x, y, w, 20, label(key), (button, v) -> {
                    value.set(v);
                    save();
                });
    }

    /** Cycles through a fixed preset palette; the label is drawn in the current colour. */
    private Button colorButton(int x, int y, int w, String key,
                               ForgeConfigSpec.ConfigValue<String> value, int[] colors, String[] names) {
        return Button.m_253074_(colorLabel(key, value.get(), colors, names), b -> {
            // Advances to the preset after the current one, wrapping from the last preset to the
            // first (amber, index 5, goes to index 0). A colour that is not a preset leaves idx at
            // 0, which selects the first preset. An unparsable string falls back to colors[0], so
            // the next preset is index 1.
            int cur = EchoConfig.parseColor(value.get(), colors[0]);
            int idx = 0;
            for (int i = 0; i < colors.length; i++) {
                if (colors[i] == cur) {
                    idx = (i + 1) % colors.length;
                    break;
                }
            }
            value.set(EchoConfig.formatColor(colors[idx]));
            save();
            // The label is rebuilt from the just-stored string, so it shows what was actually
            // saved.
            b.m_93666_(colorLabel(key, value.get(), colors, names));
        }).m_252987_(x, y, w, 20).m_253136_();
    }

    private static Component colorLabel(String key, String current, int[] colors, String[] names) {
        // The text is the preset's translated name if the colour matches a preset, otherwise the
        // formatted colour; either way it is drawn in that colour.
        int cur = EchoConfig.parseColor(current, colors[0]);
        Component name = Component.m_237113_(EchoConfig.formatColor(cur));
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == cur) name = Component.m_237115_("brilevo.color." + names[i]);
        }
        return label(key).m_6881_().m_130946_(": ").m_7220_(name.m_6881_().m_130938_(s -> s.m_178520_(cur)));
    }

    private AbstractSliderButton slider(int x, int y, int w, String key,
                                        ForgeConfigSpec.ConfigValue<? extends Number> configValue,
                                        double min, double max, double step,
                                        DoubleFunction<String> fmt) {
        // Maps the stored value to the slider's 0..1 fraction; for fadeSeconds = 5,
        // (5-0.5)/(30-0.5) ≈ 0.153. Out-of-range stored values are clamped to the ends.
        double initial = (configValue.get().doubleValue() - min) / (max - min);
        return new AbstractSliderButton(x, y, w, 20, Component.m_237119_(), Mth.m_14008_(initial, 0, 1)) {
            {
                // Sets the label once at construction, because it was built with an empty message.
                m_5695_();
            }

            private double real() {
                double v = min + this.f_93577_ * (max - min);
                // Converts the fraction back to real units and snaps to the nearest multiple of
                // step; for pulseCooldown at 0.4, 0 + 0.4*10 = 4.0.
                return Math.round(v / step) * step;
            }

            @Override
            protected void m_5695_() {
                m_93666_(label(key).m_6881_().m_130946_(": " + fmt.apply(real())));
            }

            @Override
            protected void m_5697_() {
                // Snapping can land just outside [min, max], so the value is clamped again before
                // storing. Int settings are rounded; number types other than Int and Double are
                // not stored.
                double v = Mth.m_14008_(real(), min, max);
                if (configValue instanceof ForgeConfigSpec.IntValue iv) {
                    iv.set((int) Math.round(v));
                } else if (configValue instanceof ForgeConfigSpec.DoubleValue dv) {
                    dv.set(v);
                }
                // Refreshes without saving, so dragging does not write the file on every step.
                EchoSettings.refresh();
            }

            @Override
            public void m_7691_(double mouseX, double mouseY) {
                super.m_7691_(mouseX, mouseY);
                // The save happens once, when the mouse is released.
                save();
            }
        };
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 12, 0x7FFFF0);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Saves on every close path, including Escape; it returns to the parent only when a client
        // instance is set.
        save();
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parent);
    }
}
