/**
 * NeoForge's loader part: finds the mod's {@code @Mod} class and {@code @EventBusSubscriber} classes in
 * the mod's jar (by their class files, without loading them), constructs the mod, registers the
 * subscribers on the real event buses, posts the payload registration, and posts NeoForge's events.
 */
package xdhost;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

final class NeoForgeStart implements GameLoader {
    private final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    private final IEventBus gameBus = BusBuilder.builder().build();

    @Override
    public void start() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL toml = loader.getResource("META-INF/neoforge.mods.toml");
        Matcher first = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(toml.openStream().readAllBytes()));
        String modId = first.find() ? first.group(1) : "";
        List<String> mods = new ArrayList<>();
        List<String> subscribers = new ArrayList<>();
        for (String name : classNames(toml)) {
            try (InputStream in = loader.getResourceAsStream(name)) {
                new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        boolean mod = descriptor.equals("Lnet/neoforged/fml/common/Mod;");
                        boolean subscriber = descriptor.equals("Lnet/neoforged/fml/common/EventBusSubscriber;");
                        return !mod && !subscriber ? null : new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String key, Object value) {
                                if (modId.equals(value) && (mod ? "value" : "modid").equals(key)) {
                                    (mod ? mods : subscribers).add(name.replace('/', '.').replace(".class", ""));
                                }
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE);
            }
        }
        for (String mod : mods) {
            // Only a public no-argument constructor is used, whereas NeoForge can also pass the
            // mod's event bus, container and dist to the constructor.
            Class.forName(mod, true, loader).getConstructor().newInstance();
        }
        for (String subscriber : subscribers) {
            Class<?> type = Class.forName(subscriber, true, loader);
            boolean modEvents = Arrays.stream(type.getDeclaredMethods())
                    .filter(m -> m.isAnnotationPresent(SubscribeEvent.class))
                    .allMatch(m -> IModBusEvent.class.isAssignableFrom(m.getParameterTypes()[0]));
            (modEvents ? modBus : gameBus).register(type);
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        System.out.println("neoforge: started " + modId + " (" + mods + ", subscribers " + subscribers + ")");
    }

    /** The class files beside the metadata: the mod's own folder or jar. */
    private static List<String> classNames(URL toml) throws IOException {
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                return jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).toList();
            }
        }
        Path root = Path.of(toml.getPath()).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            return files.map(p -> root.relativize(p).toString().replace(File.separatorChar, '/'))
                    .filter(n -> n.endsWith(".class")).toList();
        }
    }

    @Override
    public void clientTick(Minecraft client) {
        gameBus.post(new ClientTickEvent.Post());
    }

    @Override
    public void disconnect(Minecraft client) {
        gameBus.post(new ClientPlayerNetworkEvent.LoggingOut());
    }

    @Override
    public void join(ServerPlayer player, MinecraftServer server) {
        gameBus.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Override
    public void changedDimension(ServerPlayer player, ServerLevel from, ServerLevel to) {
        gameBus.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
    }

    @Override
    public void serverTick(MinecraftServer server) {
        gameBus.post(new ServerTickEvent.Post(server));
    }

    @Override
    public void serverStopping(MinecraftServer server) {
        gameBus.post(new ServerStoppingEvent(server));
    }
}
