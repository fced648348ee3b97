// Stand-in for Minecraft 1.20.1 net.minecraft.client.OptionInstance (SRG names): one option's current value.
package net.minecraft.client;

public final class OptionInstance<T> {
    private final T f_231481_;

    public OptionInstance(String caption, T initial) {
        f_231481_ = initial;
    }

    public static OptionInstance<Boolean> m_231528_(String caption, boolean initial) {
        return new OptionInstance<>(caption, initial);
    }

    public T m_231551_() {
        return f_231481_;
    }
}
