/*
 * Checks that ProtoClientEvent serializes as a protobuf message whose field 1 holds the encoded
 * MessagingClientEvent, and that EMPTY serializes to no bytes.
 */
package encoding;

import static org.junit.Assert.assertArrayEquals;

import com.google.firebase.messaging.reporting.MessagingClientEvent;

import org.junit.Test;

public class ProtoClientEventTest {

  @Test
  public void toByteArrayWrapsEventInField1() {
    MessagingClientEvent event = MessagingClientEvent.newBuilder()
        .setProjectNumber(300)
        .setMessageId("m1")
        .setSdkPlatform(MessagingClientEvent.SDKPlatform.ANDROID)
        .setEvent(MessagingClientEvent.Event.MESSAGE_OPEN)
        .build();

    // inner is 11 bytes, with its fields in field-number order.
    byte[] inner = {
        0x08, (byte) 0xAC, 0x02,   // field 1 (project number), varint 300
        0x12, 0x02, 'm', '1',      // field 2 (message id), "m1"
        0x28, 0x01,                // field 5 (sdk platform), ANDROID = 1
        0x60, 0x02,                // field 12 (event), MESSAGE_OPEN = 2
    };
    byte[] expected = new byte[inner.length + 2];
    expected[0] = 0x0A;            // field 1, length-delimited
    // One byte is enough for the length because 11 is below 128; from 128 upward a protobuf varint
    // length needs a second byte.
    expected[1] = (byte) inner.length;
    System.arraycopy(inner, 0, expected, 2, inner.length);

    assertArrayEquals(expected, ProtoClientEvent.newBuilder().setEvent(event).build().toByteArray());
    // An empty array means EMPTY carries no set field.
    assertArrayEquals(new byte[0], ProtoClientEvent.EMPTY.toByteArray());
  }
}
