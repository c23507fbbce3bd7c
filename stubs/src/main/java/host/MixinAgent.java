// The mixin host (the part Forge's launcher plays): boots Mixin with a mod's mixin config and weaves classes as they load.
package host;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class MixinAgent {
    private MixinAgent() {
    }

    /** The agent argument names the mixin config to apply, as a mod jar's manifest does for Forge. */
    public static void premain(String config, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        Mixins.addConfiguration(config);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String internalName, Class<?> redefined,
                    ProtectionDomain domain, byte[] bytes) {
                if (loader == null || internalName == null || redefined != null || skipped(internalName)) {
                    return null;
                }
                String name = internalName.replace('/', '.');
                return HostMixinService.transformer.transformClassBytes(name, name, bytes);
            }
        });
    }

    private static boolean skipped(String name) {
        return name.startsWith("java/") || name.startsWith("javax/") || name.startsWith("jdk/")
                || name.startsWith("sun/") || name.startsWith("com/sun/") || name.startsWith("org/spongepowered/")
                || name.startsWith("org/objectweb/asm/") || name.startsWith("com/google/") || name.startsWith("host/")
                || name.startsWith("org/junit/") || name.startsWith("org/apache/maven/") || name.startsWith("org/slf4j/");
    }
}
