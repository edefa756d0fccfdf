/** Stand-in for Xaero's MapProcessor: the world, dimension folder and map id shown now. */
package xaero.map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class MapProcessor {
    private final String worldId;
    private final String dimId;
    private final String mwId;

    public MapProcessor(String worldId, String dimId, String mwId) {
        this.worldId = worldId;
        this.dimId = dimId;
        this.mwId = mwId;
    }

    public String getCurrentWorldId() {
        return worldId;
    }

    public String getCurrentDimId() {
        return dimId;
    }

    public String getCurrentMWId() {
        return mwId;
    }

    /** Xaero's folder names: "null" the overworld, "DIM-1" the nether, "DIM1" the end, else "namespace$path". */
    public ResourceKey<Level> getDimensionIdForFolder(String folder) {
        return switch (folder) {
            case "null" -> Level.OVERWORLD;
            case "DIM-1" -> Level.NETHER;
            case "DIM1" -> Level.END;
            default -> folder.contains("$") ? ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath(
                    folder.substring(0, folder.indexOf('$')), folder.substring(folder.indexOf('$') + 1))) : null;
        };
    }

    /** The folder name of a dimension, the inverse of {@link #getDimensionIdForFolder}. */
    public static String folderFor(ResourceKey<Level> dim) {
        return dim.equals(Level.OVERWORLD) ? "null" : dim.equals(Level.NETHER) ? "DIM-1"
                : dim.equals(Level.END) ? "DIM1" : dim.identifier().getNamespace() + "$" + dim.identifier().getPath();
    }
}
