/*
 * Reads a whole file as UTF-8 text and writes a string to a file; both methods print errors
 * instead of throwing them.
 */
package com.ixtafen.config.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class TextFiles {

    /**
     * Rebuilds the text line by line, so every line, including the last, ends with one "\n"
     * whatever terminator the file used. Returns null if opening or reading fails, for example
     * when the file is missing.
     */
    public static String readFile(File file) {
        FileInputStream inStream = null;
        InputStreamReader streamReader = null;
        BufferedReader reader = null;
        try {
            inStream = new FileInputStream(file);
            streamReader = new InputStreamReader(inStream, "UTF-8");
            reader = new BufferedReader(streamReader);
            StringBuilder output = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append("\n");
            }
            return output.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one does not skip the
            // others.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException ignored) {
                }
            }
            if (streamReader != null) {
                try {
                    streamReader.close();
                } catch (IOException ignored) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    public static void writeFile(String contents, File file) {
        // Try-with-resources closes the writer, which flushes the buffered text; any failure is
        // printed and the method returns normally.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) {
            writer.write(contents);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
