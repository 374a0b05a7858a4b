/*
 * Attaches the agent to the running server JVM. It sets a cache directory under the plugin folder
 * and loads the agent library through the given loader. It then attaches to the current process,
 * passing Agent along with Tools and Main, which the agent and its injected code call. Failures
 * are printed and swallowed, so the plugin keeps running unpatched.
 */
package com.zalvorix.bytecodemanipulation;

import com.sun.tools.attach.AgentInitializationException;
import com.sun.tools.attach.AgentLoadException;
import com.sun.tools.attach.AttachNotSupportedException;

import java.io.File;
import java.io.IOException;

import tk.ivybits.agent.AgentLoader;
import tk.ivybits.agent.Tools;

public class AgentAttacher {

    public static void attachAgent(ClassLoader loader) {
        try {
            Tools.setCacheDir("plugins" + File.separator + "BytecodeManipulation" + File.separator + "tmp");
            Tools.loadAgentLibrary(loader);
            AgentLoader.attachAgentToJVM(Tools.getCurrentPID(), Agent.class, Tools.class, Main.class);
        } catch (IOException | AttachNotSupportedException | AgentLoadException | AgentInitializationException e) {
            e.printStackTrace();
        }
    }
}
