package epic.mychart.utilities;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.xmlpull.v1.XmlSerializer;

/**
 * A class to make it easier to use the XmlSerializer.
 */
public class WPXMLSerializer
{
	// region Member Variables
	private final String rootNamespace;
	/**
	 * Wraps one XmlSerializer. rootNamespace is the default namespace for every overload that
	 * takes no namespace.
	 */
	private final XmlSerializer xmlSerializer = Xml.newSerializer();
	private Writer writer;
	// endregion
	
	public WPXMLSerializer(String rootNamespace) throws IllegalArgumentException, IllegalStateException, IOException
	{
		// Set the output to be a string
		writer = new StringWriter();
		// Output goes to a StringWriter, so toString returns the XML written so far.
		xmlSerializer.setOutput(writer);
		this.rootNamespace = rootNamespace;
	}
	
	public WPXMLSerializer(WPAsyncTask.Namespace version) throws IllegalArgumentException, IllegalStateException, IOException
	{
		this(getNamespaceUri(version));
	}
	
	public void setOutput(Writer writer) throws IOException, IllegalArgumentException, IllegalStateException
	{
		xmlSerializer.setOutput(writer);
		this.writer = writer;
	}
	
	public void startDocument() throws IOException, IllegalArgumentException, IllegalStateException
	{
		startDocument("UTF-8", false);
	}

	public void startDocument(final String encoding, final Boolean standalone) throws IOException, IllegalArgumentException, IllegalStateException
	{
		xmlSerializer.startDocument(encoding, standalone);
		// Binds rootNamespace as the default namespace. This must follow startDocument and takes
		// effect on the next start tag.
		xmlSerializer.setPrefix("", rootNamespace);
	}
	
	public void endDocument() throws IOException, IllegalArgumentException, IllegalStateException
	{
		xmlSerializer.endDocument();
	}
	
	public void startTag(String tag) throws IOException, IllegalArgumentException, IllegalStateException
	{
		startTag(tag, rootNamespace);
	}
	
	public void startTag(String tag, WPAsyncTask.Namespace version) throws IllegalArgumentException, IllegalStateException, IOException
	{
		startTag(tag, getNamespaceUri(version));
	}
	
	public void startTag(String tag, String namespaceUri) throws IllegalArgumentException, IllegalStateException, IOException
	{
		xmlSerializer.startTag(namespaceUri, tag);
	}
	
	public void endTag(String tag) throws IOException, IllegalArgumentException, IllegalStateException
	{
		endTag(tag, rootNamespace);
	}
	
	public void endTag(String tag, WPAsyncTask.Namespace version) throws IOException, IllegalArgumentException, IllegalStateException
	{
		endTag(tag, getNamespaceUri(version));
	}
	
	public void endTag(String tag, String namespaceUri) throws IOException, IllegalArgumentException, IllegalStateException
	{
		xmlSerializer.endTag(namespaceUri, tag);
	}
	
	public void writeTag(String tagName, String tagContent) throws IOException, IllegalArgumentException, IllegalStateException
	{
		writeTag(tagName, tagContent, false);
	}
	
	public void writeTag(String tagName, String tagContent, boolean isNil) throws IOException, IllegalArgumentException, IllegalStateException
	{
		writeTag(tagName, tagContent, rootNamespace, isNil);
	}
	
	public void writeTag(String tag, String tagContent, WPAsyncTask.Namespace version) throws IOException, IllegalArgumentException, IllegalStateException
	{
		writeTag(tag, tagContent, version, false);
	}
	
	public void writeTag(String tag, String tagContent, WPAsyncTask.Namespace version, boolean isNil) throws IOException, IllegalArgumentException, IllegalStateException
	{
		writeTag(tag, tagContent, getNamespaceUri(version), isNil);
	}
	
	public void writeTag(String tag, String tagContent, String namespaceUri, boolean isNil)  throws IOException, IllegalArgumentException, IllegalStateException
	{
		xmlSerializer.startTag(namespaceUri, tag);
		// The nil attribute is written only when isNil is true and tagContent is null. Otherwise
		// tagContent is passed to text as given.
		if ( isNil == true && tagContent == null)
		{
			// Unless addNamespace has already bound a prefix for the schema-instance namespace,
			// the serializer picks the prefix itself.
			xmlSerializer.attribute(WPXML.XML_SCHEMA_NAMESPACE, WPXML.NIL_ATTRIBUTE_NAME, "true");
		}
		else
		{
			xmlSerializer.text(tagContent);
		}
		xmlSerializer.endTag(namespaceUri, tag);
	}
	
	public String toString()
	{
		// Returns the current writer's text, which after setOutput is the new writer. Buffered
		// output may be missing until flush or endDocument.
		return writer.toString();
	}
	
	public void text(String text) throws IllegalArgumentException, IllegalStateException, IOException
	{
		xmlSerializer.text(text);
	}
	
	/**
	 * Gets the namespace URI that corresponds with the service version.
	 * @param version the service version
	 * @return the namespace URI for that version
	 */
	private static String getNamespaceUri(WPAsyncTask.Namespace version)
	{
		return WPXML.getEpicNamespace(version);
	}

	/**
	 * Adds the given namespace to the XML and associates it with the given prefix.
	 * @param prefix the prefix to use for the namespace
	 * @param namespace the namespace URI
	 * @throws IOException
	 */
	public void addNamespace(String prefix, String namespace) throws IOException {
		// Call before the start tag that should declare the namespace, because the binding applies
		// to that tag.
		xmlSerializer.setPrefix(prefix, namespace);
	}
		
	/**
	 * Flush indicates the contents buffered up to this point can be written out.  it is up to the serializer
	 * implementation to determine exactly where the content will be written and if it will be immediately visible.
	 * @throws IOException
	 */
	public void flush() throws IOException {
		xmlSerializer.flush();
	}	
}
