package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Stand-in for the SMS network, not part of the game. MicroEmulator opens this class for "sms://"
 * URLs; on the classpath ahead of microemu-jsr-120 it replaces that one, which makes no messages.
 * Sending a text message writes one line, "SMS to ADDRESS: TEXT", to standard output.
 */
public class Connection implements MessageConnection, ClosedConnection {
   public javax.microedition.io.Connection open(String name) {
      return this;
   }

   /**
    * The type is ignored here, so every message is a text message; MessageConnection gives a
    * binary one for BINARY_MESSAGE.
    */
   public Message newMessage(String type) {
      return new Text();
   }

   public Message newMessage(String type, String address) {
      Message message = newMessage(type);
      message.setAddress(address);
      return message;
   }

   public int numberOfSegments(Message message) {
      return 1;
   }

   public Message receive() throws IOException {
      throw new IOException("the stand-in SMS network receives nothing");
   }

   public void send(Message message) {
      System.out.println("SMS to " + message.getAddress() + ": " + ((TextMessage) message).getPayloadText());
   }

   public void setMessageListener(MessageListener listener) {
   }

   public void close() {
   }

   static class Text implements TextMessage {
      String address;
      String text;

      public String getAddress() {
         return address;
      }

      public void setAddress(String address) {
         this.address = address;
      }

      public Date getTimestamp() {
         return null;
      }

      public String getPayloadText() {
         return text;
      }

      public void setPayloadText(String text) {
         this.text = text;
      }
   }
}
