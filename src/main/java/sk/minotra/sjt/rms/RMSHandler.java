package sk.minotra.sjt.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reads and writes one record of a store; load must read what save and setDefault write.
 */
public interface RMSHandler {
	void load(DataInputStream rec, String rmsName) throws IOException;

	void save(DataOutputStream rec, String rmsName) throws IOException;

	void setDefault(DataOutputStream rec, String rmsName) throws IOException;
}
