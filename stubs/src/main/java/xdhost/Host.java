/**
 * The game stand-in's driver: sets up the client (a 480x270 GUI in a 960x540 window), starts the mod
 * through its loader, and plays a script of user actions, one line at a time, echoing each line.
 */
package xdhost;

import com.mojang.blaze3d.platform.Window;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.RecordComponent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.Level;

import org.lwjgl.glfw.GLFW;

import xaero.lib.client.graphics.XaeroBufferProvider;
import xaero.map.MapProcessor;
import xaero.map.WorldMapSession;
import xaero.map.gui.GuiMap;

public final class Host {
    private static Minecraft mc;
    private static GameLoader loader;
    private static int mouseX;
    private static int mouseY;
    private static MinecraftServer server;
    private static final Map<String, ServerPlayer> PEERS = new LinkedHashMap<>();

    private Host() {
    }

    /** A script line that cannot be read. */
    private static final class Unreadable extends RuntimeException {
        Unreadable(String message) {
            super(message);
        }
    }

    public static void run(String loaderName, Path gameDir, String script) throws Exception {
        Files.createDirectories(gameDir);
        mc = new Minecraft(gameDir.toFile(), new Window(960, 540, 480, 270));
        loader = loaderName.equals("fabric") ? new FabricStart() : new NeoForgeStart();
        loader.start();
        try (BufferedReader in = script.equals("-") ? new BufferedReader(new InputStreamReader(System.in))
                : Files.newBufferedReader(Path.of(script))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    perform(line.split("\\s+"), line);
                } catch (Unreadable e) {
                    System.out.println("? cannot read '" + line + "': " + e.getMessage());
                } catch (Exception e) {
                    System.out.println("! '" + line + "' failed:");
                    e.printStackTrace(System.out);
                }
            }
        }
    }

    private static void perform(String[] a, String line) throws Exception {
        switch (a[0]) {
            case "world" -> WorldMapSession.setCurrentSession(a.length == 2 && a[1].equals("none") ? null
                    : new WorldMapSession(new MapProcessor(arg(a, 1), arg(a, 2), arg(a, 3))));
            case "tick" -> {
                for (int i = num(arg(a, 1)); i > 0; i--) {
                    tick();
                }
            }
            case "map" -> mc.setScreen(new GuiMap(null, null));
            case "mouse" -> {
                mouseX = num(arg(a, 1));
                mouseY = num(arg(a, 2));
                // Frames are drawn only when the script moves the mouse or asks for one, not
                // continuously as in the game, so the map's mouse block position updates only
                // then.
                frame();
            }
            case "press" -> screen().mouseClicked(new MouseButtonEvent(mouseX, mouseY, 0), false);
            case "release" -> screen().mouseReleased(new MouseButtonEvent(mouseX, mouseY, 0));
            case "click" -> {
                perform(new String[] {"mouse", arg(a, 1), arg(a, 2)}, line);
                perform(new String[] {"press"}, line);
                perform(new String[] {"release"}, line);
            }
            case "frame" -> printFrame();
            case "key" -> {
                screen().keyPressed(new KeyEvent(switch (arg(a, 1)) {
                    case "escape" -> GLFW.GLFW_KEY_ESCAPE;
                    case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
                    case "enter" -> GLFW.GLFW_KEY_ENTER;
                    case "f1" -> GLFW.GLFW_KEY_F1;
                    default -> throw new Unreadable("unknown key " + a[1]);
                }, 0, 0));
                if (mc.screen == null) {
                    System.out.println("map closed");
                }
            }
            case "type" -> {
                Screen screen = screen();
                line.substring(line.indexOf(' ') + 1).codePoints()
                        .forEach(cp -> screen.charTyped(new CharacterEvent(cp, 0)));
            }
            case "look" -> look();
            // Unlike the running game, nothing ticks or draws while this sleeps; only tick and
            // frame-drawing lines advance anything.
            case "wait" -> Thread.sleep((long) (Double.parseDouble(arg(a, 1)) * 1000));
            case "logout" -> disconnect();
            case "server" -> startServer(Path.of(arg(a, 1)));
            case "dim" -> changeDimension(arg(a, 1));
            case "stop" -> stopServer();
            case "peer" -> peer(a);
            default -> throw new Unreadable("unknown action " + a[0]);
        }
    }

    private static String arg(String[] a, int i) {
        if (i >= a.length) {
            throw new Unreadable("missing argument " + i);
        }
        return a[i];
    }

    private static int num(String s) {
        try {
            return Long.decode(s).intValue();
        } catch (NumberFormatException e) {
            throw new Unreadable("not a number: " + s);
        }
    }

    private static Screen screen() {
        if (mc.screen == null) {
            throw new Unreadable("no screen is open");
        }
        return mc.screen;
    }

    /**
     * In the game the client and server tick on their own threads and handle packets as they
     * arrive; here they tick one after the other on this thread, and payloads in flight are
     * delivered only before and after, so a payload sent during the ticks waits for the closing
     * delivery.
     */
    private static void tick() {
        Channels.deliver();
        mc.tick();
        loader.clientTick(mc);
        if (server != null) {
            loader.serverTick(server);
        }
        Channels.deliver();
    }

    /** Draws one frame of the open screen and returns what it set, or null with no screen. */
    private static GuiGraphicsExtractor frame() {
        if (!(mc.screen instanceof GuiMap map)) {
            return null;
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        map.renderTypeBuffers.drawn.clear();
        map.extractRenderState(graphics, mouseX, mouseY, 0f);
        return graphics;
    }

    private static void printFrame() {
        GuiGraphicsExtractor graphics = frame();
        if (graphics == null) {
            throw new Unreadable("no map is open");
        }
        int cursorQuads = 0;
        for (XaeroBufferProvider.Quad q : ((GuiMap) mc.screen).renderTypeBuffers.drawn) {
            Identifier texture = q.type().setup().texture();
            if (texture == null) {
                cursorQuads++;
            } else {
                System.out.printf("canvas quad %s blocks %d,%d to %d,%d%n", texture,
                        (int) q.minX(), (int) q.minY(), (int) q.maxX(), (int) q.maxY());
            }
        }
        if (cursorQuads > 0) {
            System.out.println("cursor preview " + cursorQuads + " quads");
        }
        if (!graphics.texts.isEmpty()) {
            System.out.println("text: " + String.join(", ", graphics.texts));
        }
        if (graphics.tooltip != null) {
            System.out.println("tooltip: " + graphics.tooltip.getString());
        }
    }

    /** What a person reads on the screen. */
    private static void look() throws Exception {
        StringJoiner out = new StringJoiner(" | ");
        boolean paint = (boolean) call("evrolia.canvas.DrawingSession", "isPaintingActive");
        out.add("map " + (mc.screen instanceof GuiMap ? "open" : "closed")).add("paint " + (paint ? "on" : "off"));
        out.add("tool " + call("evrolia.canvas.DrawingSession", "tool"));
        Map<String, GuiEventListener> widgets = new LinkedHashMap<>();
        if (mc.screen != null) {
            mc.screen.children().forEach(w -> widgets.put(w.getClass().getSimpleName(), w));
        }
        if (widgets.get("PaintToolPanel") instanceof AbstractWidget panel) {
            out.add("panel " + (panel.visible ? "shown" : "hidden"));
        }
        if (widgets.get("HexColorField") instanceof EditBox hex) {
            out.add("hex " + hex.getValue() + (hex.getTextColor() == 0xFFFF5555 ? " (red)" : "")
                    + (hex.isFocused() ? " (focused)" : "") + (hex.visible ? "" : " (hidden)"));
        }
        if (widgets.get("BrushSizeField") instanceof EditBox size) {
            out.add("size " + size.getValue() + (size.isFocused() ? " (focused)" : "") + (size.visible ? "" : " (hidden)"));
        }
        out.add("fill " + ((boolean) call("evrolia.canvas.DrawingSession", "fillShapes") ? "on" : "off"));
        out.add("layer " + ((int) call("evrolia.canvas.DrawingSession", "selectedLayer") + 1));
        Object canvas = call("evrolia.canvas.DrawingSession", "canvas");
        StringJoiner layers = new StringJoiner(" ", "layers ", "");
        for (int i = 0; i < 3; i++) {
            Object layer = canvas.getClass().getMethod("layer", int.class).invoke(canvas, i);
            layers.add((i + 1) + ":" + ((boolean) layer.getClass().getMethod("visible").invoke(layer) ? "shown" : "hidden"));
        }
        out.add(layers.toString());
        if (paint) {
            out.add("stamp " + name(call("evrolia.util.StampLibrary", "selected")));
            if (widgets.get("StampSelectorPanel") instanceof AbstractWidget selector && selector.visible) {
                StringJoiner names = new StringJoiner(", ", "selector open: ", "");
                for (Object stamp : (List<?>) call("evrolia.util.StampLibrary", "all")) {
                    names.add(name(stamp));
                }
                out.add(names.toString());
            } else {
                out.add("selector closed");
            }
        }
        System.out.println(out);
    }

    private static Object call(String className, String method) throws Exception {
        Method m = Class.forName(className, true, Thread.currentThread().getContextClassLoader()).getMethod(method);
        return m.invoke(null);
    }

    private static String name(Object stamp) throws Exception {
        return (String) stamp.getClass().getMethod("name").invoke(stamp);
    }

    // ---- the dedicated server stand-in, in this process ----

    private static void startServer(Path worldDir) {
        if (server != null) {
            throw new Unreadable("a server is already running");
        }
        server = new MinecraftServer(worldDir, true);
        mc.localServer = false;
        // The player is in the overworld at once, with none of the game's login and configuration
        // exchange before the loader's join event.
        ServerPlayer dev = new ServerPlayer(server.getLevel(Level.OVERWORLD));
        dev.connection = new ServerGamePacketListenerImpl(dev, Channels::clientHas, Channels::toClient);
        Channels.dev = dev;
        showDimension(dev);
        join(dev);
        System.out.println("server started on " + worldDir + ", Dev joined");
    }

    /** Xaero's map follows the player into a multiplayer world and dimension. */
    private static void showDimension(ServerPlayer player) {
        WorldMapSession.setCurrentSession(new WorldMapSession(new MapProcessor("Multiplayer_localhost",
                MapProcessor.folderFor(player.level().dimension()), "mw$default")));
    }

    private static void join(ServerPlayer player) {
        server.getPlayerList().getPlayers().add(player);
        loader.join(player, server);
    }

    private static MinecraftServer server() {
        if (server == null) {
            throw new Unreadable("no server is running");
        }
        return server;
    }

    private static void changeDimension(String name) {
        ServerLevel to = server().getLevel(ResourceKey.create(Registries.DIMENSION, name.contains(":")
                ? Identifier.fromNamespaceAndPath(name.substring(0, name.indexOf(':')), name.substring(name.indexOf(':') + 1))
                : Identifier.fromNamespaceAndPath("minecraft", name)));
        if (to == null) {
            throw new Unreadable("no dimension " + name);
        }
        ServerPlayer dev = Channels.dev;
        ServerLevel from = dev.level();
        // Only the player's level reference moves; the game's respawn and world resend do not
        // happen before the loader's dimension-change event.
        dev.setServerLevel(to);
        showDimension(dev);
        loader.changedDimension(dev, from, to);
    }

    private static void stopServer() {
        loader.serverStopping(server());
        disconnect();
        server = null;
        PEERS.clear();
        mc.localServer = true;
        System.out.println("server stopped");
    }

    /** The local player leaves the world. */
    private static void disconnect() {
        if (server != null) {
            server.getPlayerList().getPlayers().remove(Channels.dev);
        }
        loader.disconnect(mc);
        Channels.disconnect();
        WorldMapSession.setCurrentSession(null);
        mc.setScreen(null);
    }

    /** {@code peer join NAME}, or {@code peer stroke|shape|stamp NAME ARGS...}: a scripted second client. */
    private static void peer(String[] a) throws Exception {
        String name = arg(a, 2);
        if (arg(a, 1).equals("join")) {
            ServerPlayer peer = new ServerPlayer(server().getLevel(Level.OVERWORLD));
            peer.connection = new ServerGamePacketListenerImpl(peer, Channels::peerHas, p -> Channels.toPeer(name, p));
            PEERS.put(name, peer);
            join(peer);
            return;
        }
        ServerPlayer peer = PEERS.get(name);
        if (peer == null) {
            throw new Unreadable("no peer " + name);
        }
        Class<?> type = Class.forName("evrolia.sync." + Character.toUpperCase(a[1].charAt(0)) + a[1].substring(1)
                + "OpPayload", true, Thread.currentThread().getContextClassLoader());
        Deque<String> tokens = new ArrayDeque<>(Arrays.asList(String.join(" ", Arrays.copyOfRange(a, 3, a.length))
                .split("[\\s,]+")));
        tokens.remove("");
        RecordComponent[] components = type.getRecordComponents();
        Object[] values = new Object[components.length];
        Class<?>[] types = new Class<?>[components.length];
        for (int i = 0; i < components.length; i++) {
            types[i] = components[i].getType();
            values[i] = value(types[i], tokens, peer);
        }
        // A peer's payload reaches the server's receivers as if sent by that player; no
        // client-side mod code runs for the peer.
        Channels.fromClient(peer, (CustomPacketPayload) type.getDeclaredConstructor(types).newInstance(values));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object value(Class<?> type, Deque<String> tokens, ServerPlayer peer) {
        if (type == ResourceKey.class) {
            return peer.level().dimension();
        }
        if (type == long[].class) {
            long[] points = new long[tokens.size() / 2];
            for (int i = 0; i < points.length; i++) {
                points[i] = ((long) num(tokens.poll()) << 32) | (num(tokens.poll()) & 0xFFFFFFFFL);
            }
            return points;
        }
        String token = tokens.poll();
        if (token == null) {
            throw new Unreadable("too few values");
        }
        if (type == byte[].class) {
            return HexFormat.of().parseHex(token);
        }
        if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, token.toUpperCase());
        }
        return num(token);
    }

    /** A payload as its fields, the way a scripted peer prints what it got. */
    static String describe(CustomPacketPayload payload) {
        StringJoiner out = new StringJoiner(" ", payload.type().id() + " ", "");
        for (RecordComponent c : payload.getClass().getRecordComponents()) {
            Object v;
            try {
                v = c.getAccessor().invoke(payload);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (v instanceof long[] points) {
                StringJoiner pts = new StringJoiner(" ", "[", "]");
                for (long p : points) {
                    pts.add((int) (p >> 32) + "," + (int) p);
                }
                v = pts;
            } else if (v instanceof byte[] bytes) {
                v = bytes.length <= 32 ? HexFormat.of().formatHex(bytes) : bytes.length + " bytes";
            } else if (v instanceof Integer n && c.getName().equals("argb")) {
                v = String.format("%08X", n);
            }
            out.add(c.getName() + "=" + v);
        }
        return out.toString();
    }
}
