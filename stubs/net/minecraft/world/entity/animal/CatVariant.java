// Stand-in for Minecraft's cat variant: a registry entry only (its id in BuiltInRegistries names it).
package net.minecraft.world.entity.animal;

public class CatVariant {
}
