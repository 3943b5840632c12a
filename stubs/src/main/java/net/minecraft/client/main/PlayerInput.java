// Stand-in (the game host is not available here): the player's actions, typed one a line on standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_437;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.WorldStore;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;

import org.lwjgl.glfw.GLFW;

import de.maxhenkel.voicechat.host.VoiceChatHost;

/**
 * Reads the player's actions from standard input and runs each on the game thread, in order; `wait`
 * lets the game run on meanwhile. The README lists the actions.
 */
public final class PlayerInput implements Runnable {
    private final Minecraft mc;

    public PlayerInput(Minecraft mc) { this.mc = mc; }

    @Override
    public void run() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
            String line;
            while ((line = in.readLine()) != null && mc.isRunning()) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                if (line.startsWith("wait ")) {
                    Thread.sleep((long) (Double.parseDouble(line.substring(5).trim()) * 1000));
                    continue;
                }
                String action = line;
                CompletableFuture<Void> done = new CompletableFuture<>();
                mc.execute(() -> {
                    try {
                        perform(action);
                    } catch (RuntimeException e) {
                        System.out.println("[host] cannot do '" + action + "': " + e.getMessage());
                    }
                    done.complete(null);
                });
                done.join();
            }
        } catch (IOException | InterruptedException e) {
            System.out.println("[host] input closed: " + e);
        }
    }

    /** One action, on the game thread. */
    public void perform(String line) {
        String[] a = line.split("\\s+");
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "join" -> join(a);
            case "leave" -> mc.leaveWorld();
            case "press" -> press(a[1]);
            case "look" -> {
                mc.f_91074_.m_146922_(Float.parseFloat(a[1]));
                mc.f_91074_.m_146926_(Float.parseFloat(a[2]));
            }
            case "click", "drag", "release" -> mouse(a[0], Double.parseDouble(a[1]), Double.parseDouble(a[2]));
            case "type" -> {
                if (!(mc.f_91080_ instanceof class_437 s)) throw new IllegalStateException("no text field on the screen");
                s.type(line.substring(5));
            }
            case "screen" -> printScreen();
            case "config" -> mc.m_91152_(ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class)
                    .screenFunction().apply(mc, mc.f_91080_));
            case "screenshot" -> {
                mc.renderFrame(0f);
                Screenshot.m_92295_(mc.f_91069_, a[1] + ".png", mc.m_91385_(), c -> mc.showMessage(c.getString(), false));
            }
            case "quit" -> mc.m_91395_();
            case "guest" -> mc.m_91092_().joinOther(a[1], !(a.length > 2 && a[2].equals("nomod")));
            case "guestleave" -> mc.m_91092_().removePlayer(mc.m_91092_().player(a[1]));
            case "dimension" -> mc.m_91092_().changeDimension(mc.m_91092_().player(mc.profile.name()));
            case "speak" -> VoiceChatHost.speakOwn(Path.of(a[1]), a.length > 2 && a[2].equals("whisper"));
            case "voice" -> VoiceChatHost.speakEntity(playerNamed(a[1]).m_20148_(), Path.of(a[2]), a.length > 3 && a[3].equals("whisper"));
            case "voiceat" -> VoiceChatHost.speakAt(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Path.of(a[4]));
            default -> {
                if (!line.startsWith("/")) throw new IllegalArgumentException("unknown action");
                mc.f_91074_.f_108617_.m_246623_(line.substring(1));
            }
        }
    }

    /** The player of that name the client level knows. */
    private Player playerNamed(String name) {
        for (Player p : mc.f_91073_.m_6907_()) if (p.m_7755_().getString().equals(name)) return p;
        throw new IllegalArgumentException("no player " + name);
    }

    /** join NAME [flat] [nocheats]: a saved world by its name, or a new one. */
    private void join(String[] a) {
        boolean flat = false, cheats = true;
        for (int i = 2; i < a.length; i++) {
            if (a[i].equals("flat")) flat = true;
            if (a[i].equals("nocheats")) cheats = false;
        }
        if (mc.m_91392_().m_78255_(a[1])) mc.m_231466_().m_233133_(mc.f_91080_, a[1]);
        else mc.joinWorld(new WorldStore(mc.m_91392_().folder(a[1]), flat, cheats));
    }

    /** A key mapping by its name (key.brilevo.pulse), or a key by its GLFW name (R, ESCAPE, F1). */
    private void press(String name) {
        for (KeyMapping k : mc.keyMappings) {
            if (k.getName().equals(name)) {
                k.click();
                return;
            }
        }
        int code;
        try {
            code = GLFW.class.getField("GLFW_KEY_" + name.toUpperCase(Locale.ROOT)).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no key " + name);
        }
        if (mc.f_91080_ != null) {
            mc.f_91080_.keyPressed(code);
            return;
        }
        if (code == GLFW.GLFW_KEY_F1) mc.f_91066_.f_92062_ = !mc.f_91066_.f_92062_;
        for (KeyMapping k : mc.keyMappings) if (k.getKey().value() == code) k.click();
    }

    private void mouse(String what, double x, double y) {
        Screen s = mc.f_91080_;
        if (s == null) throw new IllegalStateException("no screen is open");
        double dx = x - mc.mouseX, dy = y - mc.mouseY;
        mc.mouseX = x;
        mc.mouseY = y;
        switch (what) {
            case "click" -> s.mouseClicked(x, y, 0);
            case "drag" -> s.mouseDragged(x, y, 0, dx, dy);
            default -> s.mouseReleased(x, y, 0);
        }
    }

    /** The open screen's widgets (kind, place, label, active, tooltip) and the text it draws. */
    private void printScreen() {
        Screen s = mc.f_91080_;
        if (s == null) {
            System.out.println("[screen] none");
            return;
        }
        mc.renderFrame(0f);
        System.out.println("[screen] " + s.getClass().getSimpleName() + " \"" + s.getTitle().getString() + "\"");
        for (GuiEventListener c : s.m_6702_()) {
            if (c instanceof AbstractWidget w) {
                System.out.printf(Locale.ROOT, "[widget] %s at %d,%d %dx%d \"%s\"%s%s%n", w.getClass().getSimpleName(), w.m_252754_(),
                        w.m_252907_(), w.m_5711_(), w.getHeight(), w.getMessage().getString(), w.f_93623_ ? "" : " inactive",
                        w.getTooltip() == null ? "" : " tooltip \"" + w.getTooltip().message().getString() + "\"");
            }
        }
        for (GuiGraphics.Text t : mc.lastGui.texts) {
            StringBuilder runs = new StringBuilder();
            for (GuiGraphics.Run r : t.runs()) runs.append(String.format(Locale.ROOT, " #%06X \"%s\"", r.rgb(), r.text()));
            System.out.printf(Locale.ROOT, "[text] %d,%d%s%n", t.x(), t.y(), runs);
        }
    }
}
