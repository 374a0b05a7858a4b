// Replacement for the tk.ivybits.agent library's Tools: cache folder, attach API check, pid and class files.
package tk.ivybits.agent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Tools {

    static File cacheDir;

    public static void setCacheDir(String dir) {
        cacheDir = new File(dir);
    }

    public static void loadAgentLibrary(ClassLoader loader) throws IOException {
        try {
            Class.forName("com.sun.tools.attach.VirtualMachine", false, loader);
        } catch (ClassNotFoundException e) {
            throw new IOException("No attach API", e);
        }
    }

    public static String getCurrentPID() {
        return String.valueOf(ProcessHandle.current().pid());
    }

    public static byte[] getBytesFromClass(Class<?> clazz) throws IOException {
        String name = clazz.getName().replace('.', '/') + ".class";
        try (InputStream in = clazz.getClassLoader().getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("No class file for " + name);
            }
            return in.readAllBytes();
        }
    }
}
