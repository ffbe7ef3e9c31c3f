// Stand-in helper for Cloud Vision and ML Kit text recognition: runs Debian's tesseract.
package localserver;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Words found by tesseract, in reading order, and the bounded process runner both helpers use. */
public final class Ocr {

    /** One recognized word: tesseract's block, paragraph and line numbers and its box. */
    public record Word(int block, int par, int line, int left, int top, int right, int bottom, String text) {
        int key(int level) {
            return level == 1 ? block : level == 2 ? block * 1000 + par : (block * 1000 + par) * 1000 + line;
        }
    }

    private Ocr() {
    }

    /** Recognizes the words of an encoded picture (PNG, JPEG, ...). */
    public static List<Word> read(byte[] image) throws IOException {
        Path file = Files.createTempFile("ocr", ".img");
        try {
            Files.write(file, image);
            List<Word> words = new ArrayList<>();
            for (String row : run(null, 60, "tesseract", file.toString(), "stdout", "tsv").split("\n")) {
                // level page block par line word left top width height conf text
                String[] c = row.split("\t");
                if (c.length < 12 || !c[0].equals("5") || c[11].isBlank()) {
                    continue;
                }
                int left = Integer.parseInt(c[6]);
                int top = Integer.parseInt(c[7]);
                words.add(new Word(Integer.parseInt(c[2]), Integer.parseInt(c[3]), Integer.parseInt(c[4]),
                        left, top, left + Integer.parseInt(c[8]), top + Integer.parseInt(c[9]), c[11].trim()));
            }
            return words;
        } finally {
            Files.deleteIfExists(file);
        }
    }

    /** Splits words into runs of one block (level 1), paragraph (2) or line (3), keeping order. */
    public static List<List<Word>> split(List<Word> words, int level) {
        List<List<Word>> groups = new ArrayList<>();
        for (Word w : words) {
            if (groups.isEmpty() || groups.get(groups.size() - 1).get(0).key(level) != w.key(level)) {
                groups.add(new ArrayList<>());
            }
            groups.get(groups.size() - 1).add(w);
        }
        return groups;
    }

    /** The words joined by spaces. */
    public static String text(List<Word> words) {
        StringBuilder sb = new StringBuilder();
        for (Word w : words) {
            sb.append(sb.length() > 0 ? " " : "").append(w.text());
        }
        return sb.toString();
    }

    /** The union of the words' boxes as {left, top, right, bottom}. */
    public static int[] box(List<Word> words) {
        int[] b = {Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0};
        for (Word w : words) {
            b[0] = Math.min(b[0], w.left());
            b[1] = Math.min(b[1], w.top());
            b[2] = Math.max(b[2], w.right());
            b[3] = Math.max(b[3], w.bottom());
        }
        return b;
    }

    /** Runs a command with the given standard input, killing it after timeoutSeconds. */
    public static String run(String stdin, int timeoutSeconds, String... command) throws IOException {
        File in = File.createTempFile("run", ".in");
        File out = File.createTempFile("run", ".out");
        try {
            Files.writeString(in.toPath(), stdin == null ? "" : stdin);
            ProcessBuilder pb = new ProcessBuilder(command).redirectInput(in).redirectOutput(out)
                    .redirectError(ProcessBuilder.Redirect.DISCARD);
            pb.environment().put("OMP_THREAD_LIMIT", "1");
            Process p = pb.start();
            try {
                if (!p.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
                    throw new IOException(command[0] + " timed out");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException(command[0] + " interrupted");
            } finally {
                p.destroyForcibly();
            }
            if (p.exitValue() != 0) {
                throw new IOException(command[0] + " exited with " + p.exitValue());
            }
            return Files.readString(out.toPath(), StandardCharsets.UTF_8);
        } finally {
            in.delete();
            out.delete();
        }
    }
}
