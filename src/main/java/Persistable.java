/**
 * An object that RecordStorage can save to and load from one record.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Persistable {
	void load(DataInputStream inputStream) throws IOException;
	void save(DataOutputStream outputStream) throws IOException;
}
