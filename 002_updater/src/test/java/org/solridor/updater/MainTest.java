/*
 * Tests the updater by launching its Main in a separate JVM on a temporary install folder with
 * Packages, Updater and jre subfolders. Packages are zip files built from pairs of entry name and
 * content. Each test checks the process exit code and then the files left in the install folder.
 */
package org.solridor.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MainTest
{
  @TempDir
  Path tmp;

  private File installFolder() throws Exception
  {
    File install = tmp.resolve("install").toFile();
    new File(install,"Packages").mkdirs();
    new File(install,"Updater").mkdirs();
    new File(install,"jre").mkdirs();
    return install;
  }

  /**
   * Arguments alternate between entry name and content, so their count must be even. An empty
   * string gives an entry with no bytes, as "lib/","" does for a directory entry.
   */
  private static void zip(File zipFile, String... nameThenContent) throws Exception
  {
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile)))
    {
      for (int i = 0; i < nameThenContent.length; i += 2)
      {
        out.putNextEntry(new ZipEntry(nameThenContent[i]));
        if (nameThenContent[i+1] != null)
          out.write(nameThenContent[i+1].getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
      }
    }
  }

  /**
   * Uses the running test's java binary and class path and passes the install path as the only
   * argument; the test fails if the process runs longer than 60 seconds.
   */
  private static int runUpdater(File install) throws Exception
  {
    Process p = new ProcessBuilder(new File(System.getProperty("java.home"),"bin/java").getPath(),
        "-cp",System.getProperty("java.class.path"),Main.class.getName(),install.getPath())
        .inheritIO().start();
    assertTrue(p.waitFor(60,TimeUnit.SECONDS));
    return p.exitValue();
  }

  private static String read(File f) throws Exception
  {
    return new String(Files.readAllBytes(f.toPath()),StandardCharsets.UTF_8);
  }

  @Test
  public void appliesPackagesInNumberOrderAndDeletesThem() throws Exception
  {
    File install = installFolder();
    // 2.zip is written before 1.zip, so lib/a.txt ending as "second" shows the packages are
    // applied by number, not by creation order.
    zip(new File(install,"Packages/2.zip"),"lib/","","lib/a.txt","second","b.txt","two");
    zip(new File(install,"Packages/1.zip"),"lib/","","lib/a.txt","first");
    new File(install,"old.jar__TMP__").createNewFile();
    // an install folder without jre
    new File(install,"jre").delete();

    assertEquals(0,runUpdater(install));

    assertEquals("second",read(new File(install,"lib/a.txt")));
    assertEquals("two",read(new File(install,"b.txt")));
    assertEquals(0,new File(install,"Packages").list().length);
    assertFalse(new File(install,"old.jar__TMP__").exists());
  }

  @Test
  public void entryOutsideInstallFolderFailsThatPackage() throws Exception
  {
    File install = installFolder();
    // The entry would land at tmp/x, outside the install folder. The run still exits 0, but this
    // package is kept and nothing is written there.
    zip(new File(install,"Packages/1.zip"),"../x","evil");

    assertEquals(0,runUpdater(install));

    assertTrue(new File(install,"Packages/1.zip").exists());
    assertFalse(tmp.resolve("x").toFile().exists());
  }

  @Test
  public void downloadInProgressLeavesPackages() throws Exception
  {
    File install = installFolder();
    zip(new File(install,"Packages/1.zip"),"a.txt","one");
    // With this marker file in Packages, no package is applied or deleted.
    new File(install,"Packages/DOWNLOAD_IN_PROGRESS").createNewFile();

    assertEquals(0,runUpdater(install));

    assertTrue(new File(install,"Packages/1.zip").exists());
    assertFalse(new File(install,"a.txt").exists());
  }

  @Test
  public void packageAddingASecondJreStopsWith123AndOlderJreIsCleanedNextStart() throws Exception
  {
    File install = installFolder();
    new File(install,"jre/8u121/bin").mkdirs();
    // The install already holds jre/8u121. A package that adds jre/8u131 stops the run with 123
    // before 2.zip is applied; the second run removes 8u121 and applies 2.zip.
    zip(new File(install,"Packages/1.zip"),"jre/8u131/","","jre/8u131/bin/","","jre/8u131/bin/java","#!");
    zip(new File(install,"Packages/2.zip"),"c.txt","three");

    assertEquals(123,runUpdater(install));
    assertTrue(new File(install,"jre/8u131/bin/java").canExecute());
    assertTrue(new File(install,"Packages/2.zip").exists());

    assertEquals(0,runUpdater(install));
    assertFalse(new File(install,"jre/8u121").exists());
    assertTrue(new File(install,"c.txt").exists());
  }
}
