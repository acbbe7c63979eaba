// Stand-in server (stubs/server): the law bookshelf of data/laws.tsv, whose Word documents are served
// from files/laws.
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LawMethods {
    private LawMethods() {
    }

    static void install(StubServer s) throws java.io.IOException {
        // The categories with their sections, read from the law table on every call: a table that
        // can't be read answers "error".
        s.method("localLawContent", p -> {
            List<String[]> rows;
            try {
                rows = s.rows("laws.tsv");
            } catch (IOException e) {
                return "error";
            }
            Map<String, List<Map<String, Object>>> books = new LinkedHashMap<>();
            for (String[] r : rows) {
                Map<String, Object> section = new LinkedHashMap<>();
                section.put("name", r[1]);
                section.put("path", r[2]);
                books.computeIfAbsent(r[0], k -> new ArrayList<>()).add(section);
            }
            List<Map<String, Object>> answer = new ArrayList<>();
            books.forEach((name, sections) -> {
                Map<String, Object> book = new LinkedHashMap<>();
                book.put("lawsLarge", Map.of("name", name));
                book.put("lawsSubdivisions", sections);
                answer.add(book);
            });
            return Json.of(answer);
        });
    }
}
