/*
 * FrameCodec turns gateway frames into bytes and back. decode returns the frames it could read
 * whole, together with the bytes of a trailing incomplete frame, which the caller must put in
 * front of its next read.
 */
package com.facebook.distribgw.experimental.kotlin.client.backport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import kotlin.Pair;
import org.junit.Test;

/** Gateway frames on the wire: little-endian headers, the ack bit, and frames split across reads. */
public class FrameCodecTest {

  @Test
  public void dataFrameWithAckIsLittleEndianAndDecodesBack() {
    // Stream 5, three data bytes, ack required, with ack id 7.
    byte[] encoded = FrameCodec.INSTANCE.encodeData(5, new byte[] {1, 2, 3}, true, 7);
    // The exact bytes pin the wire layout, so any change to field order or byte order fails here.
    assertArrayEquals(new byte[] {13, 5, 0, 5, 0, 0, 7, (byte) 0x80, 1, 2, 3}, encoded);

    Pair<List<Frame>, byte[]> decoded = FrameCodec.INSTANCE.decode(encoded);
    Frame.StreamFrame.DataFrame frame = (Frame.StreamFrame.DataFrame) decoded.getFirst().get(0);
    assertEquals(5, frame.getStreamId());
    assertTrue(frame.getRequiresAck());
    assertEquals(7, frame.getAckId());
    assertArrayEquals(new byte[] {1, 2, 3}, frame.getData());
    // An empty remainder means the whole frame was used.
    assertEquals(0, decoded.getSecond().length);
  }

  @Test
  public void cutOffFrameIsKeptForTheNextRead() {
    byte[] pong = FrameCodec.INSTANCE.encodePong();
    byte[] ack = FrameCodec.INSTANCE.encodeAck(3, 9);
    // The chunk holds a whole pong and all but the last two bytes of the ack, as if a read ended
    // in the middle of a frame.
    byte[] chunk = new byte[pong.length + ack.length - 2];
    System.arraycopy(pong, 0, chunk, 0, pong.length);
    System.arraycopy(ack, 0, chunk, pong.length, ack.length - 2);

    Pair<List<Frame>, byte[]> first = FrameCodec.INSTANCE.decode(chunk);
    assertEquals(1, first.getFirst().size());
    assertTrue(first.getFirst().get(0) instanceof Frame.PongFrame);
    // The cut ack comes back unchanged as the remainder rather than being dropped or misread.
    assertArrayEquals(Arrays.copyOf(ack, ack.length - 2), first.getSecond());

    // Rebuilds the ack by putting the remainder in front of its missing two bytes, as the next
    // read would.
    byte[] rest = new byte[ack.length];
    System.arraycopy(first.getSecond(), 0, rest, 0, ack.length - 2);
    System.arraycopy(ack, ack.length - 2, rest, ack.length - 2, 2);
    Frame.StreamFrame.AckFrame frame =
        (Frame.StreamFrame.AckFrame) FrameCodec.INSTANCE.decode(rest).getFirst().get(0);
    assertEquals(3, frame.getStreamId());
    assertEquals(9, frame.getAckId());
  }
}
