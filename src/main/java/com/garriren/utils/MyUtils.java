/*
 * Static helpers for the media code: clock and date formatting, relative paths and file names,
 * supported media chosen by file-name ending, file listing over a folder tree, and reading a
 * file's duration with a MediaPlayer. The recursive listings go through listFilesRecursive, which
 * uses isSupportedMedia when only media is wanted.
 */
package com.garriren.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.format.DateUtils;

import com.garriren.data.dao.ISong;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This is utility class for a component, which we need to build for helper
 */
public class MyUtils {
    /**
     * Takes off whole hours first, then whole minutes from what remains, then seconds. 3,725,000
     * ms gives "01:02:05", and 125,000 ms gives "02:05". Hours are not capped, so 100 hours prints
     * "100:00:00".
     */
    public static String convert2TimerFormat(long millis) {
        long hours 				= TimeUnit.MILLISECONDS.toHours(millis);
        long millisUnitHours 	= millis - TimeUnit.HOURS.toMillis(hours);
        long minutes 			= TimeUnit.MILLISECONDS.toMinutes(millisUnitHours);
        long millisUnitMinutes 	= millisUnitHours - TimeUnit.MINUTES.toMillis(minutes);
        long seconds 			= TimeUnit.MILLISECONDS.toSeconds(millisUnitMinutes);

        if(hours > 0) {
            return String.format("%s:%s:%s", convert2TwoDigitNumber(hours), convert2TwoDigitNumber(minutes), convert2TwoDigitNumber(seconds));
        }

        return String.format("%s:%s", convert2TwoDigitNumber(minutes), convert2TwoDigitNumber(seconds));
    }

    /**
     * Integer division drops the milliseconds first. For example, 125,999 ms becomes 125 s, which
     * formatElapsedTime shows as "02:05".
     */
    public static String toElapsedTime(int duration) {
        return DateUtils.formatElapsedTime(duration / 1000);
    }

    public static String relativePathFromRoot(String rootPath, String songFilePath) {
        if (rootPath == null || songFilePath == null) {
            return null;
        }

        // Skips the root plus one character for the separator. Root "/sdcard/Music" with
        // "/sdcard/Music/a/b.mp3" gives "a/b.mp3". The song path is assumed to start with the
        // root, and a path shorter than the root plus one makes substring throw.
        int index = rootPath.length() + 1;
        return songFilePath.substring(index);
    }

