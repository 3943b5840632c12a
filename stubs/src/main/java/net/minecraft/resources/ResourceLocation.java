// Stand-in (the game host is not available here).
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    /** "ns:path", or "path" in the minecraft namespace. */
    public static ResourceLocation parse(String s) {
        int i = s.indexOf(':');
        return i < 0 ? new ResourceLocation("minecraft", s) : new ResourceLocation(s.substring(0, i), s.substring(i + 1));
    }

    public String m_135815_() { return path; }

    @Override
    public String toString() { return namespace + ":" + path; }
}
