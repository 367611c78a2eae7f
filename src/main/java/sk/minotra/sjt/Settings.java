package sk.minotra.sjt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.sjt.rms.RMSHandler;

/**
 * Game settings stored in RMS. Only the level is written and read; load and save must keep the same order.
 */
public class Settings implements RMSHandler {
    public boolean musicOn = true;
    public boolean soundsOn = true;
    public boolean vibrationOn = true;
    public int level = 0;

    @Override
    public void load(DataInputStream rec, String rmsName) throws IOException {
        // Reads exactly one int, matching save and setDefault. The music, sound and vibration
        // flags are not stored and start as true on every new instance.
        level = rec.readInt();
    }

    @Override
    public void save(DataOutputStream rec,String rmsName) throws IOException {
        rec.writeInt(level);
    }

    @Override
    public void setDefault(DataOutputStream rec, String rmsName) throws IOException {
        // Writes the same layout as save, with level 0.
        rec.writeInt(0); // level
    }
}
