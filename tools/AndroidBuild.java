// Build steps that Maven has no plugin for, run in source-file mode (JDK only):
//   aars <aarDir> <classesOut> <resOut>   unpacks each AAR's classes (classes.jar, libs/*.jar) into one folder,
//                                         and lays its manifest and res/ out for aapt
//   resources <srcMain> <resOut> <frameworkRes> <androidAllJar> <workDir> <genDir> <testClassesDir>
//                                         runs Debian's aapt over the app's and the libraries' resources: the
//                                         resource apk, the libraries' R classes, and Robolectric's test config
import java.io.*;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidBuild {
    /**
     * The first argument picks the step: "aars" runs the unpacking step with three paths, and any
     * other value runs the resources step with seven paths from the arguments that follow.
     */
    public static void main(String[] args) throws Exception {
        if (args[0].equals("aars")) aars(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]));
        else resources(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]), Path.of(args[4]), Path.of(args[5]),
                Path.of(args[6]), Path.of(args[7]));
    }

    /**
     * Each AAR gets its own folder under resOut, named by its file name without ".aar"
     * (foo-1.2.aar gives resOut/foo-1.2). The package names of libraries that carry resources are
     * gathered in discovery order without duplicates and written to packages.txt, which the
     * resources step reads.
     */
    static void aars(Path aarDir, Path classes, Path resOut) throws IOException {
        Files.createDirectories(classes);
        List<String> packages = new ArrayList<>();
        try (DirectoryStream<Path> aars = Files.newDirectoryStream(aarDir, "*.aar")) {
            for (Path aar : aars) {
                String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : Collections.list(zip.entries())) {
                        String n = e.getName();
                        // classes.jar and every jar anywhere under libs/ unpack into the same
                        // classes folder, so a path already written by an earlier jar is
                        // overwritten, except for service files.
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            unjar(zip.getInputStream(e), classes);
                        } else if (!e.isDirectory() && (n.startsWith("res/") || n.equals("AndroidManifest.xml"))) {
                            Path to = resOut.resolve(name).resolve(n);
                            Files.createDirectories(to.getParent());
                            byte[] data = zip.getInputStream(e).readAllBytes();
                            // For example, <id name="foo" /> becomes <item type="id" name="foo"/>;
                            // other files under res/ are copied byte for byte.
                            if (n.startsWith("res/values") && n.endsWith(".xml")) {
                                // aapt 1 can't read <id name="x"/> tags
                                data = new String(data, StandardCharsets.UTF_8)
                                        .replaceAll("<id name=\"([^\"]*)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                                        .getBytes(StandardCharsets.UTF_8);
                            }
                            Files.write(to, data);
                        }
                    }
                }
                Path manifest = resOut.resolve(name).resolve("AndroidManifest.xml");
                // An AAR lacking either a res folder or a manifest adds no package, so aapt is
                // never asked for an R class it would have no resources for.
                if (Files.isDirectory(resOut.resolve(name).resolve("res")) && Files.exists(manifest)) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
                    if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
                }
            }
        }
        // Created here as well, so packages.txt is written (possibly empty) even when aarDir holds
        // no AARs.
        Files.createDirectories(resOut);
        Files.write(resOut.resolve("packages.txt"), packages);
    }

    /**
     * Entries are read in sequence from the stream; readAllBytes returns only the current entry's
     * data, so each iteration copies exactly one file.
     */
    static void unjar(InputStream in, Path classes) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            // Skips folders, module-info.class at any depth, and signature and manifest files
            // directly under META-INF, so these per-jar files from one jar don't end up in the
            // merged tree.
            if (e.isDirectory() || n.equals("module-info.class") || n.endsWith("module-info.class")
                    || n.matches("META-INF/[^/]*\\.(SF|RSA|DSA|MF)")) continue;
            Path to = classes.resolve(n);
            Files.createDirectories(to.getParent());
            byte[] data = jar.readAllBytes();
            // Service files from several jars are merged by appending with a newline between them,
            // so each jar's providers stay listed; the newline guards against a previous file
            // lacking a trailing one.
            if (n.startsWith("META-INF/services/") && Files.exists(to)) {
                Files.write(to, ("\n" + new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.APPEND);
            } else {
                Files.write(to, data);
            }
        }
    }

    static void resources(Path srcMain, Path resOut, Path frameworkRes, Path androidAll, Path work, Path gen,
                          Path testClasses) throws Exception {
        Files.createDirectories(work);
        Path extra = extraFramework(frameworkRes, androidAll, work);
        Path tmpGen = work.resolve("r");
        // Clearing the temporary folder keeps stale R files from an earlier run out of the
        // generated sources.
        deleteTree(tmpGen);
        Files.createDirectories(tmpGen);
        // The app's own res folder comes first; --auto-add-overlay lets later library folders add
        // resources the app does not define, and -m writes R files into package folders under -J.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", srcMain.resolve("AndroidManifest.xml").toString(),
                "-I", frameworkRes.toString(), "-I", extra.toString(),
                "-F", work.resolve("resources.ap_").toString(), "-J", tmpGen.toString(),
                "-S", srcMain.resolve("res").toString()));
        try (DirectoryStream<Path> libs = Files.newDirectoryStream(resOut, Files::isDirectory)) {
            List<Path> sorted = new ArrayList<>();
            libs.forEach(sorted::add);
            // Sorting by folder name keeps the order of -S arguments, and so the merge result, the
            // same on every run whatever order the listing returns.
            Collections.sort(sorted);
            for (Path lib : sorted) {
                if (Files.isDirectory(lib.resolve("res"))) cmd.addAll(List.of("-S", lib.resolve("res").toString()));
            }
        }
        // packages.txt comes from the aars step and must exist; several packages are joined as
        // "a.b:c.d" so aapt writes one R class for each.
        List<String> packages = Files.readAllLines(resOut.resolve("packages.txt"));
        if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        run(cmd);
        // the app's own R class is a kept source, with its ids pinned by res/values/public.xml
        Files.deleteIfExists(tmpGen.resolve("com/alvaria/player/R.java"));
        // gen is replaced as a whole; the move needs gen's parent but not gen itself to exist.
        deleteTree(gen);
        Files.createDirectories(gen.getParent());
        Files.move(tmpGen, gen);
        // Absolute paths keep the properties valid whatever working directory the tests run in.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + srcMain.resolve("AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + work.resolve("resources.ap_").toAbsolutePath()
                + "\nandroid_custom_package=com.alvaria.player\n");
    }

    /** A package of the public attributes that android-all declares and API 29's framework-res lacks, at their ids. */
    static Path extraFramework(Path frameworkRes, Path androidAll, Path work) throws Exception {
        // Holds every attribute name the framework-res dump mentions; only attributes missing from
        // it are generated.
        Set<String> known = new HashSet<>();
        Process dump = new ProcessBuilder("aapt", "dump", "resources", frameworkRes.toString())
                .redirectErrorStream(true).start();
        Matcher m = Pattern.compile("android:attr/(\\w+)").matcher(new String(dump.getInputStream().readAllBytes()));
        while (m.find()) known.add(m.group(1));
        // The output is read fully before waiting, so aapt can't block on a full pipe; the dump's
        // exit status is not checked.
        dump.waitFor();
        StringBuilder attrs = new StringBuilder(), pub = new StringBuilder();
        // A null parent means android.R$attr is loaded only from the android-all jar.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (Field f : loader.loadClass("android.R$attr").getFields()) {
                int id = f.getInt(null);
                // Only static fields whose id has 0x0101 in its upper 16 bits pass: 0x0101000e >>>
                // 16 is 0x0101 and is kept, while 0x01020000 >>> 16 is 0x0102 and is skipped.
                if (!Modifier.isStatic(f.getModifiers()) || known.contains(f.getName()) || (id >>> 16) != 0x0101) continue;
                // Listing every format lets the attribute accept any kind of value.
                attrs.append("  <attr name=\"").append(f.getName()).append("\" format=\"string|reference|color|boolean|dimension|float|integer|fraction|enum|flags\"/>\n");
                pub.append("  <public type=\"attr\" name=\"").append(f.getName())
                        .append("\" id=\"0x").append(Integer.toHexString(id)).append("\"/>\n");
            }
        }
        Path dir = work.resolve("extra-framework");
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        // Declaring package "android" places the generated attributes in the android namespace,
        // and public.xml pins each one at the id read from android-all.
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Files.writeString(dir.resolve("res/values/attrs.xml"), "<resources>\n" + attrs + "</resources>\n");
        Files.writeString(dir.resolve("res/values/public.xml"), "<resources>\n" + pub + "</resources>\n");
        Path apk = work.resolve("extra-framework.apk");
        // The resulting apk is passed as a second -I beside framework-res in the main aapt call.
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        return apk;
    }

    static void run(List<String> cmd) throws Exception {
        // The tool's output goes straight to this process's console; a nonzero exit stops the
        // build with the full command line in the message.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var walk = Files.walk(dir)) {
            // Reverse order visits children before their parents, so each folder is empty by the
            // time it is deleted; a failed delete is not reported.
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }
}
