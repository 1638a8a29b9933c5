import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step for an Android app built by Maven (no Gradle, no SDK), run by exec-maven-plugin
 * as a single-file Java program (java build/AarLink.java key=value ...).
 *
 * 1. Unzips every AAR that maven-dependency-plugin:build-classpath listed (compile/runtime scope
 *    into target/aar/NN-name/), and unpacks its classes.jar and libs/*.jar into target/classes
 *    (test-scope-only AARs, e.g. androidx.test:monitor, into target/test-classes).
 * 2. Runs Debian's aapt once over the app's res/ + every AAR's res/ (app first, then libraries in
 *    Maven's class-path order, --auto-add-overlay) and assets/, against framework-res.apk, producing
 *    R.java for the app package and every library package that has resources (same ids), and a
 *    resource APK (resources.arsc + compiled XML + assets).
 * 3. Writes com/android/tools/test_config.properties into target/test-classes so that
 *    Robolectric uses its binary-resources mode with that APK.
 * Skips all work when nothing it reads has changed since the last run.
 */
public class AarLink {

    public static void main(String[] args) throws Exception {
        Map<String, String> a = new LinkedHashMap<>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq < 0) throw new IllegalArgumentException("expected key=value, got " + arg);
            a.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        Path target = Paths.get(req(a, "target"));
        Path classes = Paths.get(req(a, "classes"));
        Path testClasses = Paths.get(req(a, "testClasses"));
        Path manifest = Paths.get(req(a, "manifest")).toAbsolutePath();
        Path res = Paths.get(req(a, "res"));
        Path assets = Paths.get(req(a, "assets"));
        Path gen = Paths.get(req(a, "gen"));
        Path frameworkRes = Paths.get(req(a, "frameworkRes"));
        String aapt = req(a, "aapt");
        List<Path> mainAars = readList(Paths.get(req(a, "mainAars")));
        List<Path> allAars = readList(Paths.get(req(a, "testAars")));
        List<Path> testOnlyAars = new ArrayList<>(allAars);
        testOnlyAars.removeAll(mainAars);

        if (!Files.isRegularFile(frameworkRes))
            fail(frameworkRes + " missing: apt-get install -y aapt android-framework-res");
        if (!Files.isExecutable(Paths.get(aapt)))
            fail(aapt + " missing: apt-get install -y aapt android-framework-res");

        Path work = target.resolve("aar");
        Path apk = target.resolve("resources.ap_");
        Path testConfig = testClasses.resolve("com/android/tools/test_config.properties");
        Path stampFile = work.resolve(".stamp");

        // markers show that the AAR classes are still in place (a partial clean removes them)
        Path classesMarker = classes.resolve("META-INF/aarlink.stamp");
        Path testClassesMarker = testClasses.resolve("META-INF/aarlink.stamp");
        String stamp = fingerprint(args, mainAars, allAars, manifest, res, assets, frameworkRes);
        if (stamp.equals(readOrEmpty(stampFile)) && stamp.equals(readOrEmpty(classesMarker))
                && stamp.equals(readOrEmpty(testClassesMarker))
                && Files.isRegularFile(apk) && Files.isRegularFile(testConfig) && Files.isDirectory(gen)) {
            System.out.println("[AarLink] up to date");
            return;
        }

