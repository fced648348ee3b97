// Stand-in for Minecraft 1.20.1 net.minecraft.network.syncher.SynchedEntityData (SRG names): per-entity values under class-wide ids.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_POOL = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> items = new HashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        int last = -1;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            if (ID_POOL.containsKey(c)) {
                last = ID_POOL.get(c);
                break;
            }
        }
        int id = last + 1;
        if (id > 254) throw new IllegalArgumentException("Data value id is too big: " + id);
        ID_POOL.put(clazz, id);
        return new EntityDataAccessor<>(id);
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (items.containsKey(key.m_135015_())) throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_());
        items.put(key.m_135015_(), value);
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!items.containsKey(key.m_135015_())) throw new IllegalArgumentException("Unknown data value " + key.m_135015_() + " for " + entity.getClass());
        return (T) items.get(key.m_135015_());
    }

    /**
     * Unlike vanilla, setting a value here never checks whether it changed, marks nothing dirty
     * and does not call the entity's synced-data update hook.
     */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        m_135370_(key);
        items.put(key.m_135015_(), value);
    }

    /** One value as it travels to clients. */
    public record DataValue(int id, Object value) {
    }

    // every value, copied (packAll): the server sends them to the clients that track the entity
    public List<DataValue> m_135378_() {
        List<DataValue> out = new ArrayList<>();
        items.forEach((id, value) -> out.add(new DataValue(id, value instanceof ItemStack stack ? stack.m_41777_() : value)));
        return out;
    }

    // assignValues: the client takes the server's values
    public void m_135356_(List<DataValue> values) {
        // Values are stored as given. Vanilla also calls the entity's synced-data update hook for
        // each one.
        for (DataValue value : values) items.put(value.id(), value.value());
    }
}
