// Stand-in for Cloud Vision's images:annotate and a Google-style translate server, handing work to tesseract and apertium.
package localserver;

import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.vision.v1.model.*;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import localserver.Ocr.Word;

/**
 * Serves POST /v1/images:annotate (Cloud Vision's path under a root URL) and
 * GET /translate_a/single?client=gtx&sl=SRC&tl=DST&dt=t&q=TEXT on the loopback address.
 */
public final class LocalServer {
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    private LocalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/images:annotate", handler(this::annotate));
        server.createContext("/translate_a/single", handler(this::translate));
        server.setExecutor(pool);
        server.start();
    }

    /** Starts a server on port, or on a free port when port is 0. */
    public static LocalServer start(int port) throws IOException {
        return new LocalServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base address, http://localhost:PORT/. */
    public String url() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Runs the server on the port given (8765 by default) until the process ends. */
    public static void main(String[] args) throws IOException {
        LocalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Serving on " + s.url());
    }

    private interface Answer {
        String answer(HttpExchange exchange) throws Exception;
    }

    private static HttpHandler handler(Answer answer) {
        return exchange -> {
            int code = 200;
            String body;
            try {
                body = answer.answer(exchange);
            } catch (IllegalArgumentException e) {
                code = 400;
                body = error(code, e.getMessage());
            } catch (Exception e) {
                code = 500;
                body = error(code, String.valueOf(e));
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        };
    }

    private static String error(int code, String message) {
        // Google's error object also names a status such as INVALID_ARGUMENT; this one has only
        // the code and the message.
        return new Gson().toJson(Map.of("error", Map.of("code", code, "message", message)));
    }

    private String annotate(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        BatchAnnotateImagesRequest batch;
        try {
            batch = GsonFactory.getDefaultInstance().fromInputStream(in, BatchAnnotateImagesRequest.class);
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException("Invalid JSON payload: " + e.getMessage());
        }
        if (batch == null || batch.getRequests() == null) {
            throw new IllegalArgumentException("No requests");
        }
        List<AnnotateImageResponse> responses = new ArrayList<>();
        for (AnnotateImageRequest request : batch.getRequests()) {
            responses.add(annotate(request));
        }
        return GsonFactory.getDefaultInstance().toString(new BatchAnnotateImagesResponse().setResponses(responses));
    }

    private static AnnotateImageResponse annotate(AnnotateImageRequest request) throws IOException {
        AnnotateImageResponse response = new AnnotateImageResponse();
        boolean text = false;
        for (Feature f : request.getFeatures() != null ? request.getFeatures() : List.<Feature>of()) {
            text |= String.valueOf(f.getType()).endsWith("TEXT_DETECTION");
        }
        // Any other feature, such as labels or faces, gets an empty response, where Cloud Vision
        // would answer it.
        if (!text) {
            return response;
        }
        if (request.getImage() == null || request.getImage().getContent() == null) {
            return response.setError(new Status().setCode(3).setMessage("Image content is required."));
        }
        List<Word> words = Ocr.read(request.getImage().decodeContent());
        if (words.isEmpty()) {
            return response;
        }
        List<String> lines = new ArrayList<>();
        for (List<Word> line : Ocr.split(words, 3)) {
            lines.add(Ocr.text(line));
        }
        String full = String.join("\n", lines);
        List<EntityAnnotation> annotations = new ArrayList<>();
        annotations.add(new EntityAnnotation().setDescription(full).setBoundingPoly(poly(Ocr.box(words))));
        List<Block> blocks = new ArrayList<>();
        for (List<Word> block : Ocr.split(words, 1)) {
            List<Paragraph> paragraphs = new ArrayList<>();
            for (List<Word> paragraph : Ocr.split(block, 2)) {
                List<com.google.api.services.vision.v1.model.Word> out = new ArrayList<>();
                for (Word w : paragraph) {
                    annotations.add(new EntityAnnotation().setDescription(w.text()).setBoundingPoly(poly(Ocr.box(List.of(w)))));
                    out.add(new com.google.api.services.vision.v1.model.Word()
                            .setBoundingBox(poly(Ocr.box(List.of(w)))).setSymbols(symbols(w)));
                }
                paragraphs.add(new Paragraph().setBoundingBox(poly(Ocr.box(paragraph))).setWords(out));
            }
            blocks.add(new Block().setBoundingBox(poly(Ocr.box(block))).setParagraphs(paragraphs));
        }
        return response.setTextAnnotations(annotations).setFullTextAnnotation(
                new TextAnnotation().setText(full).setPages(List.of(new Page().setBlocks(blocks))));
    }

    /** One symbol per character, each taking an even share of the word's width. */
    private static List<Symbol> symbols(Word w) {
        // Real symbol boxes are not known, so they are spread evenly: a 4-character word from x=10
        // to x=50 gives boxes 10–20, 20–30, 30–40, 40–50. No detectedBreak or language property is
        // set either, so a client rebuilding text from symbols sees no spaces or line ends.
        int[] chars = w.text().codePoints().toArray();
        List<Symbol> symbols = new ArrayList<>();
        int width = w.right() - w.left();
        for (int i = 0; i < chars.length; i++) {
            int[] box = {w.left() + width * i / chars.length, w.top(), w.left() + width * (i + 1) / chars.length, w.bottom()};
            symbols.add(new Symbol().setText(new String(chars, i, 1)).setBoundingBox(poly(box)));
        }
        return symbols;
    }

    private static BoundingPoly poly(int[] b) {
        return new BoundingPoly().setVertices(List.of(vertex(b[0], b[1]), vertex(b[2], b[1]), vertex(b[2], b[3]), vertex(b[0], b[3])));
    }

    private static Vertex vertex(int x, int y) {
        return new Vertex().setX(x).setY(y);
    }

    private String translate(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String text = query.getOrDefault("q", "");
        String from = query.getOrDefault("sl", "auto");
        String to = query.get("tl");
        if (to == null) {
            throw new IllegalArgumentException("Missing tl");
        }
        if (from.equals("auto")) {
            from = detect(text, to);
        }
        String translated = Apertium.base(from).equals(Apertium.base(to)) ? text : Apertium.translate(from, to, text, false);
        // The whole text comes back as one segment, where Google splits it into sentences.
        List<Object> segment = Arrays.asList(translated, text, null, null);
        return new Gson().toJson(Arrays.asList(List.of(segment), null, from));
    }

    /**
     * Picks, among the languages with a pair into to (and to itself, tried through a pair out of
     * it), the one whose translation leaves the fewest words unknown.
     */
    private static String detect(String text, String to) throws IOException {
        // Unlike Google's detection, only languages with an installed pair touching the target are
        // tried, each scored by apertium's unknown-word marks; when candidates tie, the first one
        // tried wins, since only a smaller count replaces it.
        String target = Apertium.base(to);
        String best = null;
        int fewest = Integer.MAX_VALUE;
        Set<String> tried = new HashSet<>();
        boolean into = false;
        for (String[] pair : Apertium.pairs()) {
            into |= pair[1].equals(target);
            if ((pair[1].equals(target) || pair[0].equals(target)) && tried.add(pair[0])) {
                int unknown = Apertium.unknownWords(Apertium.translate(pair[0], pair[1], text, true));
                if (unknown < fewest) {
                    fewest = unknown;
                    best = pair[0];
                }
            }
        }
        if (!into) {
            throw new IllegalArgumentException("Unsupported language pair: auto-" + to);
        }
        return best;
    }
}
