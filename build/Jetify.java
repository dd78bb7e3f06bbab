// Rewrites the support-library AARs (material-dialogs, its progress bar, slidinguppanel) to androidx.
// Usage: java -cp <jetifier-processor> Jetify.java <in-dir> <out-dir>
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        File in = new File(args[0]);
        File out = new File(args[1]);
        // Only the top level of the input directory is scanned, for names ending in ".aar";
        // listFiles gives null when the path is not a readable directory.
        File[] aars = in.listFiles((dir, name) -> name.endsWith(".aar"));
        // With no AARs there is nothing to write, so the output directory is not created either.
        if (aars == null || aars.length == 0) {
            return;
        }
        out.mkdirs();
        Set<FileMapping> mappings = new HashSet<>();
        for (File aar : aars) {
            // Each rewritten AAR goes into the output directory under its input's file name.
            mappings.add(new FileMapping(aar, new File(out, aar.getName())));
        }
        // The jetifier's built-in default mapping config drives the rewrite.
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, true, null);
        processor.transform2(mappings, true, false);
        System.out.println("jetified " + aars.length + " AARs into " + out);
    }
}