        deleteTree(work);
        deleteTree(gen);
        Files.createDirectories(work);
        Files.createDirectories(gen);
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);

        // 1. unpack AARs; put their jars' classes on the class path
        List<Path> resDirs = new ArrayList<>();
        List<Path> libAssetDirs = new ArrayList<>();
        Set<String> libPackages = new LinkedHashSet<>();
        String appPackage = manifestPackage(manifest);
        int n = 0;
        for (Path aar : mainAars) {
            Path dir = work.resolve(String.format("%02d-%s", n++, stripExt(aar.getFileName().toString())));
            unzip(aar, dir);
            unpackJars(dir, classes);
            if (hasFiles(dir.resolve("assets"))) libAssetDirs.add(dir.resolve("assets"));
            Path r = dir.resolve("res");
            if (hasFiles(r)) {
                resDirs.add(r);
                String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
                if (pkg != null && !pkg.equals(appPackage)) libPackages.add(pkg);
            }
        }
        for (Path aar : testOnlyAars) {
            Path dir = work.resolve(String.format("%02d-test-%s", n++, stripExt(aar.getFileName().toString())));
            unzip(aar, dir);
            unpackJars(dir, testClasses);
        }

        // 2. link all resources with aapt
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m",
                "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(),
                "-I", frameworkRes.toString(),
                "-J", gen.toString(),
                "-F", apk.toString()));
        if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); }
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (hasFiles(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        for (Path d : libAssetDirs) { cmd.add("-A"); cmd.add(d.toString()); }
        for (String extra : a.getOrDefault("extraPackages", "").split(":"))
            if (!extra.isBlank()) libPackages.add(extra);
        if (!libPackages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", libPackages));
        }
        Files.writeString(work.resolve("aapt-command.txt"), String.join(" \\\n  ", cmd) + "\n");
        System.out.println("[AarLink] " + mainAars.size() + " AARs (" + resDirs.size() + " with res), "
                + testOnlyAars.size() + " test-only AARs; aapt -> " + apk);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        if (rc != 0) {
            System.err.println(out);
            fail("aapt failed with exit code " + rc + "; command in " + work.resolve("aapt-command.txt"));
        }
        if (!out.isBlank() && Boolean.parseBoolean(a.getOrDefault("verbose", "false"))) System.out.println(out);

        // 3. Robolectric "build system API" config (binary resources mode)
        Files.createDirectories(testConfig.getParent());
        String props = "# generated by build/AarLink.java\n"
                + "android_resource_apk=" + esc(apk.toAbsolutePath()) + "\n"
                + "android_merged_manifest=" + esc(manifest) + "\n"
                + "android_custom_package=" + appPackage + "\n";
        Files.writeString(testConfig, props);
        for (Path m : List.of(classesMarker, testClassesMarker, stampFile)) {
            Files.createDirectories(m.getParent());
            Files.writeString(m, stamp);
        }
    }

    static String req(Map<String, String> a, String k) {
        String v = a.get(k);
        if (v == null) throw new IllegalArgumentException("missing argument " + k + "=...");
        return v;
    }

    static String readOrEmpty(Path f) throws IOException {
        return Files.isRegularFile(f) ? Files.readString(f) : "";
    }

    static void fail(String msg) {
        System.err.println("[AarLink] ERROR: " + msg);
        System.exit(1);
    }

    /** build-classpath output: one line, entries separated by the path separator. */
    static List<Path> readList(Path f) throws IOException {
        if (!Files.isRegularFile(f)) return new ArrayList<>();
        String s = Files.readString(f).trim();
        List<Path> out = new ArrayList<>();
        if (s.isEmpty()) return out;
        for (String e : s.split(Pattern.quote(java.io.File.pathSeparator))) {
            if (e.endsWith(".aar")) out.add(Paths.get(e));
        }
        return out;
    }

    static String fingerprint(String[] args, List<Path> mainAars, List<Path> allAars, Path manifest,
                              Path res, Path assets, Path fw) throws IOException {
        StringBuilder sb = new StringBuilder(String.join("\n", args)).append('\n');
        List<Path> files = new ArrayList<>(allAars);
        files.add(manifest);
        files.add(fw);
        for (Path d : List.of(res, assets)) {
            if (Files.isDirectory(d)) try (Stream<Path> s = Files.walk(d)) {
                files.addAll(s.sorted().collect(Collectors.toList()));
            }
        }
        for (String arg : args) if (arg.startsWith("helper=")) files.add(Paths.get(arg.substring(7)));
        for (Path f : files) {
            sb.append(f).append(' ');
            if (Files.exists(f)) sb.append(Files.getLastModifiedTime(f).toMillis()).append(' ').append(Files.isRegularFile(f) ? Files.size(f) : 0);
            sb.append('\n');
        }
        return sb.toString();
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.isRegularFile(manifest)) return null;
        Matcher m = Pattern.compile("<manifest\\b[^>]*?\\bpackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL)
                .matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    static boolean hasFiles(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return false;
        try (Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    static void unpackJars(Path aarDir, Path into) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.isRegularFile(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        Path libs = aarDir.resolve("libs");
        if (Files.isDirectory(libs)) try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) {
            for (Path j : ds) jars.add(j);
        }
        for (Path j : jars) unzip(j, into, true);
    }

    static void unzip(Path zip, Path into) throws IOException { unzip(zip, into, false); }

    static void unzip(Path zip, Path into, boolean skipMetaInfManifest) throws IOException {
        Path root = into.toAbsolutePath().normalize();
        try (InputStream in = Files.newInputStream(zip); ZipInputStream z = new ZipInputStream(in)) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String name = e.getName();
                if (skipMetaInfManifest && (name.equalsIgnoreCase("META-INF/MANIFEST.MF")
                        || name.matches("(?i)META-INF/[^/]+\\.(SF|RSA|DSA|EC)"))) continue;
                Path out = root.resolve(name).normalize();
                if (!out.startsWith(root)) throw new IOException("bad zip entry " + name + " in " + zip);
                if (e.isDirectory()) { Files.createDirectories(out); continue; }
                Files.createDirectories(out.getParent());
                Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            s.sorted(Comparator.reverseOrder()).forEach(f -> {
                try { Files.delete(f); } catch (IOException e) { throw new UncheckedIOException(e); }
            });
        }
    }

    static String stripExt(String s) {
        int i = s.lastIndexOf('.');
        return i > 0 ? s.substring(0, i) : s;
    }

    static String esc(Path p) {
        // java.util.Properties format: backslashes and a few characters need escaping
        return p.toString().replace("\\", "\\\\").replace(":", "\\:").replace("=", "\\=");
    }
}
