// Stand-in for Minecraft's container menu base: a menu a player has open; told when it closes.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

/**
 * Empty removed here; Minecraft's base menu returns the cursor-held stack.
 */
public abstract class AbstractContainerMenu {
    /** Called once when the player's menu closes. */
    public void removed(Player player) {
    }
}
