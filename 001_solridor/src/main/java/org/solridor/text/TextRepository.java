/*
 * Loads the program's interface text from UTF-8 "key=value" files in the classpath folder "locale"
 * into one shared static map, and serves entries with named placeholders filled in and inline
 * image tags turned into HTML img elements. initForLocalization must run before getText can return
 * translated text; until then every lookup misses and getText hands back the key itself.
 * getAvailableLocales reads each file in the locale folder with the same parser to list the
 * languages on offer. The string constants are the keys looked up in those files, and lookups
 * match them exactly, including case.
 */
package org.solridor.text;

import com.sun.media.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.solridor.MainNewUI;

public class TextRepository {
    private static final Logger log = Logger.getLogger(TextRepository.class);

    /**
     * Stays null until initForLocalization is called, and afterwards holds the last name passed to
     * it, even if loading that file failed.
     */
    private static String currentLocalization = null;
    /**
     * Shared by every caller and filled only by putAll, so a second localization overwrites
     * matching keys but keeps any key that only the earlier file defined.
     */
    public final static Map<String, String> repository = new HashMap<String, String>();
    /////////////////////////////////////////////////////////////
    // Main frame
    public final static String LANGUAGE_NAME = "LanguageName";
    public final static String OPEN_COLLECTION_BUTTON = "OpenCollectionButton";
    public final static String SAVE_COLLECTION_BUTTON = "SaveCollectionButton";
    public final static String ADD_FILE_BUTTON = "AddFileButton";
    public final static String ADD_CD_BUTTON = "AddCDButton";
    public final static String SEND_TO_DEVICE_BUTTON = "SendToDeviceButton";
    public final static String HELP_BUTTON = "HelpButton";
    public final static String EXIT_BUTTON = "ExitButton";
    
    /////////////////////////////////////////////////////////////
    // Library
    public final static String LIBRARY_TITLE = "LibraryTitle";
    public final static String REMOVE_FILE_BUTTON =  "RemoveFileButton";
    public final static String REMOVE_FOLDER_BUTTON = "RemoveFolderButton";
    public final static String SCAN_FOLDER_BUTTON = "ScanFolderButton";
    public final static String EMPTY_LIBRARY = "EmptyLibrary";
    public final static String NO_NEW_FILES = "NoNewFiles";
    public final static String NO_NEW_FILES_TITLE = "NoNewFilesTitle";
    
    public final static String ORGANIZE_BY = "OrganizeBy";
    public final static String ORGANIZE_ITEM_PREFIX = "OrganizeItem_";
    
    public final static String LIBRARY_ADD_FILE_TITLE_CHOOSE_FILE = "LibraryAddFileTitleChooseFile"; 
    public final static String LIBRARY_CHOOSE_FILE = "LibraryChooseFile";

    public final static String AUDIO_FILES = "AudioFiles";
    public final static String CLOSE = "Close";

    public final static String SCANNING_FILES = "ScanningFiles";
    public final static String NB_MUSICS_FOUND = "NbMusicsFound";
    public final static String CANCEL = "Cancel";
    
    public final static String ALBUM = "Album";
    public final static String AUTHOR = "Author";
    public final static String DURATION = "Duration";
    /**
     * Same key text as FILE, so both constants read the same entry.
     */
    public final static String FILE_NAME = "File";
    public final static String GENRE = "Genre";
    public final static String ID = "Id";
    public final static String TITLE = "Title";
    
    public final static String MUSICS_FOUND_VALIDATE = "MusicsFoundValidate";
    public final static String MUSICS_TICK_EXCLUDE = "MusicsTickExclude";
    public final static String OK = "Ok";
    public final static String NO_NEW_FILES_AFTER_SCAN = "NoNewFilesAfterScan";
    public final static String TITLE_MANDATORY = "TitleMandatory";
    public final static String ERROR = "Error";
    public final static String NOT_SPECIFIED = "NotSpecified";
    public final static String PATH = "Path";
    
    public final static String LIBRARY_REMOVE_FOLDER_TITLE = "RemoveFolderTitle";
    
