// Stand-in for the Kotlin Android Extensions compiler plugin (it cannot run with this Kotlin here): writes,
// for each layout, the package kotlinx.android.synthetic.main.<layout> with one extension property per
// android:id on Activity, Fragment and Dialog, and kotlinx.android.synthetic.main.<layout>.view on View.
// Usage: java Synthetics.java <res dir> <output dir> <R package>
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads every XML layout under the res folders whose names start with layout, keeps the view class
 * for the first use of each id, and writes Kotlin extension properties that fetch those views
 * through the generated Find helper.
 */
public class Synthetics {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    public static void main(String[] args) throws Exception {
        File res = new File(args[0]);
        File out = new File(args[1], "kotlinx/android/synthetic");
        String rPackage = args[2];
        out.mkdirs();
        Files.writeString(new File(out, "Find.java").toPath(), String.join("\n",
                "package kotlinx.android.synthetic;",
                "/** Looks views up for the generated properties; null when the view is not there. */",
                "public final class Find {",
                "    public static <T extends android.view.View> T a(android.app.Activity a, int id) { return a.findViewById(id); }",
                "    public static <T extends android.view.View> T d(android.app.Dialog d, int id) { return d.findViewById(id); }",
                "    public static <T extends android.view.View> T v(android.view.View v, int id) { return v.findViewById(id); }",
                "    public static <T extends android.view.View> T f(androidx.fragment.app.Fragment f, int id) {",
                "        return f.getView() == null ? null : f.getView().findViewById(id);",
                "    }",
                "}", ""));
        File[] dirs = res.listFiles((d, n) -> n.startsWith("layout"));
        if (dirs == null) return;
        for (File dir : dirs) {
            File[] layouts = dir.listFiles((d, n) -> n.endsWith(".xml"));
            if (layouts == null) continue;
            for (File layout : layouts) {
                String name = layout.getName().replace(".xml", "");
                Map<String, String> ids = new LinkedHashMap<>();
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setNamespaceAware(true);
                collect(f.newDocumentBuilder().parse(layout).getDocumentElement(), ids);
                String pkg = "kotlinx.android.synthetic.main." + name;
                StringBuilder main = new StringBuilder("package " + pkg + "\n\nimport kotlinx.android.synthetic.Find\n\n");
                StringBuilder view = new StringBuilder("package " + pkg + ".view\n\nimport kotlinx.android.synthetic.Find\n\n");
                for (Map.Entry<String, String> e : ids.entrySet()) {
                    String id = e.getKey(), type = e.getValue(), r = rPackage + ".R.id." + id;
                    // Every generated property calls findViewById on each access and keeps no
                    // cache, unlike the Kotlin Android Extensions plugin, which caches views found
                    // on an Activity or Fragment; the plugin also covers android.app.Fragment,
                    // which gets no property here.
                    main.append("val android.app.Activity.").append(id).append(" get() = Find.a<").append(type).append(">(this, ").append(r).append(")\n");
                    main.append("val android.app.Dialog.").append(id).append(" get() = Find.d<").append(type).append(">(this, ").append(r).append(")\n");
                    main.append("val androidx.fragment.app.Fragment.").append(id).append(" get() = Find.f<").append(type).append(">(this, ").append(r).append(")\n");
                    view.append("val android.view.View.").append(id).append(" get() = Find.v<").append(type).append(">(this, ").append(r).append(")\n");
                }
                File pkgDir = new File(out, "main/" + name);
                new File(pkgDir, "view").mkdirs();
                Files.writeString(new File(pkgDir, name + ".kt").toPath(), main.toString());
                Files.writeString(new File(pkgDir, "view/" + name + ".kt").toPath(), view.toString());
            }
        }
    }

    private static void collect(Element e, Map<String, String> ids) {
        String id = e.getAttributeNS(ANDROID, "id");
        Matcher m = Pattern.compile("@\\+?id/(\\w+)").matcher(id);
        if (m.matches() && !ids.containsKey(m.group(1))) {
            String tag = e.getTagName();
            if (tag.equals("view")) tag = e.getAttribute("class");
            if (!tag.equals("include") && !tag.equals("fragment") && !tag.equals("merge")) ids.put(m.group(1), type(tag));
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) collect((Element) n, ids);
        }
    }

    private static String type(String tag) {
        if (tag.contains(".")) return tag;
        switch (tag) {
            case "View": case "ViewGroup": case "SurfaceView": case "TextureView": case "ViewStub": return "android.view." + tag;
            case "WebView": return "android.webkit.WebView";
            default: return "android.widget." + tag;
        }
    }
}
