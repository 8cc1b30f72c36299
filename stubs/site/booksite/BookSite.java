// Stand-in for the book site and the HTTP proxy in front of it, neither of which can be had here:
// a JDK-only HTTP server that the app reaches as its proxy. It answers the absolute URLs the app
// asks for (home page, author search, OPDS book search, new books, genres, authors index, an
// author's books, book files), computing every answer from catalog.tsv beside it.
// Run from the repository root:  java stubs/site/booksite/BookSite.java [port] [catalog]
package booksite;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BookSite {
    static final int PAGE_SIZE = 20;
    static final Pattern NEW = Pattern.compile("/opds/new/(\\d+)/new");
    static final Pattern GENRES = Pattern.compile("/opds/genres/?(\\d*)");
    static final Pattern GENRE = Pattern.compile("/opds/genres/([a-z_]+)(?:/(\\d+))?");
    static final Pattern LETTER = Pattern.compile("/opds/authorsindex/(.+)");
    static final Pattern AUTHOR_BOOKS = Pattern.compile("/opds/author/(\\d+)/alphabet/(\\d+)");
    static final Pattern FILE = Pattern.compile("/b/(\\d+)/(fb2|epub|mobi|download)");
    /** What each format offers: the file's path ending, then its type as the acquisition link gives it. */
    static final Map<String, String[][]> LINKS = new HashMap<>();

    static {
        LINKS.put("fb2", new String[][]{{"fb2", "application/fb2+zip"}, {"epub", "application/epub+zip"},
                {"mobi", "application/x-mobipocket-ebook"}});
        LINKS.put("pdf", new String[][]{{"download", "application/pdf"}});
        LINKS.put("djvu", new String[][]{{"download", "image/vnd.djvu"}});
        LINKS.put("pdf.zip", new String[][]{{"download", "application/pdf+zip"}});
        LINKS.put("djvu.zip", new String[][]{{"download", "application/djvu+zip"}});
    }

    String siteName = "";
    final Map<String, String> genres = new LinkedHashMap<>();
    final Map<String, String> authors = new LinkedHashMap<>();
    /** id, author id, genre slug, format, date, title, annotation */
    final List<String[]> books = new ArrayList<>();

    final ServerSocket serverSocket;

    BookSite(int port, Path catalog) throws IOException {
        for (String line : Files.readAllLines(catalog, StandardCharsets.UTF_8)) {
            String[] field = line.split("\t");
            if (field[0].equals("site"))
                siteName = field[1];
            else if (field[0].equals("genre"))
                genres.put(field[1], field[2]);
            else if (field[0].equals("author"))
                authors.put(field[1], field[2]);
            else if (field[0].equals("book"))
                books.add(Arrays.copyOfRange(field, 1, 8));
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Serves on 127.0.0.1:port (0 takes a free one) until stop(). */
    public static BookSite start(int port, Path catalog) throws IOException {
        BookSite site = new BookSite(port, catalog);
        new Thread(() -> {
            while (true) {
                try {
                    Socket socket = site.serverSocket.accept();
                    Thread connection = new Thread(() -> site.serve(socket));
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException closed) {
                    return;
                }
            }
        }).start();
        return site;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8118;
        start(port, Paths.get(args.length > 1 ? args[1] : "stubs/site/booksite/catalog.tsv"));
        System.out.println("Book site stand-in answering as an HTTP proxy on 127.0.0.1:" + port);
    }

    /** Reads one request, whose target is the absolute URL a client sends its proxy, and answers it. */
    void serve(Socket socket) {
        // Handles one request per connection. Headers are read and dropped, no request body is
        // read, and every answer says Connection: close.
        try (Socket connection = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            for (String header = requestLine; header != null && !header.isEmpty(); )
                header = in.readLine();
            if (requestLine == null)
                return;
            // Only the path and query of the absolute URL are used. The host is never read, so
            // every host gets this one catalog, whereas a real proxy forwards to the host named.
            // The method is ignored too, so HEAD gets a full body as well.
            URI target = new URI(requestLine.split(" ")[1]);
            OutputStream out = connection.getOutputStream();
            out.write(handle(target.getPath(), query(target.getRawQuery())));
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    byte[] handle(String path, Map<String, String> query) throws IOException {
        Matcher m;
        byte[] file;
        if (path.isEmpty() || path.equals("/"))
            return answer(200, "text/html; charset=utf-8", home());
        else if (path.equals("/booksearch"))
            return answer(200, "text/html; charset=utf-8", authorSearch(query.get("ask")));
        else if (path.equals("/opds/opensearch"))
            return feed(page(books(b -> lower(b[5]).contains(lower(query.get("searchTerm"))), null),
                    number(query.get("pageNumber"))));
        else if ((m = NEW.matcher(path)).matches())
            return feed(page(books(b -> true, Comparator.comparing((String[] b) -> b[4])
                    .thenComparing(b -> Integer.parseInt(b[0])).reversed()), number(m.group(1))));
        else if ((m = GENRES.matcher(path)).matches())
            return feed(page(genres.entrySet().stream().map(g -> entry("tag:genre:" + g.getKey(), g.getValue(),
                    "", "/opds/genres/" + g.getKey())).collect(Collectors.toList()), number(m.group(1))));
        else if ((m = GENRE.matcher(path)).matches() && genres.containsKey(m.group(1))) {
            String genre = m.group(1);
            return feed(page(books(b -> b[2].equals(genre), null), number(m.group(2))));
        } else if (path.equals("/opds/authorsindex") || path.equals("/opds/authorsindex/"))
            return feed(letters());
        else if ((m = LETTER.matcher(path)).matches()) {
            String letter = m.group(1);
            return feed(authors.entrySet().stream().filter(a -> a.getValue().startsWith(letter))
                    .map(a -> entry("tag:author:" + a.getKey(), a.getValue(), "", "/opds/author/" + a.getKey()))
                    .collect(Collectors.toList()));
        } else if ((m = AUTHOR_BOOKS.matcher(path)).matches()) {
            String author = m.group(1);
            return feed(page(books(b -> b[1].equals(author), Comparator.comparing((String[] b) -> b[5])),
                    number(m.group(2))));
        } else if ((m = FILE.matcher(path)).matches() && (file = file(m.group(1), m.group(2))) != null)
            return answer(200, "application/octet-stream", file);
        return answer(404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
    }

    byte[] home() {
        return ("<html><head><meta charset=\"utf-8\"><title>" + xml(siteName) + "</title></head><body><h1>"
                + xml(siteName) + "</h1><p>" + books.size() + " books, " + authors.size() + " authors, "
                + genres.size() + " genres.</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** The authors whose name holds the term, as list items that link /a/ID. */
    byte[] authorSearch(String term) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><ul>");
        authors.forEach((id, name) -> {
            if (lower(name).contains(lower(term)))
                html.append("<li><a href=\"/a/").append(id).append("\">").append(xml(name)).append("</a></li>");
        });
        return html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    List<String> books(Predicate<String[]> filter, Comparator<String[]> order) {
        return books.stream().filter(filter).sorted(order == null ? (a, b) -> 0 : order)
                .map(this::bookEntry).collect(Collectors.toList());
    }

    List<String> letters() {
        Map<String, Integer> counts = new TreeMap<>();
        authors.values().forEach(name -> counts.merge(name.substring(0, 1), 1, Integer::sum));
        List<String> entries = new ArrayList<>();
        counts.forEach((letter, count) -> entries.add(entry("tag:authors:" + letter, letter,
                "<content type=\"text\">" + letter + " (" + count + ")</content>",
                "/opds/authorsindex/" + encode(letter))));
        return entries;
    }

    String bookEntry(String[] book) {
        StringBuilder entry = new StringBuilder("<entry><updated>").append(book[4]).append("T00:00:00Z</updated>")
                .append("<id>tag:book:").append(book[0]).append("</id><title>").append(xml(book[5])).append("</title>")
                .append("<author><name>").append(xml(authors.get(book[1]))).append("</name><uri>/a/").append(book[1])
                .append("</uri></author><category term=\"").append(book[2]).append("\" label=\"")
                .append(xml(genres.get(book[2]))).append("\"/><content type=\"text/html\">").append(xml(book[6]))
                .append("</content>");
        for (String[] link : LINKS.get(book[3]))
            entry.append("<link href=\"/b/").append(book[0]).append('/').append(link[0])
                    .append("\" rel=\"http://opds-spec.org/acquisition/open-access\" type=\"").append(link[1]).append("\"/>");
        return entry.append("</entry>").toString();
    }

    static String entry(String id, String title, String content, String href) {
        return "<entry><updated>2026-01-01T00:00:00Z</updated><id>" + id + "</id><title>" + xml(title) + "</title>"
                + content + "<link href=\"" + href + "\" type=\"application/atom+xml;profile=opds-catalog\"/></entry>";
    }

    static <T> List<T> page(List<T> all, int page) {
        return all.subList(Math.min(all.size(), page * PAGE_SIZE), Math.min(all.size(), (page + 1) * PAGE_SIZE));
    }

    static byte[] feed(List<String> entries) {
        String feed = "<?xml version=\"1.0\" encoding=\"utf-8\"?><feed xmlns=\"http://www.w3.org/2005/Atom\">"
                + "<id>tag:root</id><title>Catalog</title>" + String.join("", entries) + "</feed>";
        return answer(200, "application/atom+xml; charset=utf-8", feed.getBytes(StandardCharsets.UTF_8));
    }

    /** The book's file in that format: FB2 XML, a zip holding the book, or its text; null if not offered. */
    byte[] file(String id, String format) throws IOException {
        String[] book = books.stream().filter(b -> b[0].equals(id)).findFirst().orElse(null);
        if (book == null || Arrays.stream(LINKS.get(book[3])).noneMatch(l -> l[0].equals(format)))
            return null;
        StringBuilder text = new StringBuilder(book[5]).append('\n').append(authors.get(book[1])).append('\n');
        // The book's text is made up: the title, the author, then 30 numbered chapters that each
        // repeat the annotation with its tags replaced by spaces.
        for (int chapter = 1; chapter <= 30; chapter++)
            text.append('\n').append(chapter).append(". ").append(book[6].replaceAll("<[^>]+>", " ").trim()).append('\n');
        if (format.equals("fb2"))
            return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><FictionBook xmlns=\"http://www.gribuser.ru/xml/fictionbook/2.0\">"
                    + "<description><title-info><genre>" + book[2] + "</genre><author><last-name>" + xml(authors.get(book[1]))
                    + "</last-name></author><book-title>" + xml(book[5]) + "</book-title><date>" + book[4]
                    + "</date></title-info></description><body><section><p>" + xml(text.toString())
                    + "</p></section></body></FictionBook>").getBytes(StandardCharsets.UTF_8);
        if (!book[3].endsWith(".zip"))
            return text.toString().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(id + "." + book[3].replace(".zip", "")));
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        }
        return zip.toByteArray();
    }

    static byte[] answer(int status, String type, byte[] body) {
        byte[] head = ("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
        byte[] response = Arrays.copyOf(head, head.length + body.length);
        System.arraycopy(body, 0, response, head.length, body.length);
        return response;
    }

    static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null)
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        return query;
    }

    static int number(String text) {
        return text == null || text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    static String lower(String text) {
        return text == null ? "" : text.toLowerCase(Locale.ROOT);
    }

    static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
