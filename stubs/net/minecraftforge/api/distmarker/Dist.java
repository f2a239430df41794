// Stand-in for Forge's physical side marker: which side (client or dedicated server) this JVM plays.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
