// Stand-in for Minecraft 1.20.1 net.minecraft.world.scores.PlayerTeam (SRG names): a team and its member names.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = new HashSet<>();

    /**
     * The scoreboard argument is not kept here, whereas Minecraft's team stores it.
     */
    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.name = name;
    }

    @Override
    public String m_5758_() {
        return name;
    }

    public Collection<String> m_6809_() {
        return players;
    }
}
