/*
 * Fetches a device-specific list of music files over HTTP, downloads each missing one into a
 * destination folder while showing progress, then registers the files in the song library and
 * database and saves them as a playlist laid out bank by bank. The constructor shows a waiting
 * dialog and starts one background thread that runs the whole sequence. That thread and the Swing
 * button listeners share only the cancelled flag and the DialogPanel. Each run ends by switching
 * the DialogPanel to a result dialog whose OK button returns to the options panel.
 */
package org.solridor.newgui.options;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.log4j.Logger;
import org.solridor.PlayList;
import org.solridor.Song;
import org.solridor.SongFactory;
import org.solridor.SongLibrary;
import org.solridor.db.DatabaseManager;
import org.solridor.db.PlayListId;
import org.solridor.newgui.DeviceStyleUtils;
import org.solridor.newgui.DialogPanel;
import org.solridor.newgui.panels.ErrorPanel;
import org.solridor.newgui.panels.MessagePanel;
import org.solridor.newgui.panels.OKPanel;
import org.solridor.newgui.panels.WaitPanel;
import org.solridor.text.TextRepository;

public class DownloadMusicsController {

  private static final Logger log = Logger.getLogger(DownloadMusicsController.class);

  private DialogPanel dialogPanel;

  private OptionsPanel currentOptionsPanel;

  private WaitPanel connectingPanel;

  private File destinationFolder;

  /**
   * Filled only by the background thread while reading the list; each entry is a trimmed relative
   * name already checked to resolve inside destinationFolder.
   */
  private List<String> filesToDownload = new ArrayList<String>();

  /**
   * Parallel to filesToDownload: true where the file existed before this run, so it is skipped
   * rather than fetched again.
   */
  private boolean[] wasAlreadyDownload = null;

  private DownloadMusicPanel downloadPanel;

  /**
   * Set on the event thread by the cancel listeners and polled by the worker thread and by
   * ProgressInputStream; AtomicBoolean makes the change visible across those threads.
   */
  private AtomicBoolean cancelled = new AtomicBoolean(false);

  /**
   * Constructor.
   */
  public DownloadMusicsController(DialogPanel dialogPanel, OptionsPanel currentOptionsPanel,
      File destinationFolder) {

    this.currentOptionsPanel = currentOptionsPanel;
    this.dialogPanel = dialogPanel;
    this.destinationFolder = destinationFolder;

    connectingPanel = new WaitPanel(TextRepository.getText("PleaseWait"),
        TextRepository.getText("ConnectingToServer"));

    connectingPanel.getCancelButton().addActionListener(new ConnectionCancelled());

    // The waiting dialog is shown before the thread starts, so a fast failure in the task replaces
    // it rather than being covered by it.
    this.dialogPanel.switchToDialog(connectingPanel);

    new Thread(new DownloadFileListTask()).start();
  }

  private final class DownloadFileListTask implements Runnable {

    public void run() {
      try {
        CloseableHttpClient client = HttpClients.createDefault();

        // The list sits in a folder named after the current device, and each listed file is later
        // fetched from that same folder by its name.
        String httpRequest = "http://downloads.example/software/downloads/musics/"
            + DeviceStyleUtils.getDeviceName() + "/" + "files_list.txt";

        log.info("Requesting " + httpRequest);

        HttpGet httpGet = new HttpGet(httpRequest);

        CloseableHttpResponse response = client.execute(httpGet);
        StatusLine statusLine = response.getStatusLine();
        log.info("Result: " + statusLine);

        // A non-200 status or a missing body ends the whole run; the error dialog is skipped if
        // the user already cancelled, because the options panel is then showing.
        if ((statusLine.getStatusCode() != 200) || (response.getEntity() == null)) {
          log.info("Unable to get the files list: " + statusLine.getStatusCode());
          response.close();
          client.close();
          if (!cancelled.get()) {
            ErrorPanel errorPanel = new ErrorPanel(TextRepository.getText("Error"),
                TextRepository.getText("CannotGetFilesList"));
            errorPanel.getOKButton().addActionListener(new ConnectionCancelled());
            dialogPanel.switchToDialog(errorPanel);
          }
          return;
        }

        HttpEntity entity = response.getEntity();

        BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));

