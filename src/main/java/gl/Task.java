package gl;

/**
 * One unit of work for the render thread: type says what to do (-1 run the payload as a Runnable,
 * -8 create the context from the payload, -9 quit), payload is its argument.
 */
public final class Task {
    public int type;
    public Object payload;
}
