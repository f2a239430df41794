// Stand-in for Forge's mod list: only minecraft, forge and kobasetraders are loaded here.
package net.minecraftforge.fml;

import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    /**
     * Fixed set, unlike Forge's.
     */
    private static final Set<String> LOADED = Set.of("minecraft", "forge", "kobasetraders");

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return LOADED.contains(modId);
    }
}
