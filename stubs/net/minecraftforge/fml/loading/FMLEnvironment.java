// Stand-in for Forge's FMLEnvironment: the side this JVM runs as (the host sets it; client by default).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
