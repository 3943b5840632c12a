// Stand-in (the game host is not available here): the client, its window and its game loop.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import de.maxhenkel.voicechat.host.VoiceChatHost;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ClientboundMessages;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.WorldStore;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;

public class Minecraft {
    public static final boolean f_91002_ = false;
    /**
     * The window is always 1280 by 720 and cannot be resized, and the GUI scale is fixed at 2,
     * whereas the game's client sizes its GUI from the window and the options.
     */
    public static final int WIDTH = 1280, HEIGHT = 720, GUI_SCALE = 2;
    private static Minecraft instance;

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public final Options f_91066_ = new Options();
    public final File f_91069_;
    public HitResult f_91077_;
    public final Font font = new Font();
    public final GameProfile profile = GameProfile.offline("Dev");
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public final List<RegisterGuiOverlaysEvent.Entry> overlays = new ArrayList<>();
    public List<Class<?>> modClasses = List.of();

    private final SoundManager soundManager = new SoundManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainTarget = new RenderTarget(WIDTH, HEIGHT);
    private final LevelStorageSource levelSource;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Camera camera = new Camera();
    private ClientPacketListener connection;
    private IntegratedServer server;
    private long window;
    private volatile boolean running = true;
    private int fps, frames;
    private long fpsTime, nextTick;
    /** What the last frame's GUI drew: its texts are the screen printout. */
    public GuiGraphics lastGui;
    public double mouseX, mouseY;

    public Minecraft(File gameDir) {
        instance = this;
        this.f_91069_ = gameDir;
        this.levelSource = new LevelStorageSource(new File(gameDir, "saves").toPath());
    }

    public static Minecraft m_91087_() { return instance; }

