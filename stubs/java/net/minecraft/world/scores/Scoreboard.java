// Stand-in for Minecraft 1.20.1 net.minecraft.world.scores.Scoreboard (SRG names): teams by name and each player's team.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByName = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam m_83492_(String teamName) {
        if (teamsByName.containsKey(teamName)) throw new IllegalArgumentException("A team with the name '" + teamName + "' already exists!");
        PlayerTeam team = new PlayerTeam(this, teamName);
        teamsByName.put(teamName, team);
        return team;
    }

    public boolean m_6546_(String player, PlayerTeam team) {
        PlayerTeam old = teamsByPlayer.get(player);
        if (old != null) old.m_6809_().remove(player);
        teamsByPlayer.put(player, team);
        return team.m_6809_().add(player);
    }

    public PlayerTeam m_83500_(String player) {
        return teamsByPlayer.get(player);
    }
}
