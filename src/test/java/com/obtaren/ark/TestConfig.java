package com.obtaren.ark;

import com.obtaren.ark.config.ConfigUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Writes a config file the way a user would, from the sample config and the given overrides, and
 * loads it through ConfigUtil.init.
 */
public class TestConfig {

    /**
     * Output goes to dir, files are flushed one record at a time, and the job id is new, so no
     * Redis record of another test is found.
     */
    public static void init(Path dir, String... keyValues) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get("src/main/resources/dataMigration.properties"), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        properties.setProperty("sink.json.path", dir.toString());
        properties.setProperty("sink.json.batchInput", "1");
        properties.setProperty("jobId", "test" + System.nanoTime());
        for (int i = 0; i < keyValues.length; i += 2) {
            properties.setProperty(keyValues[i], keyValues[i + 1]);
        }
        Path file = dir.resolve("config.properties");
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            properties.store(writer, null);
        }
        ConfigUtil.init(file.toString());
    }

    /**
     * Waits up to 60 s for the file to hold at least count lines without the given text.
     */
    public static List<String> waitForLines(Path file, int count, String absent) throws Exception {
        List<String> lines = Collections.emptyList();
        for (int i = 0; i < 300; i++) {
            if (Files.exists(file)) {
                lines = Files.readAllLines(file, StandardCharsets.UTF_8);
                if (lines.size() >= count && lines.stream().noneMatch(l -> l.contains(absent))) {
                    return lines;
                }
            }
            Thread.sleep(200);
        }
        throw new AssertionError(file + " holds " + lines);
    }

    public static List<String> waitForLines(Path file, int count) throws Exception {
        return waitForLines(file, count, "\n");
    }
}
