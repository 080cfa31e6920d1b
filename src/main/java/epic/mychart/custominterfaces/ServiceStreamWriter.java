/*
 * Lets a caller stream a large request body into the connection instead of first building it as
 * one string.
 */
package epic.mychart.custominterfaces;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a request body straight into the connection's output stream (for bodies too large to
 * build as one string, like messages with attachments).
 */
public interface ServiceStreamWriter {
    void writeToOuputStream(OutputStream outputStream) throws IOException, OutOfMemoryError;
}
