/**
 * Game settings that the options form supplies to the model.
 */
public interface Settings {
}
