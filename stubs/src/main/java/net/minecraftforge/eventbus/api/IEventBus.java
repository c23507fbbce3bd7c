// Stand-in for Forge's event bus: subscribers are registered by their @SubscribeEvent methods.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface IEventBus {
    void register(Object target);

    boolean post(Event event);

    static IEventBus create() {
        record Listener(Object target, Method method) {}
        List<Listener> listeners = new CopyOnWriteArrayList<>();
        return new IEventBus() {
            @Override
            public void register(Object target) {
                boolean statics = target instanceof Class<?>;
                Class<?> type = statics ? (Class<?>) target : target.getClass();
                for (Method method : type.getDeclaredMethods()) {
                    // Methods with another parameter count are skipped silently; Forge throws on
                    // them.
                    if (method.isAnnotationPresent(SubscribeEvent.class)
                            && Modifier.isStatic(method.getModifiers()) == statics
                            && method.getParameterCount() == 1) {
                        method.setAccessible(true);
                        listeners.add(new Listener(statics ? null : target, method));
                    }
                }
            }

            @Override
            public boolean post(Event event) {
                for (Listener listener : listeners) {
                    if (listener.method().getParameterTypes()[0].isInstance(event)) {
                        try {
                            listener.method().invoke(listener.target(), event);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
                        }
                    }
                }
                // Always false here; Forge returns whether the event was cancelled.
                return false;
            }
        };
    }
}
