/*
 * The client side of scribe's Thrift service, written by hand with only its Log call:
 * service scribe { ResultCode Log(1: list<LogEntry> messages) }.
 */
package com.talvodex.api.commons.scribe;

import java.util.List;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

public class scribe {

  public static class Client {

    private final TProtocol in;

    private final TProtocol out;

    /**
     * Incremented before each call, so the first call carries sequence number 1.
     */
    private int seqid;

    public Client(TProtocol in, TProtocol out) {
      this.in = in;
      this.out = out;
    }

    public ResultCode Log(List<LogEntry> messages) throws TException {
      // Writes Log_args by hand. Field 1 is a list of LogEntry structs, each with category as
      // field 1 and message as field 2, and every struct ends with a stop field.
      out.writeMessageBegin(new TMessage("Log", TMessageType.CALL, ++seqid));
      out.writeStructBegin(new TStruct("Log_args"));
      out.writeFieldBegin(new TField("messages", TType.LIST, (short) 1));
      out.writeListBegin(new TList(TType.STRUCT, messages.size()));
      for (LogEntry entry : messages) {
        out.writeStructBegin(new TStruct("LogEntry"));
        out.writeFieldBegin(new TField("category", TType.STRING, (short) 1));
        out.writeString(entry.category);
        out.writeFieldEnd();
        out.writeFieldBegin(new TField("message", TType.STRING, (short) 2));
        out.writeString(entry.message);
        out.writeFieldEnd();
        out.writeFieldStop();
        out.writeStructEnd();
      }
      out.writeListEnd();
      out.writeFieldEnd();
      out.writeFieldStop();
      out.writeStructEnd();
      out.writeMessageEnd();
      // Nothing reaches the server until this flush, because a framed transport buffers the whole
      // message.
      out.getTransport().flush();

      // A server-side exception reply is read and thrown as TApplicationException instead of being
      // parsed as a result.
      if (in.readMessageBegin().type == TMessageType.EXCEPTION) {
        throw TApplicationException.readFrom(in);
      }
      ResultCode result = null;
      in.readStructBegin();
      // Reads the result struct: field 0 of type i32 holds the return value, and any other field
      // is skipped. Ordinal 0 maps to OK and 1 to TRY_LATER.
      for (TField field; (field = in.readFieldBegin()).type != TType.STOP; in.readFieldEnd()) {
        if (field.id == 0 && field.type == TType.I32) {
          result = ResultCode.values()[in.readI32()];
        } else {
          TProtocolUtil.skip(in, field.type);
        }
      }
      in.readStructEnd();
      in.readMessageEnd();
      // A reply that lacks field 0 leaves result null and is reported as a missing result.
      if (result == null) {
        throw new TApplicationException(TApplicationException.MISSING_RESULT, "Log failed: unknown result");
      }
      return result;
    }
  }
}
