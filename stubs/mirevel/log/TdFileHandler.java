/* Stand-in for the host platform that loads this module: a plain replacement, called members only. */
package mirevel.log;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/** Appends lines to a file, making its folders first. */
public class TdFileHandler implements ILogHandler {

    private final Path path;

    public TdFileHandler(String path) {
        this.path = Paths.get(path);
    }

    @Override
    public synchronized void write(String line) {
        try {
            Files.createDirectories(path.toAbsolutePath().getParent());
            Files.write(path, (line + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
