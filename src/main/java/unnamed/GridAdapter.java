package unnamed;

/** Marks an adapter that fills the picker's album grid. */
public interface GridAdapter {
}
