package org.solridor.updater;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class Main
{
  private static final Logger log = Logger.getLogger(Main.class);
  
  /**
   * Root install folder taken from the first argument; every path below is resolved against it, so
   * it must be assigned before the clean and install steps run.
   */
  private static String solridorInstallPath;
  
  /**
   * Marks files moved aside when extraction could not overwrite them; cleanTMP deletes such files
   * on the next start.
   */
  private static final String TMP_SUFFIX = "__TMP__";
  
  public static final void main(String[] args)
  {
    // Only the first argument is used; any further ones are ignored.
    if (args.length < 1)
    {
      log.fatal("Invalid parameter length "+args.length+" : "+Arrays.asList(args));
      System.exit(-1);
    }
    
    log.info("Started from Java "+System.getProperty("sun.boot.library.path"));
    
    try
    {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch(Exception vError)
    {
      log.error("Look and Feel Error: "+vError,vError);
    }
    
    final JFrame frame = new JFrame();
    JPanel content = new JPanel(new GridBagLayout());
    
    final JLabel label = new JLabel("Loading...");
    GridBagConstraints gc = new GridBagConstraints();
    gc.gridwidth = GridBagConstraints.REMAINDER;
    gc.fill = GridBagConstraints.BOTH;
    gc.anchor = GridBagConstraints.CENTER;
    content.add(label,gc);
    
    gc = new GridBagConstraints();
    gc.gridwidth = GridBagConstraints.REMAINDER;
    gc.fill = GridBagConstraints.BOTH;
    gc.anchor = GridBagConstraints.CENTER;
    
    JProgressBar progress = new JProgressBar();
    progress.setIndeterminate(true);
    progress.setStringPainted(false);
    content.add(progress,gc);
    
    frame.setContentPane(content);
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    frame.pack();
    frame.setLocationRelativeTo(null);
    
    // Shows the frame after one second on a daemon thread, so the cleanup below is not delayed and
    // the thread does not keep the JVM alive; a run that ends within a second never shows the
    // window.
    Thread vThread = new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          Thread.sleep(1000);
        }
        catch(InterruptedException vError)
        {
          vError.printStackTrace();
        }
        frame.setVisible(true);
      }
    });
    vThread.setDaemon(true);
    vThread.start();
    
    solridorInstallPath = args[0];
    
    // cleanUpdater may end the process with code 0 when another Updater folder is newer than this
    // build.
    cleanTMP();
    cleanUpdater();
    cleanJRE();
    
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        label.setText("Installing Updates...");
      }
    });
    
    int result;
    // Each pass applies one package. A result of 0 means nothing to install, and -1 means a patch
    // failed; both end with exit code 0. After a success, the process exits with 123 if the
    // package left a second Updater or jre folder, otherwise it moves on to the next package.
    while (true)
    {
      result = installNextAppUpdate();
      
      if (result == 0)
        System.exit(0);
      
      if (result == -1)
        System.exit(0);
      
      enforceExecutableFlags();
      
      if (needCleaning())
        System.exit(123);
    }
  }
  
  private static final void cleanTMP()
  {
    log.info("Cleaning TMP Files");
    // Only direct children of the install folder are checked.
    for (File f : new File(Main.solridorInstallPath).listFiles())
    {
      if (f.getName().endsWith(Main.TMP_SUFFIX))
        f.delete();
    }
  }
  
  private static final void enforceExecutableFlags()
  {
    // Windows has no executable bit to set.
    if (OSUtils.getOS() == OS.WINDOWS)
      return;
    
    try
    {
      // Each subfolder of jre is taken as one JRE; any failure, such as a missing jre folder, is
      // only logged.
      File[] listFiles = new File(Main.solridorInstallPath,"jre").listFiles();
      for (File vFile:listFiles)
      {
        if (!vFile.isFile())
        {
          log.info("JRE Folder ["+vFile.getAbsolutePath()+"]");
          
          File vBinDir = new File(vFile,"bin");
          if (vBinDir.exists())
          {
            log.info("JRE Bin Folder ["+vBinDir.getAbsolutePath()+"]");
            
            File vJavaExe = new File(vBinDir,"java");
            boolean result = vJavaExe.setExecutable(true);
            log.info("Setting executable flag on "+vJavaExe.getAbsolutePath()+" "+(result?"Succeeded":"Failed"));
          }
        }
      }
    }
    catch (Exception vError)
    {
      log.error("Error setting permissions: "+vError);
    }
  }
  
  private static final boolean needCleaning()
  {
    // True when Updater or jre holds more than one entry, i.e. an applied package added a folder
    // beside the current one; a missing jre folder holds none.
    File[] jre = new File(solridorInstallPath,"jre").listFiles();
    return (new File(solridorInstallPath,"Updater").listFiles().length > 1) || (jre != null && jre.length > 1);
  }
  
  private static final int installNextAppUpdate()
  {
    // Returns 0 when there is nothing to install, -1 when applying fails, and 123 after one
    // package has been extracted and deleted.
    File[] listFiles = new File(Main.solridorInstallPath,"Packages").listFiles();
    if (listFiles.length == 0) return 0;
    
    for (File f:listFiles)
    {
      // While this marker exists, no package is applied.
      if (f.getName().equals("DOWNLOAD_IN_PROGRESS")) return 0; // A download is still in progress
    }
    
    // Picks the smallest numeric name among zip files: 12.zip, 7.zip and notes.txt give 7, with
    // notes.txt logged and skipped.
    int next_version = Integer.MAX_VALUE;

    for (File vFile : listFiles)
    {
      if (!FilenameUtils.getExtension(vFile.getName()).toLowerCase().equals("zip"))
      {
        log.error("Invalid Package File: "+vFile);
        continue;
      }
      
      int cur = Integer.MAX_VALUE;
      
      try
      {
        cur = Integer.parseInt(FilenameUtils.removeExtension(vFile.getName()));
      }
      catch (Exception vError)
      {
        log.error("Invalid Package Version "+vFile);
        continue;
      }
      
      if (cur < next_version) next_version = cur;
    }

    if (next_version == Integer.MAX_VALUE)
    {
      log.error("No valid package found");
      return 0;
    }

    try
    {
      ZipFile vZipFile = new ZipFile(new File(new File(Main.solridorInstallPath,"Packages"),next_version+".zip"));
      Enumeration<? extends ZipEntry> vZipEntryEnum = vZipFile.entries();
      while (vZipEntryEnum.hasMoreElements())
      {
        ZipEntry vZipEntry = vZipEntryEnum.nextElement();
        
        // Entry names get the local separator before the path check so both separator styles
        // resolve the same way.
        String vFilename = Main.adaptSeparator(vZipEntry.getName());
        
        // Throws for an entry that resolves outside the install folder, such as "../x", which ends
        // this package with -1; entries extracted before it stay written.
        Main.checkInsideInstallPath(vFilename);
        
        if (vZipEntry.isDirectory())
        {
          new File(Main.solridorInstallPath,vFilename).mkdirs();
        }
        else
        {
          log.info("Extracting "+vFilename);
          
          BufferedInputStream vRxIs = new BufferedInputStream(vZipFile.getInputStream(vZipEntry));
          
          // Written straight over the installed file with the same path; parent folders exist only
          // if earlier directory entries created them.
          File vTargetFile = new File(Main.solridorInstallPath,vFilename);
          
          OutputStream vFirstOs = null;
          try
          {
            vFirstOs = new BufferedOutputStream(new FileOutputStream(vTargetFile));
            IOUtils.copy(vRxIs,vFirstOs);
            vFirstOs.flush();
            vFirstOs.close();
          }
          catch (Exception vError)
          {
            log.warn("Error unzipping "+vFilename+": "+vError,vError);
            // Closed first, so the open handle does not block the rename below.
            IOUtils.closeQuietly(vFirstOs);
            
            // When the existing file cannot be written, it is renamed to its name plus __TMP__ and
            // the write is tried once more.
            boolean renamed = false;
            if (vTargetFile.exists())
            {
              if (vTargetFile.renameTo(new File(Main.solridorInstallPath,vFilename+TMP_SUFFIX)))
              {
                log.info("Conflicting "+vFilename+" was renamed - Trying to unzip again");
                OutputStream vOs = new BufferedOutputStream(new FileOutputStream(vTargetFile));
                IOUtils.copy(vRxIs,vOs);
                vOs.flush();
                vOs.close();
                renamed = true;
              }
            }
            // If the file was absent or could not be renamed, the error reaches the outer catch
            // and the package fails with -1.
            if (!renamed) throw vError;
          }
        }
      }
      // The package is deleted only after all entries are extracted, so a failed package stays for
      // the next run.
      vZipFile.close();
      
      new File(new File(Main.solridorInstallPath,"Packages"),next_version+".zip").delete();
      // 123 tells main to continue with the next package.
      return 123;
    }
    catch (Exception vError)
    {
      log.error("Error applying patch: "+vError,vError);
      return -1;
    }
  }
  
  /**
   * Canonical paths resolve ".." and symbolic links; Path.startsWith compares whole name elements,
   * so a sibling folder "install2" does not pass for base "install".
   */
  private static final void checkInsideInstallPath(String name) throws IOException
  {
    File base = new File(Main.solridorInstallPath).getCanonicalFile();
    File target = new File(Main.solridorInstallPath,name).getCanonicalFile();
    if (!target.toPath().startsWith(base.toPath()))
      throw new IOException("Package entry outside install folder: "+name);
  }
  
  private static final String adaptSeparator(String str)
  {
    // On Unix, backslashes become slashes; on Windows, slashes become backslashes.
    if (File.separatorChar == '/')
      return str.replace('\\',File.separatorChar);
    if (File.separatorChar == '\\')
      return str.replace('/',File.separatorChar);
    return str;
  }
  
  private static final void cleanJRE()
  {
    log.info("Cleaning up JRE");
    
    File[] vListFiles = new File(Main.solridorInstallPath,"jre").listFiles();
    
    // Folders are named <major>u<minor>; among 7u80, 8u121 and 8u131 the newest is 8u131. Every
    // other directory, including one with an unparsable name, is deleted. A missing jre folder
    // lists null and is left alone.
    if (vListFiles != null && vListFiles.length > 1)
    {
      log.info("Multiple JRE found - Cleaning the old ones");
      
      int[] vIntVersion =
      { 0, 0 };
      
      for (File vFile:vListFiles)
      {
        log.info("JRE Found: "+vFile.getAbsolutePath());
        if (vFile.isDirectory())
        {
          String vVersion = vFile.getName();
          String[] vMajMin = vVersion.split("u");
          if (vMajMin.length != 2)
          {
            log.error("Invalid JRE folder: "+vVersion);
            continue;
          }
          
          int major, minor;
          try
          {
            major = Integer.parseInt(vMajMin[0]);
            minor = Integer.parseInt(vMajMin[1]);
          }
          catch (Exception ex)
          {
            log.error("Invalid JRE Version: "+vVersion);
            continue;
          }
          
          // Major decides first; minor is compared only when majors are equal.
          if ((major > vIntVersion[0]) || ((major == vIntVersion[0]) && (minor > vIntVersion[1])))
          {
            vIntVersion[0] = major;
            vIntVersion[1] = minor;
          }
        }
      }
      
      log.info("Most recent JRE is "+vIntVersion[0]+"u"+vIntVersion[1]);
      
      for (File vFile:vListFiles)
      {
        if (vFile.isDirectory())
        {
          if (!vFile.getName().equals(vIntVersion[0]+"u"+vIntVersion[1]))
          {
            try
            {
              FileUtils.deleteDirectory(vFile);
            }
            catch (IOException vError)
            {
              log.error("Unable to delete JRE Folder "+vFile+": "+vError,vError);
            }
          }
        }
      }
    }
  }
  
  private static final void cleanUpdater()
  {
    log.info("Cleaning up Updaters");
    
    File[] vListFiles = new File(Main.solridorInstallPath + File.separator + "Updater").listFiles();
    
    // Folder names are integer versions; only the highest one is kept.
    if (vListFiles.length > 1)
    {
      log.info("Multiple Updater found - Cleaning the old ones");
      
      int vIntVersion = 0;
      
      for (File vFile:vListFiles)
      {
        
        String vVersion = vFile.getName();
        int version = 0;
        try
        {
          version = Integer.parseInt(vVersion);
        }
        catch (Exception ex)
        {
          log.error("Invalid Updater Version: "+vVersion);
          continue;
        }
        
        if (version > vIntVersion)
          vIntVersion = version;
      }
      
      log.info("Most recent Updater is "+vIntVersion);
      
      // Leaves everything untouched and stops when the highest folder number differs from this
      // build.
      if (vIntVersion != Version.VERSION)
      {
        log.fatal("Newest version is not mine "+Version.VERSION+" => Aborting");
        System.exit(0);
      }
      
      for (File vFile:vListFiles)
      {
        // Removes every entry except the newest folder, whether or not its name parsed.
        if (!vFile.getName().equals(String.valueOf(vIntVersion)))
        {
          try
          {
            FileUtils.deleteDirectory(vFile);
          }
          catch (IOException vError)
          {
            log.error("Unable to delete Updater Folder "+vFile+": "+vError,vError);
          }
        }
      }
    }
  }
}
