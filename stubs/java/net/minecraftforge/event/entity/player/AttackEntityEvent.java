// Stand-in for Forge 47 net.minecraftforge.event.entity.player.AttackEntityEvent: a player attacks an entity.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class AttackEntityEvent extends PlayerEvent {
    /**
     * Forge also takes the attacked target for getTarget; this stub drops it.
     */
    public AttackEntityEvent(Player player) {
        super(player);
    }
}
