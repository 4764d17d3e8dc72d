/*
 * Converts objects to XML and parses XML back into objects, using separate XStream instances that
 * are configured once in a static block. Only the decoder gets the date converter, so parsing also
 * accepts the listed alternate date formats, while serialization keeps XStream's default date
 * handling.
 */
package ds.testaop.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.basic.DateConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AOPXmlUtil {

	private static final Logger LOGGER = LoggerFactory.getLogger(
			AOPXmlUtil.class);

	private final static String DEFAULT_SERIALIZE_RESULT = "";

	private static XStream encoder = new XStream();

	private static XStream decoder = new XStream();

	static {
		aliasClassName(encoder);
		aliasClassName(decoder);
		DateConverter dc = new DateConverter("yyyy-MM-dd HH:mm:ss",
				new String[] {"yyyy-MM-dd HH:mm:ss.S a", "yyyy-MM-dd HH:mm:ssz",
						"yyyy-MM-dd HH:mm:ss z", "yyyy-MM-dd HH:mm:ssa",
						"yyyy-MM-dd HH:mm:ss.S z"});
		decoder.registerConverter(dc);
	}

	public static String toXML(Object obj) {
		// If serialization fails, the error is logged and the empty default is returned instead of
		// an exception.
		String result = DEFAULT_SERIALIZE_RESULT;
		try {
			result = encoder.toXML(obj);
		} catch (Exception e) {
			LOGGER.error("序列化xml时出错，{}", e.getMessage(), e);
		}
		return result;
	}

	public static Object fromXml(String xml) {
		// Parsing failures are not caught and reach the caller.
		return decoder.fromXML(xml);
	}

	// 类名别名的扩展点，目前不做任何处理
	private static void aliasClassName(XStream xstream) {

	}
}
