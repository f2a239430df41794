// Stand-in for Minecraft's ResourceLocation: a validated "namespace:path" id with parsing, ordering and equality.
package net.minecraft.resources;

import javax.annotation.Nullable;

public final class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    /** Throws IllegalArgumentException when either part has characters an id may not hold. */
    public ResourceLocation(String namespace, String path) {
        // Empty parts are rejected here. The real class accepts them, and it throws
        // ResourceLocationException rather than IllegalArgumentException.
        if (!valid(namespace, "_.-") || !valid(path, "_./-"))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in id " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    /** "namespace:path", or "path" in the minecraft namespace. */
    public ResourceLocation(String id) {
        this(namespaceOf(id), id.substring(id.indexOf(':') + 1));
    }

    /** tryParse: the id, or null when {@code id} is not a valid one. */
    @Nullable
    public static ResourceLocation m_135820_(String id) {
        if (id == null) return null;
        String path = id.substring(id.indexOf(':') + 1);
        String namespace = namespaceOf(id);
        return valid(namespace, "_.-") && valid(path, "_./-") ? new ResourceLocation(namespace, path) : null;
    }

    private static String namespaceOf(String id) {
        int colon = id.indexOf(':');
        return colon > 0 ? id.substring(0, colon) : "minecraft";
    }

    private static boolean valid(String s, String extra) {
        if (s == null || s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || extra.indexOf(c) >= 0)) return false;
        }
        return true;
    }

    /** getNamespace. */
    public String m_135827_() {
        return namespace;
    }

    /** getPath. */
    public String m_135815_() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    /** Namespace first, then path. */
    @Override
    public int compareTo(ResourceLocation o) {
        int c = namespace.compareTo(o.namespace);
        return c != 0 ? c : path.compareTo(o.path);
    }
}