    public final static String SELECT_FOLDERS_TO_REMOVE = "SelectFoldersToRemove"; 
    public final static String SELECT_FOLDERS_TO_REMOVE_REMINDER = "SelectFoldersToRemoveReminder";
    public final static String CHECK_FOLDERS_TO_REMOVE = "CheckFoldersToRemove";
    public final static String REMOVING_FOLDERS = "RemovingFolders";
    public final static String SELECT_ONE_FOLDER_ERROR = "SelectOneFolderError";
    public final static String SELECT_ONE_FOLDER_ERROR_TITLE = "SelectOneFolderErrorTitle";
    public final static String NO_SCANNED_FOLDER_ERROR = "NoScannedFolderError";
    public final static String NO_SCANNED_FOLDER_ERROR_TITLE = "NoScannedFolderErrorTitle";
    public final static String FOLDERS_REMOVE = "FoldersRemove";
    
    /////////////////////////////////////////////////////////////
    // Playist management
    public final static String OPEN_PLAYLIST = "OpenPlayList";
    public final static String SAVE_PLAYLIST = "SavePlayList";
    public final static String DELETE_PLAYLIST = "DeletePlayList";
    public final static String PLAYLIST_TITLE = "PlayListTitle";
    public final static String NO_PLAYLIST = "NoPlayList";
    public final static String OPEN_PLAYLIST_TITLE = "OpenPlayListTitle";
    public final static String OPEN_CREATE = "OpenCreate";    
    public final static String PLAY_LIST_NAME = "PlayListName";
    public final static String OPEN_PLAY_LIST_EXPLANATION = "OpenPlayListExplanation";
    public final static String DRAG_SONG = "DragSong";
    public final static String BANK = "Bank";
    
    public final static String UNSUPPORTED_FILE = "UnsupportedFile";
    public final static String ANOTHER_INSTANCE_RUNNING = "AnotherInstanceRunning";
    public final static String PLAYLIST_MODIFIED = "PlayListModified";
    public final static String PLAYLIST_MODIFIED_TITLE = "PlayListModifiedTitle";
    
    public static final String MAIN_FRAME_TITLE = "MainFrameTitle";
    public final static String REMOVE_FILE_REMINDER = "RemoveFileReminder";
    public final static String REMOVE_FILE_REMINDER_TITLE = "RemoveFileReminderTitle";
    public final static String CHOOSE_DEVICE_TITLE = "ChooseDeviceTitle";
    public final static String SELECT_YOUR_DEVICE = "SelectYourDevice";
    public final static String BROWSE_YOUR_DEVICE = "BrowseYourDevice";
    public final static String BROWSE = "Browse";
    public final static String IMPORT_PLAYLIST = "ImportPlayList";
    public final static String EXPORT_PLAYLIST = "ExportPlayList";
    public final static String COPY_TO_DEVICE_TITLE = "CopyToDeviceTitle";
    public final static String WAIT_EXPORT = "WaitExport";
    public final static String LIBRARY_ADD_CD_TITLE = "LibraryAddCdTitle";
    public final static String SCAN_CD = "ScanCD";
    public final static String CD_NOT_SUPPORTED = "CDNotSupported";
    public final static String CD_SCAN_ERROR = "CDScanError";
    public final static String CD_NO_DRIVE = "CDNoDrive";
    public final static String CD_NO_AUDIO_TRACKS = "CDNoAudioTracks";
    public final static String CD_MULTIPLE_DRIVES_FOUND = "CDMultipleDrivesFound";
    public final static String CD_MULTIPLE_DRIVES_FOUND_TITLE = "CDMultipleDrivesFoundTitle";
    public final static String TRACK = "Track";
    public final static String OPTIONAL = "Optional";
    public final static String SELECT_TRACKS_TO_IMPORT = "SelectTracksToImport";
    public final static String CHECK_TRACKS_TO_IMPORT = "CheckTracksToImport";
    public final static String CHOOSE_DESTINATION_FOLDER = "ChooseDestinationFolder";
    public final static String NEXT = "Next";
    public final static String INVALID_FOLDER = "InvalidFolder";
    public final static String INVALID_FOLDER_TITLE = "InvalidFolderTitle";
    public final static String CANNOT_CREATE_FOLDER = "CannotCreateFolder";
    public final static String CANNOT_CREATE_FOLDER_TITLE = "CannotCreateFolderTitle";
    public final static String COPYING_TRACKS = "CopyingTracks";
    
    public final static String GROUPING = "Grouping";
    
    public final static String PLAY_IN_PROGRESS = "PlayInProgress";
    public final static String PLAYLIST = "PlayList";
    public final static String CAPACITY = "Capacity";
    public final static String TIME_AVAILABLE = "TimeAvailable";
    public final static String NONE = "None";
    public final static String OPEN = "Open";
    public final static String CREATE = "Create";
    
