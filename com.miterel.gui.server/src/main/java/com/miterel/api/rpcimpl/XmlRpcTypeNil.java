package com.miterel.api.rpcimpl;

import org.apache.ws.commons.util.NamespaceContextImpl;
import org.apache.xmlrpc.common.TypeFactoryImpl;
import org.apache.xmlrpc.common.XmlRpcController;
import org.apache.xmlrpc.common.XmlRpcStreamConfig;
import org.apache.xmlrpc.parser.NullParser;
import org.apache.xmlrpc.parser.TypeParser;
import org.apache.xmlrpc.serializer.NullSerializer;
import org.apache.xmlrpc.serializer.SerializableSerializer;
import org.apache.xmlrpc.serializer.TypeSerializer;
import org.xml.sax.SAXException;

/**
 * Types of the XML-RPC server that read and write a plain &lt;nil/&gt; for null values; serialized Java objects are
 * not read.
 */
public class XmlRpcTypeNil extends TypeFactoryImpl {

	public XmlRpcTypeNil(XmlRpcController controller) {
		super(controller);
	}

	@Override
	public TypeParser getParser(XmlRpcStreamConfig config, NamespaceContextImpl context, String uri, String localName) {
		if (NullSerializer.NIL_TAG.equals(localName)) {
			return new NullParser();
		}
		if (SerializableSerializer.SERIALIZABLE_TAG.equals(localName)) {
			// a request with a Java object fails as one of an unknown type
			return null;
		}
		return super.getParser(config, context, uri, localName);
	}

	@Override
	public TypeSerializer getSerializer(XmlRpcStreamConfig config, Object object) throws SAXException {
		if (object == null) {
			return new NullSerializer();
		}
		return super.getSerializer(config, object);
	}
}
