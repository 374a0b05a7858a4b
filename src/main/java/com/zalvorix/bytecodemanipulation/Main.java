/*
 * Bukkit plugin that attaches the agent on construction and supplies callEvent, the hook the
 * patched magma code invokes. callEvent fires a BlockBurnEvent for the given position; onMagma
 * cancels every such event.
 */
package com.zalvorix.bytecodemanipulation;

import net.minecraft.server.v1_10_R1.BlockPosition;
import net.minecraft.server.v1_10_R1.World;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

    public Main() {
        // Runs before onEnable, so the patch is applied before listeners are registered.
        AgentAttacher.attachAgent(getClassLoader());
    }

    @Override
    public void onEnable() {
        this.getServer().getPluginManager().registerEvents(this, this);
    }

    @EventHandler
    public void onMagma(BlockBurnEvent e) {
        e.setCancelled(true);
    }

    public static boolean callEvent(BlockPosition blockPos, World world) {
        Block block = new Location(world.getWorld(), blockPos.getX(), blockPos.getY(), blockPos.getZ()).getBlock();
        BlockBurnEvent event = new BlockBurnEvent(block);
        Bukkit.getServer().getPluginManager().callEvent(event);
        // True means cancelled, so the injected code falls through to RETURN.
        return event.isCancelled();
    }
}
