import org.kxml2.io.KXmlParser;

/**
 * The pull parser that reads slide documents (kXML2).
 */
final class XmlReader extends KXmlParser {
	/**
	 * @return the value of an attribute of the current start tag, or null when it has none
	 */
	public final String getAttribute(String namespace, String name) {
		return getAttributeValue(namespace, name);
	}
}
