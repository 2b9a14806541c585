/*
 * Copies a resource tree to an output folder and writes two generated values files: public.xml,
 * which pins each resource found in the tree to the hex id an existing R.java gives it, and
 * ids_generated.xml, which declares each @+id name seen in non-values XML. R.java is read first
 * into a type/name map, then one walk over resDir both copies files and collects names, and the
 * two files are written last, so they replace any same-named copies.
 */
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.Stream;

/**
 * Build step: copies src/main/res to an output folder and adds values/public.xml, pinning every
 * resource defined there to the id the committed R.java gives it, and values/ids_generated.xml,
 * declaring the @+id names of layouts and menus (aapt pins only ids that a values file defines).
 * Usage: java PublicIds.java R.java resDir outDir
 */
public class PublicIds {
    public static void main(String[] args) throws IOException {
        Map<String, String> ids = new TreeMap<>();
        String type = null;
        // A line with a class header switches the current type, as in class string {, and each
        // later int field with a hex value is filed as type/name, such as string/app_name.
        Pattern cls = Pattern.compile("class (\\w+)\\s*\\{"), field = Pattern.compile("int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+)");
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            Matcher c = cls.matcher(line), f = field.matcher(line);
            if (c.find()) type = c.group(1);
            else if (type != null && f.find()) ids.put(type + "/" + f.group(1), f.group(2));
        }
        Path res = Paths.get(args[1]), out = Paths.get(args[2]);
        Set<String> defined = new TreeSet<>(), newIds = new TreeSet<>();
        Pattern valueItem = Pattern.compile("<(string|color|style|bool|attr|dimen|integer|string-array|integer-array|array|plurals|item)\\b([^>]*)>");
        Pattern name = Pattern.compile("name=\"([^\"]+)\""), itemType = Pattern.compile("type=\"([^\"]+)\"");
        Pattern plusId = Pattern.compile("@\\+id/(\\w+)");
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).sorted().toList(); }
        for (Path p : files) {
            Path target = out.resolve(res.relativize(p).toString());
            Files.createDirectories(target.getParent());
            Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            // Qualifiers are cut at the first dash, so values-pl counts as values and
            // drawable-hdpi as drawable.
            String dir = p.getParent().getFileName().toString().split("-")[0];
            String file = p.getFileName().toString();
            if (dir.equals("values")) {
                String text = Files.readString(p);
                // Comments are removed first so that commented-out entries are not collected.
                Matcher m = valueItem.matcher(text.replaceAll("(?s)<!--.*?-->", ""));
                while (m.find()) {
                    String t = m.group(1), attrs = m.group(2);
                    Matcher n = name.matcher(attrs);
                    if (!n.find()) continue;
                    if (t.equals("item")) {
                        Matcher it = itemType.matcher(attrs);
                        // A named item counts only with a type attribute, so a style's <item
                        // name=...> is skipped.
                        if (!it.find()) continue;
                        t = it.group(1);
                    }
                    if (t.endsWith("array")) t = "array";
                    // Dots become underscores as in R.java field names, so a style Theme.Main is
                    // looked up as style/Theme_Main.
                    defined.add(t + "/" + n.group(1).replace('.', '_'));
                }
            } else {
                // The last extension and a .9 nine-patch suffix are dropped, so drawable/bg.9.png
                // gives drawable/bg.
                defined.add(dir + "/" + file.replaceAll("(\\.9)?\\.[^.]+$", ""));
                if (file.endsWith(".xml")) {
                    Matcher m = plusId.matcher(Files.readString(p));
                    while (m.find()) newIds.add(m.group(1));
                }
            }
        }
        for (String id : newIds) defined.add("id/" + id);
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder idx = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String d : defined) {
            String[] tn = d.split("/");
            if (tn[0].equals("id") && newIds.contains(tn[1])) idx.append("  <item type=\"id\" name=\"").append(tn[1]).append("\"/>\n");
            String id = ids.get(d);
            // A resource with no id in R.java gets no public entry and is left for aapt to number.
            if (id != null) pub.append("  <public type=\"").append(tn[0]).append("\" name=\"").append(tn[1]).append("\" id=\"").append(id).append("\"/>\n");
        }
        Files.createDirectories(out.resolve("values"));
        Files.writeString(out.resolve("values/public.xml"), pub.append("</resources>\n"));
        Files.writeString(out.resolve("values/ids_generated.xml"), idx.append("</resources>\n"));
    }
}
