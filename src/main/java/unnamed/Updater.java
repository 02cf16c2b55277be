/*
 * Contract for receivers that can be cleared and fed UpdateData objects.
 */
package unnamed;

public interface Updater {
    void clear();
    void update(UpdateData dto);
}
