// Stand-in for FML's mod loading, called by the host: finds each mod by its META-INF/mods.toml,
// constructs its @Mod class, registers its client @Mod.EventBusSubscriber classes, then posts the
// registry events and the client registration events on the mod bus.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");

    private ModLoader() {
    }

    /** Loads every mod on the classpath for the client; {@code otherMods} are further mod ids the host has loaded. */
    public static void loadMods(String... otherMods) {
        Set<String> ids = new HashSet<>(Arrays.asList(otherMods));
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                try (InputStream in = url.openStream()) {
                    Matcher matcher = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    while (matcher.find()) {
                        ids.add(matcher.group(1));
                    }
                }
                roots.add(Path.of(url.toURI()).getParent().getParent());
            }
            ModList.set(ids);
            // Each mod is constructed and gets its registry and client events before the next root
            // is scanned; Forge constructs every mod first and fires these events afterwards.
            for (Path root : roots) {
                IEventBus modBus = new EventBus();
                for (Class<?> type : classesUnder(root)) {
                    Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                    // Subscribers are picked by dist alone; Forge also matches the annotation's
                    // modid to the mod.
                    if (subscriber != null && Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) {
                        (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
                    }
                    if (type.isAnnotationPresent(Mod.class)) {
                        new FMLJavaModLoadingContext(modBus);
                        type.getConstructor().newInstance();
                    }
                }
                // Only the item and sound event registries get a RegisterEvent here; Forge posts
                // one for every registry.
                modBus.post(new RegisterEvent(ForgeRegistries.ITEMS));
                modBus.post(new RegisterEvent(ForgeRegistries.SOUND_EVENTS));
                modBus.post(new RegisterKeyMappingsEvent(Minecraft.m_91087_().f_91066_));
                modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions());
            }
        } catch (IOException | URISyntaxException | ReflectiveOperationException exception) {
            throw new IllegalStateException("Mod loading failed", exception);
        }
    }

    private static List<Class<?>> classesUnder(Path root) throws IOException, ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace('/', '.');
                classes.add(Class.forName(name.substring(0, name.length() - 6), false, ModLoader.class.getClassLoader()));
            }
        }
        return classes;
    }
}
