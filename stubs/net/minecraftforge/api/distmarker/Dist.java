// Stand-in for Forge's physical side marker: which side this JVM plays (always the client here).
package net.minecraftforge.api.distmarker;

public enum Dist {
    /**
     * No DEDICATED_SERVER here.
     */
    CLIENT
}
