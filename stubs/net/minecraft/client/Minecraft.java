// Stand-in for the game client: one per JVM, holding the client level, local player, font, options, clipboard and current screen; it ticks, renders frames into a headless window image and takes host input.
package net.minecraft.client;

import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.imageio.ImageIO;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final double VIEW_DISTANCE = 64.0;
    @Nullable
    private static Minecraft instance;

    /** level */
    @Nullable
    public ClientLevel f_91073_;
    /** player */
    @Nullable
    public LocalPlayer f_91074_;
    /** font */
    public final Font f_91062_ = new Font();
    /** options */
    public final Options f_91066_ = new Options();
    /** keyboardHandler (the clipboard) */
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    /** screen */
    @Nullable
    public Screen f_91080_;
    /** Window size in GUI-scaled pixels; change it with {@link #resize}. */
    public int windowWidth = 854;
    public int windowHeight = 480;
    /** Modifier keys held (Screen.hasShiftDown reads shift). */
    public boolean shiftDown;
    public boolean controlDown;

    private final SoundManager soundManager = new SoundManager();
    private final MinecraftSessionService sessionService = new MinecraftSessionService();
    private final SkinManager skinManager = new SkinManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(f_91062_);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();
    private BufferedImage image;
    private double mouseX;
    private double mouseY;

    private Minecraft() {
        image = newImage();
    }

    /** Plain: starts the client (once; later calls swap in the new level and player). */
    public static Minecraft start(ClientLevel level, LocalPlayer player) {
        if (instance == null) {
            instance = new Minecraft();
        }
        instance.f_91073_ = level;
        instance.f_91074_ = player;
        return instance;
    }

    /** getInstance (null before the host starts the client) */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** renderNames: labels show unless the GUI is hidden. */
    public static boolean m_91404_() {
        return instance != null && !instance.f_91066_.hideGui;
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getMinecraftSessionService */
    public MinecraftSessionService m_91108_() {
        return sessionService;
    }

    /** getSkinManager */
    public SkinManager m_91109_() {
        return skinManager;
    }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** Runs the task now on the client thread, else at the next tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
        } else {
            tasks.add(task);
        }
    }

    /**
     * setScreen: posts ScreenEvent.Opening (a listener may cancel or swap the screen), makes the new screen
     * current, posts ScreenEvent.Closing for the old one and tells it, then lays the new one out at the
     * window size.
     */
    public void m_91152_(@Nullable Screen screen) {
        Screen old = f_91080_;
        if (screen != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(old, screen);
            if (MinecraftForge.EVENT_BUS.post(opening)) {
                return;
            }
            screen = opening.getNewScreen();
        }
        // A null screen just closes here; the game shows the title screen when there is no level,
        // or the death screen for a dead player.
        f_91080_ = screen;
        if (old != null && old != screen) {
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.removed();
        }
        if (screen != null) {
            screen.init(this, windowWidth, windowHeight);
        }
    }

    /**
     * Plain: one client tick. Background work (skin lookups) is let finish first, then the tasks handed
     * to {@link #execute} run, then the current screen ticks.
     */
    public void tick() {
        ForkJoinPool.commonPool().awaitQuiescence(5, TimeUnit.SECONDS);
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        if (f_91080_ != null) {
            f_91080_.m_86600_();
        }
    }

    /** Plain: a new window size; the current screen is laid out again. */
    public void resize(int width, int height) {
        windowWidth = width;
        windowHeight = height;
        image = newImage();
        if (f_91080_ != null) {
            f_91080_.init(this, width, height);
        }
    }

    private BufferedImage newImage() {
        return new BufferedImage(windowWidth, windowHeight, BufferedImage.TYPE_INT_ARGB);
    }

    /** Plain: saves the window image as a PNG. */
    public void savePng(Path file) {
        try {
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            ImageIO.write(image, "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Plain: renders each client entity within 64 blocks of the local player (not the player itself)
     * through its renderer, posed relative to the camera; returns what was drawn.
     */
    public MultiBufferSource renderWorld(float partialTick) {
        MultiBufferSource buffers = new MultiBufferSource();
        if (f_91073_ == null || f_91074_ == null) {
            return buffers;
        }
        for (Entity e : f_91073_.allEntities()) {
            if (e == f_91074_ || e.m_19879_() == f_91074_.m_19879_()
                    || entityRenderDispatcher.m_114471_(e) > VIEW_DISTANCE * VIEW_DISTANCE) {
                continue;
            }
            PoseStack pose = new PoseStack();
            pose.m_85837_(e.m_20185_() - f_91074_.m_20185_(), e.m_20186_() - f_91074_.m_20186_(),
                    e.m_20189_() - f_91074_.m_20189_());
            buffers.rendering = e;
            entityRenderDispatcher.m_114382_(e).m_7392_(e, e.m_146908_(), partialTick, pose, buffers, FULL_BRIGHT);
        }
        buffers.rendering = null;
        return buffers;
    }

    /**
     * Plain: one frame. Clears the window image, renders the world's entities (see {@link #renderWorld}),
     * then the current screen with the mouse at (mouseX, mouseY), the tooltip of a hovered widget, and
     * posts ScreenEvent.Render.Post. Returns the GUI drawing with the texts and items it drew.
     */
    public GuiGraphics renderFrame(int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics(image);
        g.m_280509_(0, 0, windowWidth, windowHeight, 0xFF6B8FBF);
        renderWorld(1.0F);
        if (f_91080_ != null) {
            Screen screen = f_91080_;
            screen.m_88315_(g, mouseX, mouseY, 1.0F);
            g.drawDeferredTooltip(f_91062_);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, g, mouseX, mouseY, 1.0F));
        }
        return g;
    }

    /** Plain: mouse button pressed at (x, y) (0 left, 1 right). */
    public boolean click(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        return f_91080_ != null && f_91080_.m_6375_(x, y, button);
    }

    /** Plain: mouse button released at (x, y). */
    public boolean release(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        return f_91080_ != null && f_91080_.m_6348_(x, y, button);
    }

    /** Plain: mouse moved to (x, y) with the button held, from the last mouse position. */
    public boolean drag(double x, double y, int button) {
        double dx = x - mouseX;
        double dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        return f_91080_ != null && f_91080_.m_7979_(x, y, button, dx, dy);
    }

    /** Plain: mouse wheel at (x, y); positive scrolls up. */
    public boolean scroll(double x, double y, double delta) {
        mouseX = x;
        mouseY = y;
        return f_91080_ != null && f_91080_.m_6050_(x, y, delta);
    }

    /** Plain: a key pressed (GLFW code, e.g. 256 Escape, 257 Enter, 259 Backspace), with the held modifiers. */
    public boolean key(int glfwKey) {
        int modifiers = (shiftDown ? 1 : 0) | (controlDown ? 2 : 0);
        return f_91080_ != null && f_91080_.m_7933_(glfwKey, 0, modifiers);
    }

    /** Plain: characters typed, one by one, to the focused widget. */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (f_91080_ != null) {
                f_91080_.m_5534_(c, shiftDown ? 1 : 0);
            }
        }
    }

    /** Plain: leaves the world: posts ClientPlayerNetworkEvent.LoggingOut, closes the screen, drops level and player. */
    public void leaveWorld() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        m_91152_(null);
        f_91073_ = null;
        f_91074_ = null;
    }
}
