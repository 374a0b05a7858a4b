// Replacement for the tk.ivybits.agent library's AgentLoader: writes an agent jar and loads it into a JVM.
package tk.ivybits.agent;

import com.sun.tools.attach.AgentInitializationException;
import com.sun.tools.attach.AgentLoadException;
import com.sun.tools.attach.AttachNotSupportedException;
import com.sun.tools.attach.VirtualMachine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class AgentLoader {

    public static void attachAgentToJVM(String pid, Class<?> agent, Class<?>... resources) throws IOException, AttachNotSupportedException, AgentLoadException, AgentInitializationException {
        Manifest manifest = new Manifest();
        Attributes attributes = manifest.getMainAttributes();
        attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        attributes.putValue("Agent-Class", agent.getName());
        attributes.putValue("Can-Redefine-Classes", "true");
        Class<?>[] classes = Arrays.copyOf(resources, resources.length + 1);
        classes[resources.length] = agent;
        Tools.cacheDir.mkdirs();
        File jar = new File(Tools.cacheDir, agent.getSimpleName() + ".jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
            for (Class<?> clazz : classes) {
                out.putNextEntry(new JarEntry(clazz.getName().replace('.', '/') + ".class"));
                out.write(Tools.getBytesFromClass(clazz));
            }
        }
        VirtualMachine vm = VirtualMachine.attach(pid);
        try {
            vm.loadAgent(jar.getAbsolutePath());
        } finally {
            vm.detach();
        }
    }
}
