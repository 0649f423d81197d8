/*
 * Runs one of three build steps, chosen by the first argument: unpacking AAR libraries into a
 * classes directory, copying sources without a listed set, or linking Android resources with aapt.
 * The resources step reads what the unpack step leaves behind, namely each unpacked library's
 * res/, R.txt and AndroidManifest.xml. It rewrites every library's res/ into a work directory,
 * runs aapt once over the app's and libraries' resources, and then uses the combined R.txt that
 * aapt writes to fill one R class per library package. unzip and deleteTree are shared by the
 * steps.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The build's Android steps, run by Maven through exec-maven-plugin (java AndroidBuild.java COMMAND ...).
 *
 *   unpack-aars AAR_FILES OUT CLASSES
 *       opens each AAR under OUT/NAME and lays its classes.jar and libs/*.jar into CLASSES.
 *   sources README SRC OUT
 *       copies SRC to OUT, less the files that README lists between its "excluded" markers.
 *   resources AAR_DIR APP_RES MANIFEST FRAMEWORK_APK WORK GEN TEST_RES
 *       rewrites each library's res/ into a form that Debian's aapt (v1) reads, links the app's and the
 *       libraries' resources into WORK/resources.ap_, writes the app's R and an R for every library package
 *       (from its R.txt, with the linked values) under GEN, and Robolectric's test_config.properties under TEST_RES.
 */
