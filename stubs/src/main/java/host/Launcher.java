// The start: plays the Forge client's part for one mod jar on the class path, then reads chat lines from standard input.
package host;

import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class Launcher {
    /** The other mods whose stand-ins this host carries, and so counts as installed. */
    public static final List<String> OTHER_MODS =
            List.of("embeddium", "oculus", "flywheel", "create", "distanthorizons", "the_vault");
    /**
     * Fixed pacing: every input line is preceded by 20 client ticks and every tick by three
     * frames, where the game paces ticks by time and runs as many frames as its frame rate allows.
     */
    public static final int TICKS_PER_LINE = 20;
    public static final int FRAMES_PER_TICK = 3;

    public static CommandDispatcher<CommandSourceStack> dispatcher;
    public static CommandSourceStack source;
    private static boolean started;

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            runTicks(TICKS_PER_LINE);
            chat(line.strip());
        }
        MinecraftForge.EVENT_BUS.post(new WorldEvent.Unload(Minecraft.m_91087_().f_91073_));
        System.out.println("[host] level unloaded, stopping");
    }

    /**
     * Finds the mod by its mods.toml, constructs its @Mod class, registers its event subscribers, loads its
     * configs, fires client setup, loads a client level with a local player and registers client commands.
     */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        URL modsToml = Launcher.class.getClassLoader().getResource("META-INF/mods.toml");
        String toml = new String(modsToml.openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
        // Only the first modId in mods.toml is recorded and made the active mod id, where Forge
        // reads each mods entry; if no modId is found, group throws IllegalStateException and
        // start fails.
        modId.find();
        ModList.INSTALLED.add(modId.group(1));
        ModList.INSTALLED.addAll(OTHER_MODS);
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModLoadingContext.get().activeModId = modId.group(1);

        List<String> mods = new ArrayList<>();
        List<String> subscribers = new ArrayList<>();
        scan(modsToml, mods, subscribers);
        for (String mod : mods) {
            Class.forName(mod).getDeclaredConstructor().newInstance();
            System.out.println("[host] constructed " + mod);
        }
        for (String subscriber : subscribers) {
            Class<?> type = Class.forName(subscriber);
            Mod.EventBusSubscriber annotation = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (List.of(annotation.value()).contains(Dist.CLIENT)) {
                (annotation.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
            }
        }
        for (ModConfig config : ModLoadingContext.get().configs) {
            modBus.post(new ModConfigEvent.Loading(config));
            System.out.println("[host] loaded " + config.getType() + " config of " + config.getModId());
        }
        modBus.post(new FMLClientSetupEvent());

        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.f_91073_ = new ClientLevel();
        minecraft.f_91074_ = new LocalPlayer(minecraft.f_91073_);
        dispatcher = new CommandDispatcher<>();
        source = new CommandSourceStack();
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher));
        System.out.println("[host] client level loaded");
    }

    /** Runs client ticks, each followed by its frames. */
    public static void runTicks(int ticks) {
        for (int i = 0; i < ticks; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            Minecraft.m_91087_().f_91073_.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            for (int frame = 0; frame < FRAMES_PER_TICK; frame++) {
                com.mojang.blaze3d.systems.RenderSystem.replayQueue();
                // The partial tick is always 0 here; in the game RenderTickEvent carries the
                // fraction of a tick elapsed since the last tick.
                MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, 0.0F));
                MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, 0.0F));
            }
        }
    }

    /** A chat line: one starting with '/' runs through the client command dispatcher; replies print as chat. */
    public static void chat(String line) {
        if (!line.startsWith("/")) {
            System.out.println("<player> " + line);
            return;
        }
        try {
            dispatcher.execute(line.substring(1), source);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /** Finds the @Mod and @Mod.EventBusSubscriber classes in the mod's class folder. */
    private static void scan(URL modsToml, List<String> mods, List<String> subscribers) throws IOException {
        String url = modsToml.toString();
        String root = url.substring(0, url.length() - "META-INF/mods.toml".length());
        List<byte[]> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(Paths.get(URI.create(root)))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                classes.add(Files.readAllBytes(file));
            }
        }
        for (byte[] bytes : classes) {
            ClassReader reader = new ClassReader(bytes);
            reader.accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    String name = reader.getClassName().replace('/', '.');
                    if (descriptor.equals("Lnet/minecraftforge/fml/common/Mod;")) {
                        mods.add(name);
                    } else if (descriptor.equals("Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;")) {
                        subscribers.add(name);
                    }
                    return null;
                }
            }, ClassReader.SKIP_CODE);
        }
    }
}
