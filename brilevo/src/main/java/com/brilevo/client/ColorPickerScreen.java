/*
 * Edits a single colour. The three channels live in r, g and b. The sliders write their own
 * channel and refresh the hex text. The Apply button and the swatches set all three channels and
 * then rebuild the widgets, so the sliders pick up the new values. Done first applies any pending
 * hex text, then passes a new {r,g,b} array to onDone and switches back to the parent screen.
 * Cancel and closing switch back without calling onDone.
 */
package com.brilevo.client;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Small custom RGB picker: three sliders, a hex field and a palette of swatches.
 * Passes the final {r,g,b} to {@link #onDone} when Done is pressed.
 */
@Environment(EnvType.CLIENT)
public class ColorPickerScreen extends class_437 {
    /**
     * Sixteen RGB values, laid out eight per row. init and the render method compute the same
     * positions independently, so any layout change must be made in both.
     */
    private static final int[] PALETTE = {
            0xFF3232, 0xFF7700, 0xFFCC00, 0x55DD22, 0x00CCAA,
            0x3399FF, 0x7755FF, 0xFF44CC, 0xFFFFFF, 0xBBBBBB,
            0x777777, 0x333333, 0xFFBB88, 0xAAFF88, 0x88CCFF, 0xFFFF99
    };

    private final class_437 parent;
    private final Consumer<int[]> onDone;
    /**
     * Working channel values, each in 0..255, read when the screen is rebuilt and when Done is
     * pressed.
     */
    private int r;
    private int g;
    private int b;
    /**
     * Stays null until init runs; syncHex and applyHex check for that.
     */
    private class_342 hexField;

    public ColorPickerScreen(class_437 parent, String colorLabel, int r, int g, int b, Consumer<int[]> onDone) {
        super(class_2561.method_43470("Pick colour: " + colorLabel));
        this.parent = parent;
        this.r = r;
        this.g = g;
        this.b = b;
        this.onDone = onDone;
    }

    @Override
    protected void method_25426() {
        int cx = this.field_22789 / 2;
        int sliderX = cx - 130;
        int sliderW = 260;
        int top = 54;

        // Moving a slider updates only its own channel and the hex text. It does not rebuild the
        // screen.
        this.method_37063(new ColorSlider(sliderX, top, sliderW, 18, v -> class_2561.method_43470("R: " + v), 0, 255, this.r, v -> { this.r = v; syncHex(); }));
        this.method_37063(new ColorSlider(sliderX, top + 22, sliderW, 18, v -> class_2561.method_43470("G: " + v), 0, 255, this.g, v -> { this.g = v; syncHex(); }));
        this.method_37063(new ColorSlider(sliderX, top + 44, sliderW, 18, v -> class_2561.method_43470("B: " + v), 0, 255, this.b, v -> { this.b = v; syncHex(); }));

        this.hexField = new class_342(this.field_22793, cx - 46, top + 68, 92, 16, class_2561.method_43473());
        // Seven characters is exactly "#" plus six hex digits, the only form applyHex accepts.
        this.hexField.method_1880(7);
        this.hexField.method_1852(toHex());
        this.method_37063(this.hexField);
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Apply"), button -> applyHex())
                .method_46434(cx + 50, top + 67, 46, 18).method_46431());

        // 16 palette swatches – drawn manually in method_25394, clicking applies the colour.
        for (int i = 0; i < PALETTE.length; i++) {
            final int rgb = PALETTE[i];
            // Example: swatch 9 sits at column 1, row 1, which gives px = cx - 72 and py = top +
            // 116.
            int px = cx - 96 + (i % 8) * 24;
            int py = top + 92 + (i / 8) * 24;
            this.method_37063(class_4185.method_46430(class_2561.method_43473(), btn -> {
                this.r = (rgb >> 16) & 0xFF;
                this.g = (rgb >> 8) & 0xFF;
                this.b = rgb & 0xFF;
                // Rebuilds the widgets through init, so the sliders and the hex field are created
                // again from the new r, g and b.
                this.method_41843();
            }).method_46434(px, py, 22, 22).method_46431());
        }

        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> {
            // Takes hex text that was typed but never applied. Invalid text is ignored, and the
            // slider values are kept.
            applyHex();
            // A new array is passed each time, in r, g, b order.
            this.onDone.accept(new int[]{r, g, b});
            if (this.field_22787 != null) {
                this.field_22787.method_1507(parent);
            }
        }).method_46434(cx - 102, this.field_22790 - 32, 98, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), button -> {
            if (this.field_22787 != null) {
                this.field_22787.method_1507(parent);
            }
        }).method_46434(cx + 4, this.field_22790 - 32, 98, 20).method_46431());
    }

    private String toHex() {
        // Example: 50, 100, 180 gives "#3264B4". Locale.ROOT keeps the digits ASCII whatever the
        // system locale.
        return String.format(Locale.ROOT, "#%02X%02X%02X", r, g, b);
    }

    private void syncHex() {
        if (this.hexField != null) {
            this.hexField.method_1852(toHex());
        }
    }

    /**
     * Accepts only "#" followed by six characters that parse as base-16. Text such as "#FFF" or
     * "#GG0000" leaves the colour unchanged.
     */
    private void applyHex() {
        if (this.hexField == null) {
            return;
        }
        String t = this.hexField.method_1882().trim();
        if (t.startsWith("#") && t.length() == 7) {
            try {
                int rgb = Integer.parseUnsignedInt(t.substring(1), 16);
                this.r = (rgb >> 16) & 0xFF;
                this.g = (rgb >> 8) & 0xFF;
                this.b = rgb & 0xFF;
                this.method_41843();
            } catch (NumberFormatException ignored) {
            }
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xD0101010);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 10, 0xFFFFFF);

        int cx = this.field_22789 / 2;
        // Forces full alpha so the preview is opaque. The next four fills draw a 1-pixel grey
        // frame around it.
        int preview = 0xFF000000 | (r << 16) | (g << 8) | b;
        context.method_25294(cx - 130, 28, cx + 130, 50, preview);
        context.method_25294(cx - 131, 27, cx + 131, 28, 0xFF707070);
        context.method_25294(cx - 131, 50, cx + 131, 51, 0xFF707070);
        context.method_25294(cx - 131, 27, cx - 130, 51, 0xFF707070);
        context.method_25294(cx + 130, 27, cx + 131, 51, 0xFF707070);

        // Widgets are drawn here. The swatch colours are painted afterwards so they cover their
        // blank buttons, inset by 2 pixels on every side.
        super.method_25394(context, mouseX, mouseY, deltaTicks);

        // Paint the palette swatches on top of their blank buttons.
        int top = 54;
        for (int i = 0; i < PALETTE.length; i++) {
            int px = cx - 96 + (i % 8) * 24;
            int py = top + 92 + (i / 8) * 24;
            context.method_25294(px + 2, py + 2, px + 20, py + 20, 0xFF000000 | PALETTE[i]);
        }
    }

    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    @Environment(EnvType.CLIENT)
    private final class ColorSlider extends class_357 {
        private final int min;
        private final int max;
        private final IntConsumer setter;
        private final IntFunction<class_2561> msgFn;

        ColorSlider(int x, int y, int w, int h, IntFunction<class_2561> msgFn, int min, int max, int init, IntConsumer setter) {
            // The starting position is the initial value scaled to 0..1 and clamped. Example: 180
            // over 0..255 gives about 0.706.
            super(x, y, w, h, class_2561.method_43473(), Math.max(0.0, Math.min(1.0, (init - min) / (double) (max - min))));
            this.min = min;
            this.max = max;
            this.setter = setter;
            this.msgFn = msgFn;
            // Sets the label straight away, so it shows the starting value before any drag.
            this.method_25346();
        }

        int getValue() {
            // Rounds to the nearest int. Example: 0.706 × 255 ≈ 180.03, which becomes 180.
            return min + (int) Math.round(this.field_22753 * (max - min));
        }

        @Override
        protected void method_25346() {
            this.method_25355(msgFn.apply(getValue()));
        }

        @Override
        protected void method_25344() {
            // Passes every change of value on to the screen's channel setter.
            setter.accept(getValue());
        }
    }
}
