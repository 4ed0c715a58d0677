/*
 * Byte and text file helpers, plus a zip extractor used by the game update flow. writeFile and the
 * read helpers catch exceptions and report failure as false or an empty string. unZipFolder
 * throws, so its caller can report an unzip error. Each helper closes its own streams through the
 * close methods, which ignore null and print IOExceptions. unZipFolder posts extraction progress
 * on the RxBus and sends every entry path through entryFile, which keeps output inside the target
 * directory.
 */
package com.valvira.panda.utils;

import android.util.Log;

import com.valvira.panda.BusEvent;
import com.hwangjr.rxbus.RxBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
    public static boolean writeFile(byte[] bt, String path) {
        FileOutputStream fos = null;
        try {
            File file = new File(path);
            // A path with no parent makes getParentFile return null. The resulting exception is
            // caught and the method returns false.
            file.getParentFile().mkdirs();
            fos = new FileOutputStream(file);
            fos.write(bt);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            FileUtils.closeOutputStream(fos);
        }
    }

    public static String readFileToString(File file) {
        try {
            return readInputStreamToString(new FileInputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public static String readFileToString(String filePath) {
        return readFileToString(new File(filePath));
    }
    /**
     * Joins lines with "\n" and drops the final line break, so "a\r\nb\n" becomes "a\nb". Bytes
     * are decoded with the platform default charset.
     */
    public static String readInputStreamToString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            int cur = 0;
            while ((line = reader.readLine()) != null) {
                if (cur != 0) {
                    sb.append("\n");
                }
                sb.append(line);
                cur++;
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Both the reader and the wrapped stream are closed here, so callers must not reuse
            // inputStream afterwards.
            FileUtils.closeInputStreamReader(inputStreamReader);
            FileUtils.closeInputStream(inputStream);
        }
    }


    public static void closeOutputStream(OutputStream stream) {
        if (null != stream) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeInputStream(InputStream stream) {
        if (null != stream) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeInputStreamReader(InputStreamReader reader) {
        if (null != reader) {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void unZipFolder(String zipFileString, String outPathString) throws Exception {
        FileInputStream inputStream = new FileInputStream(zipFileString);
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        try {
            // Progress is measured against the archive's size on disk, read from the file channel.
            long total = inputStream.getChannel().size();

            long current = 0;
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String szName = zipEntry.getName();

                if (zipEntry.isDirectory()) {

                    // strip the trailing slash to get the folder name
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = entryFile(outPathString, szName);
                    folder.mkdirs();
                } else {
                    // Sums the compressed sizes of file entries only. For example, a 4000-byte
                    // archive with entries of 1000 bytes posts 25 and then 50, each before that
                    // entry is written.
                    current = current + zipEntry.getCompressedSize();
                    RxBus.get().post(BusEvent.DOWNLOAD_PROGRESS, (int) (current * 1.0f / total * 100));

                    Log.e("unzip", outPathString + File.separator + szName);
                    File file = entryFile(outPathString, szName);
                    if (!file.exists()) {
                        Log.e("unzip", "Create the file:" + outPathString + File.separator + szName);
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    // get the output stream of the file
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        int length = 0;
                        byte[] buffer = new byte[1024];
                        // read returns -1 at the end of the current entry, so this loop copies
                        // exactly one entry before getNextEntry moves on.
                        while ((length = zipInputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, length);
                            fileOutputStream.flush();
                        }
                    } finally {
                        closeOutputStream(fileOutputStream);
                    }

                }
            }
        } finally {
            closeInputStream(zipInputStream);
            closeInputStream(inputStream);
        }
    }

    /**
     * Rejects an entry whose canonical path leaves the output directory. With base /x/panda, the
     * name ../a resolves to /x/a and throws IOException, which ends the whole extraction.
     */
    private static File entryFile(String outPathString, String szName) throws IOException {
        String basePath = new File(outPathString + File.separator).getCanonicalPath();
        File file = new File(outPathString + File.separator + szName);
        String filePath = file.getCanonicalPath();
        // The separator on the prefix stops a sibling such as /x/panda2 from passing the
        // startsWith test.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + szName);
        }
        return file;
    }
}
