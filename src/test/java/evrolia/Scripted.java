package evrolia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs the loader stand-in on a script, as the README's start command does, and returns what it printed. */
public final class Scripted {
    private Scripted() {
    }

    public static String run(String loader, Path gameDir, String... lines) throws Exception {
        Path script = Files.createTempFile("script", ".txt");
        Files.write(script, List.of(lines));
        // A separate JVM on this test's class path runs the script. Its stderr is merged so the
        // assertions see the log lines too.
        Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
                + "java", "-cp", System.getProperty("java.class.path"), "xdhost.boot.Launch", loader,
                gameDir.toString(), script.toString()).redirectErrorStream(true).start();
        // The output is read to its end before waiting, so a full pipe cannot stall the child.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A run still going after 60 s fails with what it printed.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), out);
        assertEquals(0, process.exitValue(), out);
        return out;
    }

    /** The part of the output after the echo of the n-th line equal to {@code line}, up to the next echoed line. */
    public static String after(String out, String line, int n) {
        int at = -1;
        for (int i = 0; i < n; i++) {
            // Each script line is echoed as "> line". Searching from one past the last hit finds
            // the n-th echo.
            at = out.indexOf("> " + line + "\n", at + 1);
            assertTrue(at >= 0, "no line '" + line + "' #" + n + " in:\n" + out);
        }
        // Skips "> ", the line and its newline, which is length + 3.
        String rest = out.substring(at + line.length() + 3);
        // The leading "\n" lets an echo at the very start be found, and the part keeps its final
        // newline: for rest "ab\n> x" the index is 3 and the result is "ab\n".
        int next = ("\n" + rest).indexOf("\n> ");
        return next < 0 ? rest : rest.substring(0, next);
    }
}