    public final static String YES = "Yes";
    public final static String NO = "No";
    
    public final static String SAVE_PLAYLIST_TITLE = "SavePlayListTitle";
    public final static String SAVE_PLAYLIST_EXPLANATION = "SavePlayListExplanation";
    public final static String SAVE = "Save";
    public final static String CONFIRM_SAVE_BEFORE_DUPLICATE = "ConfirmSaveBeforeDuplicate";
    
    /**
     * These keys start with a lowercase letter, and HashMap lookup is case-sensitive, so the
     * locale files must spell them exactly this way.
     */
    public final static String SCAN_CD_TITLE = "scanCdTitle";
    public final static String SCAN_CD_EXPLANATION = "scanCdExplanation";
    public final static String CDDB_QUERY_TITLE = "cddbQueryTitle";
    public final static String CDDB_QUERY_EXPLANATION = "cddbQueryExplanation";
    public final static String SKIP = "skip";
    
    public final static String PREPARING_DATA_TITLE = "PreparingDataTitle";
    public final static String PREPARING_DATA = "PreparingData";
    
    public final static String COPY_DATA = "CopyData";
    public final static String COPY_DATA_TITLE = "CopyDataTitle";
    public final static String COPY_DATA_CANCEL = "CopyDataCancel";
    public final static String STOP = "Stop";
    
    public final static String SCANNING_FILES_TITLE = "ScanningFilesTitle";
    
    public final static String NB_MUSICS_ADDED_ZERO = "NbMusicsAddedZero";
    public final static String NB_MUSICS_ADDED_SINGULAR = "NbMusicsAddedSingular";
    public final static String NB_MUSICS_ADDED_PLURAL = "NbMusicsAddedPlural";
    
    public final static String ADD_FILES_RESULT_TITLE = "AddFilesFoldersResultTitle";
    
    public static final String OTHER = "Other";
    public static final String DESTINATION_FOLDER = "DestinationFolder";
    public static final String NEW_FOLDER = "NewFolder";
    
    public static final String TRACK_HEADER = "Track_Header";
    public static final String TITLE_HEADER = "Title_Header";
    public static final String AUTHOR_HEADER = "Author_Header";
    public static final String DURATION_HEADER = "Duration_Header";
    
    public static final String IMPORT_CD_TRACKS_TITLE = "ImportCdTracksTitle";
    
    public static final String IMPORT_CD_TRACKS = "ImportCdTracks";
    public static final String IMPORT_FROM_DEVICE_BUTTON = "ImportFromDeviceButton";
    
    public static final String DUPLICATE_COLLECTION_BUTTON = "DuplicateCollectionButton";

    public static final String SAFE_TO_UNPLUG_TITLE = "SafeToUnplugTitle";
    public static final String SAFE_TO_UNPLUG = "SafeToUnplug";
    public static final String NOT_SAFE_TO_UNPLUG_TITLE = "NotSafeToUnplugTitle";
    public static final String NOT_SAFE_TO_UNPLUG = "NotSafeToUnplug";
    public static final String NO_DEVICE_SELECTED_TO_UNPLUG = "NoDeviceSelectedToUnplug";
    
    public static final String NEW_VERSION_AVAILABLE = "NewVersionAvailable";
    public static final String DOWNLOADING = "Downloading";
    public static final String RESTART_AFTER_DOWNLOAD = "RestartAfterDownload";
    public static final String RESTART_NOW = "RestartNow";
    public static final String RESTART_LATER = "RestartLater";
    public static final String DOWNLOAD_FAILED = "DownloadFailed";
    public static final String HELP = "Help";
    
    public static final String OPTIONS = "Options";

    public static final String SONG_ALREADY_IN_PLAYLIST = "SongAlreadyInPlaylist";
    public static final String SONG_ALREADY_IN_PLAYLIST_MESSAGE = "SongAlreadyInPlaylistMessage";

    public static final String TAB_COLOR_PREFIX = "TAB_COLOR_";

    public static final String BUTTON_NAME_PREFIX = "BUTTON_NAME_";
    
    public static final String NO_PLAYLIST_OPENED = "NoPlaylistOpened";
    public static final String NO_PLAYLIST_OPENED_MESSAGE = "NoPlaylistOpenedMessage";
    
    public static final String DELETE_PLAYLIST_TITLE = "DeletePlayListTitle";
    public static final String DELETE_PLAYLIST_EXPLANATION = "DeletePlayListExplanation";
    public static final String DELETE = "Delete";
   
