/** Stand-in for Minecraft's Player: a named player. */
package net.minecraft.world.entity.player;

public class Player {
    private final String name;

    public Player(String name) {
        this.name = name;
    }

    public String getPlainName() {
        return name;
    }
}
