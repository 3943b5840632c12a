// Stand-in (the game host is not available here).
package net.minecraft.client.main;

import java.io.File;

import net.minecraft.client.Minecraft;

/** Starts the game with the mods on the class path; its folder is run/. */
public class Main {
    public static void main(String[] args) {
        Minecraft mc = new Minecraft(new File(args.length > 0 ? args[0] : "run"));
        Thread input = new Thread(new PlayerInput(mc), "Player input");
        input.setDaemon(true);
        input.start();
        mc.run();
    }
}
