/*
 * Reads a message-state XML document with SAX and turns each stateMsg element into an EventState
 * object. Character data collects in a shared builder. When a known child tag closes, its text
 * goes to the current EventState, or to resultCode for a resultCode tag. When stateMsg closes, the
 * object is appended to the list. After parsing, callers read getresultCode and getStateList.
 */
package cn.com.ixvelor.wybl.handler;

import cn.com.ixvelor.wybl.tool.EventState;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MsgStateHandler extends DefaultHandler {
	private String resultCode;
	/**
	 * eState is the object being filled. It is only created when a stateMsg element starts, so
	 * msgid, state, fqtype, fqreason and msgresult are expected inside a stateMsg.
	 */
	private EventState eState;
	private StringBuilder builder = new StringBuilder();
	/**
	 * This list is never cleared, so reusing one handler for several parses appends every
	 * document's states to the same list.
	 */
	private ArrayList<EventState> statelist = new ArrayList<EventState>();

	public MsgStateHandler() {
	}

	public String getresultCode() {
		return this.resultCode;
	}

	public ArrayList<EventState> getStateList() {
		return this.statelist;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may deliver one element's text in several pieces, so the pieces are appended rather
		// than assigned.
		this.builder.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// Tags are matched on the qualified name and ignore case, so a tag written as RESULTCODE
		// matches too.
		if (name.equalsIgnoreCase("resultCode"))
			this.resultCode = this.builder.toString();
		else if (name.equalsIgnoreCase("msgid"))
			this.eState.setMsgid(this.builder.toString());
		else if (name.equalsIgnoreCase("state"))
			this.eState.setState(this.builder.toString());
		else if (name.equalsIgnoreCase("fqtype"))
			this.eState.setFqtype(this.builder.toString());
		else if (name.equalsIgnoreCase("fqreason"))
			this.eState.setFqreason(this.builder.toString());
		else if (name.equalsIgnoreCase("msgresult"))
			this.eState.setMsgresult(this.builder.toString());
		// This is a separate if, not part of the chain, because stateMsg carries no text of its
		// own. It only closes the object filled by its children.
		if (name.equalsIgnoreCase("stateMsg"))
			this.statelist.add(this.eState);

		// The builder is cleared at every end tag, so a value is all text received since the
		// previous closing tag.
		builder.setLength(0);
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		// resultCode is reset to "" so that a document without a resultCode tag yields "" instead
		// of null or an earlier value.
		this.resultCode = "";
	}

	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (name.equalsIgnoreCase("stateMsg"))
			this.eState = new EventState();
	}
}
