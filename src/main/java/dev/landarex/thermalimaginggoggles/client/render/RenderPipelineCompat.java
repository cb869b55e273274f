/*
 * Talks to an optional Oculus or Iris shader mod only through reflection, so the same code runs
 * whether or not that mod is installed. The static fields resolve every method, field and
 * constructor once, when the class loads. A lookup that fails leaves its handle null, and each
 * public entry point checks the handles it needs and falls back to false, null or a pass-through
 * scope. beginEntityReplay temporarily overwrites the shader's captured entity and item ids and
 * wraps buffer lookups with the entity shard; the returned scope must be closed to put the old ids
 * back. getLiveWorldDepthTexture reads the active pipeline's depth texture, size and format into
 * an OculusWorldDepth snapshot.
 */
package dev.landarex.thermalimaginggoggles.client.render;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraftforge.fml.ModList;

public final class RenderPipelineCompat {
    /**
     * Evaluated once at class initialisation, and either mod id counts; every reflective path
     * below is gated on this flag, so a loaded mod with missing members still ends in the
     * null-handle fallbacks.
     */
    private static final boolean OCULUS_LOADED = ModList.get().isLoaded("oculus") || ModList.get().isLoaded("iris");
    /**
     * Each handle from here on is null when its class or member cannot be resolved; callers must
     * null-check before invoking, as the entry points and canReplayIrisEntityContext do.
     */
    private static final Method IRIS_API_GET_INSTANCE = findMethod("net.irisshaders.iris.api.v0.IrisApi", "getInstance");
    private static final Method IRIS_API_SHADER_PACK_IN_USE = findMethod("net.irisshaders.iris.api.v0.IrisApi", "isShaderPackInUse");
    private static final Method IRIS_API_RENDERING_SHADOW_PASS = findMethod("net.irisshaders.iris.api.v0.IrisApi", "isRenderingShadowPass");
    private static final Method OCULUS_DEPTH_COLOR_LOCKED = findMethod("net.irisshaders.iris.gl.blending.DepthColorStorage", "isDepthColorLocked");
    private static final Method IRIS_GET_PIPELINE_MANAGER = findMethod("net.irisshaders.iris.Iris", "getPipelineManager");
    private static final Method PIPELINE_MANAGER_GET_PIPELINE_NULLABLE =
            findMethod("net.irisshaders.iris.pipeline.PipelineManager", "getPipelineNullable");
    private static final Field IRIS_PIPELINE_RENDER_TARGETS =
            findField("net.irisshaders.iris.pipeline.IrisRenderingPipeline", "renderTargets");
    private static final Method RENDER_TARGETS_GET_DEPTH_TEXTURE =
            findMethod("net.irisshaders.iris.targets.RenderTargets", "getDepthTexture");
    private static final Method RENDER_TARGETS_GET_CURRENT_WIDTH =
            findMethod("net.irisshaders.iris.targets.RenderTargets", "getCurrentWidth");
    private static final Method RENDER_TARGETS_GET_CURRENT_HEIGHT =
            findMethod("net.irisshaders.iris.targets.RenderTargets", "getCurrentHeight");
    private static final Field RENDER_TARGETS_CURRENT_DEPTH_FORMAT =
            findField("net.irisshaders.iris.targets.RenderTargets", "currentDepthFormat");
    private static final Method DEPTH_FORMAT_GET_INTERNAL =
            findMethod("net.irisshaders.iris.gl.texture.DepthBufferFormat", "getGlInternalFormat");
    private static final Method DEPTH_FORMAT_GET_PIXEL_FORMAT =
            findMethod("net.irisshaders.iris.gl.texture.DepthBufferFormat", "getGlType");
    private static final Method DEPTH_FORMAT_GET_PIXEL_TYPE =
            findMethod("net.irisshaders.iris.gl.texture.DepthBufferFormat", "getGlFormat");
    private static final Method DEPTH_FORMAT_IS_COMBINED_STENCIL =
            findMethod("net.irisshaders.iris.gl.texture.DepthBufferFormat", "isCombinedStencil");
    /**
     * Static singleton fields like this one are later read with get(null); findField has already
     * made them accessible or returned null.
     */
    private static final Field WORLD_RENDERING_SETTINGS_INSTANCE =
            findField("net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings", "INSTANCE");
    private static final Method WORLD_RENDERING_SETTINGS_GET_ENTITY_IDS =
            findMethod("net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings", "getEntityIds");
    private static final Method WORLD_RENDERING_SETTINGS_HAS_VILLAGER_CONVERSION_ID =
            findMethod("net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings", "hasVillagerConversionId");
    private static final Constructor<?> NAMESPACED_ID_STRING_CTOR =
            findConstructor("net.irisshaders.iris.shaderpack.materialmap.NamespacedId", String.class);
    /**
     * applyAsInt is looked up on the fastutil interface with an Object parameter, so the entity id
     * map can be queried whatever its concrete class, as long as it implements that interface.
     */
    private static final Method OBJECT2INT_APPLY_AS_INT =
            findMethod("it.unimi.dsi.fastutil.objects.Object2IntFunction", "applyAsInt", Object.class);
    private static final Field CAPTURED_RENDERING_STATE_INSTANCE =
            findField("net.irisshaders.iris.uniforms.CapturedRenderingState", "INSTANCE");
    private static final Method CAPTURED_GET_CURRENT_ENTITY =
            findMethod("net.irisshaders.iris.uniforms.CapturedRenderingState", "getCurrentRenderedEntity");
    private static final Method CAPTURED_SET_CURRENT_ENTITY =
            findMethod("net.irisshaders.iris.uniforms.CapturedRenderingState", "setCurrentEntity", int.class);
    private static final Method CAPTURED_GET_CURRENT_ITEM =
            findMethod("net.irisshaders.iris.uniforms.CapturedRenderingState", "getCurrentRenderedItem");
    private static final Method CAPTURED_SET_CURRENT_ITEM =
            findMethod("net.irisshaders.iris.uniforms.CapturedRenderingState", "setCurrentRenderedItem", int.class);
    private static final Field ENTITY_RENDER_STATE_SHARD_INSTANCE =
            findField("net.irisshaders.iris.layer.EntityRenderStateShard", "INSTANCE");
    private static final Method OUTER_WRAPPED_RENDER_TYPE_WRAP_EXACTLY_ONCE =
            findMethod("net.irisshaders.iris.layer.OuterWrappedRenderType", "wrapExactlyOnce",
                    String.class, RenderType.class, RenderStateShard.class);

