/*
 * Lets callers close a shown dialog without knowing its type.
 */
package unnamed;

/**
 * A dialog DialogUtil has put on screen (InformationDialog is one).
 */
public interface DialogHandle {
	void dismiss();
}