    public static String formatDate(Date date) {
        // A new formatter is made for each call, since SimpleDateFormat instances are not meant to
        // be shared across threads. It uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyy HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * isStrMatched compares the end of filePath, so a path or a bare extension ending in one of
     * these extensions returns true.
     */
    public static boolean isSupportedMedia(String filePath, boolean paraOnly3Gp) {
        // With the 3gp-only flag, every other extension is rejected, even ones in the list below.
        if(true == paraOnly3Gp){
            if(isStrMatched(".3gp", filePath)) {
                return true;
            }
        }
        else{
            // The name must end exactly with one of these: "a.m4a" matches, "a.m4a.tmp" and
            // "A.MP3" do not.
            String[] formats = {
                    ".mp3",
                    ".3gp",
                    ".amr",
                    ".mp4",
                    ".m4a",
                    ".aac",
                    ".wav",
                    ".mkv"
            };

            for(int i = 0; i < formats.length; i++) {
                if(isStrMatched(formats[i], filePath)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static String fileNameFromPath(String absoFilePath) {
        // Without any "/", lastIndexOf gives -1, so the whole string is returned. A path ending in
        // "/" gives an empty string.
        int begIdx = absoFilePath.lastIndexOf("/");
        return absoFilePath.substring(begIdx + 1);
    }

    /**
     * Exact, case-sensitive match of expected against the end of actual. Either argument null
     * gives false.
     */
    private static boolean isStrMatched(String expected, String actual) {
        if(expected == null || actual == null) {
            return false;
        }

        if(expected.length() > actual.length()) {
            return false;
        }

        // Lines expected up with the tail of actual. For ".mp3" against "a.mp3" the offset is 1.
        int offset = actual.length() - expected.length();
        for(int i = 0; i < expected.length(); i++) {
            if(expected.charAt(i) != actual.charAt(offset + i)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Pads only values below 10, so 5 becomes "05" and 42 stays "42".
     */
    private static String convert2TwoDigitNumber(long number) {
        if(number < 10) {
            return "0" + Long.toString(number);
        }
        else {
            return Long.toString(number);
        }
    }

    public static File[] traverse_folder(String rootFolderPath, boolean isRecursive) {
        File rootFolder = null;
        try {
            // new File(null) throws NullPointerException, which is turned into a null return.
            rootFolder = new File(rootFolderPath);
        } catch (NullPointerException exc) {
            return null;
        }

        if (isRecursive == false) {
            // File.listFiles gives both files and folders here, and null when the path is not a
            // readable directory.
            return rootFolder.listFiles();
        } else {
            ArrayList<File> listFile = new ArrayList<>();
            // Collects files only, depth first, and leaves out directories themselves. This branch
            // never returns null, and an unreadable root gives an empty array.
            listFilesRecursive(rootFolder, listFile, false); // False in mean that we do not need to select media
            File files[] = new File[listFile.size()];
            for(int i = 0; i < listFile.size(); i++) {
                files[i] = listFile.get(i);
            }

            return files;
        }
    }

    /**
     * Same as traverse_folder, except that the recursive branch keeps only files whose names pass
     * isSupportedMedia. The non-recursive branch returns listFiles as it is.
     */
    public static File[] traverse_folder_for_media(String rootFolderPath, boolean isRecursive) {
        File rootFolder = null;
        try {
            rootFolder = new File(rootFolderPath);
        } catch (NullPointerException exc) {
            return null;
        }

        if (isRecursive == false) {
            return rootFolder.listFiles();
        } else {
            ArrayList<File> listFile = new ArrayList<>();
            listFilesRecursive(rootFolder, listFile, true);

            File files[] = new File[listFile.size()];
            for(int i = 0; i < listFile.size(); i++) {
                files[i] = listFile.get(i);
            }

            return files;
        }
    }

    // Recursive travel function
    private static void listFilesRecursive(File rootFolder, ArrayList<File> listFile, boolean isSelectedMedia) {
        File[] files = rootFolder.listFiles();

        // listFiles returns null for a non-directory or an I/O error, and the list is then left
        // unchanged.
        if(files == null) {
            return;
        }

        // Entries are handled in listFiles order, and each subfolder's contents are added where
        // that subfolder appears.
        for (File f : files) {
            if(f.isFile()) {
                if(isSelectedMedia) {
                    // Only the bare name is checked, so the full path plays no part in the match.
                    if(isSupportedMedia(f.getName(), false)) {
                        listFile.add(f);
                    }
                }
                else {
                    listFile.add(f);
                }
            }

            if (f.isDirectory()) {
                listFilesRecursive(f, listFile, isSelectedMedia);
            }
        }
    }

    /**
     * Returns the duration in milliseconds as reported after a synchronous prepare, or 0 when
     * setting the source or preparing throws. The player is released either way.
     */
    public static int getDurationOfMedia(String filePath) {
        MediaPlayer mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare blocks until the source is ready, so the getDuration call below sees a
            // prepared player.
            mediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            mediaPlayer.release();
            return 0;
        } catch (SecurityException e) {
            mediaPlayer.release();
            return 0;
        } catch (IllegalStateException e) {
            mediaPlayer.release();
            return 0;
        } catch (IOException e) {
            mediaPlayer.release();
            return 0;
        }

        // MediaPlayer reports -1 when no duration is known, and that value is returned as it is.
        int duration = mediaPlayer.getDuration();
        mediaPlayer.release();

        return duration;
    }

    public static boolean findInSongList(List<ISong> songs, String songName) {
        if(songs == null || songName == null) {
            return false;
        }

        for(int i = 0; i < songs.size(); i++) {
            // Exact, case-sensitive title equality. The first matching song ends the search.
            if(songName.compareTo(songs.get(i).getTitle()) == 0) {
                return true;
            }
        }

        return false;
    }
}
