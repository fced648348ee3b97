// Stand-in for Forge 47 net.minecraftforge.eventbus.EventBus: dispatch by event class hierarchy, priorities, cancel.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    /** type == null: a lambda whose event type is learned per event class on first delivery. */
    private record Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> call,
                            Map<Class<?>, Boolean> fits) {
    }

    private volatile List<Listener> listeners = List.of();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> owner = statics ? (Class<?>) target : target.getClass();
        for (Method method : owner.getMethods()) {
            SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(method.getModifiers()) != statics) continue;
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take one Event");
            }
            method.setAccessible(true);
            Object receiver = statics ? null : target;
            add(new Listener(params[0], sub.priority(), sub.receiveCanceled(), event -> invoke(method, receiver, event), null));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // Forge resolves a lambda's event type when it is added. This stub learns it in post
        // instead, per event class: the lambda is tried once through tryAccept for each new class,
        // a cast failure is cached as false, and that class never reaches the lambda again.
        add(new Listener(null, EventPriority.NORMAL, false, (Consumer<Event>) consumer, new ConcurrentHashMap<>()));
    }

    private synchronized void add(Listener listener) {
        List<Listener> next = new ArrayList<>(listeners);
        int at = next.size();
        while (at > 0 && next.get(at - 1).priority.ordinal() > listener.priority.ordinal()) at--;
        next.add(at, listener);
        listeners = List.copyOf(next);
    }

    @Override
    public boolean post(Event event) {
        for (Listener listener : listeners) {
            if (event.isCanceled() && !listener.receiveCanceled) continue;
            if (listener.type != null) {
                if (listener.type.isInstance(event)) listener.call.accept(event);
                continue;
            }
            Boolean fits = listener.fits.get(event.getClass());
            if (fits == Boolean.TRUE) {
                listener.call.accept(event);
            } else if (fits == null) {
                listener.fits.put(event.getClass(), tryAccept(listener.call, event));
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    /** Calls a lambda listener; a ClassCastException raised by the lambda's own argument cast means "other event type". */
    private static boolean tryAccept(Consumer<Event> call, Event event) {
        try {
            call.accept(event);
            return true;
        } catch (ClassCastException e) {
            StackTraceElement[] trace = e.getStackTrace();
            if (trace.length == 0) return false;
            String cls = trace[0].getClassName();
            String name = trace[0].getMethodName();
            if (cls.contains("$$Lambda") || cls.equals(EventBus.class.getName()) && name.equals("tryAccept")
                    || cls.equals(call.getClass().getName()) && name.equals("accept")) {
                return false;
            }
            throw e;
        }
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
