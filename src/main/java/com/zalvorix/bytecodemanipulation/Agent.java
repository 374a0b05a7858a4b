/*
 * Patches the server's magma block class at runtime so that its method b taking World,
 * BlockPosition, IBlockData and Random fires a block-burn event and returns early when a listener
 * cancels it. agentmain registers this transformer and redefines the class, which passes its bytes
 * through the public transform. That method filters by class loader and name. The string overload
 * parses the bytes with ASM, and the ClassNode overload splices the prebuilt instruction list in
 * after the method's first stack-map frame. The transformer is removed once redefinition succeeds.
 */
package com.zalvorix.bytecodemanipulation;

import java.io.IOException;
import java.lang.instrument.ClassDefinition;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.lang.instrument.Instrumentation;
import java.lang.instrument.UnmodifiableClassException;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;

import jdk.internal.org.objectweb.asm.ClassReader;
import jdk.internal.org.objectweb.asm.ClassWriter;
import jdk.internal.org.objectweb.asm.Label;
import jdk.internal.org.objectweb.asm.Opcodes;
import jdk.internal.org.objectweb.asm.tree.AbstractInsnNode;
import jdk.internal.org.objectweb.asm.tree.ClassNode;
import jdk.internal.org.objectweb.asm.tree.FrameNode;
import jdk.internal.org.objectweb.asm.tree.InsnNode;
import jdk.internal.org.objectweb.asm.tree.JumpInsnNode;
import jdk.internal.org.objectweb.asm.tree.LabelNode;
import jdk.internal.org.objectweb.asm.tree.MethodInsnNode;
import jdk.internal.org.objectweb.asm.tree.MethodNode;
import jdk.internal.org.objectweb.asm.tree.VarInsnNode;

import net.minecraft.server.v1_10_R1.BlockMagma;

import tk.ivybits.agent.Tools;

public class Agent implements ClassFileTransformer {

    private static Instrumentation instrumentation;
    private static Agent transformer;

    /**
     * Redefined in agentmain; its dotted name, turned into slash form, is what the public
     * transform matches.
     */
    private static Class<?> classToTransform = BlockMagma.class;
    /**
     * Filled once by the static block below, in the order the instructions must appear in the
     * patched method.
     */
    private static List<AbstractInsnNode> insnNodes = new ArrayList<>();

    // Calls Main.callEvent(blockPos, world) and returns early if the event was cancelled
    static {
        // Slot 1 is the method's World parameter; slot 5 lies past the four parameters and is
        // passed as the BlockPosition.
        insnNodes.add(new VarInsnNode(Opcodes.ALOAD, 5));
        insnNodes.add(new VarInsnNode(Opcodes.ALOAD, 1));
        insnNodes.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "com/zalvorix/bytecodemanipulation/Main", "callEvent", "(Lnet/minecraft/server/v1_10_R1/BlockPosition;Lnet/minecraft/server/v1_10_R1/World;)Z", false));
        LabelNode labelNode = new LabelNode(new Label());
        // IFEQ jumps past the RETURN when callEvent returns false (0), so only a cancelled event
        // ends the method early.
        insnNodes.add(new JumpInsnNode(Opcodes.IFEQ, labelNode));
        insnNodes.add(new InsnNode(Opcodes.RETURN));
        insnNodes.add(labelNode);
        // The label becomes a jump target and the writer below computes only maxima, not frames,
        // so this frame is supplied by hand; F_SAME means the same locals as the previous frame
        // and an empty stack.
        insnNodes.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
    }

    public static void agentmain(String agentArgs, Instrumentation instrument) {
        instrumentation = instrument;
        transformer = new Agent();
        instrumentation.addTransformer(transformer);
        try {
            // Redefinition runs the supplied bytes through the registered transformers, including
            // this one, which is how an already loaded class gets patched.
            instrumentation.redefineClasses(new ClassDefinition(classToTransform, Tools.getBytesFromClass(classToTransform)));
            // Removing the transformer afterwards stops it from inspecting later class loads.
            killAgent();
        } catch (ClassNotFoundException | UnmodifiableClassException | IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class redefinedClass, ProtectionDomain domain, byte[] classBuffer) throws IllegalClassFormatException {
        // Skips the plugin's own classes.
        if (className.startsWith("com/zalvorix/bytecodemanipulation")) {
            return classBuffer;
        }
        if (!loader.equals(ClassLoader.getSystemClassLoader())) {
            return classBuffer;
        }
        // The JVM passes internal names with slashes, so the dotted Class name is converted before
        // comparing.
        if (className.equals(classToTransform.getName().replace(".", "/"))) {
            return transform(className, classBuffer);
        }
        return classBuffer;
    }

    private static byte[] transform(String className, byte[] classBuffer) {
        System.out.println("[BytecodeManipulation] Transforming: " + className);
        ClassNode classNode = new ClassNode();
        ClassReader classReader = new ClassReader(classBuffer);
        classReader.accept(classNode, 0);
        transform(classNode);
        // COMPUTE_MAXS recalculates stack and local sizes for the added instructions; frames are
        // kept from the reader, which was given flag 0.
        ClassWriter classWriter = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        classNode.accept(classWriter);
        return classWriter.toByteArray();
    }

    private static void transform(ClassNode classNode) {
        for (MethodNode method : classNode.methods) {
            if (method.name.equals("b") && method.desc.equals("(Lnet/minecraft/server/v1_10_R1/World;Lnet/minecraft/server/v1_10_R1/BlockPosition;Lnet/minecraft/server/v1_10_R1/IBlockData;Ljava/util/Random;)V")) {
                AbstractInsnNode targetNode = null;
                for (AbstractInsnNode instruction : method.instructions.toArray()) {
                    // Targets the method's first stack-map frame; if none exists the method is
                    // left unchanged.
                    if (instruction instanceof FrameNode && instruction.getOpcode() == -1) {
                        targetNode = instruction;
                        break;
                    }
                }
                if (targetNode != null) {
                    for (AbstractInsnNode instruction : insnNodes) {
                        // Moving targetNode onto the node just inserted keeps the list in its own
                        // order instead of reversing it.
                        method.instructions.insert(targetNode, instruction);
                        targetNode = targetNode.getNext();
                    }
                }
            }
        }
    }

    private static void killAgent() {
        instrumentation.removeTransformer(transformer);
    }
}
