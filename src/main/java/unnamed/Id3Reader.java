/*
 * Peeks over consecutive ID3 tags at the start of an input, decoding only the first into metadata
 * and skipping the rest. Each header is peeked as 10 bytes, and the loop stops at end of input or
 * at the first header without the marker.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

@Deprecated
public final class Id3Reader {
    public final ParsableBytes buffer = new ParsableBytes(10);

    public final TagMetadata readId3Tag(PeekableInput input, Id3TagDecoder.FramePredicate predicate) throws IOException {
        ParsableBytes buffer = this.buffer;
        TagMetadata metadata = null;
        int peekedBytes = 0;
        while (true) {
            try {
                input.peekFully(buffer.data, 0, 10, false);
            } catch (EOFException e) {
                break;
            }
            buffer.setPosition(0);
            // 0x494433 is the "ID3" tag marker
            if (buffer.readUnsignedInt24() != 4801587) {
                break;
            }
            // Skips the three bytes between the marker and the synch-safe size.
            buffer.skipBytes(3);
            int tagLength = buffer.readSynchSafeInt();
            // The size excludes the 10-byte header, so a tag with size 100 spans 110 bytes.
            int totalLength = tagLength + 10;
            if (metadata == null) {
                byte[] bArr = new byte[totalLength];
                System.arraycopy(buffer.data, 0, bArr, 0, 10);
                input.peekFully(bArr, 10, tagLength, false);
                metadata = new Id3TagDecoder(predicate).decode(totalLength, bArr);
            } else {
                input.advancePeekPosition(tagLength, false);
            }
            peekedBytes += totalLength;
        }
        // Rewinds the peek cursor and moves it past every tag found; if no tag was found,
        // peekedBytes is 0, the cursor stays at the start and null is returned.
        input.peekPosition = 0;
        input.advancePeekPosition(peekedBytes, false);
        return metadata;
    }
}