    public SoundManager m_91106_() { return soundManager; }

    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }

    public RenderTarget m_91385_() { return mainTarget; }

    public RenderBuffers m_91269_() { return renderBuffers; }

    public Entity m_91288_() { return f_91074_; }

    public LevelStorageSource m_91392_() { return levelSource; }

    public WorldOpenFlows m_231466_() { return new WorldOpenFlows(this); }

    public int m_260875_() { return fps; }

    public void m_91395_() { running = false; }

    public boolean isRunning() { return running; }

    public ClientPacketListener m_91403_() { return connection; }

    public IntegratedServer m_91092_() { return server; }

    /** Runs on the game thread before the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        if (screen == null && f_91073_ == null) screen = new TitleScreen();
        f_91080_ = screen;
        if (screen != null) screen.init(this, WIDTH / GUI_SCALE, HEIGHT / GUI_SCALE);
    }

    public void showMessage(String text, boolean actionBar) { System.out.println((actionBar ? "[action bar] " : "[chat] ") + text); }

    // ── start ────────────────────────────────────────────────────

    /** Opens the window, loads the mods and their configs, and shows the title screen. */
    public void init() {
        if (!GLFW.glfwInit()) throw new IllegalStateException("Unable to initialize GLFW");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_FALSE);
        window = GLFW.glfwCreateWindow(WIDTH, HEIGHT, "Minecraft* 1.20.1", 0, 0);
        if (window == 0) throw new IllegalStateException("Unable to create the window");
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        RenderSystem.initRenderThread();
        System.out.println("[host] OpenGL " + GL11.glGetString(GL11.GL_VERSION) + " on " + GL11.glGetString(GL11.GL_RENDERER));

        modClasses = ModLoader.constructMods();
        var modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ConfigTracker.INSTANCE.loadConfigs(new File(f_91069_, "config").toPath(), modBus);
        modBus.post(new RegisterKeyMappingsEvent(keyMappings));
        modBus.post(new RegisterGuiOverlaysEvent(overlays));
        // -Dvoicechat=false: the game as if Simple Voice Chat were not installed.
        if (!"false".equals(System.getProperty("voicechat"))) VoiceChatHost.load(modClasses);
        m_91152_(new TitleScreen());
        nextTick = System.nanoTime();
        fpsTime = System.currentTimeMillis();
    }

    public void run() {
        init();
        while (running && !GLFW.glfwWindowShouldClose(window)) runOnce();
        close();
    }

    /** The ticks that are due (20 a second), then one frame. */
    public void runOnce() {
        long now = System.nanoTime();
        for (int i = 0; i < 10 && now >= nextTick; i++) {
            tick();
            nextTick += 50_000_000L;
        }
        if (now >= nextTick) nextTick = now;
        renderFrame(1f - (nextTick - now) / 50_000_000f);
        GLFW.glfwSwapBuffers(window);
        GLFW.glfwPollEvents();
        frames++;
        if (System.currentTimeMillis() - fpsTime >= 1000) {
            fps = frames;
            frames = 0;
            fpsTime = System.currentTimeMillis();
        }
    }

    public void close() {
        if (f_91073_ != null) leaveWorld();
        GLFW.glfwDestroyWindow(window);
        GLFW.glfwTerminate();
    }

    // ── tick ─────────────────────────────────────────────────────

    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
        if (server != null) server.tick();
        if (f_91073_ != null) {
            for (Entity e : f_91073_.entities()) e.tick();
            pick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** The crosshair target: the block within reach the camera looks at, or a miss. */
    private void pick() {
        // Reach is a fixed 5 blocks and only blocks can be hit; the game's picking also tests
        // entities and takes its reach from the game mode.
        if (f_91074_ == null) {
            f_91077_ = null;
            return;
        }
        Vec3 eye = f_91074_.m_146892_();
        Vec3 d = look(f_91074_.m_146908_(), f_91074_.getXRot(), 5.0);
        Vec3 end = eye.add(d.f_82479_, d.f_82480_, d.f_82481_);
        f_91077_ = f_91073_.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, f_91074_));
    }

    private static Vec3 look(float yaw, float pitch, double len) {
        double y = Math.toRadians(yaw), p = Math.toRadians(pitch);
        return new Vec3(-Math.sin(y) * Math.cos(p) * len, -Math.sin(p) * len, Math.cos(y) * Math.cos(p) * len);
    }

    // ── worlds ───────────────────────────────────────────────────

    /** Starts the world's integrated server and joins it as the player Dev. */
    public void joinWorld(WorldStore world) {
        if (f_91073_ != null) leaveWorld();
        world.save();
        server = new IntegratedServer(world);
        Connection[] link = Connection.pair(true);
        enter(link[0], world, profile);
        ServerPlayer sp = server.addPlayer(profile, link[1], world.cheats ? 4 : 0);
        System.out.println("[host] joined world " + world.name + " as " + sp.getGameProfile().name());
        m_91152_(null);
    }

    /**
     * Joins a world served by another game at the address: the handshake tells each side the other's
     * channels, then the world's settings come, from which its blocks generate as on the server.
     */
    public void connectTo(ServerAddress address) {
        if (f_91073_ != null) leaveWorld();
        // Connecting runs on the game thread and can block it for up to 5 seconds on the connect
        // and on each handshake read, where the game's client connects from a separate thread.
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(address.host(), address.port()), 5000);
            socket.setSoTimeout(5000);
            Connection link = Connection.over(socket);
            link.send(new Connection.Hello(profile.name(), Connection.localChannels()));
            if (!(link.read() instanceof Connection.Hello hello)) throw new IOException("no handshake");
            String refused = link.accept(hello, true);
            if (refused != null) throw new IOException("incompatible mod channel " + refused);
            Object first = link.read();
            if (first instanceof ClientboundMessages.Disconnect d) throw new IOException(d.reason());
            ClientboundMessages.Login login = (ClientboundMessages.Login) first;
            socket.setSoTimeout(0);
            ClientPacketListener listener = enter(link, new WorldStore(Path.of(login.world()), login.flat(), login.cheats()),
                    GameProfile.offline(login.name()));
            link.startReading(() -> execute(() -> listener.disconnect("Connection lost")));
            System.out.println("[host] joined world " + login.world() + " at " + address.host() + ":" + address.port() + " as " + login.name());
            m_91152_(null);
        } catch (IOException e) {
            System.out.println("[host] could not connect to " + address.host() + ":" + address.port() + ": " + e.getMessage());
            m_91152_(new DisconnectedScreen(Component.m_237113_("Could not connect to " + address.host() + ":" + address.port())));
        }
    }

    /** The client's side of joining: its end of the link, the client level and the player at the spawn point. */
    private ClientPacketListener enter(Connection link, WorldStore world, GameProfile player) {
        ClientPacketListener listener = new ClientPacketListener(link);
        connection = listener;
        link.setReceiver(packet -> execute(() -> listener.handle(packet)));
        f_91073_ = new ClientLevel(world);
        f_91074_ = new LocalPlayer(f_91073_, player, connection);
        // The client places the player at x and z of 0.5 on its own; the game's client takes the
        // position from the server.
        f_91074_.setPos(0.5, world.spawnY(), 0.5);
        f_91074_.tick();
        f_91073_.players.add(f_91074_);
        return listener;
    }

    public void leaveWorld() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        connection.m_104910_().close();
        if (server != null) {
            server.stop();
            f_91073_.world().save();
        }
        server = null;
        connection = null;
        f_91074_ = null;
        f_91073_ = null;
        f_91077_ = null;
        m_91152_(null);
    }

    // ── frame ────────────────────────────────────────────────────

    public void renderFrame(float partialTick) {
        mainTarget.m_83947_(true);
        GL11.glClearColor(0.47f, 0.65f, 1f, 1f);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        int gw = WIDTH / GUI_SCALE, gh = HEIGHT / GUI_SCALE;
        GuiGraphics g = new GuiGraphics(gw, gh);
        if (f_91073_ != null && f_91074_ != null) {
            renderLevel(partialTick);
            if (!MinecraftForge.EVENT_BUS.post(new RenderHandEvent()).isCanceled()) {
                // The hand is one flat rectangle near the lower right corner, not a model as in
                // the game.
                g.m_280509_(gw - 70, gh - 60, gw - 30, gh, 0xFFC69C7C);
            }
            if (!f_91066_.f_92062_) {
                g.m_280509_(gw / 2 - 4, gh / 2, gw / 2 + 5, gh / 2 + 1, 0xFFFFFFFF);
                g.m_280509_(gw / 2, gh / 2 - 4, gw / 2 + 1, gh / 2 + 5, 0xFFFFFFFF);
                ForgeGui gui = new ForgeGui();
                for (RegisterGuiOverlaysEvent.Entry o : overlays) o.overlay().render(gui, g, partialTick, gw, gh);
            }
        }
        if (f_91080_ != null) f_91080_.m_88315_(g, (int) mouseX, (int) mouseY, partialTick);
        lastGui = g;
    }

    private void renderLevel(float pt) {
        LocalPlayer p = f_91074_;
        Vec3 eye = new Vec3(lerp(pt, p.f_19790_, p.m_20185_()), lerp(pt, p.f_19791_, p.m_20186_()) + p.getEyeHeight(),
                lerp(pt, p.f_19792_, p.m_20189_()));
        camera.setup(eye);
        PoseStack pose = new PoseStack();
        pose.m_85850_().m_252922_().rotateX((float) Math.toRadians(p.getXRot())).rotateY((float) Math.toRadians(p.m_146908_() + 180f));
        pose.m_85850_().m_252943_().rotateX((float) Math.toRadians(p.getXRot())).rotateY((float) Math.toRadians(p.m_146908_() + 180f));
        // The field of view is fixed at 70 degrees; the game's client takes it from the options.
        Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(70), (float) WIDTH / HEIGHT, 0.05f, 1024f);
        MultiBufferSource.BufferSource buffers = renderBuffers.m_110104_();
        buffers.setProjection(projection);

        // Only this stage and the after-level one are posted; the game also posts stages between
        // them, such as after solid blocks and after entities.
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SKY, pose, projection, camera, pt));
        f_91073_.drawTerrainDepth(pose.m_85850_().m_252922_(), projection, eye);
        for (Entity e : f_91073_.entities()) {
            // Other living entities within 64 blocks are drawn only as white outlines of their
            // boxes, where the game renders their models.
            if (e == p || !(e instanceof LivingEntity living) || e.m_20275_(eye.f_82479_, eye.f_82480_, eye.f_82481_) > 64 * 64) continue;
            if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(living)).isCanceled()) continue;
            drawBox(buffers.m_6299_(RenderType.m_110504_()), pose, e.m_20191_(), eye);
        }
        buffers.m_109912_(RenderType.m_110504_());
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, pose, projection, camera, pt));
    }

    private static double lerp(float t, double a, double b) { return a + (b - a) * t; }

    private static void drawBox(VertexConsumer vc, PoseStack pose, AABB bb, Vec3 cam) {
        AABB b = bb.move(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        double[] xs = {b.f_82288_, b.f_82291_}, ys = {b.f_82289_, b.f_82292_}, zs = {b.f_82290_, b.f_82293_};
        Matrix4f m = pose.m_85850_().m_252922_();
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                line(vc, m, xs[0], ys[i], zs[j], xs[1], ys[i], zs[j]);
                line(vc, m, xs[i], ys[0], zs[j], xs[i], ys[1], zs[j]);
                line(vc, m, xs[i], ys[j], zs[0], xs[i], ys[j], zs[1]);
            }
        }
    }

    private static void line(VertexConsumer vc, Matrix4f m, double x1, double y1, double z1, double x2, double y2, double z2) {
        vc.m_252986_(m, (float) x1, (float) y1, (float) z1).m_85950_(1f, 1f, 1f, 1f).m_5752_();
        vc.m_252986_(m, (float) x2, (float) y2, (float) z2).m_85950_(1f, 1f, 1f, 1f).m_5752_();
    }
}
