// Stand-in for the server start: loads the plug-in that plugin.yml names, then ticks a magma block under water.
package org.bukkit.craftbukkit;

import java.util.Random;

import net.minecraft.server.v1_10_R1.BlockMagma;
import net.minecraft.server.v1_10_R1.BlockPosition;
import net.minecraft.server.v1_10_R1.IBlockData;
import net.minecraft.server.v1_10_R1.World;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

public class ServerStart {

    public static void main(String[] args) throws Exception {
        Bukkit.setServer(new Server());
        loadPlugin();
        System.out.println("Above the magma block: " + tickMagmaUnderWater());
    }

    public static void loadPlugin() throws Exception {
        String description = new String(ServerStart.class.getResourceAsStream("/plugin.yml").readAllBytes());
        String main = description.replaceAll("(?sm).*^main: *(\\S+).*", "$1");
        // The main class comes through this class's own loader, unlike Bukkit, which gives each
        // plug-in jar its own class loader.
        JavaPlugin plugin = (JavaPlugin) Class.forName(main).getDeclaredConstructor().newInstance();
        plugin.onEnable();
    }

    public static IBlockData tickMagmaUnderWater() {
        World world = new World();
        BlockPosition magma = new BlockPosition(0, 64, 0);
        world.setType(magma, IBlockData.MAGMA);
        world.setType(magma.up(), IBlockData.WATER);
        new BlockMagma().b(world, magma, IBlockData.MAGMA, new Random());
        return world.getType(magma.up());
    }
}
