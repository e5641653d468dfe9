/*
 * Prepares the Android dependencies so that the Java build and Robolectric can use them. main
 * lists the AARs and orders them by rank, then by full path. It jetifies the support-library ones
 * into target/aars-jetified and unpacks every AAR under target/aar/<name>, merging its jars into
 * target/classes. It mends each library's res in place, collecting the res directory and the
 * library's manifest package. One aapt run then takes the app's res followed by the collected res
 * directories in that order, and main finally writes the test properties. Steps depend on each
 * other's output: mendResources must finish before aapt reads the res, and aapt must produce the
 * apk before the properties file can point at it.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step, run by the pom before compiling: turns the AARs that Maven copied into target/aars
 * into what javac, aapt and Robolectric can read.
 * - jetifies the AARs built on the old support library;
 * - unpacks each AAR, puts its classes.jar and libs/*.jar into target/classes;
 * - mends the three things in the libraries' res that aapt v1 rejects;
 * - runs aapt over the app's and the libraries' res, giving the R classes and the resource apk;
 * - writes com/android/tools/test_config.properties for Robolectric.
 * Arguments: the project's base directory and its target directory.
 */
public class PrepareAndroid {
    /**
     * Written to the properties as android_custom_package, so Robolectric looks up R under the
     * app's package.
     */
    static final String APP_PACKAGE = "com.alneren.petrol.dailyprice";
    /**
     * Absolute path given to aapt as -I, so the machine that runs the build must have this file
     * there.
     */
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    /** Built on the old support library. */
    static final List<String> SUPPORT_LIBRARIES = List.of("floatingsearchview", "viewpropertyobjectanimator");
    /** Its R is committed with fixed ids, so aapt must not write another. */
    static final String COMMITTED_R = "androidx.cardview";
    /** Dependents before their dependencies: the first match of a resource wins in aapt. */
    static final List<String> RES_ORDER = List.of("floatingsearchview", "material", "appcompat");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        Path classes = target.resolve("classes");
        Path unpacked = target.resolve("aar");
        Path generated = target.resolve("generated-sources/r");
        Files.createDirectories(classes);
        Files.createDirectories(generated);

        List<Path> aars;
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            // Sorts by rank and breaks ties by full path, so the order of resDirs, and so of the
            // -S arguments, is the same on every run: floatingsearchview-*, then material-*, then
            // appcompat-*, then every other AAR by path.
            aars = s.filter(p -> p.toString().endsWith(".aar"))
                    .sorted(Comparator.comparingInt((Path p) -> rank(p.getFileName().toString()))
                            .thenComparing(Comparator.naturalOrder()))
                    .collect(Collectors.toList());
        }

        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        for (Path aar : aars) {
            // Strips only a trailing ".aar", so "appcompat-1.2.0.aar" becomes "appcompat-1.2.0"
            // and is used as the unpack directory's name.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            // Prefix match on the unpacked name, so for example "floatingsearchview-2.1.1" matches
            // while "material-1.2.0" does not.
            if (SUPPORT_LIBRARIES.stream().anyMatch(name::startsWith)) {
                // From here on aar is the jetified copy, but name still comes from the original
                // file, so the unpack directory is the same either way.
                aar = jetify(aar, target.resolve("aars-jetified").resolve(aar.getFileName()));
            }
            Path dir = unpacked.resolve(name);
            unzip(aar, dir);
            Path classesJar = dir.resolve("classes.jar");
            if (Files.exists(classesJar)) {
                // Every AAR's classes go into the one target/classes tree; unzip replaces existing
                // files, so a class present in two AARs ends up as the later AAR's copy.
                unzip(classesJar, classes);
            }
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> s = Files.list(libs)) {
                    for (Path jar : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList())) {
                        unzip(jar, classes);
                    }
                }
            }
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                // Mends the unpacked copy, so the AAR in target/aars stays as Maven copied it.
                mendResources(res);
                resDirs.add(res.toString());
            }
            Path rTxt = dir.resolve("R.txt");
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            // A package is added at most once, never for COMMITTED_R, and only when the library
            // has a res directory or a non-empty R.txt; each added package gets its own R class
            // from --extra-packages.
            if (pkg != null && !pkg.equals(COMMITTED_R) && !packages.contains(pkg)
                    && (Files.isDirectory(res) || (Files.exists(rTxt) && Files.size(rTxt) > 0))) {
                packages.add(pkg);
            }
        }

        // The app's own res comes first with -S, ahead of every library, so under the first-match
        // rule its resources win; -m writes R.java under package directories inside the -J
        // directory.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK_RES,
                "-S", base.resolve("src/main/res").toString()));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        Path apk = target.resolve("resources.ap_");
        cmd.addAll(List.of("-J", generated.toString(), "-F", apk.toString()));
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            // Packages are joined with colons, for example
            // "androidx.appcompat:com.google.android.material".
            cmd.add(String.join(":", packages));
        }
        // inheritIO sends aapt's messages to the build's output; a non-zero exit status stops the
        // build with an exception before any properties file is written.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // Written under test-classes, so the file is on the test classpath at
        // com/android/tools/test_config.properties.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config,
                "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                        + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                        + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /**
     * Index of the first RES_ORDER prefix followed by a hyphen; "appcompat-resources-1.2.0.aar"
     * also starts with "appcompat-" and gets 2, and any unlisted name gets RES_ORDER.size(), which
     * is 3.
     */
    static int rank(String fileName) {
        for (int i = 0; i < RES_ORDER.size(); i++) {
            if (fileName.startsWith(RES_ORDER.get(i) + "-")) {
                return i;
            }
        }
        return RES_ORDER.size();
    }

    static Path jetify(Path from, Path to) throws IOException {
        // The output's parent directory is created first, before the processor writes the output
        // file there.
        Files.createDirectories(to.getParent());
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        // Transforms the single from-to mapping with the default configuration and returns the
        // path of the new file.
        processor.transform2(Set.of(new FileMapping(from.toFile(), to.toFile())), true, false);
        return to;
    }

    static void unzip(Path zip, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Entries whose normalized path leaves into (for example "../x") are skipped, and
                // so are META-INF entries, so the manifests and signature files of the many jars
                // do not collect in target/classes.
                Path out = into.resolve(entry.getName()).normalize();
                if (!out.startsWith(into) || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    // Copies only the current entry, because the ZipInputStream reports end of
                    // stream at the end of each entry.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) {
            return null;
        }
        // Takes the first package="..." anywhere in the manifest text; it returns null when there
        // is no such attribute, just as it does when the file is missing.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /** The three constructs of these libraries' res that aapt v1 rejects. */
    static void mendResources(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        for (Path file : files) {
            // The folder name picks the rules to apply, so values, values-v21 and values-hi all
            // get the values rules.
            String folder = file.getParent().getFileName().toString();
            String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            String mended = text;
            if (folder.startsWith("values")) {
                // For example <id name="x"/> becomes <item type="id" name="x"/>, and a format
                // attribute on an <attr> that names an android: attribute is dropped whether it
                // stands before or after the name.
                mended = mended.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
            } else if (folder.startsWith("layout")) {
                // Only references in quotes change: "@id/x" becomes "@+id/x", which declares the
                // id where it is used.
                mended = mended.replace("\"@id/", "\"@+id/");
            }
            // Only changed files are rewritten; on a rerun the patterns no longer match, so the
            // mended files stay as they are.
            if (!mended.equals(text)) {
                Files.write(file, mended.getBytes(StandardCharsets.UTF_8));
            }
        }
    }
}
