/*
 * Wraps one MessagingClientEvent as a protobuf message whose field 1 is the event, built through
 * Builder and serialized by ProtobufEncoder.encode.
 */
package encoding;

import com.google.firebase.encoders.proto.Protobuf;
import com.google.firebase.messaging.reporting.MessagingClientEvent;

public final class ProtoClientEvent {

  public final MessagingClientEvent event;

  public ProtoClientEvent(MessagingClientEvent event) {
    this.event = event;
  }

  public static final class Builder {

    public MessagingClientEvent event = null;

    public Builder setEvent(MessagingClientEvent event) {
      this.event = event;
      return this;
    }

    public ProtoClientEvent build() {
      return new ProtoClientEvent(event);
    }
  }

  /**
   * Tag 1 sets the field number the encoder writes for the event.
   */
  @Protobuf(tag = 1)
  public MessagingClientEvent getEvent() {
    return event;
  }

  /**
   * Built from a default Builder, so its event is null.
   */
  public static final ProtoClientEvent EMPTY = new Builder().build();

  public static Builder newBuilder() {
    return new Builder();
  }

  public byte[] toByteArray() {
    return ProtobufEncoder.encode(this);
  }
}
