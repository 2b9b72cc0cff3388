/*
 * Turns a ProtoClientEvent into protobuf bytes. encode hands the value to one shared encoder,
 * which writes the wrapper's event as field 1. Through the second registered encoder, it then
 * writes the MessagingClientEvent's fifteen fields under tags 1 to 15. The field helper builds
 * each descriptor by pairing a name with its protobuf tag, and enum fields are written as their
 * numbers.
 */
package encoding;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.messaging.reporting.MessagingClientEvent;

import java.io.IOException;

/**
 * Writes a ProtoClientEvent as protobuf bytes through firebase-encoders-proto, with one encoder
 * for the wrapper and one for the MessagingClientEvent it carries.
 */
public final class ProtobufEncoder {

  /**
   * Built once during static initialisation and shared by every encode call; each class written as
   * a nested message has its encoder registered here.
   */
  public static final com.google.firebase.encoders.proto.ProtobufEncoder ENCODER =
      com.google.firebase.encoders.proto.ProtobufEncoder.builder()
          .registerEncoder(ProtoClientEvent.class, new ProtoClientEventEncoder())
          .registerEncoder(MessagingClientEvent.class, new MessagingClientEventEncoder())
          .build();

  /**
   * Returns the bytes of the whole message, nested event included.
   */
  public static byte[] encode(Object value) {
    return ENCODER.encode(value);
  }

  /**
   * Pairs the name with a protobuf tag through the AtProtobuf property; only the tag reaches the
   * bytes, e.g. tag 9 on a varint field gives the key byte 9 << 3 = 72.
   */
  public static FieldDescriptor field(String name, int tag) {
    return FieldDescriptor.builder(name).withProperty(AtProtobuf.builder().tag(tag).build()).build();
  }

  /**
   * Field 1 is the event, as tagged on ProtoClientEvent.getEvent().
   */
  public static final class ProtoClientEventEncoder implements ObjectEncoder<ProtoClientEvent> {
    public static final FieldDescriptor EVENT = field("event", 1);

    @Override
    public void encode(ProtoClientEvent value, ObjectEncoderContext context) throws IOException {
      // The event goes through MessagingClientEventEncoder and is written as a nested,
      // length-delimited message under tag 1.
      context.add(EVENT, value.getEvent());
    }
  }

  /**
   * Tags are the ones on MessagingClientEvent's getters; enums are written as their numbers.
   */
  public static final class MessagingClientEventEncoder implements ObjectEncoder<MessagingClientEvent> {
    /**
     * These tags must stay in step with MessagingClientEvent's schema; changing one changes the
     * bytes a reader expects.
     */
    public static final FieldDescriptor PROJECT_NUMBER = field("projectNumber", 1);
    public static final FieldDescriptor MESSAGE_ID = field("messageId", 2);
    public static final FieldDescriptor INSTANCE_ID = field("instanceId", 3);
    public static final FieldDescriptor MESSAGE_TYPE = field("messageType", 4);
    public static final FieldDescriptor SDK_PLATFORM = field("sdkPlatform", 5);
    public static final FieldDescriptor PACKAGE_NAME = field("packageName", 6);
    public static final FieldDescriptor COLLAPSE_KEY = field("collapseKey", 7);
    public static final FieldDescriptor PRIORITY = field("priority", 8);
    public static final FieldDescriptor TTL = field("ttl", 9);
    public static final FieldDescriptor TOPIC = field("topic", 10);
    public static final FieldDescriptor BULK_ID = field("bulkId", 11);
    public static final FieldDescriptor EVENT = field("event", 12);
    public static final FieldDescriptor ANALYTICS_LABEL = field("analyticsLabel", 13);
    public static final FieldDescriptor CAMPAIGN_ID = field("campaignId", 14);
    public static final FieldDescriptor COMPOSER_LABEL = field("composerLabel", 15);

    @Override
    public void encode(MessagingClientEvent value, ObjectEncoderContext context) throws IOException {
      context.add(PROJECT_NUMBER, value.getProjectNumber());
      context.add(MESSAGE_ID, value.getMessageId());
      context.add(INSTANCE_ID, value.getInstanceId());
      // Enums are written as their schema numbers, so tag 4 with number 1 writes the bytes 0x20
      // 0x01.
      context.add(MESSAGE_TYPE, value.getMessageType().getNumber());
      context.add(SDK_PLATFORM, value.getSdkPlatform().getNumber());
      context.add(PACKAGE_NAME, value.getPackageName());
      context.add(COLLAPSE_KEY, value.getCollapseKey());
      context.add(PRIORITY, value.getPriority());
      context.add(TTL, value.getTtl());
      context.add(TOPIC, value.getTopic());
      context.add(BULK_ID, value.getBulkId());
      context.add(EVENT, value.getEvent().getNumber());
      context.add(ANALYTICS_LABEL, value.getAnalyticsLabel());
      context.add(CAMPAIGN_ID, value.getCampaignId());
      context.add(COMPOSER_LABEL, value.getComposerLabel());
    }
  }
}