    private RenderPipelineCompat() {
    }

    public static boolean isOculusLoaded() {
        return OCULUS_LOADED;
    }

    /**
     * True only when the mod is loaded, the IrisApi handles resolved, the API instance is non-null
     * and it reports a pack in use; every other case yields false.
     */
    public static boolean isShaderPackInUse() {
        return invokeIrisBoolean(IRIS_API_SHADER_PACK_IN_USE);
    }

    public static boolean isRenderingShadowPass() {
        return invokeIrisBoolean(IRIS_API_RENDERING_SHADOW_PASS);
    }

    /**
     * Invoked with a null receiver as a static method; a null or non-boolean result fails the cast
     * and is caught, giving false.
     */
    public static boolean isDepthColorWriteLocked() {
        if (!OCULUS_LOADED || OCULUS_DEPTH_COLOR_LOCKED == null) {
            return false;
        }
        try {
            return (boolean) OCULUS_DEPTH_COLOR_LOCKED.invoke(null);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * On success the scope's bufferSource wraps each requested render type, and close restores the
     * saved ids, so callers should use try-with-resources. If any prerequisite is missing, the
     * scope just hands back the delegate and close does nothing.
     */
    public static EntityReplayScope beginEntityReplay(Entity entity, MultiBufferSource delegate) {
        if (!canReplayIrisEntityContext() || entity == null || delegate == null) {
            return EntityReplayScope.passThrough(delegate);
        }

        // These are declared outside the try so the catch block can undo exactly the writes that
        // happened before a failure.
        Object capturedState = null;
        Object settings;
        Object entityShard;
        Object idMap;
        int shaderEntityId;
        Integer previousEntityId = null;
        Integer previousItemId = null;
        boolean entityStateChanged = false;
        boolean itemStateChanged = false;
        try {
            settings = WORLD_RENDERING_SETTINGS_INSTANCE.get(null);
            idMap = WORLD_RENDERING_SETTINGS_GET_ENTITY_IDS.invoke(settings);
            capturedState = CAPTURED_RENDERING_STATE_INSTANCE.get(null);
            entityShard = ENTITY_RENDER_STATE_SHARD_INSTANCE.get(null);
            // Nothing has been written to the captured state yet, so returning here needs no
            // rollback.
            if (settings == null || idMap == null || capturedState == null || entityShard == null) {
                return EntityReplayScope.passThrough(delegate);
            }

            String shaderEntityName;
            // The converting name is chosen only when the entity is a ZombieVillager, m_34408_
            // returns true, and the settings report a villager conversion id; if any of these
            // fails, the entity type's registry key is used.
            if (entity instanceof ZombieVillager zombieVillager
                    && zombieVillager.m_34408_()
                    && WORLD_RENDERING_SETTINGS_HAS_VILLAGER_CONVERSION_ID != null
                    && (boolean) WORLD_RENDERING_SETTINGS_HAS_VILLAGER_CONVERSION_ID.invoke(settings)) {
                shaderEntityName = "minecraft:zombie_villager_converting";
            } else {
                // A registry key prints as namespace:path, for example "minecraft:zombie", which
                // is the string form passed to NamespacedId below.
                ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
                if (key == null) {
                    return EntityReplayScope.passThrough(delegate);
                }
                shaderEntityName = key.toString();
            }

            // The name is wrapped in a NamespacedId and looked up in the entity id map; whatever
            // int the map returns, including its default for a name it lacks, becomes the replayed
            // entity id.
            Object namespacedId = NAMESPACED_ID_STRING_CTOR.newInstance(shaderEntityName);
            shaderEntityId = (int) OBJECT2INT_APPLY_AS_INT.invoke(idMap, namespacedId);
            // The current ids are saved before anything is overwritten. When no item getter
            // exists, the saved item id is 0.
            previousEntityId = (Integer) CAPTURED_GET_CURRENT_ENTITY.invoke(capturedState);
            previousItemId = CAPTURED_GET_CURRENT_ITEM == null ? 0 : (int) CAPTURED_GET_CURRENT_ITEM.invoke(capturedState);
            // Each flag is set right after its write succeeds, so the catch block never restores a
            // value that was never changed.
            CAPTURED_SET_CURRENT_ENTITY.invoke(capturedState, shaderEntityId);
            entityStateChanged = true;
            if (CAPTURED_SET_CURRENT_ITEM != null) {
                // While the entity replays, the item id is cleared to 0; this only happens when an
                // item setter exists.
                CAPTURED_SET_CURRENT_ITEM.invoke(capturedState, 0);
                itemStateChanged = true;
            }
            // The wrapping runs lazily on every render type request. If wrapExactlyOnce fails or
            // returns something other than a RenderType, the original type is passed through so
            // the layer still draws.
            MultiBufferSource wrappedSource = renderType -> {
                try {
                    Object wrapped = OUTER_WRAPPED_RENDER_TYPE_WRAP_EXACTLY_ONCE.invoke(null,
                            "iris:is_entity", renderType, entityShard);
                    if (wrapped instanceof RenderType wrappedRenderType) {
                        return delegate.m_6299_(wrappedRenderType);
                    }
                } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
                    // Fall back to the unwrapped render type below instead of dropping the layer.
                }
                return delegate.m_6299_(renderType);
            };
            // restoreState is true here; the saved Integer ids are unboxed into the scope's int
            // fields.
            return new EntityReplayScope(
                    wrappedSource,
                    capturedState,
                    previousEntityId,
                    previousItemId,
                    itemStateChanged,
                    true
            );
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            // Rollback runs only if the captured state object was obtained, and restores the
            // entity id and then the item id, in the same order they were set.
            if (capturedState != null) {
                try {
                    if (entityStateChanged && previousEntityId != null) {
                        CAPTURED_SET_CURRENT_ENTITY.invoke(capturedState, previousEntityId);
                    }
                    if (itemStateChanged && previousItemId != null && CAPTURED_SET_CURRENT_ITEM != null) {
                        CAPTURED_SET_CURRENT_ITEM.invoke(capturedState, previousItemId);
                    }
                } catch (ReflectiveOperationException | RuntimeException | LinkageError ignoredRestore) {
                    // Restoring is best effort; fall through to the pass-through scope.
                }
            }
            return EntityReplayScope.passThrough(delegate);
        }
    }

    /**
     * Only the handles the replay cannot work without are listed. The item getter and setter and
     * the villager-conversion check are optional and are null-checked where they are used.
     */
    private static boolean canReplayIrisEntityContext() {
        return OCULUS_LOADED
                && WORLD_RENDERING_SETTINGS_INSTANCE != null
                && WORLD_RENDERING_SETTINGS_GET_ENTITY_IDS != null
                && NAMESPACED_ID_STRING_CTOR != null
                && OBJECT2INT_APPLY_AS_INT != null
                && CAPTURED_RENDERING_STATE_INSTANCE != null
                && CAPTURED_GET_CURRENT_ENTITY != null
                && CAPTURED_SET_CURRENT_ENTITY != null
                && ENTITY_RENDER_STATE_SHARD_INSTANCE != null
                && OUTER_WRAPPED_RENDER_TYPE_WRAP_EXACTLY_ONCE != null;
    }

    /**
     * An immutable record of the buffer source to hand out plus what close must write back; a
     * pass-through instance carries no state.
     */
    public static final class EntityReplayScope implements AutoCloseable {
        private final MultiBufferSource bufferSource;
        private final Object capturedState;
        private final int previousEntityId;
        private final int previousItemId;
        private final boolean restoreItemState;
        /**
         * False for pass-through scopes. restoreItemState is true only when the item id was
         * actually overwritten.
         */
        private final boolean restoreState;

        private EntityReplayScope(
                MultiBufferSource bufferSource,
                Object capturedState,
                int previousEntityId,
                int previousItemId,
                boolean restoreItemState,
                boolean restoreState) {
            this.bufferSource = bufferSource;
            this.capturedState = capturedState;
            this.previousEntityId = previousEntityId;
            this.previousItemId = previousItemId;
            this.restoreItemState = restoreItemState;
            this.restoreState = restoreState;
        }

        /**
         * A null state and false flags make close return at once, and bufferSource returns the
         * delegate unchanged.
         */
        private static EntityReplayScope passThrough(MultiBufferSource bufferSource) {
            return new EntityReplayScope(bufferSource, null, 0, 0, false, false);
        }

        public MultiBufferSource bufferSource() {
            return bufferSource;
        }

        /**
         * Writes back the saved entity id and, if it changed, the item id, and swallows any
         * failure so close never throws. Calling it twice just writes the same values again.
         */
        @Override
        public void close() {
            if (!restoreState || capturedState == null) {
                return;
            }
            try {
                CAPTURED_SET_CURRENT_ENTITY.invoke(capturedState, previousEntityId);
                if (restoreItemState && CAPTURED_SET_CURRENT_ITEM != null) {
                    CAPTURED_SET_CURRENT_ITEM.invoke(capturedState, previousItemId);
                }
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
                // Restoring the captured state is best effort.
            }
        }
    }

    /**
     * Returns null unless the mod is loaded, a pack is in use, no shadow pass is running and every
     * depth-related handle resolved. Shadow passes are excluded here, so this reports only the
     * main world depth target.
     */
    public static OculusWorldDepth getLiveWorldDepthTexture() {
        if (!OCULUS_LOADED
                || !isShaderPackInUse()
                || isRenderingShadowPass()
                || IRIS_GET_PIPELINE_MANAGER == null
                || PIPELINE_MANAGER_GET_PIPELINE_NULLABLE == null
                || IRIS_PIPELINE_RENDER_TARGETS == null
                || RENDER_TARGETS_GET_DEPTH_TEXTURE == null
                || RENDER_TARGETS_GET_CURRENT_WIDTH == null
                || RENDER_TARGETS_GET_CURRENT_HEIGHT == null
                || RENDER_TARGETS_CURRENT_DEPTH_FORMAT == null
                || DEPTH_FORMAT_GET_INTERNAL == null
                || DEPTH_FORMAT_GET_PIXEL_FORMAT == null
                || DEPTH_FORMAT_GET_PIXEL_TYPE == null
                || DEPTH_FORMAT_IS_COMBINED_STENCIL == null) {
            return null;
        }

        try {
            Object pipelineManager = IRIS_GET_PIPELINE_MANAGER.invoke(null);
            if (pipelineManager == null) {
                return null;
            }

            Object pipeline = PIPELINE_MANAGER_GET_PIPELINE_NULLABLE.invoke(pipelineManager);
            // renderTargets is declared on IrisRenderingPipeline, so a pipeline of any other class
            // is rejected here; reading the field from it would throw IllegalArgumentException.
            if (pipeline == null
                    || !IRIS_PIPELINE_RENDER_TARGETS.getDeclaringClass().isInstance(pipeline)) {
                return null;
            }

            Object renderTargets = IRIS_PIPELINE_RENDER_TARGETS.get(pipeline);
            if (renderTargets == null) {
                return null;
            }

            int textureId = (int) RENDER_TARGETS_GET_DEPTH_TEXTURE.invoke(renderTargets);
            int width = (int) RENDER_TARGETS_GET_CURRENT_WIDTH.invoke(renderTargets);
            int height = (int) RENDER_TARGETS_GET_CURRENT_HEIGHT.invoke(renderTargets);
            Object depthFormat = RENDER_TARGETS_CURRENT_DEPTH_FORMAT.get(renderTargets);
            // In OpenGL, texture name 0 means no texture, and a zero or negative size cannot be
            // sampled, so either case is reported as no depth texture.
            if (textureId == 0 || width <= 0 || height <= 0 || depthFormat == null) {
                return null;
            }

            // The format values are read from the DepthBufferFormat object at the moment of the
            // call and stored as plain ints alongside the stencil flag.
            return new OculusWorldDepth(
                    textureId,
                    width,
                    height,
                    (int) DEPTH_FORMAT_GET_INTERNAL.invoke(depthFormat),
                    (int) DEPTH_FORMAT_GET_PIXEL_FORMAT.invoke(depthFormat),
                    (int) DEPTH_FORMAT_GET_PIXEL_TYPE.invoke(depthFormat),
                    (boolean) DEPTH_FORMAT_IS_COMBINED_STENCIL.invoke(depthFormat)
            );
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            // The shader pack depth texture is optional; a reflection failure yields none.
            return null;
        }
    }

    /**
     * An immutable snapshot of the depth texture's GL id, its size, its format ints and whether
     * the depth format includes stencil, taken when getLiveWorldDepthTexture ran.
     */
    public record OculusWorldDepth(
            int textureId,
            int width,
            int height,
            int internalFormat,
            int pixelFormat,
            int pixelType,
            boolean combinedStencil
    ) {
    }

    /**
     * Shared by the IrisApi queries: it fetches the API singleton on every call and invokes the
     * given no-argument method on it. A null instance, a missing handle or any failure gives
     * false.
     */
    private static boolean invokeIrisBoolean(Method method) {
        if (!OCULUS_LOADED || IRIS_API_GET_INSTANCE == null || method == null) {
            return false;
        }
        try {
            Object api = IRIS_API_GET_INSTANCE.invoke(null);
            return api != null && (boolean) method.invoke(api);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            // Reflection boundaries fail closed: a changed third-party API reports false.
            return false;
        }
    }

    /**
     * Class.forName is called with initialize set to false, so resolving a handle does not run the
     * target class's static initialisers. getMethod finds only public methods, including inherited
     * ones.
     */
    private static Method findMethod(String className, String methodName, Class<?>... parameterTypes) {
        try {
            Class<?> type = Class.forName(className, false, RenderPipelineCompat.class.getClassLoader());
            return type.getMethod(methodName, parameterTypes);
        } catch (ClassNotFoundException | NoSuchMethodException | RuntimeException | LinkageError ignored) {
            // Presence checks can fail if a third-party jar removes or renames an API. Treat that as
            // “not available” instead of turning an optional integration into a startup failure.
            return null;
        }
    }

    /**
     * Only public constructors with exactly these parameter types are found; anything else yields
     * null.
     */
    private static Constructor<?> findConstructor(String className, Class<?>... parameterTypes) {
        try {
            Class<?> type = Class.forName(className, false, RenderPipelineCompat.class.getClassLoader());
            return type.getConstructor(parameterTypes);
        } catch (ClassNotFoundException | NoSuchMethodException | RuntimeException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * getDeclaredField finds fields of any visibility, but only those declared directly on the
     * named class, not inherited ones. trySetAccessible returns false instead of throwing when
     * module access is denied, and the handle is then null.
     */
    private static Field findField(String className, String fieldName) {
        try {
            Class<?> type = Class.forName(className, false, RenderPipelineCompat.class.getClassLoader());
            Field field = type.getDeclaredField(fieldName);
            if (!field.trySetAccessible()) {
                return null;
            }
            return field;
        } catch (ClassNotFoundException | NoSuchFieldException | RuntimeException | LinkageError ignored) {
            return null;
        }
    }
}