        String result = null;

        // Blank lines are skipped and names are trimmed; a name resolving outside
        // destinationFolder, such as one starting with "../", is logged and dropped.
        while ((result = reader.readLine()) != null) {
          if (result.trim().length() > 0) {
            if (!isInsideDestination(result.trim())) {
              log.warn("Ignoring file outside of the destination folder: " + result.trim());
              continue;
            }
            log.info("Adding file " + result.trim());
            filesToDownload.add(result.trim());
          }
        }
        response.close();
        client.close();
      }
      catch (Exception exc) {
        log.error("Error retrieving files list: " + exc, exc);
        if (!cancelled.get()) {
          ErrorPanel errorPanel = new ErrorPanel(TextRepository.getText("Error"),
              TextRepository.getText("ConnectionFailed"));
          errorPanel.getOKButton().addActionListener(new ConnectionCancelled());
          dialogPanel.switchToDialog(errorPanel);
        }
        return;
      }
      // A cancel during the list fetch ends the thread silently, the cancel listener having
      // already returned to options.
      if (cancelled.get()) {
        return;
      }
      wasAlreadyDownload = new boolean[filesToDownload.size()];

      Arrays.fill(wasAlreadyDownload, false);

      // Presence is judged only by the final name existing, since downloads are written under a
      // ".tmp" name and renamed after the copy completes.
      for (int i = 0; i < filesToDownload.size(); ++i) {
        File checkFile = new File(destinationFolder, filesToDownload.get(i));
        if (checkFile.exists()) {
          log.info("File " + filesToDownload.get(i) + " is alread present");
          wasAlreadyDownload[i] = true;
        }
      }

      downloadPanel = new DownloadMusicPanel(filesToDownload.size());

      downloadPanel.getCancelButton().addActionListener(new DownloadCancelled());

      dialogPanel.switchToDialog(downloadPanel);

      boolean errorOccured = false;

      // setCurrentFile runs for every index, skipped ones included, so the file bar also moves
      // past files already on disk. Cancellation is checked only before each real download; a copy
      // in progress is stopped by ProgressInputStream throwing.
      for (int i = 0; i < filesToDownload.size(); ++i) {
        downloadPanel.setCurrentFile(i);
        if (!wasAlreadyDownload[i]) {
          if (cancelled.get()) {
            break;
          }
          try {
            CloseableHttpClient client = HttpClients.createDefault();

            String url = "http://downloads.example/software/downloads/musics/"
                + DeviceStyleUtils.getDeviceName() + "/" + filesToDownload.get(i);

            log.info("Requesting " + url);

            HttpGet httpGet = new HttpGet(url);

            CloseableHttpResponse response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            log.info("Result: " + statusLine);

            // A failed file sets errorOccured but the loop continues, so the remaining files are
            // still attempted.
            if ((statusLine.getStatusCode() != 200) || (response.getEntity() == null)) {
              log.info("Unable to download file: " + statusLine.getStatusCode());
              errorOccured = true;
            }
            else {
              HttpEntity entity = response.getEntity();
              log.info("File Size is : " + entity.getContentLength());

              // Any temporary file left by an earlier run is removed before writing.
              File destFile = new File(destinationFolder, filesToDownload.get(i) + ".tmp");
              if (destFile.exists()) {
                destFile.delete();
              }
              FileOutputStream fos = new FileOutputStream(destFile);

              log.info("Copied bytes: "
                  + IOUtils.copy(
                      new ProgressInputStream(entity.getContent(), entity.getContentLength(),
                          downloadPanel), fos));
              fos.flush();
              fos.close();

              File finalFile = new File(destinationFolder, filesToDownload.get(i));

              destFile.renameTo(finalFile);
            }
            response.close();
            client.close();
          }
          catch (Exception exc) {
            log.error("Error downlading file: " + exc, exc);
            errorOccured = true;
          }
        }
      }
      // Cancellation takes priority over errors, and either one ends the run before anything is
      // added to the library.
      if (cancelled.get()) {
        OKPanel messagePanel = new OKPanel(TextRepository.getText("DownloadOriginalMusicCancelledTitle"),
            TextRepository.getText("DownloadOriginalMusicCancelled"));
        messagePanel.getOKButton().addActionListener(new ConnectionCancelled());
        dialogPanel.switchToDialog(messagePanel);
        return;
      }
      if (errorOccured) {
        ErrorPanel errorPanel = new ErrorPanel(TextRepository.getText("Error"),
            TextRepository.getText("DownloadOriginalMusicError"));
        errorPanel.getOKButton().addActionListener(new ConnectionCancelled());
        dialogPanel.switchToDialog(errorPanel);
        return;
      }