public class AndroidBuild {
    public static void main(String[] args) throws Exception {
        // An unknown command throws with its name, and too few arguments fail on the array index.
        switch (args[0]) {
            case "unpack-aars" -> unpackAars(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]));
            case "sources" -> sources(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]));
            case "resources" -> resources(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]), Path.of(args[4]),
                    Path.of(args[5]), Path.of(args[6]), Path.of(args[7]));
            default -> throw new IllegalArgumentException(args[0]);
        }
    }

    // ---- unpack-aars ----

    static void unpackAars(Path aarFiles, Path out, Path classes) throws IOException {
        // With no AAR directory the step ends without error and unpacks nothing.
        if (!Files.isDirectory(aarFiles)) return;
        List<Path> aars;
        try (Stream<Path> s = Files.list(aarFiles)) {
            // AARs unpack in name order, and a later jar's entry overwrites an earlier one at the
            // same path in CLASSES.
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            // For example, lib-core-1.2.aar unpacks under OUT/lib-core-1.2.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = out.resolve(name);
            // The .done marker is written only after all of a library's jars are copied, so a run
            // that fails part way redoes that library next time while finished ones are skipped.
            if (Files.exists(dir.resolve(".done"))) continue;
            unzip(Files.newInputStream(aar), dir, e -> true);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            // Keeps every entry outside META-INF/, plus .kotlin_module files and
            // META-INF/services/ entries: META-INF/MANIFEST.MF is dropped, while
            // META-INF/services/x and META-INF/foo.kotlin_module are kept.
            for (Path jar : jars) unzip(Files.newInputStream(jar), classes, e -> !e.startsWith("META-INF/") || e.endsWith(".kotlin_module") || e.startsWith("META-INF/services/"));
            Files.writeString(dir.resolve(".done"), "");
        }
    }

    interface EntryFilter { boolean take(String name); }

    static void unzip(InputStream in, Path dest, EntryFilter filter) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                // Directory entries are skipped because each file's parent directories are created
                // when the file is written.
                if (e.isDirectory() || !filter.take(e.getName())) continue;
                Path target = dest.resolve(e.getName()).normalize();
                // An entry whose normalized path falls outside dest, such as ../x, is skipped.
                if (!target.startsWith(dest)) continue;
                Files.createDirectories(target.getParent());
                // Files.copy reads only the current entry from the zip stream, and an existing
                // file is overwritten.
                Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // ---- sources ----

    static final Pattern LISTED = Pattern.compile("`(src/[^`]+)`");

    static void sources(Path readme, Path src, Path out) throws IOException {
        Set<String> excluded = new HashSet<>();
        // Tracks whether the current line lies between the markers; the marker lines themselves
        // are never searched for paths.
        boolean in = false;
        for (String line : Files.readAllLines(readme)) {
            if (line.contains("<!-- excluded:begin -->")) in = true;
            else if (line.contains("<!-- excluded:end -->")) in = false;
            else if (in) {
                Matcher m = LISTED.matcher(line);
                // Only the first backticked src/ path on a line counts, so "- `src/a/B.kt` (old)"
                // excludes src/a/B.kt.
                if (m.find()) excluded.add(m.group(1));
            }
        }
        // Listed paths are compared relative to the README's own directory, so an exclusion
        // applies only when SRC lies under that directory.
        Path root = readme.toAbsolutePath().getParent();
        // OUT is emptied first, so files removed from SRC or newly excluded do not remain, and the
        // copies below never meet an existing file.
        deleteTree(out);
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : s.filter(Files::isRegularFile).toList()) {
                // Backslashes become slashes so that Windows paths compare equal to the README's
                // forward-slash entries.
                String rel = root.relativize(p.toAbsolutePath()).toString().replace('\\', '/');
                if (excluded.contains(rel)) continue;
                Path target = out.resolve(src.relativize(p));
                Files.createDirectories(target.getParent());
                Files.copy(p, target);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts each directory after everything inside it, because a child's path
            // sorts after its parent's, so every directory is already empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }

    // ---- resources ----

    static void resources(Path aarDir, Path appRes, Path manifest, Path frameworkApk, Path work, Path gen, Path testRes)
            throws Exception {
        // Cleared because rewriteLibraryRes copies files without overwriting; the unpacked AARs
        // and other files in WORK stay.
        deleteTree(work.resolve("res"));
        // libraries with resources, dependents first (a library's R.txt also lists what it takes from others)
        List<Path> libs = new ArrayList<>();
        try (Stream<Path> s = Files.list(aarDir)) {
            for (Path d : s.sorted().toList()) if (Files.isDirectory(d.resolve("res"))) libs.add(d);
        }
        Map<Path, Long> size = new HashMap<>();
        // A library's R.txt line count stands in for how much it takes from others: one with 300
        // lines goes before one with 40, a library without R.txt counts 0, and equal counts fall
        // back to path order.
        for (Path d : libs) size.put(d, Files.exists(d.resolve("R.txt")) ? Files.readAllLines(d.resolve("R.txt")).size() : 0L);
        libs.sort(Comparator.comparing((Path d) -> -size.get(d)).thenComparing(Path::toString));

        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", frameworkApk.toString(),
                "-m", "-F", work.resolve("resources.ap_").toString(), "-J", gen.toString(),
                "--output-text-symbols", work.toString()));
        // The app's res/ is passed before any library's, and the libraries follow in the order
        // just sorted.
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Path d : libs) {
            Path out = work.resolve("res").resolve(d.getFileName());
            rewriteLibraryRes(d, out);
            cmd.add("-S");
            cmd.add(out.toString());
        }
        Files.createDirectories(gen);
        // aapt's output goes straight to the build console, and a non-zero exit stops the step
        // before any R.txt is read.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Map<String, String> linked = new HashMap<>();
        for (String line : Files.readAllLines(work.resolve("R.txt"))) {
            // Each line holds four fields (type, resource type, name, value), so "int id title
            // 0x7f0a0001" maps "id title" to 0x7f0a0001; the limit of 4 keeps a styleable array
            // value such as "{ 0x7f040001, 0x7f040002 }" whole.
            String[] f = line.split(" ", 4);
            linked.put(f[1] + " " + f[2], f[3]);
        }
        for (Path d : libs) writeLibraryR(d, linked, gen);

        Path props = testRes.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(props.getParent());
        // Absolute paths keep the properties valid from whatever directory the tests run in.
        Files.writeString(props, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + work.resolve("resources.ap_").toAbsolutePath() + "\n"
                + "android_custom_package=com.calvodex.pam360\n");
    }

    /**
     * Matches only a macro written with no nested tags; its body is trimmed when stored.
     */
    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
    static final Pattern STYLEABLE = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>");

    /** Copies LIB/res to OUT with the rewrites that aapt v1 needs; declares every id of LIB's R.txt first. */
    static void rewriteLibraryRes(Path lib, Path out) throws IOException {
        Path res = lib.resolve("res");
        Map<String, String> macros = new HashMap<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).sorted().toList(); }
        // Macros are gathered from every XML file before any file is rewritten, so a file can use
        // a macro that another file defines.
        for (Path f : files) {
            if (!f.toString().endsWith(".xml")) continue;
            Matcher m = MACRO.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            Path target = out.resolve(res.relativize(f));
            Files.createDirectories(target.getParent());
            if (!f.toString().endsWith(".xml")) { Files.copy(f, target); continue; }
            String x = Files.readString(f);
            x = MACRO.matcher(x).replaceAll("");
            // Up to five passes resolve macros that name other macros: with a = "@macro/b" and b =
            // "@color/x", pass one turns @macro/a into @macro/b and pass two into @color/x. An
            // unknown name becomes @null.
            for (int i = 0; i < 5 && x.contains("@macro/"); i++) {
                Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(x);
                x = m.replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), "@null")));
            }
            // For example, <id name="toolbar"/> becomes <item type="id" name="toolbar"/>.
            x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            x = x.replaceAll("<dimen name=\"([^\"]+)\">([-0-9.]+%)</dimen>", "<item type=\"dimen\" name=\"$1\" format=\"fraction\">$2</item>");
            // Only inside a declare-styleable is the format attribute removed from android: attrs,
            // whether it comes before or after name.
            x = STYLEABLE.matcher(x).replaceAll(r -> Matcher.quoteReplacement(
                    r.group().replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1")
                            .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")));
            // Pairs with writeLibraryR, which looks up a name containing _android_lStar under
            // _lStar.
            x = x.replace("android:lStar", "lStar");
            // an outline clip and the widget corners' radii (API 31), which the framework's resources (API 29)
            // don't name: drawn unclipped, with a plain radius
            x = x.replaceAll("\\s*<item name=\"android:clipToOutline\">[^<]*</item>", "")
                    .replaceAll("@android:dimen/system_app_widget_[a-z_]+", "16dp");
            // Material You's system palette (API 31) as black and white: dark shades (500 and up) black
            x = x.replaceAll("@android:color/system_[a-z0-9_]+_(0|[1-4]\\d\\d|[1-9]\\d|\\d)\\b", "@android:color/white")
                    .replaceAll("@android:color/system_[a-z0-9_]+", "@android:color/black");
            // For example, system_accent1_100 and system_neutral1_0 become white, while
            // system_accent1_600 and a name with no numeric suffix become black.
            Files.writeString(target, x);
        }
        // every id that the library's code reads, declared before anything uses it
        StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Each "int id NAME ..." line declares NAME, so the ids a library refers to exist even
        // when its res/ never declares them.
        if (Files.exists(lib.resolve("R.txt")))
            for (String line : Files.readAllLines(lib.resolve("R.txt")))
                if (line.startsWith("int id ")) ids.append("  <item type=\"id\" name=\"").append(line.split(" ")[2]).append("\"/>\n");
        Path idsFile = out.resolve("values/aaa_library_ids.xml");
        Files.createDirectories(idsFile.getParent());
        Files.writeString(idsFile, ids.append("</resources>\n").toString());
    }

    /** Writes the R of LIB's package from LIB's R.txt, with the values that the app's link gave. */
    static void writeLibraryR(Path lib, Map<String, String> linked, Path gen) throws IOException {
        Path rtxt = lib.resolve("R.txt");
        if (!Files.exists(rtxt) || Files.size(rtxt) == 0) return;
        Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(lib.resolve("AndroidManifest.xml")));
        if (!pm.find()) return;
        String pkg = pm.group(1);
        // The app's own package is skipped because aapt's -J already wrote its R into GEN.
        if (pkg.equals("com.calvodex.pam360")) return;
        // A TreeMap, so the nested classes come out sorted by resource type, for example attr
        // before id before string.
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            String value = linked.get(f[1] + " " + f[2]);
            // android:lStar (API 31) was linked as the library's own lStar attribute
            if (value == null) value = linked.get(f[1] + " " + f[2].replace("_android_lStar", "_lStar"));
            // Symbols that the link did not produce are left out of the library's R.
            if (value == null) continue;
            StringBuilder b = types.computeIfAbsent(f[1], k -> new StringBuilder());
            b.append("    public static ").append(f[0].equals("int[]") ? "int[]" : "int").append(' ').append(f[2]).append(" = ")
                    .append(f[0].equals("int[]") ? value : value).append(";\n");
        }
        StringBuilder src = new StringBuilder("// Written by buildtools/AndroidBuild.java from the library's R.txt.\npackage ")
                .append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            src.append("  public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("  }\n");
        src.append("}\n");
        Path file = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, src.toString());
    }
}
