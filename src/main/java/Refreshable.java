/**
 * Told by the model that it has changed and should be shown again.
 */
public interface Refreshable {
	void refresh(Object refreshable);
}
