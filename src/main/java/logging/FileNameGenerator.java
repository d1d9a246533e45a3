package logging;

/** Names the log file an entry goes to. */
public interface FileNameGenerator {
    /** Whether the name can change from one entry to the next, so it is asked for each entry. */
    boolean isFileNameChangeable();

    String generateFileName(int level, long timestamp);
}
