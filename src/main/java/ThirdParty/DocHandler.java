package ThirdParty;

import java.util.Map;

// ================================================
// Document-level event handler interface
// ================================================
public interface DocHandler
{
  /**
   * Attribute values arrive in a map keyed by attribute name.
   */
  public void startElement(String elementName, Map<String, String> attributes) throws Exception;
  /**
   * ParserThread logs whatever QDParser.parse throws and starts parsing again.
   */
  public void endElement(String elementName) throws Exception;
  public void startDocument() throws Exception;
  public void endDocument() throws Exception ;

  // Call this method for anything that is character data:
  // __PCDATA__, __CDATA__, and __IGNORABLE__WHITESPACE__
  public void text( String str ) throws Exception ;
}
