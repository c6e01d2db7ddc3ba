// Rewrites the Kotlin Android Extensions compiler plugin jar so that its references to the shaded
// org.jetbrains.kotlin.com.intellij.* classes point at com.intellij.*, the names used by the
// unshaded compiler that kotlin-maven-plugin runs. Run with the JDK's internal ASM exported:
// java --add-exports java.base/jdk.internal.org.objectweb.asm=ALL-UNNAMED
//      --add-exports java.base/jdk.internal.org.objectweb.asm.commons=ALL-UNNAMED RewriteJar.java IN OUT
import java.io.*;
import java.util.zip.*;
import jdk.internal.org.objectweb.asm.*;
import jdk.internal.org.objectweb.asm.commons.*;

public class RewriteJar {
    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                return name.startsWith("org/jetbrains/kotlin/com/intellij/")
                        ? name.substring("org/jetbrains/kotlin/".length()) : name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    ClassReader reader = new ClassReader(data);
                    ClassWriter writer = new ClassWriter(0);
                    reader.accept(new ClassRemapper(writer, remapper), 0);
                    data = writer.toByteArray();
                }
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }
}
