/*
 * Builds a zip that holds directory entries, a nested file and a top-level file. It then checks
 * that unzipFiles creates the missing target folder and writes every file entry directly into it
 * under its last name segment, with no folders for directory entries.
 */
package org.alrara.aoclassification.helper;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void unzipsEveryFileFlatIntoANewFolder() throws Exception {
        File zip = temp.newFile("model.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Entries ending in "/" are directories and get no content.
            for (String name : new String[]{"model/", "model/parts/", "model/parts/bone.obj", "model/bone.mtl", "readme.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    // Each file's content is its own entry path, so a file read back shows which
                    // entry it came from.
                    out.write(name.getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        // Neither images nor model exists yet, so unzipFiles has to create both.
        File target = new File(temp.getRoot(), "images/model");

        ZipUtil.unzipFiles(zip, target);

        String[] files = target.list();
        // File.list gives no set order, so the names are sorted before comparing.
        Arrays.sort(files);
        assertEquals(List.of("bone.mtl", "bone.obj", "readme.txt"), Arrays.asList(files));
        assertEquals("model/parts/bone.obj", Files.readString(new File(target, "bone.obj").toPath()));
    }
}
