// Stand-in for Minecraft's creative tab: only named through its ResourceKey here (contents are gathered by the host).
package net.minecraft.world.item;

public class CreativeModeTab {
}
