package a2;

import a0.j_2;

/** Another name of {@link app.log.TagLogger}: {@code c()} is its {@code createLogger()}. */
public interface b {
    j_2 c();
}
