package relation;

import java.util.ArrayList;

/**
 * The kinship calculator's paths of relation codes, each a comma-joined string such as "f,ob".
 * Index 0 holds the path as entered; the entries after it are the candidates it simplifies to.
 * An index past the end reads as "" (no path).
 */
public class RelationPathList {

    private final ArrayList<String> paths;

    public RelationPathList(int capacity) {
        paths = new ArrayList<>(capacity);
    }

    /**
     * Copies the list, so a snapshot kept in HistoryStack doesn't follow later steps. The strings
     * themselves can't change.
     */
    public RelationPathList(RelationPathList other) {
        paths = new ArrayList<>(other.paths);
    }

    public void add(String path) {
        paths.add(path);
    }

    public String get(int index) {
        // A negative or too-large index gives "" instead of throwing; set still throws.
        return index >= 0 && index < paths.size() ? paths.get(index) : "";
    }

    public void set(int index, String path) {
        paths.set(index, path);
    }

    public int size() {
        return paths.size();
    }

    public void clear() {
        paths.clear();
    }

    /**
     * One more step (a relation code) on every path; with no candidate yet, the entered path is
     * its own first candidate.
     */
    public void appendRelation(String code) {
        // For example, from empty, appendRelation("f") goes [""] → ["", ""] → ["f", "f"]. Then
        // "ob" gives ["f,ob", "f,ob"].
        if (paths.isEmpty()) {
            paths.add("");
        }
        if (paths.size() == 1) {
            paths.add(paths.get(0));
        }
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            paths.set(i, path.isEmpty() ? code : path + "," + code);
        }
    }
}
