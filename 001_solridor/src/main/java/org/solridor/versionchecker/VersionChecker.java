/*
 * Asks an HTTP update server which package versions exist for the current platform and branch, and
 * downloads a chosen package zip into a Packages folder under a base folder. getNewVersions maps
 * the OS to a platform token and resolves the requested branch from application properties. It
 * checks that branch against the running build's branch, then parses one pipe-separated response
 * line into ints. downloadPackage streams the archive to a .tmp file and renames it to its final
 * name. Both methods log and swallow exceptions, returning an empty array or false instead.
 */
package org.solridor.versionchecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.log4j.Logger;
import org.solridor.ApplicationContext;
import org.solridor.Branch;
import org.solridor.OS;
import org.solridor.OSUtils;
import org.solridor.SolridorProperties;
import org.solridor.Version;

/**
 * Query the update server to check for the available packages
 */
public class VersionChecker
{

  private static final Logger log = Logger.getLogger(VersionChecker.class);

  /**
   * Maps the detected OS to the platform token used in both server URLs; any other OS throws,
   * which the callers' catch blocks turn into an empty array or false.
   */
  private final static String getPlatform()
  {
    if (OSUtils.getOS() == OS.WINDOWS) {
      return "win32";
    } else if (OSUtils.getOS() == OS.LINUX) {
      return "linux";
    } else if (OSUtils.getOS() == OS.MAC_OS_X) {
      return "macosx";
    } else {
      throw new RuntimeException("Unsupported OS: " + OSUtils.getOS());
    }
  }

  /**
   * A missing property falls back to STABLE, while a name that Branch.valueOf rejects (the match
   * is case-sensitive) is logged and yields null.
   */
  private final static Branch getRequestedBranch()
  {
    final String branchId = ApplicationContext.getProperty(SolridorProperties.BRANCH, null);
    if (branchId == null) {
      // use the default
      return Branch.STABLE;
    }
    try {
      return Branch.valueOf(branchId);
    } catch (final IllegalArgumentException iae) {
      log.error("Unsupported branch [" + branchId + "]");
      return null;
    }
  }

  public int[] getNewVersions()
  {
    try {
      final String platform = getPlatform();
      final Branch requestedBranch = getRequestedBranch();
      // A null branch means the property named an unsupported branch, so no versions are offered.
      if (requestedBranch == null) {
        return new int[0];
      } else {
        // A running STABLE build may request any branch, but a build on any other branch may only
        // request its own.
        if (Version.BRANCH != Branch.STABLE && Version.BRANCH != requestedBranch) {
          log.error("Requested Branch cannot be made compatible with the Current Branch - Please stay in your Branch until a STABLE release is published");
          return new int[0];
        }
      }

      CloseableHttpClient client = HttpClients.createDefault();
      String httpRequest = "http://updates.example/software/?action=get_versions&platform=" + platform + 
                           "&current_version=" + Version.VERSION;
      // The branch parameter is sent only for non-STABLE requests, so STABLE relies on whatever
      // the server does without it.
      if (requestedBranch != Branch.STABLE) {
        httpRequest += "&branch=" + requestedBranch.toString();
      }
      log.info("Requesting " + httpRequest);
      final HttpGet httpGet = new HttpGet(httpRequest);
      final CloseableHttpResponse response = client.execute(httpGet);
      final StatusLine sl = response.getStatusLine();
      log.info("Result: " + sl);
      // A non-200 status or a response without a body returns an empty array after releasing the
      // response and client.
      if ((sl.getStatusCode() != 200) || response.getEntity() == null) {
        log.info("Unable to get the new versions: " + sl.getStatusCode());
        response.close();
        client.close();
        return new int[0];
      }
      final HttpEntity entity = response.getEntity();
      final BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
      // Only the first line of the body is read; an empty body gives null and falls through to the
      // empty result.
      final String result = br.readLine();
      if (result != null) {
        final String[] versionsS = result.split("\\|");
        log.info("Versions are: " + Arrays.asList(versionsS));
        final List<Integer> versionsList = new LinkedList<>();
        for (int i=0; i<versionsS.length; i++) {
          // Blank and non-numeric segments are skipped: "12| 13|x|" splits into "12", " 13", "x"
          // (the trailing empty piece is dropped), "x" only logs a warning, and the result is [12,
          // 13].
          if(versionsS[i].trim().length() == 0) {
            continue;
          }
            try {
               versionsList.add(Integer.parseInt(versionsS[i].trim()));
            } catch (final Exception e) {
               log.warn("Invalid version number: " + versionsS[i]);
            }
        }
        // Copies the parsed numbers into the array in the order the server listed them.
        final int versions[] = new int[versionsList.size()];
        for (int i=0; i<versionsList.size(); i++) {
          versions[i] = versionsList.get(i);
        }
        log.info("Returning versions: " + Arrays.toString(versions));
        response.close();
        client.close();
        return versions;
      }
      response.close();
      client.close();
    } catch(final Exception exc) {
      log.error("Error retrieving new versions: " + exc, exc);
    }
    // Reached when the body had no first line or an exception was caught.
    return new int[0];
  }

  public boolean downloadPackage(final int packageVersion, final String baseFolder)
  {
    boolean success = false;
    try {
      final String platform = getPlatform();
      // An existing final zip counts as success without contacting the server.
      final File zipFile = new File(baseFolder, "Packages" + File.separator + packageVersion + ".zip");
      if (zipFile.exists()) {
        // That does not make sense ... but we won't download it again
        return true;
      }
      // The download goes to a .tmp name so the final .zip name only appears once the whole body
      // has been copied.
      final File destFile = new File(baseFolder, "Packages" + File.separator + packageVersion + ".zip.tmp");
      // A leftover temporary file is removed before the new download starts.
      if (destFile.exists()) {
         destFile.delete();
      }
      CloseableHttpClient client = HttpClients.createDefault();
      log.info("Requesting http://updates.example/software/downloads/" + platform + "/" + packageVersion + ".zip");
      final HttpGet httpGet = new HttpGet("http://updates.example/software/downloads/" + platform + "/" + packageVersion + ".zip");
      final CloseableHttpResponse response = client.execute(httpGet);
      final StatusLine sl = response.getStatusLine();
      log.info("Result: " + sl);
      if ((sl.getStatusCode() != 200) || response.getEntity() == null) {
        log.info("Unable to download version " + packageVersion + " for platform " + platform + ": " + sl.getStatusCode());
        response.close();
        client.close();
        return false;
      }
      final HttpEntity entity = response.getEntity();
      log.info("File Size is : " + entity.getContentLength());
      final FileOutputStream fos = new FileOutputStream(destFile);
      log.info("Copied bytes: " + IOUtils.copy(entity.getContent(), fos));
      fos.flush();
      fos.close();
      // The method reports success only if the rename succeeds; if any earlier step throws, it
      // stays false.
      success = destFile.renameTo(zipFile);

      response.close();
      client.close();
    } catch(final Exception exc) {
      log.error("Error retrieving new versions: " + exc, exc);
    }
    return success;
  }

  /**
   * Runs a single version query, whose result is only logged.
   */
  public static final void main(final String[] args)
  {
    final VersionChecker checker = new VersionChecker();
    checker.getNewVersions();
  }
}
