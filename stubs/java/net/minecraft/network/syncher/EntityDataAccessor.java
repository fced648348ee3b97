// Stand-in for Minecraft 1.20.1 net.minecraft.network.syncher.EntityDataAccessor (SRG names): the id of a synched field.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
    private final int id;

    public EntityDataAccessor(int id) {
        this.id = id;
    }

    public int m_135015_() {
        return id;
    }
}
