/*
 * Runs DatabaseConfiguration.main in a separate JVM that has the test's own classpath, from a
 * temporary folder holding an empty res/raw. It then checks that the config written there has
 * thirteen table sections and matches the one kept in src/main/res/raw, apart from the
 * generation-date line.
 */
package com.alnemex.app.Database.Config;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

/**
 * DatabaseConfiguration.main run as a plain Java program (as from src/main, here from a folder
 * with its own res/raw) writes the config that ships in res/raw.
 */
public class DatabaseConfigurationTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mainWritesTheShippedConfigForAllThirteenModels() throws Exception {
        File raw = folder.newFolder("res", "raw");
        // A child process lets main resolve its relative res/raw path against the temporary folder
        // instead of the project directory. Its stdout and stderr are merged into one stream.
        Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                DatabaseConfiguration.class.getName()).directory(folder.getRoot()).redirectErrorStream(true).start();
        // Reading the whole output before waitFor keeps a full output pipe from blocking the
        // child. The text then serves as the failure message if the exit code is not 0.
        String output = new Scanner(run.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        assertEquals(output, 0, run.waitFor());

        String written = withoutDate(new File(raw, "ormlite_config.txt"));
        // A limit of -1 keeps trailing empty pieces, so the piece count minus one counts every
        // marker: 13 markers give 14 pieces.
        assertEquals(13, written.split("# --table-start--", -1).length - 1);
        assertEquals(withoutDate(new File("src/main/res/raw/ormlite_config.txt")), written);
    }

    private static String withoutDate(File config) throws Exception {
        // Only the first generated-on line is removed, so configs written at different times still
        // compare equal.
        return new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8).replaceFirst("# generated on .*\n", "");
    }
}