      MessagePanel messagePanel = new MessagePanel(TextRepository.getText("PleaseWait"),
          TextRepository.getText("DownloadOriginalMusicBeingAdded"));
      dialogPanel.switchToDialog(messagePanel);

      try {
        /* Ok, now add them. */
        String playListTitle = DeviceStyleUtils.getDeviceName() + " "
            + TextRepository.getText("OriginalMusicPlayListSuffix");
        PlayList newPlayList = new PlayList(playListTitle, DeviceStyleUtils.getNbBanks(),
            DeviceStyleUtils.getNbButtons());

        for (int i = 0; i < filesToDownload.size(); ++i) {
          // Files fill the playlist button by button, then bank by bank: with 8 buttons per bank,
          // index 10 goes to bank 1, button 2.
          int bankId = i / DeviceStyleUtils.getNbButtons();
          int buttonId = i % DeviceStyleUtils.getNbButtons();
          File finalFile = new File(destinationFolder, filesToDownload.get(i));
          // A file the database already knows by absolute path reuses that Song, so a rerun does
          // not insert it twice.
          Song existing = DatabaseManager.getInstance().checkFileAlreadyInLibrary(
              finalFile.getAbsolutePath());

          if (existing != null) {
            newPlayList.setSong(bankId, buttonId, existing);
          }
          else {
            Song song = SongFactory.createFromFileFFMpeg(finalFile);
            song.setAlbum(TextRepository.getText("OriginalMusicAlbum"));
            song.setGenre(TextRepository.getText("OriginalMusicGenre"));
            song.setDeleteFromDisk(true);
            DatabaseManager.getInstance().insertSong(song);

            SongLibrary.getInstance().addSong(song);
            newPlayList.setSong(bankId, buttonId, song);
          }
        }

        // Searches for a saved playlist whose title starts with the base title and whose every
        // filled slot holds a song with the same ID as the new playlist's slot; empty slots in the
        // saved playlist are not compared.
        Collection<PlayListId> existingPlayLists = DatabaseManager.getInstance().getPlayListIds();
        String foundTitle = null;
        for (PlayListId existingId : existingPlayLists) {
          if (!existingId.getTitle().startsWith(playListTitle)) {
            continue;
          }
          PlayList existing = DatabaseManager.getInstance().loadPlayList(existingId.getId());
          boolean same = true;

          for (int bank = 0; same && (bank < DeviceStyleUtils.getNbBanks()); ++bank) {
            for (int button = 0; same && (button < DeviceStyleUtils.getNbButtons()); ++button) {
              if (existing.getSong(bank, button) != null) {
                if (newPlayList.getSong(bank, button) == null
                    || existing.getSong(bank, button).getId() != newPlayList.getSong(bank, button).getId()) {
                  same = false;
                }
              }
            }
          }
          if (same) {
            foundTitle = existingId.getTitle();
            break;
          }
        }

        // When a match is found, nothing is saved and the dialog reports that playlist's title.
        String finalTitle = foundTitle;

        // Tries the base title, then the base plus " 1", " 2" and so on until one is absent from
        // existingPlayLists; for example with "X" and "X 1" taken, the playlist is saved as "X 2".
        // The loop ends because the list is finite.
        if (foundTitle == null) {
          int index = -1;
          boolean noDuplicate = false;
          while (true) {
            /* Now try to find a unique title */
            ++index;
            finalTitle = (index == 0) ? playListTitle : playListTitle + " " + index;
            boolean found = false;
            for (PlayListId id : existingPlayLists) {
              if (finalTitle.equals(id.getTitle())) {
                found = true;
                break;
              }
            }

            noDuplicate = !found;

            if (noDuplicate) {
              newPlayList.setTitle(finalTitle);
              DatabaseManager.getInstance().savePlayList(newPlayList);
              break;
            }
          }
        }
        OKPanel okPanel = new OKPanel(TextRepository.getText("Done"),
            TextRepository.getText("DownloadOriginalMusicAddDone", "PLAYLIST_TITLE", finalTitle));
        okPanel.getOKButton().addActionListener(new Close());
        dialogPanel.switchToDialog(okPanel);
        return;
      }
      catch (Exception exc) {
        log.error("Error adding files to the library: " + exc, exc);
        ErrorPanel errorPanel = new ErrorPanel(TextRepository.getText("Error"),
            TextRepository.getText("DownloadOriginalMusicAddFailed"));
        errorPanel.getOKButton().addActionListener(new Close());
        dialogPanel.switchToDialog(errorPanel);
      }
    }
  }

  /**
   * Compares canonical paths, which resolve ".." and symbolic links; the appended separator stops
   * a sibling such as "music2" from passing as inside "music". With destination /data/music,
   * "a.mp3" resolves to /data/music/a.mp3 and passes, while "../x" resolves to /data/x and fails.
   */
  private boolean isInsideDestination(String name) throws IOException {
    String base = destinationFolder.getCanonicalPath();
    if (!base.endsWith(File.separator)) {
      base = base + File.separator;
    }
    String target = new File(destinationFolder, name).getCanonicalPath();
    return target.startsWith(base);
  }

  /**
   * Sets the flag checked by the worker and the stream, then returns to options at once without
   * waiting for the thread to stop.
   */
  private final class DownloadCancelled implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      cancelled.set(true);
      dialogPanel.switchToDialog(currentOptionsPanel);
    }
  }

  /**
   * Unlike the two cancel listeners it leaves the flag alone; it serves the dialogs shown once
   * library insertion has finished or failed.
   */
  private final class Close implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      dialogPanel.switchToDialog(currentOptionsPanel);
    }
  }

  /**
   * Also serves as the OK action of the end-of-run dialogs, where setting the flag has no further
   * effect because the worker has already returned.
   */
  private final class ConnectionCancelled implements ActionListener {

    public void actionPerformed(ActionEvent e) {
      cancelled.set(true);
      dialogPanel.switchToDialog(currentOptionsPanel);
    }
  }

  /**
   * Wraps a stream, reports the read progress to the download panel and aborts reading once the
   * download is cancelled.
   */
  private class ProgressInputStream extends InputStream {

    private InputStream is;

    private long totalSize;

    private long alreadyRead;

    private int lastPercentNotified = -1;

    private DownloadMusicPanel panel;

    public ProgressInputStream(InputStream is, long totalSize, DownloadMusicPanel panel) {
      this.is = is;
      this.totalSize = totalSize;
      this.panel = panel;
    }

    /**
     * Gives the whole percentage read, truncated: 512 of 2048 bytes gives 25. The panel is called
     * only when that integer changes, so a large file produces at most about one update per
     * percent.
     */
    private void notifyListener() {
      int percent = (int) (((double) alreadyRead) / totalSize * 100.0);
      if (percent != lastPercentNotified) {
        lastPercentNotified = percent;
        panel.setProgress(lastPercentNotified);
      }
    }

    /**
     * Checking the flag before each read makes IOUtils.copy throw on the next chunk after a
     * cancel; the per-file catch records it and the ".tmp" file is not renamed.
     */
    public int read() throws IOException {
      if (cancelled.get()) {
        throw new IOException("User Cancelled");
      }
      int value = is.read();
      ++alreadyRead;
      notifyListener();
      return value;
    }

    /**
     * Skipped bytes count toward progress, but this path does not check for cancellation.
     */
    public long skip(long n) throws IOException {
      long toReturn = is.skip(n);
      alreadyRead += toReturn;
      notifyListener();
      return toReturn;
    }

    public int read(byte[] b, int off, int len) throws IOException {
      if (cancelled.get()) {
        throw new IOException("User Cancelled");
      }
      int result = is.read(b, off, len);
      alreadyRead += result;
      notifyListener();
      return result;
    }

    public void close() throws IOException {
      is.close();
    }

    public int available() throws IOException {
      return is.available();
    }
  }
}
