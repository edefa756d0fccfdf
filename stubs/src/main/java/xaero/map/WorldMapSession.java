/** Stand-in for Xaero's WorldMapSession: the current session and its map processor. */
package xaero.map;

public class WorldMapSession {
    private static WorldMapSession current;
    private final MapProcessor mapProcessor;

    public WorldMapSession(MapProcessor mapProcessor) {
        this.mapProcessor = mapProcessor;
    }

    public static WorldMapSession getCurrentSession() {
        return current;
    }

    public static void setCurrentSession(WorldMapSession session) {
        current = session;
    }

    public MapProcessor getMapProcessor() {
        return mapProcessor;
    }
}
