package pattern;

/** Fills the level of the entry: its letter (V D I W E A), or its whole name when long. */
public final class LevelFiller extends ParameterFiller {
    public final boolean longName;

    public LevelFiller(String wrappedParameter, boolean longName) {
        super(wrappedParameter);
        this.longName = longName;
    }

    @Override
    protected String value(long timestamp, int level, String tag, String message) {
        String name;
        switch (level) {
            case 2: name = "VERBOSE"; break;
            case 3: name = "DEBUG"; break;
            case 4: name = "INFO"; break;
            case 5: name = "WARN"; break;
            case 6: name = "ERROR"; break;
            case 7: name = "ASSERT"; break;
            default: return longName ? "LEVEL-" + level : "L" + level;
        }
        return longName ? name : name.substring(0, 1);
    }
}
