/*
 * Loads the plug-in named in plugin.yml once, into a static server that each test puts back into
 * Bukkit, then checks a magma tick under water, a burn event, the agent's transform and a server
 * start in a child JVM whose attach fails.
 */
package com.zalvorix.bytecodemanipulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;

import net.minecraft.server.v1_10_R1.IBlockData;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.craftbukkit.ServerStart;
import org.bukkit.event.block.BlockBurnEvent;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// BlockMagma can be patched once per JVM, so the tests share the server that loaded Main.
public class MainTest {

    private static final Server server = new Server();

    @BeforeClass
    public static void loadPlugin() throws Exception {
        // Set before loading, since the plug-in reaches the server through Bukkit.getServer().
        Bukkit.setServer(server);
        ServerStart.loadPlugin();
    }

    @Before
    public void useServerWithPlugin() {
        Bukkit.setServer(server);
    }

    @Test
    public void patchedMagmaTickKeepsWaterOnceMainIsEnabled() {
        assertEquals(IBlockData.WATER, ServerStart.tickMagmaUnderWater());
    }

    @Test
    public void patchedMagmaTickRemovesWaterWhenNobodyCancels() {
        // A fresh server has no registered handlers, so nothing stops the water turning to air.
        Bukkit.setServer(new Server());
        assertEquals(IBlockData.AIR, ServerStart.tickMagmaUnderWater());
    }

    @Test
    public void enabledMainCancelsBlockBurnEvents() {
        BlockBurnEvent event = new BlockBurnEvent(null);
        server.getPluginManager().callEvent(event);
        assertTrue(event.isCancelled());
    }

    @Test
    public void transformLeavesOtherClassesUnchanged() throws Exception {
        byte[] buffer = new byte[0];
        Agent agent = new Agent();
        // assertSame demands the very array passed in back; the three calls are another class,
        // Main with no loader, and BlockMagma from an empty URLClassLoader.
        assertSame(buffer, agent.transform(ClassLoader.getSystemClassLoader(), "java/util/Random", null, null, buffer));
        assertSame(buffer, agent.transform(null, "com/zalvorix/bytecodemanipulation/Main", null, null, buffer));
        assertSame(buffer, agent.transform(new URLClassLoader(new URL[0]), "net/minecraft/server/v1_10_R1/BlockMagma", null, null, buffer));
    }

    @Test
    public void refusedAttachPrintsStackTraceAndServerGoesOn() throws Exception {
        String exports = "--add-exports=java.base/jdk.internal.org.objectweb.asm";
        // No jdk.attach.allowAttachSelf property is given, so the JDK refuses the child's attach
        // to its own process.
        Process start = new ProcessBuilder("java", exports + "=ALL-UNNAMED", exports + ".tree=ALL-UNNAMED",
                "-cp", "target/classes", ServerStart.class.getName()).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the child from blocking on a full pipe.
        String output = new String(start.getInputStream().readAllBytes());
        assertEquals(0, start.waitFor());
        // The merged output must hold the failed attach's stack trace and end with the tick having
        // turned water to air.
        assertTrue(output, output.contains("at com.zalvorix.bytecodemanipulation.AgentAttacher.attachAgent"));
        assertTrue(output, output.endsWith("Above the magma block: AIR\n"));
    }
}
