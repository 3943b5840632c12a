// Example of a caller of ColorPickerScreen and BrilevoConfig: the player picks the block colour, Done saves it.
package com.brilevo.example;

import com.brilevo.client.BrilevoConfig;
import com.brilevo.client.ColorPickerScreen;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.PlayerInput;

/** Starts the game as its Main does, then opens the picker over the title screen. */
public final class ColorPickerExample {
    private ColorPickerExample() {}

    public static void main(String[] args) {
        Minecraft mc = new Minecraft(new File(args.length > 0 ? args[0] : "run"));
        mc.execute(() -> open(mc));
        Thread input = new Thread(new PlayerInput(mc), "Player input");
        input.setDaemon(true);
        input.start();
        mc.run();
    }

    /** Loads brilevo.json and opens the picker on its block colour; Done stores the chosen colour and saves. */
    static void open(Minecraft mc) {
        BrilevoConfig config = BrilevoConfig.load();
        mc.m_91152_(new ColorPickerScreen(null, "blocks", config.colorBlockR, config.colorBlockG, config.colorBlockB, rgb -> {
            config.colorBlockR = rgb[0];
            config.colorBlockG = rgb[1];
            config.colorBlockB = rgb[2];
            config.save();
            System.out.println("[example] block colour saved: " + rgb[0] + " " + rgb[1] + " " + rgb[2]);
        }));
    }
}
