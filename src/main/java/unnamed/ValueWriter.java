/*
 * Writes typed values, each under an EncodedField, to an output whose writes may throw
 * IOException. Every method returns a ValueWriter, so calls can be chained.
 */
package unnamed;

import java.io.IOException;

public interface ValueWriter {
    ValueWriter writeObject(EncodedField field, Object obj) throws IOException;

    ValueWriter writeBoolean(EncodedField field, boolean b) throws IOException;

    ValueWriter writeInt(EncodedField field, int i) throws IOException;

    ValueWriter writeDouble(EncodedField field, double f) throws IOException;

    ValueWriter writeLong(EncodedField field, long l) throws IOException;
}
