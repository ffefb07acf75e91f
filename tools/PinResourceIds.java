import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step (run by the pom with the JDK's single-file launcher): pins every resource that res
 * defines to the id that the committed R.java gives it.
 *
 * usage: java PinResourceIds.java R.java R.txt outdir
 *   R.txt is the symbol list of a first aapt pass over the same res (any ids); outdir gets
 *   public.xml with a public entry for each resource of R.java that R.txt names (aapt refuses one
 *   for a resource that res does not define), and the ids among them as items, since an id that
 *   only a layout declares with @+id counts as undefined for public.
 */
public class PinResourceIds {
    public static void main(String[] args) throws IOException {
        Set<String> defined = new HashSet<>();
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            String[] p = line.trim().split("\\s+");
            if (p.length >= 4 && p[0].equals("int") && !p[1].equals("styleable")) {
                defined.add(p[1] + "/" + p[2]);
            }
        }
        Pattern clazz = Pattern.compile("static final class (\\w+)");
        Pattern field = Pattern.compile("static final int (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
        List<String> pins = new ArrayList<>();
        String type = null;
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            Matcher c = clazz.matcher(line);
            if (c.find()) {
                type = c.group(1);
                continue;
            }
            Matcher f = field.matcher(line);
            if (f.find() && type != null && !type.equals("styleable") && defined.contains(type + "/" + f.group(1))) {
                int id = Integer.decode(f.group(2));
                if (type.equals("id")) {
                    pins.add(String.format("    <item type=\"id\" name=\"%s\" />", f.group(1)));
                }
                pins.add(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />", type, f.group(1), id));
            }
        }
        Path out = Paths.get(args[2]);
        Files.createDirectories(out);
        List<String> xml = new ArrayList<>();
        xml.add("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.add("<resources>");
        xml.addAll(pins);
        xml.add("</resources>");
        Files.write(out.resolve("public.xml"), xml, StandardCharsets.UTF_8);
    }
}
