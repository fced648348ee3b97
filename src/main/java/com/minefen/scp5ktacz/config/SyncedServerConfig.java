/*
 * Lets client code read server config values that arrive as an NBT snapshot, falling back to the
 * local config when no synced value exists. createSnapshot reads each public static ConfigValue
 * field of two config classes and writes it under the "motion" or "gameplay" group, keyed by field
 * name as a small type-and-value tag. applySnapshot decodes those tags into a map keyed by the
 * same ConfigValue objects and swaps it into CLIENT_VALUES under a lock, which the get overloads
 * consult before value.get(). clearClientSnapshot empties the map and resets the presence flag.
 */
package com.minefen.scp5ktacz.config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.ForgeConfigSpec;

public final class SyncedServerConfig {
    /**
     * Keyed by object identity, so a synced value is found only for the exact ConfigValue instance
     * held in the static config field.
     */
    private static final Map<ForgeConfigSpec.ConfigValue<?>, Object> CLIENT_VALUES = new IdentityHashMap<>();
    /**
     * Volatile so hasClientSnapshot can read it without taking the lock.
     */
    private static volatile boolean CLIENT_SNAPSHOT_PRESENT;

    private SyncedServerConfig() {
    }

    public static Boolean get(ForgeConfigSpec.BooleanValue value) {
        return getValue(value);
    }

    public static Double get(ForgeConfigSpec.DoubleValue value) {
        return getValue(value);
    }

    public static Integer get(ForgeConfigSpec.IntValue value) {
        return getValue(value);
    }

    public static <T> T get(ForgeConfigSpec.ConfigValue<T> value) {
        return getValue(value);
    }

    @SuppressWarnings("unchecked")
    private static <T> T getValue(ForgeConfigSpec.ConfigValue<T> value) {
        // A null ConfigValue yields null instead of throwing.
        if (value == null) {
            return null;
        }
        synchronized (CLIENT_VALUES) {
            Object synced = CLIENT_VALUES.get(value);
            // A value absent from the snapshot, such as an unsupported type, falls back to the
            // local config.
            if (synced != null) {
                return (T) synced;
            }
        }
        return value.get();
    }

    public static CompoundTag createSnapshot() {
        CompoundTag root = new CompoundTag();
        root.m_128365_("motion", writeConfigClass(Scp5kWeaponMotionConfig.class));
        root.m_128365_("gameplay", writeConfigClass(Scp5kCommonConfig.class));
        return root;
    }

    public static void applySnapshot(CompoundTag root) {
        // Decoded outside the lock, then swapped in, so readers never see a partly filled map.
        IdentityHashMap<ForgeConfigSpec.ConfigValue<?>, Object> incoming = new IdentityHashMap<>();
        readConfigClass(root.m_128469_("motion"), Scp5kWeaponMotionConfig.class, incoming);
        readConfigClass(root.m_128469_("gameplay"), Scp5kCommonConfig.class, incoming);
        synchronized (CLIENT_VALUES) {
            // Cleared first, so values missing from the new snapshot revert to local config rather
            // than keeping older synced values.
            CLIENT_VALUES.clear();
            CLIENT_VALUES.putAll(incoming);
            CLIENT_SNAPSHOT_PRESENT = true;
        }
    }

    public static boolean hasClientSnapshot() {
        return CLIENT_SNAPSHOT_PRESENT;
    }

    public static void clearClientSnapshot() {
        synchronized (CLIENT_VALUES) {
            CLIENT_VALUES.clear();
            CLIENT_SNAPSHOT_PRESENT = false;
        }
    }

    private static CompoundTag writeConfigClass(Class<?> configClass) {
        CompoundTag group = new CompoundTag();
        for (Field field : configFields(configClass)) {
            try {
                ForgeConfigSpec.ConfigValue<?> configValue = (ForgeConfigSpec.ConfigValue<?>) field.get(null);
                // Fields whose holder is still null are skipped.
                if (configValue == null) {
                    continue;
                }
                Object value = configValue.get();
                // Values of unsupported types give null and are left out of the group.
                CompoundTag entry = encodeValue(value);
                if (entry != null) {
                    group.m_128365_(field.getName(), entry);
                }
            } catch (ReflectiveOperationException ignored) {
                // Ignore malformed config holders.
            }
        }
        return group;
    }

    private static void readConfigClass(CompoundTag group, Class<?> configClass, Map<ForgeConfigSpec.ConfigValue<?>, Object> target) {
        for (Field field : configFields(configClass)) {
            try {
                ForgeConfigSpec.ConfigValue<?> configValue = (ForgeConfigSpec.ConfigValue<?>) field.get(null);
                // 10 is the compound tag type id
                if (configValue == null || !group.m_128425_(field.getName(), 10)) {
                    continue;
                }
                Object decoded = decodeValue(group.m_128469_(field.getName()));
                // Unknown type names decode to null and are not stored.
                if (decoded != null) {
                    target.put(configValue, decoded);
                }
            } catch (ReflectiveOperationException ignored) {
                // Ignore malformed config holders.
            }
        }
    }

    /**
     * Takes only public static ConfigValue fields, sorted by name so both sides walk the same
     * order.
     */
    private static Field[] configFields(Class<?> configClass) {
        return Arrays.stream(configClass.getFields())
                .filter(field -> Modifier.isStatic(field.getModifiers()))
                .filter(field -> ForgeConfigSpec.ConfigValue.class.isAssignableFrom(field.getType()))
                .sorted(Comparator.comparing(Field::getName))
                .toArray(Field[]::new);
    }

    /**
     * Encodes e.g. Boolean true as type "boolean" with value true; types other than Boolean,
     * Integer, Double and String give null.
     */
    private static CompoundTag encodeValue(Object value) {
        CompoundTag entry = new CompoundTag();
        if (value instanceof Boolean bool) {
            entry.m_128359_("type", "boolean");
            entry.m_128379_("value", bool);
            return entry;
        }
        if (value instanceof Integer integer) {
            entry.m_128359_("type", "integer");
            entry.m_128405_("value", integer);
            return entry;
        }
        if (value instanceof Double number) {
            entry.m_128359_("type", "double");
            entry.m_128347_("value", number);
            return entry;
        }
        if (value instanceof String text) {
            entry.m_128359_("type", "string");
            entry.m_128359_("value", text);
            return entry;
        }
        return null;
    }

    private static Object decodeValue(CompoundTag entry) {
        // The stored type name chooses the reader, so the value is read back as the same type it
        // was written with.
        return switch (entry.m_128461_("type")) {
            case "boolean" -> entry.m_128471_("value");
            case "integer" -> entry.m_128451_("value");
            case "double" -> entry.m_128459_("value");
            case "string" -> entry.m_128461_("value");
            default -> null;
        };
    }
}
