/*
 * Stand-in for a scribe server, which can't be had: a framed binary Thrift server on a port given
 * at its start that answers every Log call with OK and writes each entry as "category message" to
 * its output. Start it with: java scribeserver.ScribeServer PORT
 */
package scribeserver;

import java.io.PrintStream;
import java.net.InetSocketAddress;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TServerSocket;

public class ScribeServer implements TProcessor {

	private final PrintStream output;

	private TServer server;

	public ScribeServer(PrintStream output) {
		this.output = output;
	}

	public static void main(String[] args) throws Exception {
		new ScribeServer(System.out).start(Integer.parseInt(args[0]));
	}

	/** Listens on 127.0.0.1:port and serves on a thread of its own. */
	public void start(int port) throws TException {
		server = new TThreadPoolServer(new TThreadPoolServer.Args(
				new TServerSocket(new InetSocketAddress("127.0.0.1", port))).processor(this)
				.transportFactory(new TFramedTransport.Factory()).protocolFactory(new TBinaryProtocol.Factory()));
		new Thread("ScribeServer " + port) {
			@Override
			public void run() {
				server.serve();
			}
		}.start();
	}

	public void stop() {
		server.stop();
	}

	public void process(TProtocol in, TProtocol out) throws TException {
		TMessage call = in.readMessageBegin();
		in.readStructBegin();
		for (TField field; (field = in.readFieldBegin()).type != TType.STOP; in.readFieldEnd()) {
			if (field.id != 1) {
				TProtocolUtil.skip(in, field.type);
				continue;
			}
			TList list = in.readListBegin();
			for (int i = 0; i < list.size; i++) {
				String[] entry = new String[2];
				in.readStructBegin();
				for (TField f; (f = in.readFieldBegin()).type != TType.STOP; in.readFieldEnd()) {
					if (f.id == 1 || f.id == 2) {
						entry[f.id - 1] = in.readString();
					} else {
						TProtocolUtil.skip(in, f.type);
					}
				}
				in.readStructEnd();
				// Writes each entry to the stream; a real scribe server passes entries to its
				// configured stores instead.
				output.print(entry[0] + " " + entry[1] + (entry[1].endsWith("\n") ? "" : "\n"));
				output.flush();
			}
			in.readListEnd();
		}
		in.readStructEnd();
		in.readMessageEnd();

		// Any call is answered as Log with result 0 (OK), whatever its name; a real scribe server
		// can also answer TRY_LATER.
		out.writeMessageBegin(new TMessage(call.name, TMessageType.REPLY, call.seqid));
		out.writeStructBegin(new TStruct("Log_result"));
		out.writeFieldBegin(new TField("success", TType.I32, (short) 0));
		out.writeI32(0);
		out.writeFieldEnd();
		out.writeFieldStop();
		out.writeStructEnd();
		out.writeMessageEnd();
		out.getTransport().flush();
	}
}
