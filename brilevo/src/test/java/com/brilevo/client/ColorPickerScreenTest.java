/*
 * Drives ColorPickerScreen with recorded clicks and keys and checks what reaches its callback.
 * Each pick call opens a fresh picker on 50,100,180 with picked::add as the callback. It then
 * requires the picker to be gone, so every action list must end by closing it. Results accumulate
 * in picked across calls, so later checks index further into the list.
 */
package com.brilevo.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.brilevo.TestGame;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.PlayerInput;

import org.junit.jupiter.api.Test;

class ColorPickerScreenTest {
    private final Minecraft mc = TestGame.get();
    private final List<int[]> picked = new ArrayList<>();

    /** Opens the picker on 50,100,180 and works it with the player's actions. */
    private void pick(String... actions) {
        mc.m_91152_(new ColorPickerScreen(null, "blocks", 50, 100, 180, picked::add));
        for (String a : actions) new PlayerInput(mc).perform(a);
        assertFalse(mc.f_91080_ instanceof ColorPickerScreen);
    }

    @Test
    void aColourPickedBySliderHexOrSwatchReachesTheCallbackAndCancelOrEscHandsNothing() {
        // A click and release at x 446 on the first slider row drives that channel to 255. The
        // click at 260,338 then confirms, leaving the other two channels at 100 and 180.
        pick("click 446 60", "release 446 60", "click 260 338");
        assertArrayEquals(new int[]{255, 100, 180}, picked.get(0));

        // Seven backspaces empty the hex field, a hash plus six digits, before #00FF7F is typed.
        // After the click at 390,128 the confirm hands on 0,255,127.
        pick("click 300 128", "press BACKSPACE", "press BACKSPACE", "press BACKSPACE", "press BACKSPACE", "press BACKSPACE",
                "press BACKSPACE", "press BACKSPACE", "type #00FF7F", "click 390 128", "click 260 338");
        assertArrayEquals(new int[]{0, 255, 127}, picked.get(1));

        // A swatch click replaces all three channels at once, here with FF,32,32.
        pick("click 230 150", "click 260 338");
        assertArrayEquals(new int[]{0xFF, 0x32, 0x32}, picked.get(2));

        // The button at 360,338 drops a slider change and Esc drops a swatch pick, so the list
        // stays at three entries.
        pick("click 446 104", "release 446 104", "click 360 338");
        pick("click 230 150", "press ESCAPE");
        assertEquals(3, picked.size());
    }
}