    public static final String DOWNLOAD_ORIGINAL_MUSIC = "DownloadOriginalMusic";
    
    public static final String LANGUAGE = "Language";
    public static final String LANGUAGE_RESTART = "LanguageRestart";

    public static final String PLEASE_WAIT = "PleaseWait";
    public static final String CONNECTING_TO_SERVER = "ConnectingToServer";
    public static final String CONNECTION_FAILED = "ConnectionFailed";
    public static final String CANNOT_GET_FILES_LIST = "CannotGetFilesList";
    public static final String DOWNLOAD_ORIGINAL_MUSIC_TITLE = "DownloadOriginalMusicTitle";
    /**
     * Shares the value "File" with FILE_NAME, so both constants read the same entry.
     */
    public static final String FILE = "File";
    
    public static final String DOWNLOAD_ORIGINAL_MUSIC_CANCELLED_TITLE = "DownloadOriginalMusicCancelledTitle";
    public static final String DOWNLOAD_ORIGINAL_MUSIC_CANCELLED = "DownloadOriginalMusicCancelled";
    public static final String ABORT = "Abort";

    public static final String DOWNLOAD_ORIGINAL_MUSIC_ERROR = "DownloadOriginalMusicError";

    public static final String DOWNLOAD_ORIGINAL_MUSIC_BEING_ADDED = "DownloadOriginalMusicBeingAdded";
    public static final String ORIGINAL_MUSIC_GENRE = "OriginalMusicGenre";
    public static final String ORIGINAL_MUSIC_ALBUM = "OriginalMusicAlbum";
    

    public static final String DOWNLOAD_ORIGINAL_MUSIC_ADD_FAILED = "DownloadOriginalMusicAddFailed";
    public static final String DOWNLOAD_ORIGINAL_MUSIC_ADD_DONE = "DownloadOriginalMusicAddDone";
    public static final String DONE = "Done";
    
    public static final String ORIGINAL_MUSIC_PLAYLIST_SUFFIX = "OriginalMusicPlayListSuffix";
    
    
    /**
     * Each line is split at its first '=', so "A=b=c" gives key "A" and text "b=c". The key is not
     * trimmed, so "Ok = Yes" stores key "Ok " with a trailing space. A later line with the same
     * key replaces the earlier one. No comment syntax is recognised: any line holding an '=' is
     * read as an entry. The reader is not closed here.
     */
    public final static Map<String, String> readUTFPropertiesFromInputStream(InputStream is) throws IOException {
        Map<String, String> toReturn = new HashMap<String, String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            // Blank lines and lines with no '=' are skipped.
            if (!line.trim().isEmpty() && line.contains("=")) {
                int equalsIndex = line.indexOf('=');
                // True only when '=' is the last character: for "Key=" the length is 4 and the
                // index is 3, so the line is dropped and getText later falls back to the key.
                if (equalsIndex >= line.length() - 1) {
                    // empty text, ignoring
                    continue;
                }
                String code = line.substring(0, equalsIndex);
                String text = line.substring(equalsIndex + 1);
                toReturn.put(code, text);
            }
        }

