// Build step: unpacks the Android libraries (AARs) that Maven resolved, rewrites the pre-AndroidX ones with
// Jetifier, links the app's and the libraries' resources with Debian's aapt, and writes the R classes and the
// test configuration that Robolectric reads. Run by exec-maven-plugin: java -cp <jetifier jars> tools/Aars.java
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class Aars {
    /**
     * Linked with -I in both aapt runs so resources can refer to the android package, and dumped
     * by frameworkExtra to learn which android resources it already defines.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * An AAR whose path contains one of these group folders is run through Jetifier before
     * unpacking; find() matches anywhere in the path, and the slash after each group keeps a
     * longer name such as com/onesignalx from matching.
     */
    static final Pattern SUPPORT_LIBRARIES = Pattern.compile("/(com/daimajia|com/codemybrainsout|com/onesignal)/");
    /**
     * Set once by main from its arguments; every helper below writes under target, so main must
     * assign both before calling any of them.
     */
    static Path base, target;

    /**
     * Takes the project folder, the build output folder and the android-all jar path, in that
     * order; the steps must run in this sequence because linking needs the unpacked res folders
     * and writeLibraryRs needs the R.txt that aapt writes.
     */
    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        String androidAll = args[2];
        List<String> main = lines(target.resolve("aars.txt")), test = lines(target.resolve("aars-test.txt"));
        // The test list repeats the main AARs; removing them unpacks each AAR into classes only
        // once, and test AARs never join libraries, so they take no part in resource linking.
        test.removeAll(main);
        Path stamp = target.resolve("aars.stamp");
        String key = String.join("\n", main) + "\n--\n" + String.join("\n", test);
        // A changed AAR list, or no stamp yet, forces every AAR to be unpacked again; with the
        // same list only libraries whose folder is missing are unpacked.
        boolean fresh = !Files.exists(stamp) || !Files.readString(stamp).equals(key);
        List<Library> libraries = new ArrayList<>();
        for (String aar : main) libraries.add(unpack(aar, target.resolve("classes"), fresh));
        for (String aar : test) unpack(aar, target.resolve("test-classes"), fresh);
        // Written only after every unpack has succeeded, so a run that fails partway through a new
        // list finds an unequal stamp next time and unpacks everything again.
        Files.writeString(stamp, key);

        Path resDir = target.resolve("aar-res");
        Map<String, String> macros = new HashMap<>();
        // All macros are gathered before any library is normalised, so a library may use a macro
        // that another one defines; a name defined twice keeps the later library's value.
        for (Library library : libraries) collectMacros(library, macros);
        List<String> resArgs = new ArrayList<>();
        for (Library library : libraries) {
            if (library.res == null) continue;
            Path copy = resDir.resolve(library.name);
            normalise(library.res, copy, macros);
            resArgs.add("-S");
            resArgs.add(copy.toString());
        }
        Path extra = frameworkExtra(resDir, androidAll);
        Path rDir = target.resolve("generated-sources/r"), symbols = target.resolve("r-txt");
        Files.createDirectories(rDir);
        Files.createDirectories(symbols);
        // aapt scans -S folders left to right and the first match wins, so the app's own res,
        // listed first, overrides the libraries; --auto-add-overlay lets later folders add
        // resources the earlier ones lack, and -m writes R.java under package folders.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        aapt.addAll(resArgs);
        // --extra-packages also writes an R for io.didomi.sdk holding every merged id,
        // --output-text-symbols puts the merged table in r-txt/R.txt, and -F writes the resource
        // apk that the test configuration names.
        aapt.addAll(List.of("-I", FRAMEWORK, "-I", extra.toString(), "-J", rDir.toString(),
                "--extra-packages", "io.didomi.sdk", "--output-text-symbols", symbols.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        run(aapt);
        writeLibraryRs(libraries, symbols.resolve("R.txt"), rDir);

        // Robolectric reads this file from the test class path to find the manifest, the linked
        // resources and the app package.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + target.resolve("resources.ap_")
                + "\nandroid_custom_package=com.cylenor.thedroplist\n");
    }

    /**
     * name is the AAR file name without .aar; res is set only for a non-empty res folder, rTxt
     * only when the AAR has an R.txt, and packageName stays null if the manifest has no package
     * attribute.
     */
    static class Library {
        String name, packageName;
        Path res, rTxt;
    }

    /**
     * Splits a path-list file on the platform separator, so "a.aar:b.aar" on Linux gives two
     * entries; an empty file gives an empty list, which is mutable because main calls removeAll on
     * it.
     */
    static List<String> lines(Path file) throws IOException {
        String text = Files.readString(file).trim();
        return text.isEmpty() ? new ArrayList<>() : new ArrayList<>(List.of(text.split(File.pathSeparator)));
    }

    /**
     * Unzips into target/aars/<name> only when forced or when the folder is missing, but reads
     * res, R.txt and the manifest on every run, so the unpacked AndroidManifest.xml must exist or
     * readString throws.
     */
    static Library unpack(String aar, Path classes, boolean fresh) throws Exception {
        Path file = Paths.get(aar);
        Library library = new Library();
        library.name = file.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = target.resolve("aars").resolve(library.name);
        if (fresh || !Files.exists(dir)) {
            // The jetified copy is unpacked instead of the original, while the library keeps the
            // original file name.
            if (SUPPORT_LIBRARIES.matcher(aar).find()) file = jetify(file);
            // Clears the old folder first so files from an earlier version of the AAR do not
            // survive.
            deleteTree(dir);
            unzip(file, dir, null);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
            }
            // Every jar lands in one shared classes folder, a later jar overwriting same-named
            // files.
            for (Path jar : jars) unzip(jar, classes, "module-info.class");
        }
        Path res = dir.resolve("res");
        if (Files.isDirectory(res)) try (Stream<Path> s = Files.list(res)) {
            if (s.findAny().isPresent()) library.res = res;
        }
        if (Files.exists(dir.resolve("R.txt"))) library.rTxt = dir.resolve("R.txt");
        // Takes the first package="..." in the manifest text; writeLibraryRs skips a library where
        // none is found.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
        library.packageName = m.find() ? m.group(1) : null;
        return library;
    }

    /**
     * Rewrites the AAR with Jetifier's default configuration into target/jetified under the same
     * file name and returns that path.
     */
    static Path jetify(Path aar) {
        Path out = target.resolve("jetified").resolve(aar.getFileName());
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, true, null);
        processor.transform2(Set.of(new FileMapping(aar.toFile(), out.toFile())), true, false);
        return out;
    }

    /**
     * Each entry is resolved under to and normalised; an entry such as ../x that lands outside to
     * is skipped, as is an entry whose full name equals skip, so
     * META-INF/versions/9/module-info.class is kept when skip is module-info.class, and a null
     * skip skips nothing.
     */
    static void unzip(Path zip, Path to, String skip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = to.resolve(e.getName()).normalize();
                if (e.getName().equals(skip) || !out.startsWith(to)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Reverse sorting puts dir/a/b.xml before dir/a, so each file and subfolder is deleted before
     * the folder holding it; a missing folder is left alone.
     */
    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static List<Path> xmlFiles(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            return s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
    }

    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");

    static void collectMacros(Library library, Map<String, String> macros) throws IOException {
        if (library.res == null) return;
        for (Path p : xmlFiles(library.res)) {
            // Only files in a folder whose name starts with values, such as values or values-v21,
            // can define macros.
            if (!p.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = MACRO.matcher(Files.readString(p));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
    }

    // Rewrites what aapt v1 cannot read in newer libraries' resources (BUILD-NOTES.md).
    static void normalise(Path res, Path copy, Map<String, String> macros) throws IOException {
        deleteTree(copy);
        try (Stream<Path> s = Files.walk(res)) {
            for (Path p : s.collect(Collectors.toList())) {
                Path out = copy.resolve(res.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(out);
                    continue;
                }
                if (!p.toString().endsWith(".xml")) {
                    Files.copy(p, out);
                    continue;
                }
                String text = Files.readString(p);
                Matcher macro = Pattern.compile("@macro/([A-Za-z0-9_]+)").matcher(text);
                // A reference to an unknown macro is left as written, and quoteReplacement keeps a
                // $ or backslash in a value literal.
                text = macro.replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
                if (p.getParent().getFileName().toString().startsWith("values")) {
                    text = MACRO.matcher(text).replaceAll("");
                    text = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    // A dimen ending in %, such as 50%, becomes a fraction item; a dimen without a
                    // trailing % is left untouched.
                    text = text.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                            "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                    text = styleables(text);
                } else {
                    // Outside values folders a plain @id/ reference becomes @+id/, which makes
                    // aapt create the id when nothing else declares it.
                    text = text.replace("\"@id/", "\"@+id/");
                }
                Files.writeString(out, text);
            }
        }
    }

    /**
     * Within each declare-styleable block an attr is kept only at its first appearance; seen is
     * new for each block, so the same attr in two styleables stays in both. An android: attr also
     * loses its format attribute, and the styleable tags themselves stay.
     */
    static String styleables(String text) {
        Matcher m = Pattern.compile("(?s)<declare-styleable[^>]*>(.*?)</declare-styleable>").matcher(text);
        return m.replaceAll(r -> {
            Set<String> seen = new HashSet<>();
            Matcher attr = Pattern.compile("(?s)<attr\\b[^>]*?name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)").matcher(r.group());
            String body = attr.replaceAll(a -> {
                if (!seen.add(a.group(1))) return "";
                String s = a.group();
                if (a.group(1).startsWith("android:")) s = s.replaceAll("\\s+format=\"[^\"]*\"", "");
                return Matcher.quoteReplacement(s);
            });
            return Matcher.quoteReplacement(body);
        });
    }

    // The framework apk is API 29: resources of package android that the libraries use and it lacks are pinned
    // to their ids from android-all's android.R in a small extra apk.
    static Path frameworkExtra(Path resDir, String androidAll) throws Exception {
        Set<String> known = new HashSet<>();
        // aapt's dump shows each resource as a type/name followed by a colon, which gives keys
        // such as attr/textColor.
        Matcher k = Pattern.compile("android:(\\w+)/(\\w+):").matcher(run(List.of("aapt", "dump", "resources", FRAMEWORK)));
        while (k.find()) known.add(k.group(1) + "/" + k.group(2));
        Set<String> wanted = new TreeSet<>();
        // Collects @android:type/name references, and ?android: theme references and android:name
        // attributes as attr entries; the space or name=" before android: keeps xmlns:android from
        // counting.
        Pattern ref = Pattern.compile("@android:(\\w+)/(\\w+)|\\?android:(?:attr/)?(\\w+)|(?:name=\"|\\s)android:(\\w+)");
        for (Path p : xmlFiles(resDir)) {
            Matcher m = ref.matcher(Files.readString(p));
            while (m.find()) {
                if (m.group(1) != null) wanted.add(m.group(1) + "/" + m.group(2));
                else wanted.add("attr/" + (m.group(3) != null ? m.group(3) : m.group(4)));
            }
        }
        StringBuilder values = new StringBuilder("<resources>\n"), pub = new StringBuilder("<resources>\n");
        try (URLClassLoader loader = new URLClassLoader(new URL[]{Paths.get(androidAll).toUri().toURL()})) {
            for (String w : wanted) {
                if (known.contains(w)) continue;
                String type = w.substring(0, w.indexOf('/')), name = w.substring(w.indexOf('/') + 1);
                int id;
                try {
                    // The id comes from android.R in the android-all jar; a type or name it lacks
                    // is skipped and stays undefined.
                    id = loader.loadClass("android.R$" + type).getField(name).getInt(null);
                } catch (ReflectiveOperationException e) {
                    continue;
                }
                // Values are placeholders, since only names and ids matter; an id item is empty
                // and any other unlisted type gets the text x.
                values.append(switch (type) {
                    case "attr" -> "<attr name=\"" + name + "\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>";
                    case "color" -> "<color name=\"" + name + "\">#ff000000</color>";
                    case "dimen" -> "<dimen name=\"" + name + "\">0dp</dimen>";
                    case "bool" -> "<bool name=\"" + name + "\">false</bool>";
                    case "integer" -> "<integer name=\"" + name + "\">0</integer>";
                    case "style" -> "<style name=\"" + name + "\"/>";
                    default -> "<item type=\"" + type + "\" name=\"" + name + "\">" + (type.equals("id") ? "" : "x") + "</item>";
                }).append('\n');
                // %08x pads the id to eight hex digits, so 0x1010000 is written 0x01010000.
                pub.append(String.format("<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, id));
            }
        }
        Path dir = target.resolve("framework-extra");
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("res/values/values.xml"), values + "</resources>\n");
        Files.writeString(dir.resolve("res/values/public.xml"), pub + "</resources>\n");
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Path apk = dir.resolve("framework-extra.apk");
        // -x gives non-application ids, and together with public.xml and the android package in
        // the manifest, the entries keep android.R's ids.
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        return apk;
    }

    // Each library's R class holds the symbols of its own R.txt, with the ids of the merged table.
    static void writeLibraryRs(List<Library> libraries, Path merged, Path rDir) throws IOException {
        // Merged lines read like int attr foo 0x7f010000 or int[] styleable Bar { ... }; each is
        // keyed by class and name, such as attr foo.
        Map<String, String> lines = new LinkedHashMap<>();
        for (String line : Files.readAllLines(merged)) {
            String[] f = line.split(" ", 4);
            lines.put(f[1] + " " + f[2], line);
        }
        Map<String, Set<String>> byPackage = new TreeMap<>();
        for (Library library : libraries) {
            if (library.rTxt == null || library.packageName == null) continue;
            Set<String> keys = byPackage.computeIfAbsent(library.packageName, p -> new LinkedHashSet<>());
            for (String line : Files.readAllLines(library.rTxt)) {
                String[] f = line.split(" ", 4);
                // A library symbol is kept only if the merged table has it, and library lines with
                // fewer than four fields are ignored; libraries sharing a package fill one set.
                if (f.length == 4 && lines.containsKey(f[1] + " " + f[2])) keys.add(f[1] + " " + f[2]);
            }
        }
        // aapt already writes the app's own R through -J, so it is not written again here.
        byPackage.remove("com.cylenor.thedroplist");
        for (Map.Entry<String, Set<String>> e : byPackage.entrySet()) {
            Map<String, StringBuilder> types = new TreeMap<>();
            for (String key : e.getValue()) {
                String[] f = lines.get(key).split(" ", 4);
                // Fields take the merged line's type and value, so if the library's R.txt says
                // attr foo 0x7f010001 but aapt gave foo another id, the merged id is written; an
                // array value {...} becomes new int[] {...}.
                types.computeIfAbsent(f[1], t -> new StringBuilder()).append("        public static ").append(f[0])
                        .append(' ').append(f[2]).append(" = ").append(f[0].equals("int") ? f[3] : f[3].replace("{", "new int[] {"))
                        .append(";\n");
            }
            StringBuilder java = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            types.forEach((t, body) -> java.append("    public static final class ").append(t).append(" {\n").append(body).append("    }\n"));
            Path file = rDir.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, java.append("}\n").toString());
        }
    }

    /**
     * Merges stderr into stdout and reads all of it before waitFor, so the process cannot stall on
     * a full pipe; a nonzero exit throws with the first two words, such as aapt package, and the
     * output.
     */
    static String run(List<String> command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", command.subList(0, 2)) + " failed:\n" + out);
        return out;
    }
}
