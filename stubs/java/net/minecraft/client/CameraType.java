// Stand-in for Minecraft 1.20.1 net.minecraft.client.CameraType (SRG names): first person, third person back and front.
package net.minecraft.client;

public enum CameraType {
    FIRST_PERSON(true),
    THIRD_PERSON_BACK(false),
    THIRD_PERSON_FRONT(false);

    private final boolean f_90596_;

    CameraType(boolean firstPerson) {
        f_90596_ = firstPerson;
    }

    public boolean m_90612_() {
        return f_90596_;
    }

    public CameraType m_90614_() {
        return values()[(ordinal() + 1) % values().length];
    }
}