        return toReturn;
    }

    /**
     * Lists locale files found on disk, pairing each file's base name with its LanguageName value.
     * Failures while locating or listing the folder reach the caller, but errors in single files
     * are only logged.
     */
    public static List<Locale> getAvailableLocales() throws Exception {
        List<Locale> result = new ArrayList<Locale>();
        URL url = MainNewUI.class.getClassLoader().getResource("locale");
        // new File(URI) accepts only a file: URI, so this needs the locale folder to be a real
        // directory rather than an entry inside an archive.
        File localeFolder = new File(url.toURI());
        log.info("Listing locales from " + localeFolder);

        // listFiles gives no particular order, so the order of the result follows the file system.
        File[] foundFiles = localeFolder.listFiles();

        for (File file : foundFiles) {
            try{
            if(!file.isFile()) {
                log.info("Ignoring non-file [" + file.getAbsolutePath() + "]");
                continue;
            }
            // ok it's a file
            String localeCode = FilenameUtils.removeExtension(file.getName());

            FileInputStream fis = new FileInputStream(file);
            Map<String, String> readProps = readUTFPropertiesFromInputStream(fis);
            // A file without a LanguageName entry is left out of the list without any log message.
            if (readProps.containsKey(LANGUAGE_NAME)) {
                result.add(new Locale(localeCode, readProps.get(LANGUAGE_NAME)));
            }

            fis.close();
            } catch(Exception exc) {
                log.error("Error reading [" + file.getAbsolutePath() + "]: " + exc, exc);
            }
        }

        return result;
    }
    
    public static String getCurrentLocalization() {
        return currentLocalization;
    }
    
    /**
     * Unlike getAvailableLocales, this opens the file as a class-loader stream, not through a
     * File, and it turns a missing resource into an IOException naming the localization.
     */
    public final static Map<String, String> getLocalizedStrings(String localization) throws IOException {
        InputStream is = TextRepository.class.getClassLoader().getResourceAsStream("locale/" + localization + ".txt");
        if (is == null) {
            throw new IOException("Localization [" + localization + "] not found");
        }

        try {
            return readUTFPropertiesFromInputStream(is);
        } finally {
            is.close();
        }
    }

    /**
     * currentLocalization is set before loading, so if the file is missing it already holds the
     * new name while the repository still holds the old texts.
     */
    public static void initForLocalization(String localization) throws IOException {
        currentLocalization = localization;
        repository.putAll(getLocalizedStrings(currentLocalization));
    }

    /**
     * Looks up textId, expands image tags, then replaces each "%name" with its value, where the
     * optional arguments are taken as name, value pairs. A missing key returns textId unchanged so
     * the screen shows the raw key. With an odd count of arguments the expanded text comes back
     * with nothing replaced.
     */
    public static String getText(String textId, String... variables) {
        String text = repository.get(textId);
        if (text == null) {
            Log.error("Text not found for [" + textId + "]");
            return textId;
        }
        // Image expansion runs before substitution, so an "[img]" tag inside a substituted value
        // stays as literal text. It also runs on every call, since results are not cached.
        text = parseText(text);

        if (variables != null && variables.length > 0) {
            if (variables.length % 2 != 0) {
                log.error("Invalid number of variables:" + Arrays.asList(variables));
                return text;
            }

            for (int i = 0; i < variables.length; i += 2) {
                String variableName = variables[i];
                String replacement = variables[i + 1];

                // String.replace changes every occurrence, and the pairs apply in order. So "Found
                // %nb files" with ("nb", "3") gives "Found 3 files", but with ("n", "X", "nb",
                // "3") the first pair already turns "%nb" into "Xb", and the second pair then
                // finds nothing to replace.
                text = text.replace("%" + variableName, replacement);
            }
        }

        return text;
    }

    /**
     * Turns each "[img]name[/img]" into an HTML img element whose src is the class-loader URL of
     * "icons/name". "Click [img]play.png[/img] now" becomes "Click ", then the tag, then " now".
     * Any text without tags passes through unchanged.
     */
    private final static String parseText(String text) {
        // Kept so that a failure part way through can return the input untouched instead of a
        // half-built result.
        String origText = text;

        StringBuffer result = new StringBuffer();
        try {
            int imgIndex = text.indexOf("[img]");
            while (imgIndex != -1) {
                // Everything before the opening tag is copied as is, and the 5 skipped characters
                // are the length of "[img]".
                result.append(text.substring(0, imgIndex));
                text = text.substring(imgIndex + 5);
                // If the closing tag is missing, endTag is -1 and the substring on the next line
                // throws, which sends control to the catch block.
                int endTag = text.indexOf("[/img]");
                String imageName = text.substring(0, endTag);

                result.append("<img src=\"");
                // getResource returns null for an icon that is not on the classpath, and
                // StringBuffer.append then writes the word "null" into the src attribute.
                result.append(TextRepository.class.getClassLoader().getResource("icons/" + imageName));
                result.append("\">");

                // 6 is the length of "[/img]". When the tag ends the string, the remainder becomes
                // empty and the loop stops.
                if (endTag + 6 < text.length())
                    text = text.substring(endTag + 6);
                else
                    text = "";

                imgIndex = text.indexOf("[img]");
            }

            result.append(text);
        }
        catch (Exception e) {
            // Here text is the unconsumed remainder at the point of failure, not the whole input,
            // so the log shows only the part after the last tag handled.
            log.error("Invalid text " + text + ":" + e, e);
            // The partial output is thrown away, so a bad tag anywhere leaves the whole string as
            // it was, with no tag expanded.
            result = new StringBuffer(origText);
        }

        return result.toString();
    }
}
