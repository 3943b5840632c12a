/*
 * Provides the shared behaviour of the config screens: toggles and sliders bound to
 * ForgeConfigSpec values, guarded writes that log failures instead of throwing, and a list of
 * sliders whose pending values are written out in m_7379_ and m_7861_. Subclasses build their
 * widgets in addWidgets, which m_7856_ calls after clearing the slider list. They must create
 * sliders through slider() so the sliders get registered for those commits. Every write path ends
 * in EchoSettings.refresh, so the running settings follow the config.
 */
package com.brilevo.client.gui;

import com.brilevo.BrilevoMod;
import com.brilevo.client.EchoSettings;
import com.brilevo.config.EchoConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleFunction;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Shared plumbing for the in-game config screens: safe config writes, live preview of slider
 * changes (deferred + rate-limited so dragging a config slider doesn't flood the config file) and
 * commit-on-close.
 */
abstract class ConfigScreenBase extends Screen {

    protected final Screen parent;
    /**
     * Holds the sliders made by slider() since the last rebuild; commitSliders walks this list, so
     * it is cleared before widgets are re-added and sliders from an earlier build are not
     * committed again.
     */
    private final List<ConfigSlider> sliders = new ArrayList<>();

    protected ConfigScreenBase(Component title, Screen parent) {
        super(title);
        this.parent = parent;
    }

    @Override
    protected final void m_7856_() {
        sliders.clear();
        addWidgets();
    }

    protected abstract void addWidgets();

    protected static Component label(String key) {
        return Component.m_237115_("brilevo.config." + key);
    }

    /**
     * A failed save is only logged, and EchoSettings.refresh still runs afterwards, so the
     * in-memory settings pick up a value that was just set even when writing to disk fails.
     */
    protected static void save() {
        try {
            EchoConfig.SPEC.save();
        } catch (RuntimeException e) {
            BrilevoMod.LOGGER.warn("Brilevo: could not save config right now", e);
        }
        EchoSettings.refresh();
    }

    /**
     * A RuntimeException from set is logged and swallowed, so a rejected value leaves the old one
     * in place and the caller carries on to save.
     */
    protected static <T> void setSafely(ForgeConfigSpec.ConfigValue<T> value, T v) {
        try {
            value.set(v);
        } catch (RuntimeException e) {
            BrilevoMod.LOGGER.warn("Brilevo: could not write config value {}", v, e);
        }
    }

    protected CycleButton<Boolean> toggle(int x, int y, int w, String key,
                                          ForgeConfigSpec.BooleanValue value) {
        // Each click writes the new boolean and saves at once; toggles are not rate-limited like
        // sliders.
        return CycleButton.m_168916_(value.get())
                .m_168936_(x, y, w, 20, label(key),
                        (button, newValue) -> {
                            setSafely(value, newValue);
                            save();
                        });
    }

    protected AbstractSliderButton slider(int x, int y, int w, String key,
                                          ForgeConfigSpec.ConfigValue<? extends Number> configValue,
                                          double min, double max, double step,
                                          DoubleFunction<String> fmt) {
        // Maps the stored value onto the slider's 0..1 position, e.g. 20 in the range 8..64 gives
        // (20 - 8) / 56 ≈ 0.214; out-of-range values are clamped to 0 or 1.
        double initial = configValue.get().doubleValue();
        double frac = (initial - min) / (max - min);
        ConfigSlider widget = new ConfigSlider(x, y, w, key, configValue, min, max, step, fmt,
                Mth.m_14008_(frac, 0.0, 1.0));
        // Registering the slider here is what makes commitSliders write its last pending value.
        sliders.add(widget);
        return widget;
    }

    /** Writes out any pending slider changes. */
    protected void commitSliders() {
        sliders.forEach(ConfigSlider::commit);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 12, 0x7FFFF0);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Pending slider values are pushed into the spec before save, so the file written includes
        // them; then the parent screen is shown.
        commitSliders();
        save();
        if (f_96541_ != null) f_96541_.m_91152_(parent);
    }

    @Override
    public void m_7861_() {
        // Pending slider values are committed here without a save to disk.
        commitSliders();
        super.m_7861_();
    }

    private static final class ConfigSlider extends AbstractSliderButton {

        /**
         * Minimum time between config writes while the slider keeps changing.
         */
        private static final long WRITE_INTERVAL_MS = 300L;

        private final String key;
        private final ForgeConfigSpec.ConfigValue<? extends Number> configValue;
        private final double min;
        private final double max;
        private final double step;
        private final DoubleFunction<String> fmt;
        /**
         * Set by each change and cleared by commit; lastWrite is the time of that commit, used by
         * the rate limit.
         */
        private boolean dirty;
        private long lastWrite;

        ConfigSlider(int x, int y, int w, String key,
                     ForgeConfigSpec.ConfigValue<? extends Number> configValue,
                     double min, double max, double step, DoubleFunction<String> fmt,
                     double initial) {
            super(x, y, w, 20, Component.m_237119_(), initial);
            this.key = key;
            this.configValue = configValue;
            this.min = min;
            this.max = max;
            this.step = step;
            this.fmt = fmt;
            m_5695_();
        }

        private double real() {
            // Converts the 0..1 position to a real value snapped to step, e.g. min 0.5, max 30,
            // step 0.1 at position 0.5 gives 15.25, then round(152.5) = 153, giving about 15.3,
            // clamped back into min..max.
            double v = min + f_93577_ * (max - min);
            return Mth.m_14008_(Math.round(v / step) * step, min, max);
        }

        @Override
        protected void m_5695_() {
            // Rebuilds the label from the snapped value, so the text follows the slider on every
            // change, even when the write is deferred.
            m_93666_(label(key).m_6881_().m_130946_(": " + fmt.apply(real())));
        }

        @Override
        protected void m_5697_() {
            // Every change marks the slider dirty, but a write happens at most once per 300 ms; a
            // change inside that window stays pending until a later change, a release or
            // commitSliders.
            dirty = true;
            if (System.currentTimeMillis() - lastWrite >= WRITE_INTERVAL_MS) {
                commit();
            }
        }

        @Override
        public void m_7691_(double mouseX, double mouseY) {
            // Release always commits, so the final position is not lost to the rate limit.
            super.m_7691_(mouseX, mouseY);
            commit();
        }

        void commit() {
            // Skips the work when nothing changed since the last write, so commitSliders on close
            // costs nothing for untouched sliders.
            if (!dirty) return;
            dirty = false;
            lastWrite = System.currentTimeMillis();
            double v = real();
            // An IntValue gets the snapped value rounded to an int, e.g. 23.0 becomes 23; a
            // DoubleValue gets it unchanged.
            if (configValue instanceof ForgeConfigSpec.IntValue iv) {
                setSafely(iv, (int) Math.round(v));
            } else if (configValue instanceof ForgeConfigSpec.DoubleValue dv) {
                setSafely(dv, v);
            }
            EchoSettings.refresh();
        }
    }
}
